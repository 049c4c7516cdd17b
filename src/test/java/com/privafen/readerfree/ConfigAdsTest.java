/*
 * Robolectric tests that check how remote config values and stored preferences steer the start
 * screen, the main screen's panels and interstitials, the reader's promoted-app panel, the apps
 * list and the push service. Each test sets its inputs before building the activity that reads
 * them: server values through FirebaseRemoteConfig, stored values through Helper. It then runs or
 * waits on the main looper and checks which activity was started, which dialog was shown or what
 * was stored. startWith is the shared entry point for the start screen: it loads the values,
 * clears the static navigated flag and fully sets up a fresh SflashScreenActivity.
 */
package com.privafen.readerfree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.privafen.readerfree.C_content_comic_image.ContentComicImageActivity;
import com.privafen.readerfree.G_sflash_screen.SflashScreenActivity;
import com.privafen.readerfree.I_firebase.MyFirebaseMessagingService;
import com.privafen.readerfree.model.ChapterContent;
import com.privafen.readerfree.model.ComicDetail;
import com.privafen.readerfree.utils.Helper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.Map;

public class ConfigAdsTest extends ReaderTestBase {
    /**
     * The server values are set before setup(), so they are in place when the activity is built;
     * navigated is static, so it is cleared before every build, as one test builds three start
     * screens in a row.
     */
    static SflashScreenActivity startWith(Map<String, String> values) {
        FirebaseRemoteConfig.setServerValues(values);
        SflashScreenActivity.navigated = false;
        return Robolectric.buildActivity(SflashScreenActivity.class).setup().get();
    }

    @Test
    public void startResetsDailyCountStoresLimitsAndGoesOn() {
        Context app = RuntimeEnvironment.getApplication();
        Helper.getInstance().saveString(app, "KEY_DAY_TODAY", "0"); // no day of month is 0
        // A count of 7 left from an earlier day must come back as "0", because the stored day can
        // never match today.
        Helper.getInstance().saveString(app, "KEY_COUNT_DOWNLOAD", "7");
        Map<String, String> values = consoleValues();
        // These two remote values are expected back in the store under
        // KEY_LIMIT_DISPLAY_ADS_MAIN_SCREEN and KEY_NO_DOWN_CHAP, which shows they were applied on
        // the way to the main screen.
        values.put("limit_display_ads_main_screen", "3");
        values.put("so_lan_download_chap", "4");
        SflashScreenActivity start = startWith(values);
        waitFor(() -> shadowOf(start).peekNextStartedActivity() != null);
        assertEquals(NavActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertEquals("0", Helper.getInstance().getString(app, "KEY_COUNT_DOWNLOAD", ""));
        assertEquals("3", Helper.getInstance().getString(app, "KEY_LIMIT_DISPLAY_ADS_MAIN_SCREEN", ""));
        assertEquals("4", Helper.getInstance().getString(app, "KEY_NO_DOWN_CHAP", ""));
        // The default here is true, so this passes only if the start screen actually stored false.
        assertFalse(Helper.getInstance().getBoolean(app, "KEY_CHECK_FIREBASE", true));
    }

    @Test
    public void startBranchesOnVersionReplacementAppAndCheckFlag() {
        Map<String, String> values = consoleValues();
        // A "2.0" version value shows the update dialog instead of navigating; the start screen
        // stays open until the positive button starts the store page for this app's own package.
        values.put("version", "2.0");
        SflashScreenActivity start = startWith(values);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update New Version", shadowOf(update).getTitle().toString());
        assertNull(shadowOf(start).peekNextStartedActivity());
        assertFalse(start.isFinishing());
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's work is posted to the main looper, so the looper is run before the started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.privafen.readerfree", shadowOf(start).getNextStartedActivity().getDataString());

        values = consoleValues();
        // A replacement package value shows the maintenance dialog instead, and its negative
        // button still continues to NavActivity.
        values.put("link_app_thay_the", "com.example.newreader");
        SflashScreenActivity start2 = startWith(values);
        // getLatestAlertDialog keeps returning the update dialog until a newer one is shown, so
        // the wait is for a different instance.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != update);
        AlertDialog maintain = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(start2.getString(R.string.maintain_title), shadowOf(maintain).getTitle().toString());
        assertNull(shadowOf(start2).peekNextStartedActivity());
        maintain.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NavActivity.class.getName(), shadowOf(start2).getNextStartedActivity().getComponent().getClassName());

        // any other check flag (and few chapters read) goes on without applying the values
        values = consoleValues();
        values.put("check_firebase", "true");
        values.put("limit_display_ads_main_screen", "3");
        SflashScreenActivity start3 = startWith(values);
        waitFor(() -> shadowOf(start3).peekNextStartedActivity() != null);
        // The check flag is stored as true, while the limit of 3 is not, so the start screen went
        // on without applying the other values.
        assertTrue(Helper.getInstance().getBoolean(start3, "KEY_CHECK_FIREBASE", false));
        assertNotEquals("3", Helper.getInstance().getString(start3, "KEY_LIMIT_DISPLAY_ADS_MAIN_SCREEN", ""));
    }

    @Test
    public void offlineStartGoesOnAfterTwoSeconds() {
        // The controller is built without create() so that the connectivity shadow can report no
        // active network before onCreate runs.
        ActivityController<SflashScreenActivity> controller = Robolectric.buildActivity(SflashScreenActivity.class);
        SflashScreenActivity start = controller.get();
        shadowOf((ConnectivityManager) start.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // before and after bracket create(), because the two-second delay is scheduled somewhere
        // inside it.
        long before = SystemClock.uptimeMillis();
        controller.create();
        long after = SystemClock.uptimeMillis();
        controller.start().resume().visible(); // the logo animation moves the clock on
        // The looper runs until 1.9 s after before, which is earlier than any 2 s delay started
        // during create; subtracting the current uptime allows for the time the animation already
        // moved the clock, for example before = 100 and a clock at 600 gives an idle of 1400 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(before + 1900 - SystemClock.uptimeMillis()));
        assertNull(shadowOf(start).peekNextStartedActivity());
        // Running on to after + 2000, the latest time a delay set during create can fire, must
        // have started NavActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(after + 2000 - SystemClock.uptimeMillis()));
        assertEquals(NavActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void promotedAppShowsOnHomeAndInReaderAfterBannerChain() {
        Map<String, String> values = consoleValues();
        // The iconUrl points at the test site, so the thumbnail load can finish and the image
        // checks below can pass.
        values.put("invite_install_other_app", "{\"packageName\":\"com.example.other\",\"title\":\"Other Reader\",\"description\":\"More comics\",\"iconUrl\":\""
                + siteBase() + "/manganelo.com/img/ashvale-lantern/cover.png\"}");
        SflashScreenActivity start = startWith(values);
        waitFor(() -> shadowOf(start).peekNextStartedActivity() != null);
        // startNext follows the intent the start screen recorded and builds that activity.
        NavActivity main = startNext(start, NavActivity.class);
        View panel = main.findViewById(R.id.ads_app);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("Other Reader", ((TextView) panel.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("More comics", ((TextView) panel.findViewById(R.id.tvDesc)).getText().toString());
        waitFor(() -> ((ImageView) panel.findViewById(R.id.imgThumb)).getDrawable() != null);

        ComicDetail comic = new ComicDetail();
        comic.url = siteBase() + "/manganelo.com/manga/sky-whale-courier";
        ChapterContent chapter = new ChapterContent();
        chapter.url = siteBase() + "/manganelo.com/chapter/sky-whale-courier/chapter_1";
        Intent intent = new Intent(main, ContentComicImageActivity.class);
        intent.putExtra("ChapContent", chapter);
        intent.putExtra("comicNomalDetail", comic);
        // the chapter's load is held back: its arrival hides the panel
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        // The reader is only created, not resumed, so the panel's state can be read before and
        // after the looper runs.
        ContentComicImageActivity reader = Robolectric.buildActivity(ContentComicImageActivity.class, intent).create().get();
        View readerPanel = reader.findViewById(R.id.ads_app);
        // Right after create the reader's panel is hidden; it shows with the configured title only
        // after the main looper has been run.
        assertEquals(View.GONE, readerPanel.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, readerPanel.getVisibility());
        assertEquals("Other Reader", ((TextView) reader.findViewById(R.id.tvAdsTitle)).getText().toString());
        waitFor(() -> ((ImageView) reader.findViewById(R.id.imgAdsThumb)).getDrawable() != null);
    }

    @Test
    public void appsListShowsConfiguredAppsWithBadgesAndOpensStore() {
        // Builds a JSON array of six apps, "App 1" to "App 6", each with an empty iconUrl.
        StringBuilder apps = new StringBuilder("[");
        for (int i = 1; i <= 6; i++) {
            apps.append(i > 1 ? "," : "").append("{\"packageName\":\"com.example.app").append(i)
                    .append("\",\"title\":\"App ").append(i).append("\",\"description\":\"d\",\"iconUrl\":\"\"}");
        }
        Map<String, String> values = consoleValues();
        values.put("list_apps", apps.append("]").toString());
        FirebaseRemoteConfig.setServerValues(values);
        NavActivity main = Robolectric.buildActivity(NavActivity.class).setup().get();
        NavigationView nav = main.findViewById(R.id.nav_view);
        // The apps page is opened through the drawer's menu item, as a tap would.
        nav.getMenu().performIdentifierAction(R.id.nav_apps, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = main.findViewById(R.id.lvApps);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(6, list.getAdapter().getCount());
        View[] rows = new View[6];
        // Each row is made with a null convertView, so every row gets a fresh view.
        for (int i = 0; i < 6; i++) rows[i] = list.getAdapter().getView(i, null, list);
        assertEquals("App 6", ((TextView) rows[5].findViewById(R.id.tvTitle)).getText().toString());
        // The first five rows, positions 0 to 4, each get a badge drawable, while the sixth gets
        // none.
        for (int i = 0; i < 5; i++) {
            ImageView badge = rows[i].findViewById(R.id.imgNo);
            waitFor(() -> badge.getDrawable() != null);
        }
        assertNull(((ImageView) rows[5].findViewById(R.id.imgNo)).getDrawable());
        // Reusing row 0's view for position 5 checks that the adapter clears the badge left over
        // from App 1.
        View recycled = list.getAdapter().getView(5, rows[0], list); // row 0 scrolled off, reused for App 6
        assertNull(((ImageView) recycled.findViewById(R.id.imgNo)).getDrawable());
        // Position 1 is App 2, so the click opens the store page for com.example.app2.
        list.performItemClick(rows[1], 1, 0);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.app2", store.getDataString());
    }

    @Test
    public void pushWithBodyPostsNotificationOpeningMainScreen() {
        Context app = RuntimeEnvironment.getApplication();
        // Checks that the manifest registers this service for the messaging event action in this
        // package; get(0) throws if nothing matches.
        assertEquals(MyFirebaseMessagingService.class.getName(), app.getPackageManager()
                .queryIntentServices(new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0)
                .get(0).serviceInfo.name);
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Bundle data = new Bundle();
        data.putString("from", "sender");
        // The first message has a title but no body, and it must post nothing; the same data with
        // a body added then posts one notification.
        data.putString("gcm.n.e", "1");
        data.putString("gcm.n.title", "News");
        service.onMessageReceived(new RemoteMessage(data));
        assertEquals(0, shadowOf(manager).size());
        data.putString("gcm.n.body", "Chapter 7 is out");
        service.onMessageReceived(new RemoteMessage(data));
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Chapter 7 is out", shadowOf(notification).getContentText().toString());
        assertNotNull(manager.getNotificationChannel(notification.getChannelId())); // shown on API 26+
        // The saved intent behind the content intent shows that a tap on the notification opens
        // NavActivity.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NavActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void mainScreenInterstitialChainRunsOnCounterRuleAndEndsQuietly() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // With a limit of 3, only a read count of 6 among the three cases expects the chain to
        // reach its second step; counts 3 and 7 expect it not to.
        Helper.getInstance().saveString(app, "KEY_LIMIT_DISPLAY_ADS_MAIN_SCREEN", "3");
        String[][] cases = {{"6", "true"}, {"3", "false"}, {"7", "false"}};
        for (String[] c : cases) {
            Helper.getInstance().saveString(app, "KEY_READ_COMIC", c[0]);
            // A fresh main screen per case reads the read count stored just before it is built.
            NavActivity main = Robolectric.buildActivity(NavActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle(); // Audience Network fails to AdMob, AdMob to Unity (never ready)
            // the AdMob step gets its listener only when the Audience Network step handed on to it
            java.lang.reflect.Field listener = main.adMobInterstitial.getClass().getDeclaredField("listener");
            listener.setAccessible(true);
            // c[0] is the assertion message, so a failure names the read count of the case that
            // broke.
            assertEquals(c[0], Boolean.parseBoolean(c[1]), listener.get(main.adMobInterstitial) != null);
            // In every case the chain ends without closing the main screen.
            assertFalse(main.isFinishing());
        }
    }
}
