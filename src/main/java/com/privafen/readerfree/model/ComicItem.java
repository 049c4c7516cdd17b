package com.privafen.readerfree.model;

/**
 * One comic in a listing or a search result, with its latest chapter and the listing's page count
 * ("0" unless a paged listing sets it, as for the sample items).
 */
public class ComicItem {
    public String title;
    public String url;
    public String thumbnail;
    public String description;
    public String author;
    public String views;
    public String updatedDate;
    public String chapterName;
    public String chapterUrl;
    public String totalPages = "0";
}
