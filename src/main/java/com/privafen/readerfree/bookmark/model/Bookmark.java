package com.privafen.readerfree.bookmark.model;

/**
 * A followed comic, kept in the COMIC_MARK map under its url.
 */
public class Bookmark {
    public String url;
    public String title;
    public String description;
    public String thumbnail;
}
