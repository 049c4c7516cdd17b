/*
 * Callback that hands a finished load's list of chapter contents to its listener.
 */
package com.privafen.readerfree.callbacks;

import com.privafen.readerfree.model.ChapterContent;

import java.util.List;

public interface ComicListCallback {
    void onComicsLoaded(List<ChapterContent> chapterContentList);
}
