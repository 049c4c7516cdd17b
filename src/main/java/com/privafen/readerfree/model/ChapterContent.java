package com.privafen.readerfree.model;

import java.io.Serializable;

/**
 * One chapter: its name and page url.
 */
public class ChapterContent implements Serializable {
    public String name;
    public String url;
}
