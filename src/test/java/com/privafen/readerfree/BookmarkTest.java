/*
 * Drives the main activity with Robolectric to test bookmarks end to end. It bookmarks the first
 * two popular comics from their detail pages, reading the first chapter of only the second. It
 * then checks on the bookmark page the list order, the continue button, case-insensitive search
 * filtering, reopening a bookmark and deleting one. Every step runs on the same activity, so
 * bookmarks and read progress carry from one step to the next, and the stored "COMIC_MARK" config
 * is read at the end.
 */
package com.privafen.readerfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.privafen.readerfree.C_content_comic_image.ContentComicImageActivity;
import com.privafen.readerfree.detail.ComicDetailFragment;
import com.privafen.readerfree.utils.Helper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

public class BookmarkTest extends ReaderTestBase {
    /**
     * Idling the main looper runs pending fragment transactions first; without it the container
     * can still hold the fragment from before a click.
     */
    static Fragment shown(NavActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void followedComicsListWithContinueBadgeFilterOpenAndDelete() {
        // Robolectric's ShadowMediaPlayer needs media info for any data source set, so every
        // source gets an empty MediaInfo.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        NavActivity main = Robolectric.buildActivity(NavActivity.class).setup().get();
        String[] titles = new String[2];
        for (int i = 0; i < 2; i++) {
            final int position = i;
            RecyclerView popular = main.findViewById(R.id.rvPopular);
            // The holder for a position is null until the row is laid out, so the click waits for
            // it.
            waitFor(() -> popular.findViewHolderForAdapterPosition(position) != null);
            popular.findViewHolderForAdapterPosition(i).itemView.performClick();
            ComicDetailFragment detail = (ComicDetailFragment) shown(main);
            waitFor(() -> detail.comic != null && detail.comic.chapters.size() > 0);
            titles[i] = detail.comic.title;
            detail.getView().findViewById(R.id.btnBookMark).performClick();
            if (i == 1) { // reading its first chapter records where to continue
                shadowOf(Looper.getMainLooper()).idle();
                main.findViewById(R.id.btnReadFirst).performClick();
                startNext(main, ContentComicImageActivity.class).finish();
            }
            main.getSupportFragmentManager().popBackStackImmediate();
        }

        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_bookmark, 0);
        shown(main);
        ListView list = main.findViewById(R.id.lvMark);
        // Newest first: the comic bookmarked in the second pass (titles[1]) sits at adapter
        // position 0.
        assertEquals(2, list.getAdapter().getCount());
        View newest = list.getAdapter().getView(0, null, list);
        View older = list.getAdapter().getView(1, null, list);
        assertEquals(titles[1], text(newest, R.id.tvTitle));
        assertEquals(titles[0], text(older, R.id.tvTitle));
        // Only the second comic had a chapter opened, so only its row shows the continue button.
        assertEquals(View.VISIBLE, newest.findViewById(R.id.btnReadContinue).getVisibility());
        assertEquals(View.GONE, older.findViewById(R.id.btnReadContinue).getVisibility());

        EditText query = (EditText) ((ViewGroup) main.findViewById(R.id.search_view)).getChildAt(0);
        // The query is the last four characters of the first title in upper case, so a match must
        // ignore case and allow a part of the title. For example, a title ending "Club" is
        // searched as "CLUB".
        query.setText(titles[0].substring(titles[0].length() - 4).toUpperCase());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(titles[0], text(list.getAdapter().getView(0, null, list), R.id.tvTitle));
        query.setText("");
        assertEquals(2, list.getAdapter().getCount());

        // Position 1 is the older bookmark, titles[0], which has no read progress yet.
        list.getAdapter().getView(1, null, list).performClick();
        ComicDetailFragment opened = (ComicDetailFragment) shown(main);
        waitFor(() -> opened.comic != null && opened.comic.chapters.size() > 0);
        assertEquals(titles[0], opened.comic.title);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.btnReadFirst).performClick();
        startNext(main, ContentComicImageActivity.class).finish();
        main.getSupportFragmentManager().popBackStackImmediate();
        shown(main);
        // Reading the first chapter of the older bookmark now shows its continue button too. The
        // row is rebuilt from the adapter after the back pop.
        assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.btnReadContinue).getVisibility());

        list.getAdapter().getView(1, null, list).findViewById(R.id.imgRemove).performClick();
        // Removal takes effect only through the confirm dialog's positive button. The idle lets
        // the list refresh before the count is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(titles[1], text(list.getAdapter().getView(0, null, list), R.id.tvTitle));
        // The deletion must also reach the saved bookmark string, not just the adapter.
        assertFalse(Helper.getInstance().getConfig("COMIC_MARK", "").contains(titles[0]));
        query.setText(titles[0]); // the deleted bookmark stays gone, filtered or not
        assertEquals(0, list.getAdapter().getCount());
        query.setText("");
        assertEquals(1, list.getAdapter().getCount());
    }
}
