package com.privafen.readerfree.data.local;

/**
 * Comic listing contract: each call starts a load of a search or a listing page, with a loading
 * flag; results and failures are left to subclasses.
 */
public abstract class LocalStore {
    public abstract void searchComics(String query, String withProgress);

    public abstract void loadCompletedComics(String url, String withProgress);

    public abstract void loadNormalComics(String url, String withProgress);

    public abstract void loadPopularComics(String url, String withProgress);
}
