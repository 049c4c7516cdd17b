/*
 * Callback interface through which a loader hands over its list of AppInfo items.
 */
package com.privafen.readerfree.I_firebase;

import com.privafen.readerfree.apps.model.AppInfo;

import java.util.ArrayList;

public interface ItemsCallback {
    void onItemsLoaded(ArrayList<AppInfo> items);
}
