/*
 * Plain data for one listed app, as delivered by the remote fetch.
 */
package com.privafen.readerfree.apps.model;

public class AppInfo {
    public String packageName;
    public String title;
    public String iconUrl;
    public String description;
}
