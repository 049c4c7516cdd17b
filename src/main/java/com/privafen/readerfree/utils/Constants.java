package com.privafen.readerfree.utils;

import com.privafen.readerfree.model.MangaSource;

/**
 * App-wide values: the chosen source, the two sites' base addresses, ad ids from remote config,
 * store keys and the reader's shared state.
 */
public class Constants {
    /** Values stored under KEY_SOURCE_WEBSITE and held in currentWebsite. */
    public static final String SOURCE_MANGANELO = "manganelo";
    public static final String SOURCE_MANGAKATANA = "mangakatana";
    /** Base addresses of the two sites; the system properties point a run at another server. */
    public static String manganeloUrl = System.getProperty("manganelo.url", "https://manganelo.com");
    public static String mangakatanaUrl = System.getProperty("mangakatana.url", "https://mangakatana.com");

    public static final String KEY_SOURCE_WEBSITE = "KEY_SOURCE_WEBSITE";
    /** Counter of opened comics; the main screen shows an interstitial on its multiples. */
    public static final String KEY_READ_COMIC = "KEY_READ_COMIC";

    public static String currentWebsite = SOURCE_MANGANELO;
    public static MangaSource promotedApp;
    public static String packageName = "com.privafen.readerfree";
    public static String appName = "readerfree";
    public static String facebookPageId = "";

    public static String unityGameId = "";
    public static boolean unityTestMode = false;
    public static String fanInterstitialId = "";
    public static String fanBannerId = "";

    /** Folder under external storage that holds one folder of page images per chapter id. */
    public static String mangaFolder = "/ReaderFree/";
    /** Auto-scroll level picked in PageSeekDialog, the scroll time per image grows with it; 8 means not picked yet. */
    public static int autoScrollLevel = 8;
    /** Url of the comic whose music is on, or "" when it is off. */
    public static String musicComicUrl = "";
}
