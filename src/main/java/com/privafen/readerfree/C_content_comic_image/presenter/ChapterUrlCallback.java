package com.privafen.readerfree.C_content_comic_image.presenter;

/**
 * Loads the chapter at the given address.
 */
public interface ChapterUrlCallback {
    void load(String url);
}
