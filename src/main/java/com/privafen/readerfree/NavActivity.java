/*
 * Runs the main screen: a navigation drawer that swaps fragments into one container, a two-way
 * switch in the drawer header that picks the manga source site, and a chain of interstitial ads.
 * onCreate restores the saved source into Constants.currentWebsite, wires the drawer, shows
 * HomeFragment and registers two broadcast receivers that onDestroy unregisters. currentPage
 * records which fragment is shown, so refreshListener can reload the home or genres page after the
 * source changes. Ads fall back in order: the Facebook interstitial, then AdMob when it errors,
 * then Unity when AdMob fails to load. The connected flag, kept current by a connectivity
 * receiver, gates every drawer destination.
 */
package com.privafen.readerfree;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.privafen.readerfree.E_download.DownloadFragment;
import com.privafen.readerfree.E_download.ScreenDownloadWhenReadOfflineActivity;
import com.privafen.readerfree.apps.AppsFragment;
import com.privafen.readerfree.bookmark.BookmarkFragment;
import com.privafen.readerfree.common.threadpool.ThreadPoolReceiver;
import com.privafen.readerfree.genres.GenresFragment;
import com.privafen.readerfree.home.HomeFragment;
import com.privafen.readerfree.receiver.UpdateReceiver;
import com.privafen.readerfree.utils.Constants;
import com.privafen.readerfree.utils.FinishListener;
import com.privafen.readerfree.utils.Helper;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import info.hoang8f.android.segmented.SegmentedGroup;

public class NavActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, IUnityAdsListener {
    /**
     * Starts true and is set by the connectivity receiver and at the end of onCreate;
     * onNavigationItemSelected reads it for each destination.
     */
    boolean connected = true;
    /**
     * Holds "home", "genres" or "" for any other page; only the first two make refreshListener
     * reload anything.
     */
    public String currentPage = "home";
    /**
     * Built at field initialization with the activity as its context, and configured and loaded
     * only in loadAdMobAd.
     */
    InterstitialAd adMobInterstitial = new InterstitialAd(this);
    /**
     * Both fragment fields are replaced on each drawer selection, so refreshListener always acts
     * on the instance last put on screen.
     */
    HomeFragment homeFragment = new HomeFragment();
    GenresFragment genresFragment = new GenresFragment();
    /**
     * Assigned only in loadFacebookAd and stays null otherwise, which is why onDestroy checks it
     * before destroying.
     */
    private com.facebook.ads.InterstitialAd facebookInterstitial;

    /**
     * Sets the unit id, requests an ad and attaches the listener; a loaded ad shows after a
     * one-second delay, and a failed load hands off to Unity.
     */
    private void loadAdMobAd() {
        adMobInterstitial.setAdUnitId(getString(R.string.interstitial_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        adMobInterstitial.loadAd(adRequest);
        adMobInterstitial.setAdListener(new AdListener() {
            public void onAdClosed() {
            }

            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // Unity shows only if its placement is already ready; otherwise no ad appears at
                // all.
                showUnityAd();
            }

            public void onAdLoaded() {
                super.onAdLoaded();
                System.out.println("devuser show ads");
                // The 1000 ms delay runs on the Handler of the thread that delivers this callback.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        adMobInterstitial.show();
                    }
                }, 1000);
            }
        });
    }

    /**
     * Called from onCreate only when the read-count rule there matches; an error chains to
     * loadAdMobAd, and a loaded ad shows one second later.
     */
    private void loadFacebookAd() {
        facebookInterstitial = new com.facebook.ads.InterstitialAd(this, Constants.fanInterstitialId);

        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback: fall back to AdMob
                loadAdMobAd();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        facebookInterstitial.show();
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

        // load the ad
        facebookInterstitial.loadAd(
                facebookInterstitial.buildLoadAdConfig()
                        .withAdListener(interstitialAdListener)
                        .build());
    }

    /**
     * Registers this activity as the Unity listener, but all four callbacks below are empty, so
     * showUnityAd checks readiness itself.
     */
    private void initUnityAds() {
        UnityAds.addListener(this);
        UnityAds.initialize(this, Constants.unityGameId, Constants.unityTestMode);
    }

    /**
     * An open drawer takes the first back press; only a press with the drawer closed reaches the
     * default handling.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nav);
        // On first run the stored source is empty, so Manganelo is saved and used as the default.
        Constants.currentWebsite = Helper.getInstance().getString(this, Constants.KEY_SOURCE_WEBSITE, "");
        if (Constants.currentWebsite.length() == 0) {
            Helper.getInstance().saveString(this, Constants.KEY_SOURCE_WEBSITE, Constants.SOURCE_MANGANELO);
            Constants.currentWebsite = Constants.SOURCE_MANGANELO;
        }
        if (!Helper.getInstance().isNetworkAvailable(this)) {
            // The offline screen is started on top, but this activity keeps setting itself up and
            // stays beneath it.
            startActivity(new Intent(this, ScreenDownloadWhenReadOfflineActivity.class));
        }
        initUnityAds();
        // Obtain the FirebaseAnalytics instance.
        analytics = FirebaseAnalytics.getInstance(this);
        analytics.setAnalyticsCollectionEnabled(true);
        activity = this;

        // Example: a stored count of 20 and frequency 10 give 20 > 5 and 20 % 10 == 0, so the
        // Facebook ad loads; counts up to 5 never load it. A stored frequency of "0" throws
        // ArithmeticException, and non-numeric strings throw NumberFormatException.
        int currentPos = Integer.parseInt(Helper.getInstance().getString(this, Constants.KEY_READ_COMIC, "0"));
        int frequency = Integer.parseInt(Helper.getInstance().getString(this, "KEY_LIMIT_DISPLAY_ADS_MAIN_SCREEN", "10"));
        if (currentPos > 5 && currentPos % frequency == 0) {
            loadFacebookAd();
        }


        // On Android 6.0 and later these permissions are requested at runtime with request code
        // 200.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA, Manifest.permission.MEDIA_CONTENT_CONTROL}, 200);
        }
        FirebaseInstanceId.getInstance().getToken();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA, Manifest.permission.MEDIA_CONTENT_CONTROL}, 200);
        }

        // Invoked after the source switch changes: the home page is refreshed, the genres fragment
        // gets newInstance(), and for "" nothing happens.
        refreshListener = new FinishListener() {
            @Override
            public void onFinished() {
                if (NavActivity.this.currentPage.equals("home")) {
                    NavActivity.this.homeFragment.refresh();
                } else if (NavActivity.this.currentPage.equals("genres")) {
                    genresFragment.newInstance();
                }
            }
        };
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Final because the switch listener and the download receiver below close over it.
        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The source switch lives in the first header view of the navigation drawer.
        View headView = navigationView.getHeaderView(0);
        segmentedGroup = headView.findViewById(R.id.rgQuickMenu);
        final RadioButton manganeloButton = segmentedGroup.findViewById(R.id.rbManganelo);
        final RadioButton mangakatanaButton = segmentedGroup.findViewById(R.id.rbMangakatana);
        // Only the Mangakatana case is checked, and styled as the listener below would, here. The
        // Manganelo button is assumed to be the one checked by default in the layout.
        if (Constants.currentWebsite.equals(Constants.SOURCE_MANGAKATANA)) {
            // setChecked runs before the listener is attached below, so restoring the saved choice
            // neither saves it again nor triggers a refresh.
            mangakatanaButton.setChecked(true);
            mangakatanaButton.setTextColor(getResources().getColor(android.R.color.white));
            manganeloButton.setTextColor(getResources().getColor(R.color.colorGrayOpacity60));
            mangakatanaButton.setTypeface(null, Typeface.BOLD);
            manganeloButton.setTypeface(null, Typeface.NORMAL);
        }
        // Each branch restyles both buttons, updates Constants and the stored preference, closes
        // the drawer and reloads the current page through refreshListener.
        segmentedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.rbMangakatana:
                        mangakatanaButton.setTextColor(NavActivity.this.getResources().getColor(android.R.color.white));
                        manganeloButton.setTextColor(NavActivity.this.getResources().getColor(R.color.colorGrayOpacity60));
                        mangakatanaButton.setTypeface(null, Typeface.BOLD);
                        manganeloButton.setTypeface(null, Typeface.NORMAL);
                        Constants.currentWebsite = Constants.SOURCE_MANGAKATANA;
                        // Uses the activity field, which is assigned earlier in onCreate before
                        // this listener can fire.
                        Helper.getInstance().saveString(activity, Constants.KEY_SOURCE_WEBSITE, Constants.SOURCE_MANGAKATANA);
                        drawer.closeDrawer(GravityCompat.START);
                        refreshListener.onFinished();
                        break;
                    case R.id.rbManganelo:
                        manganeloButton.setTextColor(NavActivity.this.getResources().getColor(android.R.color.white));
                        mangakatanaButton.setTextColor(NavActivity.this.getResources().getColor(R.color.colorGrayOpacity60));
                        manganeloButton.setTypeface(null, Typeface.BOLD);
                        mangakatanaButton.setTypeface(null, Typeface.NORMAL);
                        Constants.currentWebsite = Constants.SOURCE_MANGANELO;
                        Helper.getInstance().saveString(activity, Constants.KEY_SOURCE_WEBSITE, Constants.SOURCE_MANGANELO);
                        drawer.closeDrawer(GravityCompat.START);
                        refreshListener.onFinished();
                        break;

                }
            }
        });
        // The first page shown is home, matching the initial value of currentPage.
        Helper.getInstance().replaceFragment(getSupportFragmentManager(), homeFragment, R.id.fragmentContainer);
        // Listens for the "sendBroadcastComplete" action; the receiver reads the isTotal and
        // ChapName extras.
        IntentFilter intentFilter = new IntentFilter("sendBroadcastComplete");
        threadPoolReceiver = new ThreadPoolReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle reponseBundle = intent.getExtras();
                // isTotal true gives an indefinite snackbar with an OK button that dismisses it;
                // otherwise a long snackbar names the finished chapter.
                if (reponseBundle.getBoolean("isTotal")) {
                    final Snackbar snackbar = Snackbar.make(drawer, NavActivity.this.getResources().getString(R.string.finish_all_chapter), Snackbar.LENGTH_INDEFINITE);
                    snackbar.setAction("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            snackbar.dismiss();
                        }
                    });
                    // snackbar_text is the Material library's text view id inside the snackbar,
                    // recolored green here.
                    TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.GREEN);
                    snackbar.show();
                } else {
                    Snackbar snackbar = Snackbar.make(drawer, NavActivity.this.getResources().getString(R.string.download_finish_chapter) + reponseBundle.getString("ChapName"), Snackbar.LENGTH_LONG);
                    TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.GREEN);
                    snackbar.show();

                }
            }
        };
        registerReceiver(threadPoolReceiver, intentFilter);
        // Recomputes connected from the active network on each connectivity broadcast; the log
        // lines are its only other effect.
        IntentFilter connectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        updateReceiver = new UpdateReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                NavActivity.this.connected = activeNetwork != null && activeNetwork.isConnected();
                if (NavActivity.this.connected) {
                    Log.i("NET", "connected" + NavActivity.this.connected);
                } else {
                    Log.i("NET", "not connected" + NavActivity.this.connected);
                }
            }
        };
        registerReceiver(updateReceiver, connectivityFilter);
        // The flag starts true, so this check marks the activity offline when no network is
        // available at startup.
        if (!Helper.getInstance().isNetworkAvailable(this)) {
            this.connected = false;
        }
    }

    SegmentedGroup segmentedGroup;
    UpdateReceiver updateReceiver;
    ThreadPoolReceiver threadPoolReceiver;
    private FirebaseAnalytics analytics;
    Activity activity;
    FinishListener refreshListener;

    /**
     * Unregisters both receivers registered in onCreate, and destroys the Facebook ad only if
     * loadFacebookAd ran.
     */
    protected void onDestroy() {
        unregisterReceiver(this.updateReceiver);
        unregisterReceiver(this.threadPoolReceiver);
        if (facebookInterstitial != null) {
            facebookInterstitial.destroy();
        }
        super.onDestroy();
    }

    /**
     * Returns true without inflating a menu, so the toolbar shows no option items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return  true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Every destination requires connected; offline, or for an id not listed, the no-internet
     * dialog is shown instead. The drawer closes in every case and true marks the item as handled.
     */
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Created on every call but used only by the apps branch.
        AppsFragment appsFragment = new AppsFragment();

        if (id == R.id.nav_home && this.connected) {
            this.currentPage = "home";
            // A fresh HomeFragment is stored in the field so refreshListener targets the shown
            // instance; home alone uses the animated replace.
            this.homeFragment = new HomeFragment();
            Helper.getInstance().replaceFragmentWithAnimation(getSupportFragmentManager(), this.homeFragment, R.id.fragmentContainer);
        } else if (id == R.id.nav_download && this.connected) {
            // Download, bookmark and apps set currentPage to "", so a later source switch reloads
            // nothing while they are shown.
            this.currentPage = "";
            DownloadFragment downloadFragment = new DownloadFragment();
            Helper.getInstance().replaceFragment(getSupportFragmentManager(), downloadFragment, R.id.fragmentContainer);
        } else if (id == R.id.nav_bookmark && this.connected) {
            this.currentPage = "";
            BookmarkFragment bookmarkFragment = new BookmarkFragment();
            Helper.getInstance().replaceFragment(getSupportFragmentManager(), bookmarkFragment, R.id.fragmentContainer);
        } else if (id == R.id.nav_more && this.connected) {
            this.currentPage = "genres";
            // The new instance replaces the field so refreshListener calls newInstance() on the
            // fragment actually displayed.
            genresFragment = new GenresFragment();
            Helper.getInstance().replaceFragment(getSupportFragmentManager(), genresFragment, R.id.fragmentContainer);
        } else if (id == R.id.nav_apps && this.connected) {
            Helper.getInstance().replaceFragment(getSupportFragmentManager(), appsFragment, R.id.fragmentContainer);
            this.currentPage = "";
        } else if (id == R.id.nav_rate && this.connected) {
            // Rating and Facebook leave the app without replacing the shown page, so currentPage
            // stays as it is, and a source switch on return refreshes that page.
            rateApp(this);

        } else if (id == R.id.nav_fb && this.connected) {
            openFacebookPage();

        } else {
            // The offline branch does not replace the displayed fragment either.
            Helper.getInstance().createNoInternetDialog(this).show();
        }
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Tries the market: scheme first and, when no app handles it, opens the Play Store web page
     * for the same package name.
     */
    public void rateApp(Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + Constants.packageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException anfe) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + Constants.packageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public void openFacebookPage() {
        Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
        try {
            facebookIntent.setData(Uri.parse("fb://page/" + Constants.facebookPageId));
            startActivity(facebookIntent);
        } catch (Exception e) {
            facebookIntent.setData(Uri.parse("https://facebook.com/" + Constants.appName));
            startActivity(facebookIntent);
        }
    }

    /**
     * Does nothing when the placement is not ready; there is no retry.
     */
    public void showUnityAd() {
        if (UnityAds.isReady(getString(R.string.unity_inter))) {
            UnityAds.show(this, getString(R.string.unity_inter));
        }
    }

    /**
     * Empty implementations required by IUnityAdsListener; ad start, finish and error have no
     * effect on the screen.
     */
    @Override
    public void onUnityAdsReady(String placementId) {

    }

    @Override
    public void onUnityAdsStart(String placementId) {

    }

    @Override
    public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {

    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {

    }
}
