/*
 * Checks the hand-over from the splash activity to the main screen: the splash asks for the next
 * activity and finishes. The started NavActivity must show its drawer, navigation menu, header
 * quick menu and HomeFragment, with both home rows filled from the site. A second splash built in
 * the same process must again start NavActivity.
 */
package com.privafen.readerfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.privafen.readerfree.G_sflash_screen.SflashScreenActivity;
import com.privafen.readerfree.home.HomeFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends ReaderTestBase {
    @Test
    public void startScreenHandsOverToMainScreenWithDrawerAndHome() {
        SflashScreenActivity start = Robolectric.buildActivity(SflashScreenActivity.class).setup().get();
        // peek leaves the intent for startNext to consume.
        waitFor(() -> shadowOf(start).peekNextStartedActivity() != null);
        assertTrue(start.isFinishing());
        NavActivity main = startNext(start, NavActivity.class);

        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        NavigationView nav = main.findViewById(R.id.nav_view);
        assertNotNull(drawer);
        assertNotNull(nav.getMenu().findItem(R.id.nav_download));
        assertNotNull(nav.getHeaderView(0).findViewById(R.id.rgQuickMenu));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof HomeFragment);

        RecyclerView popular = main.findViewById(R.id.rvPopular);
        RecyclerView completed = main.findViewById(R.id.rvCompleted);
        // Once the completed row has an adapter, each row must list four comics.
        waitFor(() -> completed.getAdapter() != null);
        assertEquals(4, popular.getAdapter().getItemCount());
        assertEquals(4, completed.getAdapter().getItemCount());

        // Started again in the same process, it hands over again.
        SflashScreenActivity again = Robolectric.buildActivity(SflashScreenActivity.class).setup().get();
        // The second splash runs only until it finishes, and then its last intent must name
        // NavActivity.
        waitFor(again::isFinishing);
        assertEquals(NavActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
