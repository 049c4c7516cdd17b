/*
 * Robolectric tests for chapter downloads: the detail's download icons save numbered pages under
 * external storage and report each chapter in a snackbar. The downloads page lists, filters, opens
 * and deletes saved comics, and an offline start lands on the downloads. The tests also cover the
 * daily download limit with its rate dialog and the local reader's page order. openChapterTab puts
 * a ComicDetailFragment on the main screen and selects its chapter tab. download taps a row's icon
 * and drives the main looper through step until the all-done snackbar shows, then closes it.
 * Stored values shared through Helper (COMIC_DOWNLOAD, KEY_COUNT_DOWNLOAD, KEY_RATED,
 * KEY_DAY_TODAY) carry state between downloads and screens.
 */
package com.privafen.readerfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.privafen.readerfree.C_content_comic_image.ContentComicImageLocalActivity;
import com.privafen.readerfree.E_download.ScreenDownloadWhenReadOfflineActivity;
import com.privafen.readerfree.E_download.model.DownloadChapter;
import com.privafen.readerfree.G_sflash_screen.SflashScreenActivity;
import com.privafen.readerfree.common.zoom_able.zoomable.ZoomableDraweeView;
import com.privafen.readerfree.detail.ComicDetailFragment;
import com.privafen.readerfree.utils.Constants;
import com.privafen.readerfree.utils.Helper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

public class DownloadTest extends ReaderTestBase {
    /**
     * Used both as the detail's title and as the row text expected on the downloads page.
     */
    static final String TITLE = "The Quiet Cartographer";

    /** Opens the comic's detail on the main screen and selects its chapter tab (Chapter 10 … 1). */
    static ListView openChapterTab(NavActivity main) {
        return openChapterTab(main, "quiet-cartographer", TITLE);
    }

    static ListView openChapterTab(NavActivity main, String slug, String title) {
        // The first-login flag is cleared first, so no PIN dialog comes up over the detail.
        Helper.getInstance().saveBoolean(main, "KEY_FIRST_LOGIN", false);
        Helper.getInstance().replaceFragmentWithAnimation(main.getSupportFragmentManager(), new ComicDetailFragment(
                Constants.manganeloUrl + "/manga/" + slug, title, title), R.id.fragmentContainer);
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = main.findViewById(R.id.viewpager);
        waitFor(() -> pager.getAdapter() != null);
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        waitFor(() -> main.findViewById(R.id.lvChaps) != null && ((ListView) main.findViewById(R.id.lvChaps)).getChildCount() > 1);
        return main.findViewById(R.id.lvChaps);
    }

    static ImageView icon(ListView chapters, int row) {
        return chapters.getChildAt(row).findViewById(R.id.imgDownload);
    }

    static boolean archived(ImageView icon) {
        // Drawables loaded from the same resource share one constant state, so comparing those by
        // identity tells whether the icon shows the archive image.
        return icon.getDrawable().getConstantState()
                == icon.getContext().getDrawable(R.drawable.ic_archive_black_24dp).getConstantState();
    }

    /**
     * Runs the main looper a task at a time, moving the clock on when nothing is due, and notes
     * every snackbar text shown, until the condition holds.
     */
    static void step(Activity main, Set<String> seen, BooleanSupplier done) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Gives up after 20 s of real time, failing with "timed out".
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Tasks run one at a time, and the snackbar texts are collected after each one,
            // because a snackbar can be shown and replaced between two tasks and a full idle would
            // miss it.
            while (!looper.isIdle()) {
                looper.runOneTask();
                collectTexts(main.getWindow().getDecorView(), R.id.snackbar_text, seen);
            }
            // Moving the clock on by 20 ms makes delayed tasks due, and the 10 ms sleep gives work
            // on other threads real time to progress.
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Taps the row's download icon, waits for the all-done snackbar and closes it with its OK, as a
     * shown snackbar would hold the next chapter's one back (SnackbarManager keeps one waiting).
     */
    static Set<String> download(ListView chapters, int row) {
        Activity main = (Activity) chapters.getContext();
        View decor = main.getWindow().getDecorView();
        icon(chapters, row).performClick();
        Set<String> seen = new HashSet<>();
        // Waits until the all-done text has been seen, then presses the snackbar's action and
        // waits until no snackbar text remains in the window.
        step(main, seen, () -> seen.contains(main.getString(R.string.finish_all_chapter)));
        decor.findViewById(R.id.snackbar_action).performClick();
        step(main, new HashSet<>(), () -> decor.findViewById(R.id.snackbar_text) == null);
        return seen;
    }

    /**
     * Walks the view tree depth first and adds the text of every view with the given id.
     */
    static void collectTexts(View view, int id, Set<String> texts) {
        if (view.getId() == id) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), id, texts);
        }
    }

    static List<String> rowTexts(ListView list, int id) {
        // The looper is run first, so adapter changes are laid out before the rows are read; only
        // rows that exist as child views are counted.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        return texts;
    }

    static View fragmentView(FragmentActivity activity, int id) {
        // Looks only inside the fragment currently in fragmentContainer, and throws if there is
        // none.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).getView().findViewById(id);
    }

    @Test
    public void downloadIconSavesNumberedPagesAndReportsEachChapter() throws Exception {
        ListView chapters = openChapterTab(Robolectric.buildActivity(NavActivity.class).setup().get());
        assertFalse(archived(icon(chapters, 0)));
        // Downloads row 1 (Chapter 9) and then row 0 (Chapter 10); row 2 stays undownloaded.
        Set<String> snackbars = download(chapters, 1);
        snackbars.addAll(download(chapters, 0));
        assertTrue(archived(icon(chapters, 0)) && archived(icon(chapters, 1)) && !archived(icon(chapters, 2)));
        assertEquals(new HashSet<>(Arrays.asList("Download finished: Chapter 9", "Download finished: Chapter 10",
                "All chapters have been downloaded")), snackbars);

        File[] folders = new File(Environment.getExternalStorageDirectory() + Constants.mangaFolder).listFiles();
        // One folder per downloaded chapter, each holding pages named 1.png to 3.png.
        assertEquals(2, folders.length);
        for (File folder : folders) {
            String[] pages = folder.list();
            Arrays.sort(pages);
            assertEquals(Arrays.asList("1.png", "2.png", "3.png"), Arrays.asList(pages));
            byte[] png = Files.readAllBytes(new File(folder, "2.png").toPath());
            // Bytes 1 to 3 of a PNG file spell "PNG", so the saved page holds real image data.
            assertEquals("PNG", new String(png, 1, 3));
        }
    }

    @Test
    public void downloadsPageFiltersListsChaptersOpensReaderAndDeletes() {
        NavActivity main = Robolectric.buildActivity(NavActivity.class).setup().get();
        ListView detailChapters = openChapterTab(main);
        download(detailChapters, 1);
        download(detailChapters, 0);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_download, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ListView comics = (ListView) fragmentView(main, R.id.lvDownload);
        assertEquals(Arrays.asList(TITLE), rowTexts(comics, R.id.tvTitle));
        ImageView cover = comics.getChildAt(0).findViewById(R.id.imgThumb);
        waitFor(() -> cover.getDrawable() != null);

        Toolbar toolbar = (Toolbar) fragmentView(main, R.id.toolbar);
        // The search action shows the search view, whose first child is taken as the query field.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_search, 0));
        ViewGroup searchView = (ViewGroup) fragmentView(main, R.id.search_view);
        assertEquals(View.VISIBLE, searchView.getVisibility());
        EditText query = (EditText) searchView.getChildAt(0);
        // "quiet" matches "The Quiet Cartographer", so the filter ignores case; "ramen" matches
        // nothing, and an empty query shows every comic again.
        query.setText("quiet");
        assertEquals(Arrays.asList(TITLE), rowTexts(comics, R.id.tvTitle));
        query.setText("ramen");
        assertEquals(0, rowTexts(comics, R.id.tvTitle).size());
        query.setText("");
        assertEquals(1, rowTexts(comics, R.id.tvTitle).size());

        comics.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView chapters = (ListView) fragmentView(main, R.id.lvChaps);
        // The downloaded chapters are listed newest first.
        assertEquals(Arrays.asList("Chapter 10", "Chapter 9"), rowTexts(chapters, R.id.tvChapName));
        chapters.getChildAt(0).performClick();
        ContentComicImageLocalActivity reader = startNext(main, ContentComicImageLocalActivity.class);
        assertEquals("Chapter 10", ((TextView) reader.findViewById(R.id.tvChapTitle)).getText().toString());
        ListView pages = reader.findViewById(R.id.recycler_view);
        assertEquals(3, pages.getAdapter().getCount());
        // The reader gets one item per saved page, and the third ends in "/3.png".
        assertTrue(((String) pages.getAdapter().getItem(2)).endsWith("/3.png"));
        ZoomableDraweeView page = pages.getChildAt(0).findViewById(R.id.photo_drawee_view);
        waitFor(() -> page.getHierarchy().hasImage());

        fragmentView(main, R.id.btnBack).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        comics = (ListView) fragmentView(main, R.id.lvDownload);
        // Called only to lay out the rows again before the first one is tapped.
        rowTexts(comics, R.id.tvTitle);
        comics.getChildAt(0).findViewById(R.id.imgRemove).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete " + TITLE, shadowOf(confirm).getTitle().toString());
        // The row stays until the dialog's positive button is pressed.
        assertEquals(1, rowTexts(comics, R.id.tvTitle).size());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(0, rowTexts(comics, R.id.tvTitle).size());
        // Deleting the last comic leaves an empty JSON object, not an empty string.
        assertEquals("{}", Helper.getInstance().getConfig("COMIC_DOWNLOAD", ""));
        query.setText("quiet"); // the deleted comic stays gone, filtered or not
        assertEquals(0, rowTexts(comics, R.id.tvTitle).size());
        query.setText("");
        assertEquals(0, rowTexts(comics, R.id.tvTitle).size());
    }

    /** The stand-in names this comic's chapters "Prologue", "Vol 1 Chapter 1" and "Chapter 2". */
    @Test
    public void downloadedChaptersSortByChapterNumber() {
        NavActivity main = Robolectric.buildActivity(NavActivity.class).setup().get();
        // This comic's chapters are named "Prologue", "Vol 1 Chapter 1" and "Chapter 2".
        ListView detailChapters = openChapterTab(main, "summer-tide-orchestra", "Summer Tide Orchestra");
        for (int row = 0; row < 3; row++) download(detailChapters, row);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_download, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ListView comics = (ListView) fragmentView(main, R.id.lvDownload);
        rowTexts(comics, R.id.tvTitle);
        comics.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Expected order is by descending chapter number: "Chapter 2" comes before "Vol 1 Chapter
        // 1", so the volume number does not place it higher, and "Prologue", with no number, comes
        // last.
        assertEquals(Arrays.asList("Chapter 2", "Vol 1 Chapter 1", "Prologue"),
                rowTexts((ListView) fragmentView(main, R.id.lvChaps), R.id.tvChapName));
    }

    @Test
    public void withoutNetworkTheAppStartsOnTheDownloads() {
        download(openChapterTab(Robolectric.buildActivity(NavActivity.class).setup().get()), 0);
        ConnectivityManager cm = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network info is present but disconnected, which the start screen must treat the same
        // as having no network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));

        SflashScreenActivity start = Robolectric.buildActivity(SflashScreenActivity.class).setup().get();
        // After the start screen's two-second delay, the main screen in turn starts the offline
        // downloads activity, which shows the saved comic together with a no-internet dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        NavActivity main = startNext(start, NavActivity.class);
        ScreenDownloadWhenReadOfflineActivity offline = startNext(main, ScreenDownloadWhenReadOfflineActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(TITLE), rowTexts((ListView) fragmentView(offline, R.id.lvDownload), R.id.tvTitle));
        AlertDialog noInternet = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(noInternet.isShowing());
        assertEquals(offline.getString(R.string.no_internet_or_error_system), shadowOf(noInternet).getMessage().toString());
    }

    /** Store values come from the start screen and remote config (so_lan_download_chap = 3). */
    @Test
    public void dailyLimitAndRateDialogBranches() {
        Map<String, String> values = consoleValues();
        values.put("so_lan_download_chap", "3");
        FirebaseRemoteConfig.setServerValues(values);
        SflashScreenActivity start = Robolectric.buildActivity(SflashScreenActivity.class).setup().get();
        waitFor(() -> shadowOf(start).peekNextStartedActivity() != null);
        NavActivity main = startNext(start, NavActivity.class);
        ListView chapters = openChapterTab(main);
        Helper store = Helper.getInstance();

        // fifth download of the day, not rated: the rate dialog, OK records the rating and opens the store
        store.saveString(main, "KEY_COUNT_DOWNLOAD", "4");
        icon(chapters, 0).performClick();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.increase_downloads), shadowOf(rate).getTitle().toString());
        assertFalse(archived(icon(chapters, 0)));
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(store.getBoolean(main, "KEY_RATED", false));
        assertEquals("market://details?id=com.privafen.readerfree", shadowOf(main).getNextStartedActivity().getDataString());

        // rated and at the remote limit (3rd download): the limit dialog, nothing saved
        store.saveString(main, "KEY_COUNT_DOWNLOAD", "2");
        icon(chapters, 0).performClick();
        assertEquals(main.getString(R.string.cross_time_download), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(archived(icon(chapters, 0)));
        assertEquals("", store.getConfig("COMIC_DOWNLOAD", ""));

        // rated, under the limit: downloads
        store.saveString(main, "KEY_COUNT_DOWNLOAD", "0");
        download(chapters, 0);
        assertTrue(archived(icon(chapters, 0)));
        // A successful download raises the count from 0 to 1.
        assertEquals("1", store.getString(main, "KEY_COUNT_DOWNLOAD", ""));

        // a count left from another day does not stop the download
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // today % 28 + 1 always differs from today: 5 gives 6, 28 gives 1 and 31 gives 4. So a
        // count of 9 left unrated from that day still lets the download through.
        store.saveString(main, "KEY_DAY_TODAY", "" + (today % 28 + 1));
        store.saveString(main, "KEY_COUNT_DOWNLOAD", "9");
        store.saveBoolean(main, "KEY_RATED", false);
        download(chapters, 1);
        assertTrue(archived(icon(chapters, 1)));
    }

    @Test
    public void localReaderOrdersPagesByNumberAndSkipsOtherFiles() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory() + Constants.mangaFolder + "chap-a");
        folder.mkdirs();
        // Page files are named out of order, with a .nomedia file among them.
        for (String name : new String[]{"10.jpg", "2.png", "1.jpg", ".nomedia"}) new File(folder, name).createNewFile();
        DownloadChapter chapter = new DownloadChapter();
        // chapterId names the folder under mangaFolder that the reader reads its pages from.
        chapter.chapterId = "chap-a";
        chapter.chapterName = "Chapter 1";
        Intent intent = new Intent().putExtra("chap", chapter);
        ContentComicImageLocalActivity reader = Robolectric.buildActivity(ContentComicImageLocalActivity.class, intent).setup().get();
        ListView pages = reader.findViewById(R.id.recycler_view);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < pages.getAdapter().getCount(); i++) {
            String uri = (String) pages.getAdapter().getItem(i);
            names.add(uri.substring(uri.lastIndexOf('/') + 1));
        }
        // Pages are ordered by their number, so 10.jpg comes after 2.png, where a plain string
        // sort would give 1, 10, 2; the .nomedia file is left out.
        assertEquals(Arrays.asList("1.jpg", "2.png", "10.jpg"), names);
    }
}
