// Stand-in for Firebase Remote Config's legacy API (setDefaults(int), setConfigSettings, fetch,
// activateFetched), which the served 21.5.0 no longer has. There is no config server here: the
// "server" values come from setServerValues(Map) or, when that was never called, from the
// .properties file (UTF-8) named by the system property "remoteconfig.values", read at fetch
// time. No source (setServerValues(null), or neither set) makes fetch fail as an offline fetch
// does. Defaults are parsed from the app's defaults XML; activated values are kept in
// SharedPreferences so they outlive the process. The Context is the default FirebaseApp's.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class FirebaseRemoteConfig {
    private static final String TAG = "FirebaseRemoteConfig";
    private static final String PREFS = "remote_config_activated";
    private static final String VALUES_PROPERTY = "remoteconfig.values";

    private static FirebaseRemoteConfig instance;
    private static boolean serverValuesSet;
    private static Map<String, String> serverValues;

    private final FirebaseApp app;
    private final Map<String, String> defaults = new HashMap<>();
    /** Values of the last successful fetch, until activateFetched. */
    private Map<String, String> fetched;
    private Map<String, String> active;
    private long lastFetchMillis = -1;
    private FirebaseRemoteConfigSettings settings;

    private FirebaseRemoteConfig(FirebaseApp app) {
        this.app = app;
    }

    /** The instance of the default FirebaseApp (which must be initialized, as with the real SDK). */
    public static synchronized FirebaseRemoteConfig getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseRemoteConfig(app);
        }
        return instance;
    }

    /**
     * Sets what the config server answers from now on; null means no server, so fetch fails. Once
     * called, the remoteconfig.values property is no longer read.
     */
    public static synchronized void setServerValues(Map<String, String> values) {
        serverValuesSet = true;
        serverValues = values == null ? null : new HashMap<>(values);
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    /** Replaces the defaults with the entries of a <defaultsMap><entry><key/><value/></entry></defaultsMap> XML resource. */
    public void setDefaults(int resourceId) {
        Map<String, String> parsed = new HashMap<>();
        XmlResourceParser parser = context().getResources().getXml(resourceId);
        try {
            String tag = null;
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if ("entry".equals(tag)) {
                        key = null;
                        value = null;
                    }
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) {
                        key = parser.getText();
                    } else if ("value".equals(tag)) {
                        value = parser.getText();
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) {
                        parsed.put(key, value == null ? "" : value);
                    }
                    tag = null;
                }
            }
        } catch (XmlPullParserException | IOException e) {
            Log.e(TAG, "Could not read the defaults XML " + resourceId, e);
        } finally {
            parser.close();
        }
        defaults.clear();
        defaults.putAll(parsed);
    }

    /**
     * Asks the server for its values, unless the last successful fetch is younger than
     * cacheExpirationSeconds. The task completes on the main thread.
     */
    public Task<Void> fetch(final long cacheExpirationSeconds) {
        final TaskCompletionSource<Void> result = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                long now = System.currentTimeMillis();
                if (lastFetchMillis >= 0 && now - lastFetchMillis < cacheExpirationSeconds * 1000) {
                    result.setResult(null);
                    return;
                }
                try {
                    fetched = readServerValues();
                    lastFetchMillis = now;
                    result.setResult(null);
                } catch (IOException e) {
                    result.setException(new FirebaseException("Remote config fetch failed", e));
                }
            }
        });
        return result.getTask();
    }

    /** Makes the last fetched values the active ones; false when nothing new was fetched. */
    public boolean activateFetched() {
        if (fetched == null) {
            return false;
        }
        active = fetched;
        fetched = null;
        SharedPreferences.Editor editor = prefs().edit().clear();
        for (Map.Entry<String, String> e : active.entrySet()) {
            editor.putString(e.getKey(), e.getValue());
        }
        editor.apply();
        return true;
    }

    /** The activated value, else the default, else "". */
    public String getString(String key) {
        String value = activeValues().get(key);
        if (value == null) {
            value = defaults.get(key);
        }
        return value == null ? "" : value;
    }

    private Map<String, String> activeValues() {
        if (active == null) {
            active = new HashMap<>();
            for (Map.Entry<String, ?> e : prefs().getAll().entrySet()) {
                if (e.getValue() instanceof String) {
                    active.put(e.getKey(), (String) e.getValue());
                }
            }
        }
        return active;
    }

    private Context context() {
        return app.getApplicationContext();
    }

    private SharedPreferences prefs() {
        return context().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static Map<String, String> readServerValues() throws IOException {
        synchronized (FirebaseRemoteConfig.class) {
            if (serverValuesSet) {
                if (serverValues == null) {
                    throw new IOException("No config server is reachable");
                }
                return new HashMap<>(serverValues);
            }
        }
        String path = System.getProperty(VALUES_PROPERTY);
        if (path == null || path.isEmpty()) {
            throw new IOException("No config server is reachable (" + VALUES_PROPERTY + " is not set)");
        }
        Properties properties = new Properties();
        try (Reader reader = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
            properties.load(reader);
        }
        Map<String, String> values = new HashMap<>();
        for (String name : properties.stringPropertyNames()) {
            values.put(name, properties.getProperty(name));
        }
        return values;
    }
}
