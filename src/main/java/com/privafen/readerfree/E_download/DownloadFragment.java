/*
 * Lists downloaded comics read from the JSON map stored under COMIC_DOWNLOAD and filters them by
 * title from a search view. items is the same list instance the DownloadAdapter displays, so every
 * change is made in place and followed by notifyDataSetChanged. allItems keeps the full copy the
 * filter draws from. bindViews finds the views, initData loads the data and attaches the adapter,
 * and onResume reloads both lists whenever the page returns to view.
 */
package com.privafen.readerfree.E_download;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;
import com.privafen.readerfree.E_download.adapter.DownloadAdapter;
import com.privafen.readerfree.E_download.model.DownloadComic;
import com.privafen.readerfree.R;
import com.privafen.readerfree.utils.AdsHelper;
import com.privafen.readerfree.utils.BaseFragment;
import com.privafen.readerfree.utils.Helper;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class DownloadFragment extends BaseFragment {
    List<DownloadComic> items = new ArrayList<>();
    /**
     * Starts empty because items is still empty at this point; onResume fills it.
     */
    public List<DownloadComic> allItems = new ArrayList<>(items);
    DownloadAdapter adapter;
    ListView lvDownload;
    private MaterialSearchView searchView;
    AdView avBanner;
    TextView tvEmptyData;

    public static DownloadFragment newInstance() {
        return new DownloadFragment();
    }

    @Override
    public void initData() {
        loadDownloads();
        if (items.size() == 0) {
            tvEmptyData.setVisibility(View.VISIBLE);
        } else {
            tvEmptyData.setVisibility(View.GONE);
        }
        adapter = new DownloadAdapter(items, getActivity());
        lvDownload.setAdapter(adapter);
        // Filtering runs on every keystroke; submit returns false so the search view keeps its
        // default handling.
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                filterItems(newText);
                return false;
            }
        });
    }

    /**
     * Appends to items without clearing it, so any reload must clear first, as onResume does. An
     * empty stored string makes Gson return null, which leaves items unchanged. The entries are
     * reversed after reading, so a map holding A, B, C shows C, B, A.
     */
    public void loadDownloads() {
        Helper helper = Helper.getInstance();
        String json = helper.getConfig("COMIC_DOWNLOAD", "");

        Type typeToken = new TypeToken<LinkedHashTreeMap<String, DownloadComic>>() {
        }.getType();

        LinkedHashTreeMap<String, DownloadComic> result = new Gson().fromJson(json,
                typeToken);
        if (result != null) {
            Set<String> keys = result.keySet();

            for (String key : keys) {
                items.add(result.get(key));
            }
            Collections.reverse(items);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_main, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        searchView.setMenuItem(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (avBanner != null) {
            avBanner.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (avBanner != null) {
            avBanner.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared first because loadDownloads appends; without this, each resume would list every
        // comic once more.
        items.clear();
        loadDownloads();
        if (items.size() == 0) {
            tvEmptyData.setVisibility(View.VISIBLE);
        } else {
            tvEmptyData.setVisibility(View.GONE);
        }
        // allItems is rebuilt from the reload so the search filter works from what is currently
        // stored.
        allItems.clear();
        allItems.addAll(items);
        adapter.notifyDataSetChanged();
        if (avBanner != null) {
            avBanner.resume();
        }
    }

    @Override
    public void bindViews(View view) {
        // Needed for onCreateOptionsMenu to be called, which is where the search view is tied to
        // the search menu item.
        setHasOptionsMenu(true);
        lvDownload = view.findViewById(R.id.lvDownload);
        searchView = view.findViewById(R.id.search_view);
        searchView.setEllipsize(true);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        avBanner = view.findViewById(R.id.av_banner_2);
        AdsHelper.loadBannerAd(avBanner);
        tvEmptyData = view.findViewById(R.id.tvEmptyData);
    }

    private void filterItems(String key) {
        // An empty query restores the full list. Otherwise matching is a case-insensitive
        // substring test on the title, so "roa" keeps "Night Road".
        if (key.length() == 0) {
            items.clear();
            items.addAll(allItems);
        } else {
            items.clear();
            for (DownloadComic c : allItems) {
                if (c.title.toLowerCase().contains(key.toLowerCase())) {
                    items.add(c);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public int getLayoutId() {
        return R.layout.download_fragment;
    }
}
