/*
 * Receives a loaded chapter's name together with its image URLs.
 */
package com.privafen.readerfree.C_content_comic_image.view;

import java.util.List;

public interface ChapterLoadedCallback {
    void onChapterLoaded(String chapterName, List<String> imageUrls);
}
