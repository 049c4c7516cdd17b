/*
 * Robolectric tests for a comic's detail screen inside NavActivity. They cover the detail opened
 * from the home list on each of two sources, its info, tabs, paged chapter list and follow toggle,
 * its recreation on rotation, and the PIN dialog shown the first time a detail opens. openFromHome
 * stores the source before building the main screen, taps a popular row and waits through
 * waitForDetail until the pager and the chapter list exist. pinDialog, type and chapter let the
 * tests find the shown PIN dialog, press keys on it and read chapter names from the list's
 * adapter. The KEY_FIRST_LOGIN flag ties the PIN steps together: a right PIN clears it, and after
 * that a detail opens without the dialog.
 */
package com.privafen.readerfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.privafen.readerfree.home2.HomeNormalFragment;
import com.privafen.readerfree.model.ChapterContent;
import com.privafen.readerfree.utils.Constants;
import com.privafen.readerfree.utils.Helper;
import com.privafen.readerfree.utils.PinDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A comic's detail opened from the home list. */
public class DetailTest extends ReaderTestBase {

    /** Starts the main screen on the given source and taps the given row of the popular list. */
    static ActivityController<NavActivity> openFromHome(String source, int row) {
        // The source is stored before the activity is built, so the home list loads from it.
        Helper.getInstance().saveString(null, Constants.KEY_SOURCE_WEBSITE, source);
        ActivityController<NavActivity> controller = Robolectric.buildActivity(NavActivity.class).setup();
        NavActivity main = controller.get();
        RecyclerView popular = main.findViewById(R.id.rvPopular);
        // The popular list fills in asynchronously, so the wait lasts until the tapped row exists.
        waitFor(() -> popular.getChildCount() > row);
        popular.getChildAt(row).performClick();
        waitForDetail(main);
        return controller;
    }

    /**
     * The wait ends only when the pager has an adapter and the chapter list has been inflated,
     * because tests read both straight after.
     */
    static void waitForDetail(Activity main) {
        waitFor(() -> {
            ViewPager pager = main.findViewById(R.id.viewpager);
            return pager != null && pager.getAdapter() != null && main.findViewById(R.id.lvChaps) != null;
        });
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the first PIN dialog that is still showing, or null when none is open, which tests
     * assert after the dialog is dismissed.
     */
    static PinDialog pinDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof PinDialog && dialog.isShowing()) return (PinDialog) dialog;
        }
        return null;
    }

    /**
     * Sends a down and an up event for each key, so the focused field gets them as from a
     * keyboard.
     */
    static void type(Dialog dialog, int... keys) {
        for (int key : keys) {
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
    }

    /**
     * Reads names from the adapter's items, not the row views, so rows that are not laid out still
     * count.
     */
    static String chapter(ListView list, int position) {
        return ((ChapterContent) list.getAdapter().getItem(position)).name;
    }

    @Test
    public void detailShowsInfoBothTabsChapterPagesAndFollows() {
        NavActivity main = openFromHome(Constants.SOURCE_MANGANELO, 0).get();
        assertEquals("The Lantern Keeper of Ashvale", text(main, R.id.tvTitleComic));
        assertTrue(text(main, R.id.tvTitle).startsWith("The Lantern Keeper of Ashvale"));
        assertEquals("Completed", text(main, R.id.tvStatus));
        assertTrue(text(main, R.id.tvIntroduce).contains("inherits the last lantern"));
        ImageView cover = main.findViewById(R.id.imgThumb);
        waitFor(() -> cover.getDrawable() != null);
        assertEquals(2, ((TabLayout) main.findViewById(R.id.tabs)).getTabCount());

        // 120 chapters, newest first: three pages, so the three page buttons "3", "2", "1" show.
        ListView chapters = main.findViewById(R.id.lvChaps);
        // The first page holds 50 rows, newest first.
        assertEquals(50, chapters.getAdapter().getCount());
        assertEquals("Chapter 120", chapter(chapters, 0));
        assertEquals(View.GONE, main.findViewById(R.id.btn1).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.btn2).getVisibility());
        assertEquals("3", text(main, R.id.btn3));
        // Page 3 holds the last 120 − 2 × 50 = 20 chapters, Chapter 20 down to 1; btn4 then shows
        // page 2, which starts at 120 − 50 = 70.
        main.findViewById(R.id.btn3).performClick();
        assertEquals(20, chapters.getAdapter().getCount());
        assertEquals("Chapter 20", chapter(chapters, 0));
        main.findViewById(R.id.btn4).performClick();
        assertEquals("Chapter 70", chapter(chapters, 0));

        TextView follow = main.findViewById(R.id.btnBookMark);
        String url = siteBase() + "/manganelo.com/manga/ashvale-lantern";
        assertEquals("Follow", follow.getText().toString());
        follow.performClick();
        assertEquals("Unfollow", follow.getText().toString());
        // COMIC_MARK keeps followed comics as JSON keyed by their url, each with its own url
        // field; unfollowing removes the url entirely.
        assertTrue(Helper.getInstance().getConfig("COMIC_MARK", "").contains("\"" + url + "\":{\"url\""));
        follow.performClick();
        assertEquals("Follow", follow.getText().toString());
        assertFalse(Helper.getInstance().getConfig("COMIC_MARK", "").contains(url));
    }

    @Test
    public void chaptersArePagedByFiftyOnTheOtherSource() {
        NavActivity main = openFromHome(Constants.SOURCE_MANGAKATANA, 1).get();
        assertEquals("Ongoing", text(main, R.id.tvStatus));
        ListView chapters = main.findViewById(R.id.lvChaps);
        // 57 chapters: two pages, 50 and 7.
        assertEquals(50, chapters.getAdapter().getCount());
        assertEquals(View.GONE, main.findViewById(R.id.btn3).getVisibility());
        assertEquals("2", text(main, R.id.btn4));
        // Page 2 holds 57 − 50 = 7 chapters, Chapter 7 down to 1; btn5 returns to page 1, which
        // starts at Chapter 57.
        main.findViewById(R.id.btn4).performClick();
        assertEquals(7, chapters.getAdapter().getCount());
        assertEquals("Chapter 7", chapter(chapters, 0));
        assertEquals("Chapter 1", chapter(chapters, 6));
        main.findViewById(R.id.btn5).performClick();
        assertEquals("Chapter 57", chapter(chapters, 0));
    }

    @Test
    public void turningTheScreenOnADetailRecreatesTheMainScreen() {
        ActivityController<NavActivity> controller = openFromHome(Constants.SOURCE_MANGANELO, 0);
        // After recreation the main screen must again show a fragment.
        controller.recreate();
        assertNotNull(BrowseTest.shown(controller.get()));
    }

    @Test
    public void verifyDialogRefusesAWrongPinAndComesOnlyOnce() {
        NavActivity main = BrowseTest.main();
        main.findViewById(R.id.viewMorePopular).performClick();
        ListView list = BrowseTest.shown(main).getView().findViewById(R.id.lvNomals);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        // The detail opened from the view-more list is the first one of this test, so the PIN
        // dialog comes up over it.
        shadowOf(list).performItemClick(1);
        waitForDetail(main);
        // Back on the dialog leaves the detail once, back to the list.
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            // Back is sent as a down and then an up event, and the looper is run after each one.
            pinDialog().dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(BrowseTest.shown(main) instanceof HomeNormalFragment);
        // The tabs went with the detail.
        assertEquals(1, main.getSupportFragmentManager().getFragments().size());
        assertNull(pinDialog());

        shadowOf(list).performItemClick(1);
        waitForDetail(main);
        PinDialog pin = pinDialog();
        assertNotNull(pin);
        EditText entry = pin.findViewById(R.id.edPin);
        String shown = ((TextView) pin.findViewById(R.id.tvPin)).getText().toString();
        // Always types a PIN that differs from the shown one: "1111" when "0000" is shown,
        // otherwise "0000".
        entry.setText(shown.equals("0000") ? "1111" : "0000");
        pin.findViewById(R.id.btnVerify).performClick();
        assertEquals(main.getString(R.string.wrong_pin), ShadowToast.getTextOfLatestToast());
        assertTrue(pin.isShowing());
        // A wrong PIN leaves the first-login flag true and the dialog open.
        assertTrue(Helper.getInstance().getBoolean(main, "KEY_FIRST_LOGIN", true));

        // The right PIN typed on the keys, after a slip taken back with delete.
        entry.requestFocus();
        // Types 9 and then deletes it, so the field is empty again before the right digits go in.
        type(pin, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_DEL);
        for (char digit : ((TextView) pin.findViewById(R.id.tvPin)).getText().toString().toCharArray()) {
            // Key codes 0 to 9 are consecutive, so a digit '5' maps to KEYCODE_0 + 5, which is
            // KEYCODE_5.
            type(pin, KeyEvent.KEYCODE_0 + digit - '0');
        }
        pin.findViewById(R.id.btnVerify).performClick();
        assertFalse(pin.isShowing());
        // The right PIN clears the flag, which is why the next detail opened below shows no
        // dialog.
        assertFalse(Helper.getInstance().getBoolean(main, "KEY_FIRST_LOGIN", true));

        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(list).performItemClick(0);
        waitForDetail(main);
        assertEquals("The Lantern Keeper of Ashvale", text(main, R.id.tvTitleComic));
        assertNull(pinDialog());
    }
}
