/*
 * Downloaded comic with its id, cover, title and link, plus chapters keyed by string in a map the
 * constructor creates empty rather than leaving null.
 */
package com.privafen.readerfree.E_download.model;

import com.google.gson.internal.LinkedHashTreeMap;

import java.util.UUID;

public class DownloadComic {
    public String comicId;
    public String coverUrl;
    public String title;
    public String comicUrl;

    public DownloadComic() {
        String uuid = UUID.randomUUID().toString();
        chapters = new LinkedHashTreeMap<>();
    }

    public LinkedHashTreeMap<String, DownloadChapter> chapters;

}
