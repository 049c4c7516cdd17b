package com.privafen.readerfree.search.callback;

import com.privafen.readerfree.model.ComicItem;

import java.util.List;

/**
 * Callbacks through which a search or listing source delivers lists of comics to its screen.
 */
public interface SearchResultCallback {

    void showResults(List<ComicItem> comics);

    void onEmpty(List<ComicItem> comics);

    void onFeatured(List<ComicItem> mangas);

    void onRecent(List<ComicItem> mangas);

    void onFavorites(List<ComicItem> mangas);

}
