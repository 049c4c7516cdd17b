/*
 * Serializable chapter record; each new instance gets a random UUID as its id.
 */
package com.privafen.readerfree.E_download.model;

import java.io.Serializable;
import java.util.UUID;

public class DownloadChapter implements Serializable {
    public String chapterId = UUID.randomUUID().toString();
    public String chapterName;
}
