/*
 * Displays one comic chapter. It asks a ChapterLoader presenter for the page image URLs and shows
 * them in a vertical list, in a swipe pager, or in a WebView filled with generated HTML. Opening a
 * chapter and moving between chapters both pass through a gate. A saved click counter is checked
 * against a configurable limit, and on a multiple of it the reader must watch a rewarded,
 * interstitial or Unity Ads video before content is requested. The ad callbacks,
 * WatchAdDialogListener and WatchAdRewardCallback share this activity's ad fields, clickCount,
 * adMode and pendingChapter so they can resume loading afterwards. Banners fall back from Google
 * to Audience Network to Unity to an in-app promotion.
 */
package com.privafen.readerfree.C_content_comic_image;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;
import com.privafen.readerfree.C_content_comic_image.adapter.ComicImageListAdapter;
import com.privafen.readerfree.C_content_comic_image.adapter.ComicImagePagerAdapter;
import com.privafen.readerfree.C_content_comic_image.dialog.PageSeekDialog;
import com.privafen.readerfree.C_content_comic_image.presenter.ChapterLoader;
import com.privafen.readerfree.C_content_comic_image.presenter.ChapterUrlCallback;
import com.privafen.readerfree.C_content_comic_image.presenter.Showable;
import com.privafen.readerfree.C_content_comic_image.view.ChapterLoadedCallback;
import com.privafen.readerfree.R;
import com.privafen.readerfree.common.threadpool.ThreadPoolReceiver;
import com.privafen.readerfree.model.ChapterContent;
import com.privafen.readerfree.model.ComicDetail;
import com.privafen.readerfree.utils.AdsHelper;
import com.privafen.readerfree.utils.Constants;
import com.privafen.readerfree.utils.Helper;
import com.privafen.readerfree.utils.ImageLoader;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ContentComicImageActivity extends AppCompatActivity implements ChapterLoadedCallback, View.OnClickListener, IUnityAdsListener, BannerView.IListener, AdListener {

    AdView adView;
    RelativeLayout header;
    LinearLayout verticalMenu;
    PageSeekDialog seekBarDialog;
    RelativeLayout unityBannerContainer;
    TextView chapTitle;
    RelativeLayout container;
    ImageView reloadButton, backButton, nextButton, previousButton, playButton, viewStyleButton, musicButton, adsThumb;
    Button downloadButton;
    RelativeLayout adsContainer;
    TextView adsTitle, adsDesc;
    ListView listView;
    ViewPager viewPager;
    ComicDetail comicDetail;
    ChapterContent chapContent;
    ComicImageListAdapter pageAdapter;
    ComicImagePagerAdapter viewAdapter;
    /**
     * Shows snackbars for the "sendBroadcastComplete" broadcast. It is registered in onCreate and
     * unregistered in onDestroy, so those two calls must stay paired.
     */
    ThreadPoolReceiver notifyThreadPoolReceiver;
    /**
     * Holds the last non-empty image list given to onChapterLoaded, and is empty until one arrives.
     * loadWebContent builds its HTML from it.
     */
    private List<String> imageUrls = new ArrayList<>();
    WebView webView;
    /**
     * Created by setupWebView and dismissed by its WebChromeClient once page progress passes 80.
     */
    public ProgressDialog progressDialog;
    MediaPlayer mediaPlayer;
    Activity activity;
    /**
     * Built in onCreate with this activity as its ChapterLoadedCallback. Every chapter fetch in
     * this file goes through its load method.
     */
    ChapterUrlCallback presenter;
    /**
     * Chapter URL chosen by the last navigation. It is kept so that a Unity video finished in
     * adMode 2 can load it. It is empty when there was no neighbouring chapter.
     */
    private String pendingChapter = "";
    RewardedAd rewardedAd;
    private com.facebook.ads.AdView fbAdView;
    InterstitialAd interstitialAd;
    /**
     * Count of chapter loads, saved as a string under KEY_NO_CLICK and read back in onCreate. Its
     * value modulo the ad limit decides when the watch-a-video gate appears.
     */
    int clickCount;

    /**
     * Counts a load, saves it and requests chapContent.url. getPreviousChapter and getNextChapter
     * overwrite chapContent.url, so after a navigation this fetches the new chapter. Unlike
     * loadChapter, it does not save reading progress or refresh the arrows.
     */
    final void recordClick() {
        clickCount++;
        Helper.getInstance().saveString(activity, "KEY_NO_CLICK", clickCount + "");
        presenter.load(chapContent.url);
    }

    /**
     * The listener is added before initialize so that onUnityAdsFinish receives the result of
     * videos started by showUnityReward; onDestroy removes it.
     */
    private void initUnityAds() {
        UnityAds.addListener(this);
        UnityAds.initialize(this, Constants.unityGameId, Constants.unityTestMode);
    }

    /**
     * Uses this activity as the listener, so a failed Audience Network banner arrives at onError,
     * which swaps in a Unity banner.
     */
    private void loadFacebookBanner() {
        fbAdView.loadAd(fbAdView.buildLoadAdConfig().withAdListener(this).build());
    }

    /**
     * Builds an interstitial and starts loading it; its listener only logs errors. Callers check
     * isAdLoaded before show and replace the field with a fresh call after each show.
     */
    final InterstitialAd createInterstitialAd() {
        InterstitialAd interstitial = new InterstitialAd(this, Constants.fanInterstitialId);

        InterstitialAdListener listener = new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                System.out.println(adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };

        InterstitialAd.InterstitialLoadAdConfig loadAdConfig = interstitial.buildLoadAdConfig().withAdListener(listener)
                .build();
        interstitial.loadAd(loadAdConfig);
        return interstitial;
    }

    /**
     * Starts loading the rewardedAd created in onCreate. A failure is only logged, so the gate
     * falls through to the interstitial or Unity branch.
     */
    private void loadRewardedAd() {

        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {


            }

            @Override
            public void onRewardedAdFailedToLoad(LoadAdError adError) {
                System.err.println("reader02===" + adError.toString());
            }
        };
        rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
    }

    /**
     * 0 before any Unity video; 1 when the onCreate gate started it (reload the current chapter);
     * 2 when navigation started it (load pendingChapter). onUnityAdsFinish branches on this value.
     */
    int adMode = 0;

    /**
     * Moves one step through comicDetail.chapters and applies the ad gate. isNext selects the
     * entry at the lower index and the other button the higher index. Both lookups have already
     * moved chapContent.url to the target before the gate runs.
     */
    private void navigateChapter(boolean isNext) {

        String chapterUrl;
        if (isNext) {
            chapterUrl = getPreviousChapter();

        } else {
            chapterUrl = getNextChapter();
        }
        pendingChapter = chapterUrl;
        // Worked trace with limit 10: clickCount is 20 and no ad of any kind is ready. The count
        // drops to 19, the gate is skipped, and loadChapter raises it back to 20 and saves it. The
        // next navigation is gated again and shows the dialog once an ad is ready.
        int limit = Integer.parseInt(Helper.getInstance().getString(activity, "KEY_LIMIT_DISPLAY_ADS", "10"));
        // no ad can be shown, so skip the gate this time
        if (clickCount % limit == 0 && !rewardedAd.isLoaded() && !UnityAds.isReady(getString(R.string.unity_reward)) && !interstitialAd.isAdLoaded()) {
            clickCount--;
        }
        // The dialog appears only past ten loads and on multiples of the limit, such as 20 or 30.
        // Watch hands off to WatchAdDialogListener with the target URL; Cancel closes the reader.
        if ((clickCount % limit == 0) && clickCount > 10) {

            Helper.getInstance().showDialogWithButtons(activity, "Watch a video", "Watch a video to unlock " + limit + " chaps . Sorry for the inconvenience!", new WatchAdDialogListener(this, chapterUrl), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    activity.finish();
                }
            }, "Watch", "Cancle");
        } else {
            loadChapter(chapterUrl);
        }

    }

    /**
     * Completes a navigation. It counts and saves the click, then, for a non-empty URL, records it
     * as the comic's continue-reading chapter and requests it. An empty URL, meaning no neighbour,
     * still counts a click. Music restarts with a new random track when Constants.musicComicUrl
     * holds this comic's URL, which the music button uses as its on flag.
     */
    final void loadChapter(String chapterUrl) {
        clickCount++;
        Helper.getInstance().saveString(this, "KEY_NO_CLICK", clickCount + "");
        if (chapterUrl.length() > 0) {
            saveContinueReading(comicDetail.url, chapterUrl);
            presenter.load(chapterUrl);
        }

        if (Constants.musicComicUrl.equals(comicDetail.url)) {
            playMusic();
        }
        updateNavButtons();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.content_comic_image_activity);
        // The count is stored as a string with default "0", so it survives between reader
        // sessions.
        clickCount = Integer.parseInt(Helper.getInstance().getString(this, "KEY_NO_CLICK", "0"));
        viewPager = findViewById(R.id.viewPager);
        listView = findViewById(R.id.recycler_view);
        chapTitle = findViewById(R.id.tvChapTitle);
        //back button
        backButton = findViewById(R.id.imgBack);
        backButton.setOnClickListener(this);
        //next button
        nextButton = findViewById(R.id.imgNext);
        nextButton.setOnClickListener(this);
        //previous button
        previousButton = findViewById(R.id.imgPrevious);
        previousButton.setOnClickListener(this);
        //change view style button
        viewStyleButton = findViewById(R.id.imgViewStyle);
        viewStyleButton.setOnClickListener(this);
        container = findViewById(R.id.rlContainer);
        header = findViewById(R.id.rlHeader);
        verticalMenu = findViewById(R.id.rlVerticalMenu);
        RelativeLayout bottomLayout = findViewById(R.id.rlBottom);
        adView = findViewById(R.id.av_banner_2);
        //play
        playButton = findViewById(R.id.imgPlay);
        playButton.setOnClickListener(this);

        musicButton = findViewById(R.id.imgMusic);
        musicButton.setOnClickListener(this);
        adsContainer = findViewById(R.id.ads_app);
        adsThumb = findViewById(R.id.imgAdsThumb);
        adsTitle = findViewById(R.id.tvAdsTitle);
        adsDesc = findViewById(R.id.tvAdsDesc);
        downloadButton = findViewById(R.id.btnDownloadNow);
        if (!Helper.getInstance().getBoolean(this, "KEY_CHECK_FIREBASE", false)) {
            AdsHelper.loadBannerAd(adView);
        }

        //get bundle content
        presenter = new ChapterLoader(this, this);
        // The launching intent must carry ChapContent and comicNomalDetail serializables. Both are
        // read here, before any method that uses chapContent or comicDetail.
        Bundle bundle = getIntent().getExtras();
        chapContent = (ChapterContent) bundle.getSerializable("ChapContent");
        comicDetail = (ComicDetail) bundle.getSerializable("comicNomalDetail");
        // ChapNewest opens without chapter navigation. The arrows are hidden, the chapter is not
        // stored as continue-reading, and updateNavButtons is skipped below so the arrows stay
        // hidden.
        boolean isNewest = bundle.getBoolean("ChapNewest");
        if (isNewest) {
            //disable next and pre button
            previousButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
        } else {
            saveContinueReading(comicDetail.url, chapContent.url);
        }
        //reload button
        reloadButton = findViewById(R.id.imgReload);
        reloadButton.setOnClickListener(this);
        unityBannerContainer = findViewById(R.id.unityAdsBanner);
        // The Audience Network banner is created with Constants.fanBannerId and loaded now.
        // It is only put on screen when the Google banner fails (see the listener near the end of
        // onCreate).
        fbAdView = new com.facebook.ads.AdView(this, Constants.fanBannerId, AdSize.BANNER_HEIGHT_90);
        loadFacebookBanner();
        webView = findViewById(R.id.webViewRead);
        // All three ad objects must exist before the gate check below, which asks each of them
        // whether it is loaded.
        rewardedAd = new RewardedAd(this,
                getString(R.string.reward_id));

        interstitialAd = createInterstitialAd();
        loadRewardedAd();
        initUnityAds();
        final IntentFilter filter = new IntentFilter("sendBroadcastComplete");
        // Green snackbar for download broadcasts: an indefinite one with OK when isTotal is set,
        // otherwise a long one naming ChapName.
        notifyThreadPoolReceiver = new ThreadPoolReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle bundle = intent.getExtras();
                if (bundle.getBoolean("isTotal")) {
                    final Snackbar snackbarDown = Snackbar.make(container, activity.getResources().getString(R.string.finish_all_chapter), Snackbar.LENGTH_INDEFINITE);
                    snackbarDown.setAction("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            snackbarDown.dismiss();
                        }
                    });
                    View sbView = snackbarDown.getView();
                    TextView textView = sbView.findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.GREEN);
                    snackbarDown.show();
                } else {
                    final Snackbar snackbarDown = Snackbar.make(container, activity.getResources().getString(R.string.download_finish_chapter) + bundle.getString("ChapName"), Snackbar.LENGTH_LONG);
                    View sbView2 = snackbarDown.getView();
                    TextView textView2 = sbView2.findViewById(R.id.snackbar_text);
                    textView2.setTextColor(Color.GREEN);
                    snackbarDown.show();
                }
            }
        };
        registerReceiver(notifyThreadPoolReceiver, filter);

        //HIDE 2 BUTTON WHEN COMIC FINISH READ
        if (!isNewest) {
            updateNavButtons();
        }

        int limit = Integer.parseInt(Helper.getInstance().getString(activity, "KEY_LIMIT_DISPLAY_ADS", "10"));
        // Same gate as in navigateChapter, applied to the chapter being opened. If no ad of any
        // kind is ready on a multiple of the limit, the count steps back one so the chapter opens
        // without a dialog.
        if (clickCount % limit == 0 && !rewardedAd.isLoaded() && !UnityAds.isReady(getString(R.string.unity_reward)) && !interstitialAd.isAdLoaded()) {
            clickCount--;

        }
        if ((clickCount % limit == 0) && clickCount > 10) {

            // Watch tries a loaded rewarded ad first, then a loaded interstitial, then Unity with
            // adMode 1. Chapter content is requested only from recordClick or the Unity finish
            // handler, so nothing is fetched until one of them runs.
            Helper.getInstance().showDialogWithButtons(activity, "Watch a video", "Watch a video to unlock " + limit + " chaps . Sorry for the inconvenience!", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (rewardedAd.isLoaded()) {
                        RewardedAdCallback adCallback = new RewardedAdCallback() {
                            @Override
                            public void onRewardedAdFailedToShow(com.google.android.gms.ads.AdError error) {
                                // A failed show replaces the spent ad and still counts the click
                                // and loads the chapter.
                                rewardedAd = createRewardedAd();
                                recordClick();
                            }

                            @Override
                            public void onUserEarnedReward(@NonNull RewardItem reward) {
                                recordClick();
                            }

                            @Override
                            public void onRewardedAdClosed() {
                                // Closing the ad only replaces it; no chapter is requested from
                                // here.
                                rewardedAd = createRewardedAd();
                            }

                            @Override
                            public void onRewardedAdOpened() {

                            }
                        };
                        rewardedAd.show(activity, adCallback);

                    } else if (interstitialAd.isAdLoaded()) {

                        // This path counts the click and requests the chapter before the
                        // interstitial is shown, then starts loading a new interstitial for the
                        // next gate.
                        recordClick();
                        interstitialAd.show();
                        interstitialAd = createInterstitialAd();
                    } else {
                        adMode = 1;
                        showUnityReward();
                    }


                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    activity.finish();
                }
            }, "Watch", "Cancle");
        } else {
            // Ungated path: count this open and request the current chapter.
            recordClick();
        }

        // KEY_COMIC_VIEW_STYLE true means pager mode, where auto-scroll is hidden; false, the
        // default, means list mode. The view style button toggles between the same two layouts.
        boolean isGridView = Helper.getInstance().getBoolean(this, "KEY_COMIC_VIEW_STYLE", false);
        if (isGridView) {
            viewStyleButton.setImageResource(0);
            viewStyleButton.setImageResource(R.drawable.ic_swap_vertical_black_24dp);
            viewPager.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            playButton.setVisibility(View.INVISIBLE);
        } else {
            viewStyleButton.setImageResource(0);
            viewStyleButton.setImageResource(R.drawable.ic_swap_horiz_white_24dp);
            viewPager.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);

            playButton.setVisibility(View.VISIBLE);
        }

        // A default track is prepared here so onPause, onResume and onDestroy always have a player
        // to stop.
        mediaPlayer = MediaPlayer.create(this, R.raw.piano_relax);

        // Hides the header two seconds after opening if it is still visible. After that, the touch
        // handler toggles it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (header.getVisibility() == View.VISIBLE) {
                    header.setVisibility(View.INVISIBLE);
                }

            }
        }, 2000);
        // Banner fallback: a failed Google banner puts the Audience Network view into the Unity
        // container, unless it is already there, and reloads it. If that also fails, the failure
        // arrives at onError.
        adView.setAdListener(new com.google.android.gms.ads.AdListener() {

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {

                super.onAdFailedToLoad(loadAdError);
                if (fbAdView.getParent() == null)
                    unityBannerContainer.addView(fbAdView);
                fbAdView.loadAd();
            }
        });

        Toast.makeText(getApplicationContext(), getString(R.string.TOUCH_SCREEN_TO_SHOW_HIDE_MENU), Toast.LENGTH_LONG).show();
    }

    Handler handler = new Handler();

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgBack: {
                finish();
            }
            break;
            // The music toggle keeps its state in Constants.musicComicUrl: this comic's URL means on,
            // an empty string means off. Storing the URL lets loadChapter keep music going across
            // chapters.
            case R.id.imgMusic: {
                String url = comicDetail.url;
                if (!Constants.musicComicUrl.equals(url)) {
                    Toast.makeText(getApplicationContext(), "Music is starting", Toast.LENGTH_LONG).show();
                    Constants.musicComicUrl = url;
                    musicButton.setImageResource(R.drawable.ic_volume_off_black_24dp);
                    playMusic();
                } else {
                    mediaPlayer.stop();
                    musicButton.setImageResource(R.drawable.ic_volume_up_black_24dp);
                    Constants.musicComicUrl = "";
                }

            }
            break;
            // Next and previous share navigateChapter, which also applies the ad gate.
            case R.id.imgNext: {
                navigateChapter(true);
            }
            break;
            case R.id.imgPrevious: {

                navigateChapter(false);
            }
            break;
            case R.id.imgViewStyle: {

                // Flips the stored style and swaps the views. The play button shows only in list
                // mode, because auto-scroll drives the ListView.
                boolean isGridView = Helper.getInstance().getBoolean(this, "KEY_COMIC_VIEW_STYLE", false);
                if (isGridView) {
                    viewStyleButton.setImageResource(0);
                    viewStyleButton.setImageResource(R.drawable.ic_swap_horiz_white_24dp);
                    viewPager.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);

                    playButton.setVisibility(View.VISIBLE);
                    Helper.getInstance().saveBoolean(this, "KEY_COMIC_VIEW_STYLE", false);
                } else {
                    viewStyleButton.setImageResource(0);
                    viewStyleButton.setImageResource(R.drawable.ic_swap_vertical_black_24dp);
                    viewPager.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    playButton.setVisibility(View.INVISIBLE);
                    Helper.getInstance().saveBoolean(this, "KEY_COMIC_VIEW_STYLE", true);

                }
            }
            break;

            case R.id.imgPlay: {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                seekBarDialog = new PageSeekDialog(ContentComicImageActivity.this, 8, new PageSeekDialog.PageSelectListener() {
                    @Override
                    public void onLevelSelected(int level) {
                        Constants.autoScrollLevel = level;
                        Toast.makeText(getApplicationContext(), "Touch sreen to PAUSE automatically read feature", Toast.LENGTH_LONG).show();
                        // Estimates the list height as the first item's stored height times the
                        // image count. It scrolls that far over 3000 ms per image per selected
                        // level. Example: 20 images, first height "1500" and level 2 give
                        // 30000 px over 120000 ms. Nothing scrolls before a page has been measured.
                        if (pageAdapter == null || pageAdapter.itemHeights.isEmpty()) {
                            dismissSeekBarDialog();
                            return;
                        }
                        final int scrollCount = pageAdapter.imageUrls.size();
                        dismissSeekBarDialog();
                        int listviewHeight = 0;

                        for (int i = 0; i < scrollCount; i++) {
                            listviewHeight += Integer.parseInt(pageAdapter.itemHeights.get(0));
                        }
                        final int finalItemHeights = listviewHeight;

                        // The post runs on a later pass of the main loop, after the dialog
                        // dismissal above.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                listView.smoothScrollBy(finalItemHeights, 3000 * scrollCount * level);
                            }
                        });
                    }
                });

                seekBarDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                seekBarDialog.setContentView(R.layout.seekbar_size_dialog);

                // The window parameters are copied from the dialog and applied after show so the
                // dialog spans the full width.
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                params.copyFrom(seekBarDialog.getWindow().getAttributes());
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;

                seekBarDialog.show();
                seekBarDialog.getWindow().setAttributes(params);
            }
            break;
            // Reload switches to WebView mode. setupWebView must run first because it creates the
            // progress dialog and hides the other views before loadWebContent renders imageUrls.
            case R.id.imgReload: {
                //reload chapter
                setupWebView();
                loadWebContent();
            }
            break;

            default:
                break;
        }
    }

    /**
     * Walks comicDetail.chapters looking for chapContent.url. At index 0 the next arrow is hidden,
     * since next moves toward lower indices; at the last index the previous arrow is hidden;
     * otherwise both show. With five chapters and the current one at index 4, indices 0 to 3 set
     * both visible, then index 4 hides previous. A one-chapter list matches index 0 first, so only
     * next is hidden.
     */
    private void updateNavButtons() {
        int totalchapterSize = comicDetail.chapters.size();
        int k = 0;
        for (ChapterContent chapterContent : comicDetail.chapters) {
            if (chapterContent.url.equals(chapContent.url) && k == 0) {
                nextButton.setVisibility(View.GONE);
                previousButton.setVisibility(View.VISIBLE);
                break;
            } else if (chapterContent.url.equals(chapContent.url) && (k == totalchapterSize - 1)) {
                previousButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.VISIBLE);
                break;
            } else {
                previousButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
            }
            k++;
        }
    }

    private void dismissSeekBarDialog() {
        seekBarDialog.dismiss();
    }

    /**
     * Wraps the image tags in a page whose viewport and CSS scale every image to at most the
     * screen width while keeping user zoom.
     */
    private String buildHtml(String data) {
        String head =
                "<html><head>" +
                        "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1 , user-scalable=yes\"><style>img{max-width: 100%; width:auto; height: auto;}</style>" +
                        "</head><body>";
        String tail = "</body></html>";
        return head + data + tail;
    }

    /**
     * Destroys the three ad objects, unregisters the receiver registered in onCreate and the Unity
     * listener added by initUnityAds, and stops and releases the music player.
     */
    @Override
    protected void onDestroy() {
        if (fbAdView != null)
            fbAdView.destroy();
        if (adView != null)
            adView.destroy();

        if (interstitialAd != null)
            interstitialAd.destroy();

        unregisterReceiver(notifyThreadPoolReceiver);
        UnityAds.removeListener(this);
        mediaPlayer.stop();
        mediaPlayer.release();
        super.onDestroy();
    }

    /**
     * Audience Network banner failure: removes it from the container and adds a centred 320×70
     * Unity banner. This activity is its listener, so a Unity failure reaches
     * onBannerFailedToLoad.
     */
    @Override
    public void onError(Ad ad, AdError adError) {

        unityBannerContainer.removeView(fbAdView);
        BannerView bannerView = new BannerView(activity, getString(R.string.unity_banner), new UnityBannerSize(320, 70));
        bannerView.setListener(this);
        bannerView.load();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        unityBannerContainer.addView(bannerView, layoutParams);
    }

    @Override
    public void onAdLoaded(Ad ad) {

    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null)
            adView.pause();
        // Music is stopped on both pause and resume. Returning to the screen stays silent until
        // the toggle or a chapter load restarts it.
        mediaPlayer.stop();

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null)
            adView.resume();
        mediaPlayer.stop();
    }


    /**
     * Presenter callback carrying the chapter name and page URLs. It hides the promotion and
     * optionally trims the list. It then fills the list and pager adapters, or renders in the
     * WebView if the WebView is already showing.
     */
    @Override
    public void onChapterLoaded(String name, List<String> images) {
        adsContainer.setVisibility(View.GONE);
        // When KEY_CHECK_FIREBASE is set, the first image is dropped and at most ten after it are
        // kept. For 15 images, indices 1 to 10 remain, giving 10. A one-image list is left
        // unchanged.
        if (Helper.getInstance().getBoolean(this, "KEY_CHECK_FIREBASE", false)) {
            List<String> newImageList = new ArrayList<>();
            if (images != null && images.size() > 1) {
                for (int i = 1; i < images.size(); i++) {
                    if (i < 11)
                        newImageList.add(images.get(i));
                }
                images.clear();
                images.addAll(newImageList);
            }

        }

        // An empty list leaves the previous imageUrls in place, so a later WebView reload still
        // has something to render.
        if (images != null && images.size() > 0) {
            imageUrls = images;
        }
        chapTitle.setText(activity.getResources().getString(R.string.chap) + " " + Html.fromHtml(name));
        // Once WebView mode is on, it stays on for later chapters, because only this branch
        // refills the list and pager.
        if (webView.getVisibility() == View.GONE) {
            // Appends the bundled logo as a final page. loadWebContent skips android.resource
            // URIs, so the logo never appears in WebView mode.
            images.add(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + Constants.packageName + "/" + R.drawable.ic_logo_white_1).toString());
            System.out.println("total image = " + images.size());
            // prefetch the first pages, then the rest after a short pause
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Indices 0 to 4 are warmed first and the rest after three seconds. Both
                    // passes run only when the list has more than four entries, counting the logo
                    // appended above; shorter lists are not prefetched.
                    for (int i = 0; i < images.size(); i++) {
                        if (i <= 4 && images.size() > 4) {

                            loadImage(Uri.parse(images.get(i)), activity);
                        }

                    }
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    for (int i = 0; i < images.size(); i++) {
                        if (i > 4 && images.size() > 4) {
                            loadImage(Uri.parse(images.get(i)), activity);
                        }

                    }

                }
            }).start();

            // The adapters are created once and then refilled in place. Each new chapter scrolls
            // the list back to the top and the pager to page 0.
            if (pageAdapter == null) {
                pageAdapter = new ComicImageListAdapter(this, images);
                listView.setAdapter(pageAdapter);
            } else {
                pageAdapter.imageUrls.clear();
                pageAdapter.imageUrls.addAll(images);
                pageAdapter.notifyDataSetChanged();
                listView.setSelectionAfterHeaderView();
            }

            // Lets the list adapter switch this chapter to WebView mode. The visibility check
            // keeps an already visible WebView from being set up twice.
            pageAdapter.longImageDialog = new Showable() {
                @Override
                public void show() {
                    if (webView.getVisibility() == View.GONE) {

                        setupWebView();
                        loadWebContent();
                    }
                }
            };

            if (viewAdapter == null) {
                viewAdapter = new ComicImagePagerAdapter(this, images);
                viewPager.setAdapter(viewAdapter);
            } else {
                viewAdapter.imageUrls.clear();
                viewAdapter.imageUrls.addAll(images);
                viewAdapter.notifyDataSetChanged();
                viewPager.setCurrentItem(0, true);
            }
            viewPager.setOffscreenPageLimit(1);

            // An empty name is treated as a failed load and triggers an error alert, although any
            // images received are still displayed.
            if (name == null || name.length() == 0) {
                Helper.getInstance().showAlert(this, activity.getResources().getString(R.string.error), activity.getResources().getString(R.string.no_internet_or_error_system));
            }
        } else {
            // Reached only when the WebView is already visible.
            setupWebView();
            loadWebContent();
        }
    }

    /**
     * Stops and releases the current player and replaces it with one of four bundled tracks, chosen
     * at random with equal odds, then starts it. Each call creates a new MediaPlayer.
     */
    private void playMusic() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            Random random = new Random();
            int music = random.nextInt(4);
            switch (music) {
                case 0:
                    mediaPlayer = MediaPlayer.create(this, R.raw.piano_relax);
                    break;
                case 1:
                    mediaPlayer = MediaPlayer.create(this, R.raw.baroque_relax);
                    break;
                case 2:
                    mediaPlayer = MediaPlayer.create(this, R.raw.eletrosamba_relax);
                    break;
                case 3:
                    mediaPlayer = MediaPlayer.create(this, R.raw.jazz_space_relax);
                    break;
            }
        }
        mediaPlayer.start();
    }

    /**
     * Finds the current chapter and, if it is not at index 0, moves chapContent.url to the entry
     * before it and returns that URL. With chapters [A, B, C] and B current, it returns A and
     * makes A current. Returns an empty string when the current chapter is first or absent,
     * leaving chapContent unchanged.
     */
    public String getPreviousChapter() {
        int totalchapterSize = comicDetail.chapters.size();

        for (int i = 0; i < totalchapterSize; i++) {
            if (chapContent.url.equals(comicDetail.chapters.get(i).url)) {
                if (i - 1 >= 0) {
                    chapContent.url = comicDetail.chapters.get(i - 1).url;
                    return comicDetail.chapters.get(i - 1).url;
                }
            }
        }

        return "";
    }

    /**
     * Mirror of getPreviousChapter toward higher indices: with [A, B, C] and B current, it returns
     * C. At the last index, or when the current URL is not in the list, it returns an empty
     * string, which loadChapter treats as nothing to load.
     */
    public String getNextChapter() {
        int totalchapterSize = comicDetail.chapters.size();

        for (int i = 0; i < totalchapterSize; i++) {
            if (chapContent.url.equals(comicDetail.chapters.get(i).url)) {
                if (i + 1 < totalchapterSize) {
                    chapContent.url = comicDetail.chapters.get(i + 1).url;
                    return comicDetail.chapters.get(i + 1).url;
                }
            }
        }
        return "";
    }

    /**
     * Warms Fresco's cache by fetching and decoding the image at high priority, with network
     * fetches allowed. The subscriber only logs. CallerThreadExecutor runs it on whichever thread
     * delivers the result, so it must not touch views.
     */
    private void loadImage(Uri imageUri, Context context) {

        ImageRequest imageRequest = ImageRequestBuilder
                .newBuilderWithSource(imageUri)
                .setProgressiveRenderingEnabled(true)
                .setRequestPriority(Priority.HIGH)
                .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                .build();


        DataSource<CloseableReference<CloseableImage>>
                dataSource = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, context);
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            public void onNewResultImpl(@Nullable Bitmap bitmap) {
                System.out.println("Download_Image--success" + bitmap);
            }

            @Override
            public void onFailureImpl(DataSource dataSource) {
                System.out.println("Download_Image--false");
            }
        }, CallerThreadExecutor.getInstance());
    }

    /**
     * Keeps one JSON map under the READ_CONTINUE config, from comic URL to last chapter URL. It
     * reads the map, starts a new one if parsing yields null, overwrites this comic's entry and
     * writes the whole map back. A later chapter of the same comic replaces the earlier one.
     */
    public void saveContinueReading(String comicDetail, String chapDetail) {
        TypeToken<LinkedHashTreeMap<String, String>> existingTag = new TypeToken<LinkedHashTreeMap<String, String>>() {
        };
        String jsonExisting = Helper.getInstance().getConfig("READ_CONTINUE", "");
        Log.e("SAVE_CONTINUE_COMIC_B", jsonExisting);
        LinkedHashTreeMap<String, String> retrivedMap = new Gson().fromJson(jsonExisting, existingTag.getType());
        if (retrivedMap == null) {
            retrivedMap = new LinkedHashTreeMap<>();
        }
        retrivedMap.put(comicDetail, chapDetail);

        String jsonSave = new Gson().toJson(retrivedMap, existingTag.getType());
        Log.e("SAVE_CONTINUE_COMIC_A", jsonSave);
        Helper.getInstance().saveConfig("READ_CONTINUE", jsonSave);
    }

    @Override
    public void onUnityAdsReady(String s) {
        System.err.println("reader01===ready");
    }

    @Override
    public void onUnityAdsStart(String s) {
        System.err.println("reader01===start");
    }

    /**
     * COMPLETED and ERROR both let the reader through: adMode 1 counts the click and requests the
     * current chapter, and adMode 2 loads pendingChapter. SKIPPED only lowers the in-memory count
     * without saving it. A gate at 20 becomes 19, and the next navigation passes without a dialog.
     */
    @Override
    public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {

        if (finishState.equals(UnityAds.FinishState.COMPLETED)) {
            if (adMode == 1) {
                clickCount++;

                Helper.getInstance().saveString(activity, "KEY_NO_CLICK", clickCount + "");
                presenter.load(chapContent.url);
            } else if (adMode == 2) {

                if (pendingChapter != null && pendingChapter.length() > 0) {
                    loadChapter(pendingChapter);
                }
            }
        } else if (finishState.equals(UnityAds.FinishState.SKIPPED)) {
            clickCount--;
        } else if (finishState.equals(UnityAds.FinishState.ERROR)) {
            if (adMode == 1) {
                clickCount++;
                Helper.getInstance().saveString(activity, "KEY_NO_CLICK", clickCount + "");
                presenter.load(chapContent.url);
            } else if (adMode == 2) {

                if (pendingChapter != null && pendingChapter.length() > 0) {
                    loadChapter(pendingChapter);
                }
            }
        }
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {

    }

    @Override
    public void onBannerLoaded(BannerView bannerView) {

    }

    @Override
    public void onBannerClick(BannerView bannerView) {

    }

    /**
     * Last banner fallback. If Constants.promotedApp is set, it is shown as an in-app promotion.
     * Both its button and its container open the store page, trying the market scheme first and
     * the web store page when no app handles that scheme.
     */
    @Override
    public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo bannerErrorInfo) {

        if (Constants.promotedApp != null) {
            adsContainer.setVisibility(View.VISIBLE);
            ImageLoader.getInstance(this).loadImage(Constants.promotedApp.iconUrl, adsThumb);
            adsTitle.setText(Constants.promotedApp.title);
            adsDesc.setText(Constants.promotedApp.description);

            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + Constants.promotedApp.packageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + Constants.promotedApp.packageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                }
            });
            adsContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + Constants.promotedApp.packageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + Constants.promotedApp.packageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                }
            });
        }

    }

    @Override
    public void onBannerLeftApplication(BannerView bannerView) {

    }

    /**
     * Returns a new rewarded ad that is already loading. It is used after a rewarded ad is closed
     * or fails to show, because each ad is replaced rather than shown again.
     */
    public RewardedAd createRewardedAd() {
        RewardedAd rewardedAd = new RewardedAd(this,
                getString(R.string.reward_id));
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {

            }

            @Override
            public void onRewardedAdFailedToLoad(LoadAdError adError) {

            }
        };
        rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
        return rewardedAd;
    }

    /**
     * Plays the Unity rewarded placement only when it is ready; otherwise nothing is shown.
     */
    public void showUnityReward() {
        if (UnityAds.isReady(getString(R.string.unity_reward))) {
            UnityAds.show(this, getString(R.string.unity_reward));

        }
    }

    /**
     * Switches the screen into WebView mode. It configures zoomable, uncached rendering, routes
     * http image loads through OkHttp, opens the progress dialog and hides the list, pager, style
     * and play controls. Callers follow it with loadWebContent.
     */
    private void setupWebView() {
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webView.getSettings().setBuiltInZoomControls(true);//show + -
        webView.getSettings().setDisplayZoomControls(false); // hide + -
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);//show script javascript
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);
        webView.setVerticalFadingEdgeEnabled(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Hardware layers from KitKat on, software layers below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }

        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new WebViewClient() {
            // image hosts need a Referer header, so fetch images through OkHttp
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Nullable
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // WebView calls this off the main thread, so the blocking execute() below is
                // allowed. Only URLs starting with http are refetched; all others use default
                // loading.
                if (request.getUrl().toString().startsWith("http")) {

                    OkHttpClient client = new OkHttpClient();
                    Request request1 = null;

                    // The Referer header is picked from two constants, depending on whether the
                    // comic URL contains the one domain tested here.
                    if (comicDetail.url.contains("manganelo.com")) {
                        request1 = new Request.Builder()
                                .url(request.getUrl().toString())
                                .addHeader("Referer", Constants.manganeloUrl)
                                .build();
                    } else {
                        request1 = new Request.Builder()
                                .url(request.getUrl().toString())
                                .addHeader("Referer", Constants.mangakatanaUrl)
                                .build();
                    }

                    Response response = null;
                    try {
                        response = client.newCall(request1).execute();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // After an IOException the response stays null, and the WebView loads the
                    // request itself.
                    if (response == null) {
                        return super.shouldInterceptRequest(view, request);
                    }
                    // The MIME type is left null. The encoding argument takes the content-encoding
                    // header, defaulting to "utf-8".
                    return new WebResourceResponse(
                            null,
                            response.header("content-encoding", "utf-8"),
                            response.body().byteStream()
                    );
                }
                return super.shouldInterceptRequest(view, request);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                super.onProgressChanged(view, newProgress);

                // Every progress update above 80 schedules another dismissal four seconds later,
                // so the dialog disappears once the page is mostly loaded.
                if (newProgress > 80) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                        }
                    }, 4000);

                }
            }
        });
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(getResources().getString(R.string.load_data));
        progressDialog.show();

        listView.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        viewStyleButton.setVisibility(View.GONE);

        playButton.setVisibility(View.GONE);

    }

    /**
     * Renders imageUrls as one HTML page of img tags. Before onChapterLoaded has received a
     * non-empty list the page is empty.
     */
    private void loadWebContent() {
        webView.loadUrl("about:blank");
        String data = "";
        for (String s : imageUrls
        ) {
            // Skips the bundled logo page. & and ' are escaped because each URL goes inside a
            // single-quoted src attribute; for example, a&b becomes a&amp;b.
            if (!s.contains(ContentResolver.SCHEME_ANDROID_RESOURCE))
                data += "<img src=\'" + s.replace("&", "&amp;").replace("'", "&#39;") + "\'>";
        }
        webView.loadData(buildHtml(data), "text/html; charset=utf-8", "UTF-8");
        // remove images that fail to load
        String js = "javascript:(function() { \n" +
                "var imgs = document.getElementsByTagName('img')\n" +
                "    for(var i=0,j=imgs.length;i<j;i++){\n" +
                "        imgs[i].onerror = function(e){\n" +
                "        this.parentNode.removeChild(this);\n" +
                "    }\n" +
                "}" +
                "})()";
        // Attaches the onerror handlers through a javascript: URL queued after the data load.
        webView.loadUrl(js);
    }

    int lastTouchAction;

    /**
     * Toggles the header and vertical menu on taps. A press schedules a check 110 ms later that
     * flips both only if the last event dispatched by then was ACTION_UP. The event always goes on
     * to super, so the list, pager and WebView still receive it.
     */
    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
        lastTouchAction = event.getAction();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            handler.postDelayed(new Runnable() {
                public void run() {
                    if (lastTouchAction == MotionEvent.ACTION_UP) {
                        if (header.getVisibility() == View.VISIBLE) {
                            header.setVisibility(View.INVISIBLE);

                            verticalMenu.setVisibility(View.INVISIBLE);

                        } else {
                            header.setVisibility(View.VISIBLE);

                            verticalMenu.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }, 110);

        }
        return super.dispatchTouchEvent(event);
    }

}
