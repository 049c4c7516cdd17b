package com.privafen.readerfree.genre.model;

/**
 * Parsed genre entry: display name and absolute link.
 */
public class ComicType {
    //url của thể loại, tiêu đề
    public String name, url;
}
