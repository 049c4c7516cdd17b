/*
 * Contract for starting a comic detail load from a page url.
 */
package com.privafen.readerfree.detail.loader;

public interface DetailLoader {
    void load(String url);
}
