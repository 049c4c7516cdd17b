package com.privafen.readerfree.C_content_comic_image.presenter;

/**
 * Receives the chapter address that should be loaded.
 */
public interface ChapterUrlCallback {
    void onUrlReady(String url);
}
