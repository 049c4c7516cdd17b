/*
 * Shows the no-internet dialog and places a DownloadFragment in fragmentContainer so downloaded
 * comics stay reachable offline. The delete confirmation finds that fragment again through the
 * same container id.
 */
package com.privafen.readerfree.E_download;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.privafen.readerfree.R;
import com.privafen.readerfree.utils.Helper;

public class ScreenDownloadWhenReadOfflineActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_download_when_read_offline);
        Helper.getInstance().createNoInternetDialog(this).show();
        Helper.getInstance().replaceFragment(getSupportFragmentManager(), DownloadFragment.newInstance(),R.id.fragmentContainer);

    }

}
