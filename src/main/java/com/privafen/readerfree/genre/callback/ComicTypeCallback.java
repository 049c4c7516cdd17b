/*
 * Receives the loaded genre list once a load finishes.
 */
package com.privafen.readerfree.genre.callback;

import com.privafen.readerfree.genre.model.ComicType;

import java.util.List;

public interface ComicTypeCallback {

    public void onComicTypesLoaded(List<ComicType> comicTypes);
}
