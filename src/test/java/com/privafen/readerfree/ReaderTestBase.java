package com.privafen.readerfree;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.privafen.readerfree.utils.Constants;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import sitestub.SiteServer;

/**
 * Runs each test against the site stand-in (started once, on a free port) with the console's
 * remote config values set, and resets the app's process-wide state between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ReaderTestBase {
    static HttpServer site;

    static String siteBase() {
        return "http://127.0.0.1:" + site.getAddress().getPort();
    }

    @Before
    public void pointAtSite() throws Exception {
        if (site == null) {
            site = SiteServer.start(0, Paths.get("stubs/site/catalogue.json"));
        }
        Constants.manganeloUrl = siteBase() + "/manganelo.com";
        Constants.mangakatanaUrl = siteBase() + "/https/mangakatana.com";
        Constants.currentWebsite = Constants.SOURCE_MANGANELO;
        Constants.promotedApp = null;
        Constants.musicComicUrl = "";
        FirebaseRemoteConfig.setServerValues(consoleValues());
    }

    /** The console's values: real listings, the app's own version. */
    static Map<String, String> consoleValues() {
        Map<String, String> values = new HashMap<>();
        values.put("check_firebase", "false");
        values.put("version", "1.0");
        return values;
    }

    @After
    public void clearFirebase() {
        FirebaseApp.clearInstancesForTest();
    }

    /** Runs the main looper (and so the app's background results) until the condition holds. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the activity that the given activity asked for last, as Android would. */
    static <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", next != null);
        ActivityController<T> controller = Robolectric.buildActivity(type, next);
        return controller.setup().get();
    }
}
