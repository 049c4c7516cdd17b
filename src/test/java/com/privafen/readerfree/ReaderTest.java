/*
 * Drives the comic reader end to end under Robolectric. Each test opens a comic's detail or home
 * row from the local site server, starts the reader activity the app asked for, and runs the main
 * looper until the chapter title shows. The tests then press the reader's controls (view style,
 * chapter arrows, music, auto-scroll, web view). They check visible state, adapter contents,
 * stored preferences and the intent sent back to the detail screen. The static helpers reader,
 * waitForChapter and player read the activity's views and its private player for all the tests.
 */
package com.privafen.readerfree;

import static com.privafen.readerfree.DetailTest.openFromHome;
import static com.privafen.readerfree.DetailTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.privafen.readerfree.C_content_comic_image.ContentComicImageActivity;
import com.privafen.readerfree.C_content_comic_image.adapter.ComicImageListAdapter;
import com.privafen.readerfree.C_content_comic_image.adapter.ComicImagePagerAdapter;
import com.privafen.readerfree.C_content_comic_image.dialog.PageSeekDialog;
import com.privafen.readerfree.model.ChapterContent;
import com.privafen.readerfree.utils.Helper;
import com.privafen.readerfree.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;

/** Reading a chapter opened from a comic's detail. */
public class ReaderTest extends ReaderTestBase {

    /** MediaPlayer.create(context, id) asks for android.resource://package/id; give the tracks a length. */
    @Before
    public void registerTracks() {
        for (int id : new int[]{R.raw.piano_relax, R.raw.baroque_relax, R.raw.eletrosamba_relax, R.raw.jazz_space_relax}) {
            // Each raw track is keyed by the same resource URI that MediaPlayer.create builds;
            // MediaInfo(60000, 0) gives it a 60 000 ms duration and no preparation delay, so a
            // player made from it can start at once.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.privafen.readerfree/" + id),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
    }

    static ContentComicImageActivity reader(NavActivity main) {
        // Consumes the intent the given activity sent last, so it must follow right after the tap
        // that opens a chapter.
        ContentComicImageActivity reader = startNext(main, ContentComicImageActivity.class);
        // An adapter on the page list means chapter content has been delivered; a test that
        // expects no chapter must call startNext directly instead.
        waitFor(() -> ((ListView) reader.findViewById(R.id.recycler_view)).getAdapter() != null);
        return reader;
    }

    static void waitForChapter(ContentComicImageActivity reader, String name) {
        // Matching only the end lets the title carry text before the chapter name.
        waitFor(() -> text(reader, R.id.tvChapTitle).endsWith(name));
    }

    static MediaPlayer player(ContentComicImageActivity reader) throws Exception {
        // The player is a private field read by reflection, so renaming mediaPlayer in the
        // activity makes every caller fail with NoSuchFieldException.
        Field field = ContentComicImageActivity.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        return (MediaPlayer) field.get(reader);
    }

    @Test
    public void chapterReadsAsListPagerAndWebPageWithMusicScrollAndContinue() throws Exception {
        ActivityController<NavActivity> controller = openFromHome(Constants.SOURCE_MANGANELO, 0);
        NavActivity main = controller.get();
        ListView chapters = main.findViewById(R.id.lvChaps);
        main.findViewById(R.id.btn3).performClick();
        // Row 0 opens Chapter 20, the newest, so the chapter list runs newest first.
        chapters.performItemClick(null, 0, 0);
        ContentComicImageActivity reader = reader(main);
        waitForChapter(reader, "Chapter 20");
        // Page and chapter URLs in the assertions are built from this prefix, which carries the
        // server's port.
        String base = siteBase() + "/manganelo.com/";

        // Four pages from the site, then the app's closing logo.
        ListView list = reader.findViewById(R.id.recycler_view);
        ComicImageListAdapter pages = (ComicImageListAdapter) list.getAdapter();
        assertEquals(5, pages.getCount());
        assertEquals(base + "img/ashvale-lantern/20/1.png", pages.getItem(0));
        // The view-style button toggles between the scrolling list and the ViewPager; the second
        // tap below brings the list back.
        reader.findViewById(R.id.imgViewStyle).performClick();
        ViewPager pager = reader.findViewById(R.id.viewPager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        // Both adapters must hold equal URL lists, so switching style shows the same pages in the
        // same order.
        assertEquals(pages.imageUrls, ((ComicImagePagerAdapter) pager.getAdapter()).imageUrls);
        reader.findViewById(R.id.imgViewStyle).performClick();
        assertEquals(View.VISIBLE, list.getVisibility());

        // The same adapter object is checked after the move, so the reader refills it rather than
        // setting a new one.
        reader.findViewById(R.id.imgPrevious).performClick();
        waitForChapter(reader, "Chapter 19");
        assertEquals(base + "img/ashvale-lantern/19/1.png", pages.getItem(0));
        // Moving to a chapter records it in the READ_CONTINUE config, which the detail screen
        // reads later to offer Continue.
        assertTrue(Helper.getInstance().getConfig("READ_CONTINUE", "").contains(base + "chapter/ashvale-lantern/chapter_19"));

        MediaPlayer first = player(reader);
        reader.findViewById(R.id.imgMusic).performClick();
        assertTrue(player(reader).isPlaying());
        // END is the state a released player reaches, so starting music releases the old player
        // and plays a new one.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        reader.findViewById(R.id.imgMusic).performClick();
        assertFalse(player(reader).isPlaying());

        // Play is tapped only after the adapter has recorded page heights.
        waitFor(() -> !pages.itemHeights.isEmpty());
        reader.findViewById(R.id.imgPlay).performClick();
        Dialog seek = ShadowDialog.getLatestDialog();
        assertTrue(seek instanceof PageSeekDialog && seek.isShowing());
        seek.findViewById(R.id.tvOk).performClick();
        assertFalse(seek.isShowing());
        // Advancing the main looper clock by five seconds runs the delayed scroll steps posted
        // after OK; without it the list would stay at position 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(list.getFirstVisiblePosition() > 0);

        // Reload swaps the list for a WebView that shows the chapter as HTML.
        reader.findViewById(R.id.imgReload).performClick();
        WebView web = reader.findViewById(R.id.webViewRead);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        String html = shadowOf(web).getLastLoadData().data;
        // Counts img tags by splitting: four tags give five pieces, so the web page holds four
        // images, one fewer than the list's five items.
        assertEquals(4, html.split("<img ").length - 1);
        assertTrue(html.contains(base + "img/ashvale-lantern/19/4.png"));

        // Back on the detail, the info tab offers to continue at chapter 19.
        controller.pause().resume();
        View continueButton = main.findViewById(R.id.btnReadContinue);
        assertEquals(View.VISIBLE, continueButton.getVisibility());
        continueButton.performClick();
        // The button starts the reader with a ChapterContent extra whose url must be the chapter
        // 19 address saved under READ_CONTINUE.
        ChapterContent next = (ChapterContent) shadowOf(main).getNextStartedActivity().getSerializableExtra("ChapContent");
        assertEquals(base + "chapter/ashvale-lantern/chapter_19", next.url);
    }

    @Test
    public void arrowsMoveBetweenChaptersAndHideAtTheEnds() {
        // Index 1 picks a comic whose chapters run from 1 to 57.
        NavActivity main = openFromHome(Constants.SOURCE_MANGAKATANA, 1).get();
        main.findViewById(R.id.btnReadFirst).performClick();
        ContentComicImageActivity reader = reader(main);
        waitForChapter(reader, "Chapter 1");
        View next = reader.findViewById(R.id.imgNext);
        View previous = reader.findViewById(R.id.imgPrevious);
        // At the first chapter the previous arrow is hidden and only next is shown.
        assertEquals(View.GONE, previous.getVisibility());
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        waitForChapter(reader, "Chapter 2");
        assertEquals(View.VISIBLE, previous.getVisibility());
        assertEquals(View.VISIBLE, next.getVisibility());
        assertEquals(siteBase() + "/https/mangakatana.com/img/iron-petal-academy/2/1.png",
                ((ListView) reader.findViewById(R.id.recycler_view)).getAdapter().getItem(0));

        // The detail screen is still alive, so its newest button starts a second reader, taken
        // here from main's next intent.
        main.findViewById(R.id.btnReadNewest).performClick();
        ContentComicImageActivity newest = reader(main);
        waitForChapter(newest, "Chapter 57");
        // At the newest chapter the next arrow is hidden.
        assertEquals(View.GONE, newest.findViewById(R.id.imgNext).getVisibility());
        assertEquals(View.VISIBLE, newest.findViewById(R.id.imgPrevious).getVisibility());
    }

    @Test
    public void chapterOpensOnAMultipleOfTheAdLimitWhenNoAdIsReady() {
        NavActivity main = openFromHome(Constants.SOURCE_MANGANELO, 1).get();
        // KEY_NO_CLICK counts chapter opens as a string; starting at 19 puts the first open on 20.
        Helper.getInstance().saveString(main, "KEY_NO_CLICK", "19");
        main.findViewById(R.id.btnReadFirst).performClick();
        ContentComicImageActivity reader = reader(main);
        waitForChapter(reader, "Chapter 1");
        assertEquals("20", Helper.getInstance().getString(main, "KEY_NO_CLICK", ""));
        // At 20 (a multiple of the limit 10) the gate would ask for a video; none is ready, so
        // the count steps back and the next chapter opens.
        reader.findViewById(R.id.imgNext).performClick();
        waitForChapter(reader, "Chapter 2");
        // Had the count not stepped back, the second open would have left it at 21.
        assertEquals("20", Helper.getInstance().getString(main, "KEY_NO_CLICK", ""));
        // No dialog shown during the test may be the Watch a video prompt; other alerts are
        // allowed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog) {
                assertNotEquals("Watch a video", String.valueOf(shadowOf((AlertDialog) dialog).getTitle()));
            }
        }
    }

    /** Limit 1 and no ad ready: Watch plays nothing, so no chapter has arrived when Play or Reload is tapped. */
    @Test
    public void playAndReloadBeforeAnyChapterHasArrived() {
        NavActivity main = openFromHome(Constants.SOURCE_MANGANELO, 1).get();
        // With a limit of 1 every count is a multiple of it, so the first open already asks for a
        // video.
        Helper.getInstance().saveString(main, "KEY_LIMIT_DISPLAY_ADS", "1");
        Helper.getInstance().saveString(main, "KEY_NO_CLICK", "20");
        main.findViewById(R.id.btnReadFirst).performClick();
        // startNext, not reader, because reader waits for a page adapter that never appears while
        // no chapter has arrived.
        ContentComicImageActivity reader = startNext(main, ContentComicImageActivity.class);
        // Taps the positive button of the video prompt; with no ad ready nothing plays and no
        // chapter loads.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        reader.findViewById(R.id.imgPlay).performClick();
        Dialog seek = ShadowDialog.getLatestDialog();
        // OK must dismiss the dialog even with no pages to scroll.
        seek.findViewById(R.id.tvOk).performClick();
        assertFalse(seek.isShowing());
        reader.findViewById(R.id.imgReload).performClick();
        assertEquals(View.VISIBLE, reader.findViewById(R.id.webViewRead).getVisibility());
    }

    @Test
    public void homeRowReadButtonOpensTheNewestChapterWithMusic() {
        // The main screen is built directly, without the splash screen handing over.
        NavActivity main = Robolectric.buildActivity(NavActivity.class).setup().get();
        RecyclerView popular = main.findViewById(R.id.rvPopular);
        waitFor(() -> popular.getChildCount() > 0);
        popular.getChildAt(0).findViewById(R.id.btnReadHotChap).performClick();
        ContentComicImageActivity reader = reader(main);
        // The row's read button opens the newest chapter, 120, so the next arrow is hidden.
        waitForChapter(reader, "Chapter 120");
        assertEquals(View.GONE, reader.findViewById(R.id.imgNext).getVisibility());
        reader.findViewById(R.id.imgMusic).performClick();
        // Tapping music records the comic's detail URL in Constants.musicComicUrl, which the base
        // class resets to empty before each test.
        assertEquals(siteBase() + "/manganelo.com/manga/ashvale-lantern", Constants.musicComicUrl);
    }
}
