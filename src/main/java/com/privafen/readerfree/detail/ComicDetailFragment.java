/*
 * Shows one comic's detail screen. It loads the comic's detail from the url in its arguments, then
 * loads the chapter list, and fills a two-tab pager: an info tab and a chapter-list tab that share
 * one ComicDetail object. onViewReady starts the detail load. onComicSelected takes the detail,
 * copies in the title and description, sets the follow button from stored bookmarks and requests
 * the chapters. onComicsLoaded then works out the page count and the first and newest chapters and
 * builds the tabs. Each opening raises a stored read counter, and some openings try an
 * interstitial, falling back from Facebook to AdMob to Unity.
 */
package com.privafen.readerfree.detail;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;
import com.privafen.readerfree.R;
import com.privafen.readerfree.bookmark.model.Bookmark;
import com.privafen.readerfree.utils.BaseFragment;
import com.privafen.readerfree.utils.Constants;
import com.privafen.readerfree.utils.Helper;
import com.privafen.readerfree.utils.PinDialog;
import com.privafen.readerfree.callbacks.ComicListCallback;
import com.privafen.readerfree.callbacks.ComicSelectCallback;
import com.privafen.readerfree.detail.loader.ChapterListLoader;
import com.privafen.readerfree.detail.loader.ChapterListLoaderTask;
import com.privafen.readerfree.detail.loader.DetailLoader;
import com.privafen.readerfree.detail.loader.DetailLoaderTask;
import com.privafen.readerfree.detail2.ChapterListFragment;
import com.privafen.readerfree.detail.tab.ComicInfoFragment;
import com.privafen.readerfree.model.ChapterContent;
import com.privafen.readerfree.model.ComicDetail;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.List;

/**
 * Acts as the listener for button clicks, for Unity Ads and for its own detail and chapter
 * loaders, so the loaders' results come back into this instance.
 */
public class ComicDetailFragment extends BaseFragment implements View.OnClickListener,
        ComicSelectCallback, IUnityAdsListener, ComicListCallback {

    /**
     * Null until onComicSelected sets it; the pager tabs and both bookmark methods read this same
     * object.
     */
    public ComicDetail comic;
    /**
     * A new dialog is created for each AdMob attempt, and the ad listener dismisses it once the ad
     * loads, makes an impression or fails.
     */
    public ProgressDialog loadingDialog;
    ImageView backButton;
    TextView bookmarkButton;
    TextView titleView;
    ViewPager viewPager;
    TabLayout tabLayout;
    DetailLoader presenter;
    ChapterListLoader loader;
    /**
     * The number of this opening, as onPrepare stored it; bindViews uses it to decide whether to
     * load an ad.
     */
    int readCount;
    /**
     * Set only when a Facebook load starts, which is why onDestroy checks it for null.
     */
    private InterstitialAd fbInterstitial;
    private String comicUrl;
    private String title;
    private String description;

    /**
     * Kept without arguments because the system recreates fragments through it; the values then
     * come back from the saved arguments Bundle.
     */
    public ComicDetailFragment() {
    }

    /**
     * The values go into the arguments Bundle rather than into fields, so they survive a
     * recreation; onPrepare reads them back from there.
     */
    public ComicDetailFragment(String url, String title, String description) {
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("title", title);
        args.putString("description", description);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The detail and its chapters load again after a recreation and build new tabs, so the
        // old tabs, which lack their comic, are not restored.
        super.onCreate(null);
    }

    private void showAdMobInterstitial() {
        loadingDialog = new ProgressDialog(getContext());
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setMessage("Loading");
        loadingDialog.show();
        // Each call builds a new ad object and starts loading it at once, and the loading dialog
        // covers the screen until one of the listener methods dismisses it.
        final com.google.android.gms.ads.InterstitialAd ad = new com.google.android.gms.ads.InterstitialAd(getContext());
        ad.setAdUnitId(getString(R.string.interstitial_id));
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // Unity shows an ad only if its placement is already ready, so a failure here can
                // end with no ad shown at all.
                loadingDialog.dismiss();
                // Fall back to the Unity interstitial
                showUnityInterstitial();

            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                loadingDialog.dismiss();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The ad is shown as soon as it loads and the dialog is dismissed right after;
                // onAdImpression dismisses it again, which has no further effect.
                ad.show();
                loadingDialog.dismiss();
            }
        });
        loadAdMobAd(ad);
    }

    private void loadFacebookInterstitial() {
        // Facebook is the first network tried. Its error callback hands over to AdMob, which in
        // turn hands over to Unity.
        fbInterstitial = new InterstitialAd(getContext(), Constants.fanInterstitialId);
        // Create listeners for the Interstitial Ad
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback: fall back to AdMob
                showAdMobInterstitial();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                // Show the ad
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Leaving the screen within that second destroys the ad, so it is shown
                        // only while this fragment is still added.
                        if (isAdded())
                            fbInterstitial.show();
                    }
                }, 1000);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback

            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        };

        // The listener is attached through the load config, so it applies to this load.
        fbInterstitial.loadAd(
                fbInterstitial.buildLoadAdConfig()
                        .withAdListener(interstitialAdListener)
                        .build());
    }

    private void initUnityAds() {
        // Adds this fragment as a listener, then initializes with the game id and test flag from
        // Constants; showUnityInterstitial later shows only a placement that has become ready.
        UnityAds.addListener(this);
        UnityAds.initialize(getActivity(), Constants.unityGameId,
                Constants.unityTestMode);
    }

    @Override
    public void initData() {
        // Needs bindViews to have run first, because it uses the views found there.
        backButton.setOnClickListener(this);
        bookmarkButton.setOnClickListener(this);
        // The title is parsed as HTML, so entities and tags in it are rendered rather than shown
        // as raw text.
        titleView.setText(Html.fromHtml(title));
        initUnityAds();
        // When unset, the flags default to true and false, so on a fresh install the PIN dialog
        // appears; it stays away once either flag has been flipped.
        boolean isFirstLogin = Helper.getInstance().getBoolean(getActivity(), "KEY_FIRST_LOGIN", true);
        boolean isCheckFirebase = Helper.getInstance().getBoolean(getActivity(), "KEY_CHECK_FIREBASE", false);
        if (isFirstLogin && !isCheckFirebase) {
            final PinDialog dialog = new PinDialog(getContext(), getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.verify_dialog);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Only Back is consumed; other keys reach the PIN field. Back, once released,
                    // closes the dialog and leaves this screen.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        dialog.dismiss();
                        getFragmentManager().popBackStack();
                    }
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
            // Copies the dialog window's current attributes and changes only the size, so the
            // dialog spans the screen width and wraps its content height; they are applied once
            // the dialog is showing.
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.show();
            dialog.getWindow().setAttributes(layoutParams);
        }
    }

    @Override
    public void onComicsLoaded(List<ChapterContent> comics) {
        // The chapters may arrive after Back has removed this screen; they are dropped then.
        if (!isAdded())
            return;
        // An empty list shows an error alert and leaves the pager without an adapter, so no tabs
        // appear.
        if (comics.size() == 0) {
            Helper.getInstance().showAlert(getContext(), getResources().getString(R.string.error), "This comic error");
        } else {
            // Splits the chapters into pages of 50, with "0" meaning a single page. For example,
            // 30 chapters give "0", 100 give "2", and 120 give 120 / 50 + 1 = "3".
            int count = comics.size();
            int page = count / 50;
            if (count <= 50) {
                comic.pageCount = "0";
            } else if (count % 50 == 0) {
                comic.pageCount = page + "";
            } else
                comic.pageCount = count / 50 + 1 + "";
            // The site lists the newest chapter first, so "read first" opens the last entry and
            // "read newest" the first. The list is non-empty here, so both indexes are valid.
            comic.newestChapterUrl = comics.get(0).url;
            comic.firstChapterUrl = comics.get(count - 1).url;
            comic.newestChapterName = comics.get(0).name;
            comic.firstChapterName = comics.get(count - 1).name;
            // The chapters are appended to the comic the tabs read from, before the adapter that
            // creates those tabs exists.
            comic.chapters.addAll(comics);
            // The child fragment manager makes the tab fragments children of this one, so they go
            // away with it.
            ChapterPagerAdapter adapter = new ChapterPagerAdapter(getChildFragmentManager());
            viewPager.setAdapter(adapter);
            // These two listeners link the pager and the tabs both ways: swiping selects the
            // matching tab, and tapping a tab moves the pager.
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        }
    }

    /**
     * No Unity event changes this screen; readiness is checked directly whenever a Unity ad is
     * wanted.
     */
    @Override
    public void onUnityAdsReady(String s) {
    }

    @Override
    public void onUnityAdsStart(String s) {
    }

    @Override
    public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
    }

    public void showUnityInterstitial() {
        // The placement id comes from resources. When that placement is not ready, nothing is
        // shown and no load is requested here.
        if (UnityAds.isReady(getString(R.string.unity_inter))) {
            UnityAds.show(getActivity(), getString(R.string.unity_inter));
        }
    }


    /**
     * Reads and parses the whole stored map on each call; an empty config string makes Gson return
     * null, which counts as having no bookmarks.
     */
    public boolean isBookmarked() {
        String strComicData = Helper.getInstance().getConfig("COMIC_MARK", "");
        Log.e("SAVE_CONTINUE_COMIC_B", strComicData);
        TypeToken<LinkedHashTreeMap<String, Bookmark>> typeToken = new TypeToken<LinkedHashTreeMap<String, Bookmark>>() {
        };
        Gson gson = new Gson();
        LinkedHashTreeMap<String, Bookmark> currentMap = gson.fromJson(strComicData, typeToken.getType());

        if (currentMap == null) {
            currentMap = new LinkedHashTreeMap<>();
        }
        // A comic counts as followed only when its url key holds a non-null bookmark.
        return currentMap.get(comic.url) != null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                getFragmentManager().popBackStack();
                break;
            case R.id.btnBookMark:
                // The button's own text holds the follow state. If it reads follow, the click
                // follows; otherwise it unfollows, and the text and background flip to match what
                // onComicSelected would show.
                if (bookmarkButton.getText().toString().equals(getActivity().getResources().getString(R.string.follow))) {
                    bookmarkButton.setBackgroundResource(R.drawable.bg_button_white);
                    bookmarkButton.setText(getActivity().getResources().getString(R.string.unfollow));
                    saveBookmark(true);
                    Toast.makeText(getContext(), getActivity().getResources().getString(R.string.followed), Toast.LENGTH_SHORT).show();
                } else {
                    bookmarkButton.setBackgroundResource(R.drawable.bg_button_accent);
                    bookmarkButton.setText(getActivity().getResources().getString(R.string.follow));
                    saveBookmark(false);
                    Toast.makeText(getContext(), getActivity().getResources().getString(R.string.unfollow), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // The Facebook ad exists only if bindViews started a load, hence the null check.
        if (fbInterstitial != null)
            fbInterstitial.destroy();
        super.onDestroy();
    }

    @Override
    public void bindViews(View v) {
        backButton = v.findViewById(R.id.btnBack);
        bookmarkButton = v.findViewById(R.id.btnBookMark);
        titleView = v.findViewById(R.id.tvTitleComic);
        viewPager = v.findViewById(R.id.viewpager);
        // Pager state is not saved, in keeping with onCreate dropping the old tabs; the tabs are
        // rebuilt once the chapters load.
        viewPager.setSaveEnabled(false);
        tabLayout = v.findViewById(R.id.tabs);
        // The limit is stored as a string with default "5". It must parse as a positive integer,
        // because parseInt throws on non-numbers and a zero would make the modulo below throw.
        int limit = Integer.parseInt(Helper.getInstance().getString(getActivity(), "KEY_LIMIT_DISPLAY_ADS_DETAIL_SCREEN", "5"));
        // readCount is the value onPrepare stored, so onPrepare must have run first. With a limit
        // of 5, the 10th and 15th openings load an ad, but the 5th does not, since it is not above
        // 5.
        if (readCount > 5 && readCount % limit == 0) {
            loadFacebookInterstitial();
        }
    }

    @Override
    public void onPrepare() {
        super.onPrepare();
        // The arguments must be present; only the three-argument constructor puts them there.
        comicUrl = getArguments().getString("url");
        title = getArguments().getString("title");
        description = getArguments().getString("description");
        // Both loaders report back to this fragment: the detail loader through onComicSelected and
        // the chapter loader through onComicsLoaded.
        presenter = new DetailLoaderTask(getActivity(), this);
        loader = new ChapterListLoaderTask(getContext(), this);
        // The counter is stored as a string with default "0" and raised by one on each call. For
        // example, a stored "9" becomes 10 and is written back as "10" before any ad check.
        readCount = Integer.parseInt(Helper.getInstance().getString(getActivity(), Constants.KEY_READ_COMIC, "0"));
        readCount++;
        Helper.getInstance().saveString(getActivity(), Constants.KEY_READ_COMIC, readCount + "");
    }

    @Override
    public void onComicSelected(ComicDetail comic) {
        // The detail may arrive after Back has removed this screen; it is dropped then.
        if (!isAdded())
            return;
        this.comic = comic;
        // The title and description from the arguments replace whatever the loaded detail carried,
        // so the empty-title check below tests the caller's title.
        this.comic.title = title;
        this.comic.source = description;
        // An empty title stops the flow here. The bookmark button is not updated and the
        // chapter list is never requested.
        if (this.comic.title == null || this.comic.title.length() == 0) {
            Helper.getInstance().showAlert(getContext(), getActivity().getResources().getString(R.string.error), "This comic error");
            return;
        }
        // The button's text and background follow the stored bookmark; onClick later reads this
        // text to decide which way to toggle.
        if (isBookmarked()) {
            bookmarkButton.setBackgroundResource(R.drawable.bg_button_white);
            bookmarkButton.setText(getActivity().getResources().getString(R.string.unfollow));
        } else {
            bookmarkButton.setBackgroundResource(R.drawable.bg_button_accent);
            bookmarkButton.setText(getActivity().getResources().getString(R.string.follow));
        }
        // Chapters are requested with the url of the loaded detail, not the url that was passed
        // in.
        loader.load(comic.url);
    }

    @Override
    public void onViewReady() {
        super.onViewReady();
        // The detail load starts from the url given to the constructor. It must run after the
        // loaders are created in onPrepare.
        presenter.load(comicUrl);
    }

    /**
     * Read-modify-write of the whole bookmark map under "COMIC_MARK". Follow puts this comic under
     * its url, replacing any earlier entry, and unfollow removes it.
     */
    public void saveBookmark(boolean isFollow) {
        //get comic bookmark first
        String strComicData = Helper.getInstance().getConfig("COMIC_MARK", "");
        Log.e("SAVE_CONTINUE_COMIC_B", strComicData);
        TypeToken<LinkedHashTreeMap<String, Bookmark>> typeToken = new TypeToken<LinkedHashTreeMap<String, Bookmark>>() {
        };
        Gson gson = new Gson();
        LinkedHashTreeMap<String, Bookmark> currentMap = gson.fromJson(strComicData, typeToken.getType());
        if (currentMap == null) {
            currentMap = new LinkedHashTreeMap<>();
        }

        Bookmark bookmark = new Bookmark();
        // The description and the title both take the comic title, which onComicSelected set from
        // this fragment's title.
        bookmark.description = bookmark.title = comic.title;
        bookmark.url = comic.url;
        bookmark.thumbnail = comic.thumbnail;
        if (isFollow)
            currentMap.put(comic.url, bookmark);
        else
            currentMap.remove(comic.url);
        // HTML escaping is off, so characters such as < or & in titles are written as they are
        // rather than as Unicode escapes; the same type token keeps the map shape that
        // isBookmarked parses.
        Gson gson1 = new GsonBuilder().disableHtmlEscaping().create();
        String bk = gson1.toJson(currentMap, typeToken.getType());
        Log.e("SAVE_CONTINUE_COMIC_A", bk);
        Helper.getInstance().saveConfig("COMIC_MARK", bk);
    }

    private void loadAdMobAd(final com.google.android.gms.ads.InterstitialAd ad) {
        // Loads with a default request. The listener the caller already set reacts to the result,
        // and a null ad makes this do nothing.
        if (ad != null) {
            AdRequest.Builder builder = new AdRequest.Builder();
            ad.loadAd(builder.build());
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.detail_fragment;
    }

    /**
     * Builds the two tabs on demand from the shared comic. Both tabs get the same object, so
     * chapters appended to it reach the chapter tab.
     */
    public class ChapterPagerAdapter extends FragmentStatePagerAdapter {

        public ChapterPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 1 is the chapter list; any other position, which here can only be 0, is the
            // info tab.
            if (position == 1) {
                ChapterListFragment fragment = new ChapterListFragment();
                fragment.comicDetail = comic;
                return fragment;
            }
            ComicInfoFragment fragment = new ComicInfoFragment();
            fragment.comicDetail = comic;
            return fragment;
        }

        @Override
        public int getCount() {
            // Fixed at two, matching the two cases in getItem.
            return 2;
        }
    }
}
