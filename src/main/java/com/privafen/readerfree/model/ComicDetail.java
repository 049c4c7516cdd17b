package com.privafen.readerfree.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A comic's page: its facts, its chapters as the site lists them, and the chapters that the read
 * buttons open. pageCount is the number of 50-chapter pages ("0" for one page).
 */
public class ComicDetail implements Serializable {
    public String url;
    public String title;
    public String source;
    public String thumbnail;
    public String info;
    public String genres;
    public String status;
    public String author;
    public String views;
    public String updatedAt;
    public String summary;
    public String pageCount;
    public String firstChapterName;
    public String firstChapterUrl;
    public String newestChapterName;
    public String newestChapterUrl;
    public List<ChapterContent> chapters = new ArrayList<>();
}
