/*
 * Splash screen that animates the logo, resets the daily download counter on a new day, then opens
 * NavActivity: offline after two seconds, online after fetching Firebase Remote Config, with a
 * 30-second fallback. A successful fetch with check_firebase set to "false" is applied; otherwise
 * the config is applied only when the map Helper returns for READ_CONTINUE has more than six
 * entries, and in the other case KEY_CHECK_FIREBASE is set and the main screen opens. Applying
 * copies ad ids into Constants and preferences and may stop at an update or replacement-app
 * dialog. navigateToMain and the fallback share the static navigated flag.
 */
package com.privafen.readerfree.G_sflash_screen;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;
import com.privafen.readerfree.NavActivity;
import com.privafen.readerfree.R;
import com.privafen.readerfree.utils.Constants;
import com.privafen.readerfree.utils.Helper;
import com.privafen.readerfree.model.MangaSource;


public class SflashScreenActivity extends AppCompatActivity {
    /**
     * Static; onCreate clears it at each start, and navigateToMain sets it to stop a second launch
     * within that start.
     */
    public static boolean navigated;

    /**
     * Fades the root layout and moves the logo; clearing and resetting first restarts an animation
     * that may still be running.
     */
    private void startLogoAnimation() {
        Animation ani = AnimationUtils.loadAnimation(this, R.anim.alpha);
        ani.reset();
        ConstraintLayout l = findViewById(R.id.llRoot);
        l.clearAnimation();
        l.startAnimation(ani);

        Animation translateAni = AnimationUtils.loadAnimation(this, R.anim.translate);
        translateAni.reset();
        ImageView iv = findViewById(R.id.logo);
        iv.clearAnimation();
        iv.startAnimation(translateAni);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sflash_screen);
        navigated = false;

        // Set before anything reads it: the version check and both store links use this package
        // name.
        Constants.packageName = "com.privafen.readerfree";
        final ProgressBar progressBar = findViewById(R.id.progress);
        startLogoAnimation();
        // The year and the day of the year are stored, so any later day resets the counter.
        String day = Helper.getInstance().today();
        // The empty default never matches today, so a first run also resets the counter.
        String oldDay = Helper.getInstance().getString(this, "KEY_DAY_TODAY", "");
        // Any change of day resets the download count to zero.
        if (!oldDay.equals(day)) {
            //reset lai download moi ngay
            Helper.getInstance().saveString(this, "KEY_COUNT_DOWNLOAD", "0");
        }
        // Saved after the comparison so the next start compares against this day.
        Helper.getInstance().saveString(this, "KEY_DAY_TODAY", day);
        if (!Helper.getInstance().isNetworkAvailable(SflashScreenActivity.this)) {

            // Offline there is no config to fetch, so the main screen opens after 2000 ms whatever
            // else happens; this path does not consult navigated.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent navigate = new Intent(SflashScreenActivity.this, NavActivity.class);
                    navigate.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(navigate);
                    finish();
                }
            }, 2000);
        } else {
            final Handler handler = new Handler();
            // Fallback for the online path: if nothing has navigated within 30000 ms, the main
            // screen opens anyway, for example while an update dialog is still showing.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!SflashScreenActivity.navigated) {
                        SflashScreenActivity.navigated = false;
                        Intent navigate = new Intent(SflashScreenActivity.this, NavActivity.class);
                        navigate.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(navigate);
                        finish();
                    }
                }
            }, 30000);

            // Started after the fallback is armed, so a fetch that never completes still ends at
            // the 30-second timer.
            fetchRemoteConfig(this);
        }
    }

    /**
     * Fetches and, on success, activates Remote Config, then picks between applyRemoteConfig and
     * going straight to the main screen; the local READ_CONTINUE map decides whenever
     * check_firebase is not "false" or the fetch fails.
     */
    private void fetchRemoteConfig(final Activity activity) {
        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        remoteConfig.setConfigSettings(configSettings);
        // Defaults from the XML answer getString for any key the server does not send.
        remoteConfig.setDefaults(R.xml.config_default);

        // Zero asks for fresh server values rather than cached ones.
        long cacheExpiration = 0;

        remoteConfig.fetch(cacheExpiration)
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        e.printStackTrace();
                    }
                })
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // onComplete runs for failed fetches too, so the else branch is the
                        // failure path; the failure listener above only logs.
                        if (task.isSuccessful()) {
                            // Makes the fetched values the ones getString returns below.
                            remoteConfig.activateFetched();
                            // Any other value, including one answered from the defaults, falls
                            // through to the local map check.
                            if (remoteConfig.getString("check_firebase").equals("false")) {
                                applyRemoteConfig(remoteConfig);
                            } else {
                                String jss = Helper.getInstance().getConfig("READ_CONTINUE", "");
                                TypeToken<LinkedHashTreeMap<String, String>> sType = new TypeToken<LinkedHashTreeMap<String, String>>() {
                                };

                                // Gson gives null for an empty string, so a missing value takes
                                // the else branch.
                                LinkedHashTreeMap<String, String> map = new Gson().fromJson(jss, sType.getType());
                                // More than six entries applies the config: seven does, six does
                                // not.
                                if (map != null && map.size() > 6) {
                                    applyRemoteConfig(remoteConfig);
                                } else {
                                    // Records that the remote config was skipped;
                                    // applyRemoteConfig stores false instead.
                                    Helper.getInstance().saveBoolean(activity, "KEY_CHECK_FIREBASE", true);
                                    navigateToMain();
                                }

                            }

                        } else {
                            // After a failed fetch the same map check runs; remoteConfig then
                            // answers from previously activated values or the defaults.
                            String jss = Helper.getInstance().getConfig("READ_CONTINUE", "");
                            TypeToken<LinkedHashTreeMap<String, String>> sType = new TypeToken<LinkedHashTreeMap<String, String>>() {
                            };

                            LinkedHashTreeMap<String, String> map = new Gson().fromJson(jss, sType.getType());
                            if (map != null && map.size() > 6) {
                                applyRemoteConfig(remoteConfig);
                            } else {
                                Helper.getInstance().saveBoolean(activity, "KEY_CHECK_FIREBASE", true);
                                navigateToMain();
                            }
                        }
                    }
                });

    }

    /**
     * Reads every value first and publishes the ad ids and promoted app to Constants, then stops
     * at an update dialog if the installed version differs; otherwise it stores the limits and
     * either navigates or offers the replacement app.
     */
    private void applyRemoteConfig(FirebaseRemoteConfig remoteConfig) {
        // Marks that remote values were used; the fetch path stores true when they are not.
        Helper.getInstance().saveBoolean(this, "KEY_CHECK_FIREBASE", false);
        String version = remoteConfig.getString("version");
        String limitDisplayAds = remoteConfig.getString("limit_display_ads");
        String limitDisplayAdsMainScreen = remoteConfig.getString("limit_display_ads_main_screen");
        String limitDisplayAdsDetailScreen = remoteConfig.getString("limit_display_ads_detail_screen");
        String checkHaveAds = remoteConfig.getString("display_ads");
        final String replacementAppPackage = remoteConfig.getString("link_app_thay_the");
        final String chapterDownloadLimit = remoteConfig.getString("so_lan_download_chap");
        final String updateRequiredMessage = remoteConfig.getString("mess_update_app_required");
        String inviteInstall = remoteConfig.getString("invite_install_other_app");
        // Set before the version check, so these ids hold even when the update dialog ends this
        // method.
        Constants.fanInterstitialId = remoteConfig.getString("fan_inters_id");
        Constants.fanBannerId = remoteConfig.getString("fan_banner_id");
        Constants.unityGameId = remoteConfig.getString("unity_ads_id");

        // An empty value keeps the current promoted app; a non-empty one must be valid MangaSource
        // JSON.
        if (inviteInstall.length() > 0) {
            Constants.promotedApp = new Gson().fromJson(inviteInstall, MangaSource.class);
        }
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(Constants.packageName, 0);
            // Plain string equality with the installed versionName: any difference, e.g. "1.2"
            // against "1.2.0", shows the dialog, whichever is newer.
            if (!version.equals(pInfo.versionName)) {
                Helper.getInstance().showSimpleDialog(SflashScreenActivity.this, "Update New Version", "New version available on Google Play Store. Please update app !", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // The market scheme opens the store app; when no activity handles it,
                            // the web page opens instead.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + Constants.packageName))
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + Constants.packageName))
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        }
                    }
                });
                // Skips storing the limits and navigating; from here only the 30-second fallback
                // leaves the splash.
                return;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package is not found, the version check is skipped and the method carries on
            // as if the versions matched.
            e.printStackTrace();
        }
        // Stored only when the version check passed, so the previous values stay after a mismatch.
        Helper.getInstance().saveString(this, "KEY_LIMIT_DISPLAY_ADS", limitDisplayAds);
        Helper.getInstance().saveString(this, "KEY_LIMIT_DISPLAY_ADS_MAIN_SCREEN", limitDisplayAdsMainScreen);
        Helper.getInstance().saveString(this, "KEY_LIMIT_DISPLAY_ADS_DETAIL_SCREEN", limitDisplayAdsDetailScreen);
        Helper.getInstance().saveString(this, "KEY_HAVE_DISPLAY_ADS", checkHaveAds);
        Helper.getInstance().saveString(this, "KEY_NO_DOWN_CHAP", chapterDownloadLimit);

        // An empty package name means no replacement app; otherwise a dialog offers its store
        // page, and only the other button dismisses and navigates.
        if (replacementAppPackage.length() == 0) {
            navigateToMain();
        } else {
            Helper.getInstance().showConfirmDialog(this,
                    getResources().getString(R.string.maintain_title), updateRequiredMessage,
                    // bat buc update
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Opens the store without navigating, so the splash stays until
                                // the fallback timer fires.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + replacementAppPackage)));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + replacementAppPackage)));
                            }
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            navigateToMain();
                        }
                    });
        }
    }

    /**
     * Opens NavActivity at most once per start, whichever caller gets here first; finish removes
     * the splash so Back does not return to it.
     */
    private void navigateToMain() {
        if (!navigated) {
            navigated = true;
            Intent navigate = new Intent(SflashScreenActivity.this, NavActivity.class);
            navigate.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(navigate);
            finish();
        }
    }

}
