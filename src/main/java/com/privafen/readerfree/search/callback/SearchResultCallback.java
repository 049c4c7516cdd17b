/*
 * Receives comic lists from a data source: showResults for search results, plus completed, normal,
 * hot and popular lists.
 */
package com.privafen.readerfree.search.callback;

import com.privafen.readerfree.model.ComicItem;

import java.util.List;

public interface SearchResultCallback {

    void showResults(List<ComicItem> comics);

    void onCompletedComics(List<ComicItem> comics);

    void onNormalComics(List<ComicItem> mangas);

    void onHotComics(List<ComicItem> mangas);

    void onPopularComics(List<ComicItem> mangas);

}
