/*
 * Tests browsing in the main activity: the two home rows, view-more paging, genre lists, home
 * search, source switching and the no-network path. It also includes parser tests that call
 * ComicPresenterImpl directly against small HTML pages. Most helpers idle the main looper or hand
 * waitFor a condition before reading views, because results arrive after the click that asks for
 * them. Tests that need special pages start their own HttpServer on a free port, point
 * Constants.manganeloUrl or mangakatanaUrl at it, and stop it in finally. Source switches are made
 * through the radio buttons in the drawer header.
 */
package com.privafen.readerfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.privafen.readerfree.data.local.ComicPresenterImpl;
import com.privafen.readerfree.detail.ComicDetailFragment;
import com.privafen.readerfree.genre.model.ComicType;
import com.privafen.readerfree.model.ComicItem;
import com.privafen.readerfree.search.callback.SearchResultCallback;
import com.privafen.readerfree.utils.Constants;
import com.privafen.readerfree.utils.Helper;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import sitestub.SiteServer;

/** Home rows, view more with pages, search, genres and the source switch. */
public class BrowseTest extends ReaderTestBase {
    /**
     * This is the first title in the stub's popular row and genre pages, as the asserts below
     * expect.
     */
    static final String LANTERN = "The Lantern Keeper of Ashvale";

    /**
     * Returns only after the completed row has an adapter, so the home loads have been delivered
     * before a test reads rows.
     */
    static NavActivity main() {
        NavActivity main = Robolectric.buildActivity(NavActivity.class).setup().get();
        RecyclerView completed = main.findViewById(R.id.rvCompleted);
        waitFor(() -> completed.getAdapter() != null);
        return main;
    }

    static Fragment shown(NavActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    /** Taps a source in the drawer header and waits for the shown list to reload. */
    static void switchTo(NavActivity main, int button, Supplier<Object> adapter) {
        // The adapter is captured before the tap, so a reload is seen as a different adapter
        // object. A reload that kept the same adapter object would never meet the condition.
        Object before = adapter.get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(button).performClick();
        waitFor(() -> before != adapter.get());
    }

    static void drawer(NavActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns a supplier rather than the adapter, so switchTo reads the current one each time it
     * checks.
     */
    static Supplier<Object> completedRow(NavActivity main) {
        return ((RecyclerView) main.findViewById(R.id.rvCompleted))::getAdapter;
    }

    static ListView genres(NavActivity main) {
        drawer(main, R.id.nav_more);
        ListView types = shown(main).getView().findViewById(R.id.lvTypes);
        waitFor(() -> types.getAdapter() != null);
        return types;
    }

    static EditText searchBox(NavActivity main) {
        EditText box = main.findViewById(R.id.search_src_text);
        box.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return box;
    }

    static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static View row(RecyclerView list, int i) {
        // Creates a fresh view-type-0 holder and binds position i. Rows that are off screen can be
        // read this way, where looking up a laid-out child would miss them.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, i);
        return holder.itemView;
    }

    static String title(View row) {
        return text(row, R.id.tvTitle);
    }

    static String title(ListView list, int i) {
        return title(list.getAdapter().getView(i, null, list));
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Walks btn1 to btn5 in order, writing a visible button's text or "-" for a hidden one. For
     * example, only btn4 showing 2 and btn5 showing 1 gives "- - - 2 1".
     */
    static String buttons(View page) {
        StringBuilder shown = new StringBuilder();
        for (int id : new int[]{R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5}) {
            View button = page.findViewById(id);
            shown.append(button.getVisibility() == View.VISIBLE ? text(page, id) : "-").append(' ');
        }
        return shown.toString().trim();
    }

    static void waitForFirst(ListView list, String expected) {
        // Checking the count first means title(list, 0) never asks for a row that does not exist.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0 && expected.equals(title(list, 0)));
    }

    @Test
    public void homeShowsBothRowsOfTheChosenSourceAndARowOpensItsDetail() {
        NavActivity main = main();
        RecyclerView popular = main.findViewById(R.id.rvPopular);
        RecyclerView completed = main.findViewById(R.id.rvCompleted);
        View first = row(popular, 0);
        assertEquals(LANTERN, title(first));
        // The count is formatted with grouping commas after "Views: ", as the stub gives it.
        assertEquals("Views: 1,250,400", text(first, R.id.tvView));
        assertEquals("Midnight Ramen Club", title(row(completed, 1)));

        switchTo(main, R.id.rbMangakatana, completed::getAdapter);
        // The chosen source is saved under KEY_SOURCE_WEBSITE, besides reloading the rows.
        assertEquals(Constants.SOURCE_MANGAKATANA, Helper.getInstance().getString(main, Constants.KEY_SOURCE_WEBSITE, ""));
        // After the switch the rows come from the Mangakatana stub, where tvView holds chapter
        // text instead of a view count.
        View katana = row(popular, 2);
        assertEquals("The Quiet Cartographer", title(katana));
        assertEquals("Chapter 10", text(katana, R.id.tvView));
        assertEquals("The Quiet Cartographer", title(row(completed, 1)));

        katana.performClick();
        assertTrue(shown(main) instanceof ComicDetailFragment);
    }

    /** One comic a page, so the five page buttons move their window over eight and five pages. */
    @Test
    public void viewMoreListsTheRowPageByPageWithThePageButtons() throws Exception {
        // The stub catalogue is copied with "pageSize": 4 changed to 1, so each page lists one
        // comic. If that exact text is absent, the copy is unchanged.
        Path catalogue = Files.createTempFile("catalogue", ".json");
        Files.write(catalogue, new String(Files.readAllBytes(Paths.get("stubs/site/catalogue.json")), StandardCharsets.UTF_8)
                .replace("\"pageSize\": 4", "\"pageSize\": 1").getBytes(StandardCharsets.UTF_8));
        // Port 0 lets the system pick a free port, which is read back to build both source URLs.
        HttpServer onePerPage = SiteServer.start(0, catalogue);
        String base = "http://127.0.0.1:" + onePerPage.getAddress().getPort();
        Constants.manganeloUrl = base + "/manganelo.com";
        Constants.mangakatanaUrl = base + "/https/mangakatana.com";
        try {
            NavActivity main = main();
            main.findViewById(R.id.viewMorePopular).performClick();
            View page = shown(main).getView();
            ListView list = page.findViewById(R.id.lvNomals);
            waitForFirst(list, LANTERN);
            assertEquals("Popular", text(page, R.id.tvTitleTypeComic));
            // The buttons run in reverse: btn1 is End and btn2 to btn5 show pages 4 down to 1.
            assertEquals("End 4 3 2 1", buttons(page));

            page.findViewById(R.id.btn1).performClick();
            // End jumps to the last page, 8, and the window becomes 8 7 6 5 with Start in btn5.
            assertEquals("8 7 6 5 Start", buttons(page));
            waitForFirst(list, "Summer Tide Orchestra");
            // In "8 7 6 5 Start", btn4 is page 5. The window then recentres to End 6 5 4 Start.
            page.findViewById(R.id.btn4).performClick();
            assertEquals("End 6 5 4 Start", buttons(page));
            waitForFirst(list, "Midnight Ramen Club");
            page.findViewById(R.id.btn5).performClick();
            assertEquals("End 4 3 2 1", buttons(page));
            waitForFirst(list, LANTERN);

            shadowOf(list).performItemClick(0);
            assertTrue(shown(main) instanceof ComicDetailFragment);
            DetailTest.waitForDetail(main);
            // Two back presses leave the detail page and the view-more page, which returns to home
            // where the completed row is read next.
            main.onBackPressed();
            main.onBackPressed();
            switchTo(main, R.id.rbMangakatana, completedRow(main));
            main.findViewById(R.id.viewMoreCompleted).performClick();
            View katana = shown(main).getView();
            ListView katanaList = katana.findViewById(R.id.lvNomals);
            waitForFirst(katanaList, LANTERN);
            assertEquals("End 4 3 2 1", buttons(katana));
            // btn2 is page 4 here; opening it leaves the window on End 4 3 2 1.
            katana.findViewById(R.id.btn2).performClick();
            waitForFirst(katanaList, "Midnight Ramen Club");
            assertEquals("End 4 3 2 1", buttons(katana));
        } finally {
            onePerPage.stop(0);
        }
    }

    @Test
    public void viewMoreOfAOnePageListingShowsOnlyPageOne() throws Exception {
        // LAST(1) in the paging text marks a single page, so only btn5 shows, with the label 1.
        HttpServer server = serve(Collections.singletonMap("/manganelo.com/advanced_search",
                "<div class=group-page><a>FIRST(1)</a><a>LAST(1)</a></div><div class=content-genres-item><a href=/m/a title=Alpha>A</a></div>"));
        Constants.manganeloUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/manganelo.com";
        try {
            NavActivity main = main();
            main.findViewById(R.id.viewMorePopular).performClick();
            View page = shown(main).getView();
            waitForFirst(page.findViewById(R.id.lvNomals), "Alpha");
            assertEquals("- - - - 1", buttons(page));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void genresReloadOnASwitchAndOpenTheirPagedComics() {
        NavActivity main = main();
        ListView types = genres(main);
        assertEquals(10, types.getAdapter().getCount());
        assertEquals("Adventure", title(types, 1));
        // Genre URLs are built from the current source's base, so they carry the stub path.
        assertTrue(((ComicType) types.getAdapter().getItem(1)).url.endsWith("/manganelo.com/genre-all?g=adventure"));
        openSecondPageOfAdventure(main, types);

        switchTo(main, R.id.rbMangakatana, types::getAdapter);
        assertTrue(((ComicType) types.getAdapter().getItem(1)).url.endsWith("/https/mangakatana.com/genre/adventure"));
        openSecondPageOfAdventure(main, types);
    }

    private static void openSecondPageOfAdventure(NavActivity main, ListView types) {
        shadowOf(types).performItemClick(1);
        View page = shown(main).getView();
        ListView list = page.findViewById(R.id.lvNomals);
        waitForFirst(list, LANTERN);
        assertEquals("Adventure", text(page, R.id.tvTitleTypeComic));
        assertEquals(4, list.getAdapter().getCount());
        // Adventure spans two pages, so only btn4 and btn5 are shown, with labels 2 and 1.
        assertEquals("- - - 2 1", buttons(page));
        page.findViewById(R.id.btn4).performClick();
        waitForFirst(list, "Ghost of Platform Nine");
        page.findViewById(R.id.btnBack).performClick();
        // Back returns to the same genre ListView object, not a rebuilt page.
        assertTrue(shown(main).getView().findViewById(R.id.lvTypes) == types);
        shadowOf(types).performItemClick(4); // Fantasy: one page of three, so no page buttons
        View one = shown(main).getView();
        waitForFirst(one.findViewById(R.id.lvNomals), LANTERN);
        assertEquals("- - - - -", buttons(one));
        one.findViewById(R.id.btnBack).performClick();
    }

    /** The Facebook entry keeps the shown page; pages shown again after a switch elsewhere load the new site. */
    @Test
    public void pagesReopenedAfterASwitchElsewhereShowTheNewSite() {
        NavActivity main = main();
        ListView types = genres(main);
        // The Facebook entry leaves the genre page shown, so the switch that follows must still
        // reload its adapter.
        drawer(main, R.id.nav_fb);
        switchTo(main, R.id.rbMangakatana, types::getAdapter);
        assertTrue(((ComicType) types.getAdapter().getItem(1)).url.endsWith("/https/mangakatana.com/genre/adventure"));

        drawer(main, R.id.nav_download);
        ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.rbManganelo).performClick();
        assertTrue(((ComicType) genres(main).getAdapter().getItem(1)).url.endsWith("/manganelo.com/genre-all?g=adventure"));

        drawer(main, R.id.nav_bookmark);
        ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.rbMangakatana).performClick();
        // Home opened after a switch made on the bookmark page shows Mangakatana rows.
        assertEquals("The Quiet Cartographer", title(row(home(main), 2)));

        // Genres kept behind Home, then Home kept behind Genres, each opened after a switch on the other
        ListView katanaTypes = genres(main);
        // After the genre page, home is opened and the switch is made there. The genre page
        // reopened afterwards must show Mangakatana, and the same check is then run the other way
        // round.
        switchTo(main, R.id.rbManganelo, katanaTypes::getAdapter);
        home(main);
        switchTo(main, R.id.rbMangakatana, completedRow(main));
        ListView reopened = genres(main);
        assertTrue(((ComicType) reopened.getAdapter().getItem(1)).url.endsWith("/https/mangakatana.com/genre/adventure"));
        switchTo(main, R.id.rbManganelo, reopened::getAdapter);
        assertEquals("Views: 1,250,400", text(row(home(main), 0), R.id.tvView));
    }

    /**
     * The home rows are rebuilt after the drawer tap, so this waits for the completed row's
     * adapter before returning the popular row.
     */
    static RecyclerView home(NavActivity main) {
        drawer(main, R.id.nav_home);
        waitFor(() -> ((RecyclerView) main.findViewById(R.id.rvCompleted)).getAdapter() != null);
        return main.findViewById(R.id.rvPopular);
    }

    @Test
    public void homeSearchListsMatchesASecondAfterTyping() {
        NavActivity main = main();
        EditText box = searchBox(main);
        assertEquals(View.GONE, main.findViewById(R.id.scrollView).getVisibility());
        ListView results = main.findViewById(R.id.lvSearch);
        TextView label = main.findViewById(R.id.tvShowResult);

        box.setText("lantern");
        shadowOf(Looper.getMainLooper()).idle();
        // Just after typing there is no result adapter yet, and the progress bar is showing.
        // Results come only after the delay named in the test.
        assertNull(results.getAdapter());
        assertEquals(View.VISIBLE, main.findViewById(R.id.progress).getVisibility());
        waitFor(() -> results.getAdapter() != null);
        assertEquals(1, results.getAdapter().getCount());
        assertEquals(LANTERN, title(results, 0));
        assertEquals("Author : Mira Okada", text(results.getAdapter().getView(0, null, results), R.id.tvAuthor));
        // The label names the source that served the results: Source A for Manganelo, and Source B
        // after the switch below.
        assertEquals("Show search result from Source A", label.getText().toString());

        box.setText("zzz");
        // A query that matches nothing gives an empty adapter, not a null one, and hides the
        // progress bar again.
        waitFor(() -> results.getAdapter().getCount() == 0);
        assertEquals(View.GONE, main.findViewById(R.id.progress).getVisibility());

        switchTo(main, R.id.rbMangakatana, completedRow(main));
        box.setText("fox");
        waitForFirst(results, "Clockwork Fox Detective");
        assertEquals("Show search result from Source B", label.getText().toString());
        shadowOf(results).performItemClick(0);
        assertTrue(shown(main) instanceof ComicDetailFragment);
    }

    @Test
    public void closedSearchPanelStaysClosedWhenTheBoxLosesFocus() {
        NavActivity main = main();
        EditText box = searchBox(main);
        box.requestFocus();
        // Closing the panel with back and then moving focus away from the box must not reopen it:
        // the home scroll view stays visible and the search frame stays hidden.
        main.findViewById(R.id.btnBack).performClick();
        main.findViewById(R.id.rvPopular).requestFocus();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.scrollView).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.frameLayout).getVisibility());
    }

    @Test
    public void unreachableSiteGivesEmptyListsAndAnAlertNoNetworkTheDrawerDialog() throws Exception {
        int closed;
        // The socket is bound to a free port and closed at once, so connections to that port are
        // refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        Constants.manganeloUrl = "http://127.0.0.1:" + closed + "/manganelo.com";
        NavActivity main = main();
        // The failed home loads still set adapters, each with zero items.
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.rvPopular)).getAdapter().getItemCount());
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.rvCompleted)).getAdapter().getItemCount());

        main.findViewById(R.id.viewMorePopular).performClick();
        View page = shown(main).getView();
        ListView list = page.findViewById(R.id.lvNomals);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("- - - - -", buttons(page));
        // The failed view-more load shows the no-internet alert; it is dismissed so the next alert
        // read is a new one.
        assertEquals(main.getString(R.string.no_internet_or_error_system), alert());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        assertEquals(0, genres(main).getAdapter().getCount());

        // With no active network, the broadcast lets the activity see the change. The later drawer
        // tap then gets the alert and the genre page stays shown.
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Fragment genresPage = shown(main);
        drawer(main, R.id.nav_home);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(main.getString(R.string.no_internet_or_error_system), alert());
        assertTrue(shown(main) == genresPage);
    }

    @Test
    public void withTheSampleFlagAGenreListShowsTheSampleItems() {
        // The flag is saved before the activity starts, so the home rows and genre pages use the
        // sample items.
        Helper.getInstance().saveBoolean(RuntimeEnvironment.getApplication(), "KEY_CHECK_FIREBASE", true);
        NavActivity main = main();
        assertEquals("Call Me By My Name", title(row((RecyclerView) main.findViewById(R.id.rvPopular), 0)));
        shadowOf(genres(main)).performItemClick(0);
        View page = shown(main).getView();
        ListView list = page.findViewById(R.id.lvNomals);
        waitForFirst(list, "Call Me By My Name");
        assertEquals(6, list.getAdapter().getCount());
        // llTemple, hidden here, is the view-more page's container for the five page buttons.
        assertEquals(View.GONE, page.findViewById(R.id.llTemple).getVisibility());
    }

    /**
     * Whichever callback fires, its list is stored in items, so listing works for any load method.
     */
    static class Delivered implements SearchResultCallback {
        List<ComicItem> items;
        public void showResults(List<ComicItem> comics) { items = comics; }
        public void onCompletedComics(List<ComicItem> comics) { items = comics; }
        public void onNormalComics(List<ComicItem> comics) { items = comics; }
        public void onHotComics(List<ComicItem> comics) { items = comics; }
        public void onPopularComics(List<ComicItem> comics) { items = comics; }
    }

    static List<ComicItem> listing(Activity activity, String url) {
        Delivered delivered = new Delivered();
        // Only page "1" of the URL is requested; the fixtures serve the same body whatever the
        // query.
        new ComicPresenterImpl(activity, delivered).loadNormalComics(url, "1");
        waitFor(() -> delivered.items != null);
        return delivered.items;
    }

    @Test
    public void listParsersReadPagingTextAndKeepItemsWithMissingBlocks() throws Exception {
        Map<String, String> pages = new HashMap<>();
        // These three Manganelo items have one full, one with only a title link, and one titled
        // "Adult C". Only the first two are expected back.
        pages.put("/nelo", "<div class=group-page><a>FIRST(1)</a><a>LAST(42)</a></div><div class=content-genres-item>"
                + "<a href=/m/a title=Alpha><img src=a.png></a><a href=/m/a>A</a><a href=/c/9 title=Ch9>9</a><p>"
                + "<i class=genres-item-view>12</i><i class=genres-item-time>Jan</i><i class=genres-item-author>Ann</i></p>"
                + "<i class=genres-item-description>About</i></div><div class=content-genres-item><a href=/m/b title=Beta>B</a></div>"
                + "<div class=content-genres-item><a href=/m/c title='Adult C'>C</a></div>");
        String items = "<div id=book_list><div class=item><div class=media><div><a href=/k/a><img src=/k/a.png></a></div>"
                + "<div>Chapter 7</div></div><div class=text><a href=/k/a>Alpha</a><i class=date>Feb</i><div class='genres uk-hidden-small'>"
                + "<a>Action</a><a>Drama</a></div><i class=summary>S</i></div></div><div class=item><div class=text><a href=/k/b>Beta</a>"
                + "<i class=date>Mar</i><div class='genres uk-hidden-small'></div><i class=summary>S</i></div></div></div>";
        pages.put("/katana", "<ul class=uk-pagination><li>1</li><li>1,203</li><li>»</li></ul>" + items);
        pages.put("/katana-unpaged", items);
        HttpServer server = serve(pages);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            List<ComicItem> nelo = listing(activity, base + "/nelo");
            assertEquals(2, nelo.size());
            ComicItem full = nelo.get(0), bare = nelo.get(1);
            // LAST(42) sets totalPages on every item, including the bare one. Relative hrefs such
            // as /c/9 are resolved against the server base.
            assertEquals("42 12 Jan Ann About Ch9 " + base + "/c/9", full.totalPages + " " + full.views + " " + full.updatedDate
                    + " " + full.author + " " + full.description + " " + full.chapterName + " " + full.chapterUrl);
            assertEquals("Beta " + base + "/m/b 42", bare.title + " " + bare.url + " " + bare.totalPages);
            // Every missing block must give an empty string. A null field would add "null" to the
            // joined string and fail the check.
            assertEquals("", bare.views + bare.updatedDate + bare.description + bare.thumbnail + bare.chapterName + bare.chapterUrl);

            // With the current website set to Mangakatana, the book_list markup is parsed.
            Constants.currentWebsite = Constants.SOURCE_MANGAKATANA;
            List<ComicItem> katana = listing(activity, base + "/katana");
            assertEquals(2, katana.size());
            ComicItem first = katana.get(0), second = katana.get(1);
            // The second-to-last pagination entry, "1,203", gives totalPages 1203 with its comma
            // dropped. author holds the genres, each prefixed with '#', and views holds the
            // chapter text.
            assertEquals("Alpha 1203 #Action#Drama Chapter 7 " + base + "/k/a.png",
                    first.title + " " + first.totalPages + " " + first.author + " " + first.views + " " + first.thumbnail);
            assertEquals("Beta 1203 Mar", second.title + " " + second.totalPages + " " + second.updatedDate);
            assertEquals("", second.thumbnail + second.views);
            List<ComicItem> unpaged = listing(activity, base + "/katana-unpaged");
            // Without a pagination list, totalPages is 0.
            assertEquals("2 Alpha 0", unpaged.size() + " " + unpaged.get(0).title + " " + unpaged.get(0).totalPages);
        } finally {
            server.stop(0);
        }
    }

    /** A request without a loading dialog first, then two at once: each list reaches its own callback. */
    @Test
    public void overlappingRequestsEachDeliverTheirOwnList() throws Exception {
        HttpServer server = serve(Collections.singletonMap("/nelo", "<div class=content-genres-item><a href=/m/a title=Alpha>A</a></div>"));
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/nelo";
        try {
            List<String> got = new ArrayList<>();
            ComicPresenterImpl both = new ComicPresenterImpl(Robolectric.buildActivity(Activity.class).setup().get(), new Delivered() {
                public void onPopularComics(List<ComicItem> comics) { got.add("popular " + comics.size()); }
                public void onCompletedComics(List<ComicItem> comics) { got.add("completed " + comics.size()); }
            });
            // An empty page string is the case the test comment calls loading without a dialog;
            // the wait for the first result keeps it apart from the pair that follows.
            both.loadCompletedComics(url, "");
            waitFor(() -> got.size() == 1);
            both.loadPopularComics(url, "1");
            both.loadCompletedComics(url, "1");
            waitFor(() -> got.size() == 3);
            // The two overlapping loads may finish in either order, so the list is sorted before
            // it is compared.
            Collections.sort(got);
            assertEquals("[completed 1, completed 1, popular 1]", got.toString());
        } finally {
            server.stop(0);
        }
    }

    static HttpServer serve(Map<String, String> pages) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = ("<html><body>" + pages.get(exchange.getRequestURI().getPath())).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }
}
