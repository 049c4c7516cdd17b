/*
 * Holds app-wide helpers behind one lazily created instance. Settings and saved JSON live in a
 * single private SharedPreferences file. Each getter and saver takes a context but falls back to
 * the application context stored by init when given null, which is how getConfig and saveConfig
 * reach it, so init must run before them. The fragment, dialog, network and keyboard helpers keep
 * no state of their own.
 */
package com.privafen.readerfree.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.privafen.readerfree.R;

import java.util.Calendar;

/**
 * One store of settings and saved JSON for the whole app, plus the fragment, dialog, keyboard and
 * network helpers the screens share.
 */
public class Helper {
    /**
     * File name of the one preferences store; changing it leaves earlier settings behind in the
     * old file.
     */
    private static final String PREFS = "readerfree";
    /**
     * Created on the first getInstance call and kept for the rest of the process.
     */
    private static Helper instance;
    private Context appContext;

    public static Helper getInstance() {
        if (instance == null) {
            instance = new Helper();
        }
        return instance;
    }

    /** Gives the store its context; called once by the application. */
    public void init(Context context) {
        // The application context outlives any activity, so the singleton holding it keeps no
        // screen alive.
        appContext = context.getApplicationContext();
    }

    private SharedPreferences prefs(Context context) {
        // A null context before init reaches appContext while it is still null and throws
        // NullPointerException.
        return (context != null ? context : appContext).getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public String getString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public void saveString(Context context, String key, String value) {
        // apply updates the in-memory values at once and writes the file in the background, so a
        // get right after sees the new value.
        prefs(context).edit().putString(key, value).apply();
    }

    public boolean getBoolean(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public void saveBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public String getConfig(String key, String defaultValue) {
        return getString(null, key, defaultValue);
    }

    public void saveConfig(String key, String value) {
        saveString(null, key, value);
    }

    /** Today as stored under KEY_DAY_TODAY: the year and the day of the year, e.g. "2026-352". */
    public String today() {
        Calendar calendar = Calendar.getInstance();
        // The day is not zero-padded, so day 32 gives year-32 rather than year-032; the value is
        // fit for equality checks, not for ordering.
        return calendar.get(Calendar.YEAR) + "-" + calendar.get(Calendar.DAY_OF_YEAR);
    }

    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null with no network, which counts as unavailable.
        return info != null && info.isConnected();
    }

    /** Shows the fragment in the container without a back stack entry. */
    public void replaceFragment(FragmentManager fm, Fragment fragment, int containerId) {
        // commitAllowingStateLoss does not throw after the activity has saved its state, but such
        // a change can be lost if the activity is restored.
        fm.beginTransaction().replace(containerId, fragment).commitAllowingStateLoss();
    }

    /** Opens the fragment over the current one; back returns to it. */
    public void replaceFragmentWithAnimation(FragmentManager fm, Fragment fragment, int containerId) {
        // The four animations are enter, exit, pop enter and pop exit, so going forward and going
        // back both fade.
        fm.beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out,
                        android.R.anim.fade_in, android.R.anim.fade_out)
                .replace(containerId, fragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    public void showAlert(Context context, String title, String message) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    /** One button that runs the listener; the dialog cannot be cancelled. */
    public void showSimpleDialog(Activity activity, String title, String message,
                                 DialogInterface.OnClickListener listener) {
        // Back and touches outside do not close it, so only the button does.
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(false)
                .setPositiveButton(android.R.string.ok, listener).show();
    }

    /** OK runs the listener; Cancel only closes. */
    public void showCancelableDialog(Activity activity, String title, String message,
                                     DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    public void showConfirmDialog(Activity activity, String title, String message,
                                  DialogInterface.OnClickListener positive,
                                  DialogInterface.OnClickListener negative) {
        // Uses the system OK and Cancel labels and, like the general two-button form, cannot be
        // dismissed by back.
        showDialogWithButtons(activity, title, message, positive, negative,
                activity.getString(android.R.string.ok), activity.getString(android.R.string.cancel));
    }

    public void showDialogWithButtons(Activity activity, String title, String message,
                                      DialogInterface.OnClickListener positive,
                                      DialogInterface.OnClickListener negative,
                                      String positiveText, String negativeText) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(false)
                .setPositiveButton(positiveText, positive)
                .setNegativeButton(negativeText, negative).show();
    }

    public AlertDialog createNoInternetDialog(Activity activity) {
        // Built but not shown; the caller decides when to show it.
        return new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.error))
                .setMessage(activity.getString(R.string.no_internet_or_error_system))
                .setPositiveButton(android.R.string.ok, null).create();
    }

    public void toggleKeyboard(Activity activity, boolean hide) {
        // With no activity or no focused view there is nothing to act on, and the call does
        // nothing.
        View focus = activity == null ? null : activity.getCurrentFocus();
        if (focus != null) {
            toggleKeyboardForView(focus, hide);
        }
    }

    public void toggleKeyboardForView(View view, boolean hide) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (hide) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } else {
            imm.showSoftInput(view, 0);
        }
    }
}
