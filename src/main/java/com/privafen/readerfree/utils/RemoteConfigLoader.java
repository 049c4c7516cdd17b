/*
 * Fetches Firebase Remote Config, activates it when the fetch succeeds, and parses the "list_apps"
 * JSON string into AppInfo objects with Gson. It then hides the progress bar and passes the list
 * to the callback, in that order.
 */
package com.privafen.readerfree.utils;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privafen.readerfree.I_firebase.ItemsCallback;
import com.privafen.readerfree.R;
import com.privafen.readerfree.apps.model.AppInfo;

import java.util.ArrayList;

/**
 * Reads the promoted apps, a JSON array of AppInfo under the remote config key "list_apps".
 */
public class RemoteConfigLoader {
    public static void fetchApps(Activity activity, final ProgressBar progressBar, final ItemsCallback callback) {
        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        remoteConfig.setDefaults(R.xml.config_default);
        // A cache expiration of 0 asks for fresh values on every call. Because the listener is
        // registered with the activity, it is removed when that activity stops.
        remoteConfig.fetch(0).addOnCompleteListener(activity, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // A failed fetch keeps the last activated values or the defaults.
                if (task.isSuccessful()) {
                    remoteConfig.activateFetched();
                }
                ArrayList<AppInfo> apps = new Gson().fromJson(remoteConfig.getString("list_apps"),
                        new TypeToken<ArrayList<AppInfo>>() {
                        }.getType());
                progressBar.setVisibility(View.GONE);
                // Gson returns null for a blank JSON string, so the callback gets an empty list
                // instead of null.
                callback.onItemsLoaded(apps != null ? apps : new ArrayList<AppInfo>());
            }
        });
    }
}
