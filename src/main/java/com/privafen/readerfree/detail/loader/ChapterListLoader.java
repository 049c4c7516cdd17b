/*
 * Contract for starting a chapter list load from a comic page url.
 */
package com.privafen.readerfree.detail.loader;

public interface ChapterListLoader {
    void load(String url);
}
