/*
 * Callback that passes the comic detail a user picked to its listener.
 */
package com.privafen.readerfree.callbacks;

import com.privafen.readerfree.model.ComicDetail;

public interface ComicSelectCallback {
    void onComicSelected(ComicDetail comic);
}
