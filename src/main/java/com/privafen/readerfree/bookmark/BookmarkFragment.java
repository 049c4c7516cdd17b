/*
 * Lists the saved bookmarks, newest first, and filters them by title as the user types. loadMarks
 * parses the JSON map stored under "COMIC_MARK" into marks, which is the list the BookmarkAdapter
 * displays. Because the adapter holds that same list object, filterMarks rewrites marks in place
 * and only notifies the adapter, while allMarks keeps the unfiltered copy. onResume clears and
 * reloads everything from storage, builds a fresh adapter and re-syncs allMarks. The banner ad is
 * paused, resumed and destroyed along with the fragment.
 */
package com.privafen.readerfree.bookmark;

import android.util.Log;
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
import com.privafen.readerfree.R;
import com.privafen.readerfree.bookmark.adapter.BookmarkAdapter;
import com.privafen.readerfree.bookmark.model.Bookmark;
import com.privafen.readerfree.utils.AdsHelper;
import com.privafen.readerfree.utils.BaseFragment;
import com.privafen.readerfree.utils.Helper;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class BookmarkFragment extends BaseFragment {
    ListView listView;
    List<Bookmark> marks = new ArrayList<>();
    BookmarkAdapter adapter;
    private MaterialSearchView searchView;
    AdView adView;
    TextView emptyView;
    private boolean checkFirebase;
    /**
     * Full unfiltered list that filterMarks copies from. It starts empty and is filled in
     * onResume, and the delete confirmation also removes entries from it.
     */
    public List<Bookmark> allMarks = new ArrayList<>(marks);

    @Override
    public void onPrepare() {
        super.onPrepare();
        checkFirebase = Helper.getInstance().getBoolean(getActivity(),
                "KEY_CHECK_FIREBASE",
                false);
        // marks is still empty here, so loadMarks, which only appends, yields just the stored
        // bookmarks.
        loadMarks();
        adapter = new BookmarkAdapter(marks, getActivity());
    }

    @Override
    public int getLayoutId() {
        return R.layout.book_mark_fragment;
    }

    @Override
    public void initData() {
        listView.setAdapter(adapter);

        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every keystroke re-filters; returning false leaves the search view to its
                // default handling.
                filterMarks(newText);
                return false;
            }
        });
    }

    public void loadMarks() {
        // Appends to marks without clearing it, so callers clear it first when reloading. An empty
        // or missing value parses to null and adds nothing.
        String async = Helper.getInstance().getConfig("COMIC_MARK", "");
        Log.e("SAVE_CONTINUE_COMIC_B", async);
        Type searchType = new TypeToken<LinkedHashTreeMap<String, Bookmark>>() {
        }.getType();
        Gson gson = new Gson();
        // LinkedHashTreeMap keeps insertion order, so marks follows the stored key order. Stored
        // keys a, b, c end up as c, b, a after the reverse below.
        LinkedHashTreeMap<String, Bookmark> asyncMap = gson.fromJson(async, searchType);
        if (asyncMap != null) {
            Set<String> keys = (Set<String>) asyncMap.keySet();
            Iterator it = keys.iterator();
            while (it.hasNext()) {
                String key = (String) it.next();
                Bookmark bookmark = asyncMap.get(key);
                marks.add(bookmark);
            }
        }

        int size = marks.size();
        // Show the most recently saved bookmarks first
        Collections.reverse(marks);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_main, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        // Ties the toolbar's search item to the search view so tapping it opens the search field.
        searchView.setMenuItem(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            // Releases the banner ad when the fragment goes away; onPause and onResume likewise
            // pause and resume it.
            adView.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from storage each time the screen comes back, so removals and additions made
        // elsewhere are shown, and a new adapter reads where each comic continues; allMarks is
        // then re-synced for filtering.
        marks.clear();
        loadMarks();
        if (marks.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        adapter = new BookmarkAdapter(marks, getActivity());
        listView.setAdapter(adapter);
        allMarks.clear();
        allMarks.addAll(marks);
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void bindViews(View view) {
        listView = view.findViewById(R.id.lvMark);
        setHasOptionsMenu(true);
        searchView = view.findViewById(R.id.search_view);
        searchView.setEllipsize(true);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        adView = view.findViewById(R.id.av_banner_2);
        AdsHelper.loadBannerAd(adView);
        emptyView = view.findViewById(R.id.tvEmptyData);
        // Sets the empty label from whatever onPrepare loaded; onResume sets it again after
        // reloading.
        if (marks.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    private void filterMarks(String newText) {
        // An empty query restores every bookmark from allMarks.
        if (newText.length() == 0) {
            marks.clear();
            marks.addAll(allMarks);
            adapter.notifyDataSetChanged();
            return;
        }
        marks.clear();
        // Matching is a case-insensitive substring test on the title: the query "PIECE" keeps a
        // bookmark titled "One Piece".
        String query = newText.toLowerCase();
        for (Bookmark mark : allMarks) {
            if (mark.title.toLowerCase().contains(query)) {
                marks.add(mark);
            }
        }
        adapter.notifyDataSetChanged();
    }
}
