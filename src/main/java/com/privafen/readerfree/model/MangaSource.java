package com.privafen.readerfree.model;

/**
 * The promoted app from remote config ("invite_install_other_app" JSON).
 */
public class MangaSource {
    public String packageName;
    public String title;
    public String description;
    public String iconUrl;
}
