/*
 * Searches comics as the user types and lists the results, waiting until typing has paused for one
 * second. The delay runs on a java.util.Timer that calls runSearch. runSearch creates a
 * ComicPresenterImpl on first use, with this fragment as its SearchResultCallback, and results
 * come back through showResults, which fills or refreshes the adapter. Opening a result records
 * the list's scroll position so onResume can restore it. When Constants.promotedApp is set, a
 * promoted app card opens that app's store page.
 */
package com.privafen.readerfree.home2;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.privafen.readerfree.R;
import com.privafen.readerfree.data.local.ComicPresenterImpl;
import com.privafen.readerfree.data.local.LocalStore;
import com.privafen.readerfree.detail.ComicDetailFragment;
import com.privafen.readerfree.utils.BaseFragment;
import com.privafen.readerfree.utils.Constants;
import com.privafen.readerfree.utils.Helper;
import com.privafen.readerfree.utils.ImageLoader;
import com.privafen.readerfree.model.ComicItem;
import com.privafen.readerfree.home.adapters.SearchComicAdapter;
import com.privafen.readerfree.search.callback.SearchResultCallback;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SearchFragment extends BaseFragment implements SearchResultCallback {
    SearchComicAdapter resultAdapter;
    ListView resultList;
    public SearchView searchView;
    private ProgressBar progressBar;
    LocalStore searchSource;
    RelativeLayout adLayout;
    ImageView thumbnail;
    TextView titleView;
    TextView descView;
    Button downloadButton;
    /**
     * Names which source the results come from; it is set from Constants.currentWebsite here and
     * again in showResults.
     */
    TextView resultLabel;

    /**
     * A value of -1 means no result has been opened yet, so onResume leaves the scroll position
     * alone.
     */
    private int savedPosition = -1;
    private int savedOffset = 0;
    // Replaced on each change, since a cancelled Timer cannot be scheduled again; onDestroy
    // cancels the last one.
    private Timer timer = new Timer();

    @Override
    public int getLayoutId() {
        return R.layout.home_search_fragment;
    }

    @Override
    public void initData() {
        if (Constants.currentWebsite.equals(Constants.SOURCE_MANGANELO)) {
            resultLabel.setText("Show search result from Source A");
        } else {
            resultLabel.setText("Show search result from Source B");
        }
        try {
            // If searchView was never assigned, this call throws NullPointerException, and the
            // catch pops this fragment off the back stack.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(final String query) {
                    progressBar.setVisibility(View.VISIBLE);
                    // Restart the timer so the search runs one second after the last change
                    timer.cancel();
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            runSearch(query);
                        }
                    }, 1000);
                    return false;
                }
            });

        } catch (NullPointerException er) {
            getFragmentManager().popBackStack();
        }
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Saves the first visible row and its top edge in pixels. If row 12 is first
                    // and sits 40 px above the list top, savedOffset is -40 and onResume scrolls
                    // back to that exact spot.
                    savedPosition = resultList.getFirstVisiblePosition();
                    View v = resultList.getChildAt(0);
                    savedOffset = (v == null) ? 0 : v.getTop();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                Helper.getInstance().toggleKeyboard(getActivity(), true);
                // The item comes from the adapter's list at the clicked position, so it matches
                // what is on screen.
                ComicItem m = resultAdapter.comics.get(position);
                Helper.getInstance().replaceFragmentWithAnimation(getActivity().getSupportFragmentManager(),
                        new ComicDetailFragment(m.url, m.title, m.description),
                        R.id.fragmentContainer);
            }
        });
        // Without a promoted app, the card keeps its layout visibility and no store listeners are
        // set.
        if (Constants.promotedApp == null) {
            return;
        }
        adLayout.setVisibility(View.VISIBLE);
        ImageLoader.getInstance(getActivity()).loadImage(Constants.promotedApp.iconUrl, thumbnail);
        titleView.setText(Constants.promotedApp.title);
        descView.setText(Constants.promotedApp.description);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Tries the store app first. When no app handles that scheme,
                    // ActivityNotFoundException falls back to the store's web page for the same
                    // package.
                    getActivity().startActivity(new
                            Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + Constants.promotedApp.packageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

                } catch (android.content.ActivityNotFoundException anfe) {
                    getActivity().startActivity(
                            new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + Constants.promotedApp.packageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }
        });

        // Tapping anywhere on the card opens the same store page as the download button.
        adLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    getActivity().startActivity(new
                            Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + Constants.promotedApp.packageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

                } catch (android.content.ActivityNotFoundException anfe) {
                    getActivity().startActivity(
                            new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + Constants.promotedApp.packageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }
        });
    }

    @Override
    public void showResults(List<ComicItem> comics) {
        // The label is set again because the source may differ from when initData ran.
        if (Constants.currentWebsite.equals(Constants.SOURCE_MANGANELO)) {
            resultLabel.setText("Show search result from Source A");
        } else {
            resultLabel.setText("Show search result from Source B");
        }
        progressBar.setVisibility(View.GONE);
        boolean checkFirebase = Helper.getInstance().getBoolean(getActivity(),
                "KEY_CHECK_FIREBASE",
                false);
        Helper.getInstance().toggleKeyboardForView(titleView, true);
        Helper.getInstance().toggleKeyboard(getActivity(), true);
        // When the KEY_CHECK_FIREBASE flag is set, the results are passed to
        // HomeNormalFragment.addCallMeByMyNameItems before being shown.
        if (checkFirebase) {
            HomeNormalFragment.addCallMeByMyNameItems(comics);
        }
        // The first results create the adapter. Later results replace the contents of its comics
        // list in place, and a null list leaves it empty.
        if (resultAdapter == null) {
            resultAdapter = new SearchComicAdapter(comics, getActivity());
            resultList.setAdapter(resultAdapter);
        } else {
            resultAdapter.comics.clear();
            if (comics != null) {
                resultAdapter.comics.addAll(comics);
            }
            resultAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (savedPosition != -1) {
            resultList.setSelectionFromTop(savedPosition, savedOffset);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any pending search so runSearch does not fire after the fragment is gone.
        timer.cancel();
    }

    @Override
    public void onPrepare() {
        super.onPrepare();
    }

    /**
     * Only showResults is used here; the other callback methods do nothing.
     */
    @Override
    public void onNormalComics(List<ComicItem> mangas) {

    }

    @Override
    public void onHotComics(List<ComicItem> mangas) {

    }

    @Override
    public void onPopularComics(List<ComicItem> mangas) {

    }

    @Override
    public void onCompletedComics(List<ComicItem> comics) {

    }

    @Override
    public void bindViews(View v) {
        // searchView is not looked up here, unlike the other views, so it has to be assigned from
        // outside before initData.
        resultLabel = v.findViewById(R.id.tvShowResult);
        resultList = v.findViewById(R.id.lvSearch);
        progressBar = v.findViewById(R.id.progress);
        adLayout = v.findViewById(R.id.ads_app);
        thumbnail = v.findViewById(R.id.imgThumb);
        titleView = v.findViewById(R.id.tvTitle);
        descView = v.findViewById(R.id.tvDesc);
        downloadButton = v.findViewById(R.id.btnDownloadNow);
    }

    @Override
    public void onViewReady() {
        super.onViewReady();
    }

    public void runSearch(String query) {
        // The presenter is created on the first search and reused for later ones.
        if (searchSource == null) {
            searchSource = new ComicPresenterImpl(getContext(), this);
        }
        searchSource.searchComics(query, "");
    }
}
