/*
 * Declares a single show operation with no arguments or result.
 */
package com.privafen.readerfree.C_content_comic_image.presenter;

public interface Showable {
    void show();
}
