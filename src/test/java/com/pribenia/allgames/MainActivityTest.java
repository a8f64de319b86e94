/*
 * Launches MainActivity with the sample data and checks its tabs, pager, menu, drawer, search
 * entry points and back handling. The tests reach into the activity's fields (viewPager, the three
 * tab TextViews, drawerLayout, navigationView) and read the started intents and dialogs from
 * Robolectric's shadows.
 */
package com.pribenia.allgames;

import static com.pribenia.allgames.StandIn.gridWithGames;
import static com.pribenia.allgames.StandIn.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;

import com.pribenia.allgames.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.games.GameSearchFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        StandIn.serveSampleData();
        activity = StandIn.launch();
    }

    /** Runs a second of frames, drawing each so that the drawer's slide goes on. */
    private void idle() {
        // A 1080 by 1920 bitmap gives the decor view somewhere to draw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        // Sixty steps of 16 ms advance the clock 960 ms, with one draw per step.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    @Test
    public void startsOnTheHubPageWithItsPopularGames() throws Exception {
        assertEquals(0, activity.viewPager.getCurrentItem());
        // The selected tab's text is larger than the others', which is how the tests check
        // selection throughout.
        assertTrue(activity.allTab.getTextSize() > activity.zopgTab.getTextSize());
        assertTrue(names(gridWithGames(activity.findViewById(R.id.recyclerView))).contains("populer Classic"));
    }

    @Test
    public void aTabClickSelectsItsPageAndEnlargesItsText() {
        activity.zopgTab.performClick();
        assertEquals(1, activity.viewPager.getCurrentItem());
        assertTrue(activity.zopgTab.getTextSize() > activity.allTab.getTextSize());
        // The two unselected tabs share one text size, compared with zero tolerance.
        assertEquals(activity.allTab.getTextSize(), activity.atmgTab.getTextSize(), 0);

        activity.atmgTab.performClick();
        assertEquals(2, activity.viewPager.getCurrentItem());
        assertTrue(activity.atmgTab.getTextSize() > activity.zopgTab.getTextSize());

        activity.allTab.performClick();
        assertEquals(0, activity.viewPager.getCurrentItem());
        assertTrue(activity.allTab.getTextSize() > activity.atmgTab.getTextSize());
    }

    @Test
    public void swipingToPagesOneAndTwoShowsTheirGames() throws Exception {
        activity.viewPager.setCurrentItem(1);
        // The views of pages 1 and 2 are looked up through the newd package's R class.
        assertTrue(names(gridWithGames(activity.findViewById(com.pribenia.allgames.newd.R.id.games_recycler_view_2))).contains("GameZop Classic"));
        assertTrue(activity.zopgTab.getTextSize() > activity.allTab.getTextSize());

        activity.viewPager.setCurrentItem(2);
        assertTrue(names(gridWithGames(activity.findViewById(com.pribenia.allgames.newd.R.id.gameRecyclerView))).contains("Atme Golf"));
    }

    @Test
    public void theHubKeepsItsStripWhenThePagerComesBackToIt() {
        // The fragment in the hub's container must be the same object after the pager moves to
        // page 2 and back, so the hub does not replace it.
        Fragment strip = hubStrip();
        activity.viewPager.setCurrentItem(2);
        idle();
        activity.viewPager.setCurrentItem(0);
        idle();
        assertSame(strip, hubStrip());
    }

    private Fragment hubStrip() {
        return StandIn.inHub(activity, R.id.container);
    }

    @Test
    public void theMenuHoldsItsSearchItemOnceHoweverOftenItIsOpened() {
        Menu menu = shadowOf(activity).getOptionsMenu();
        for (int opened = 0; opened < 2; opened++) {
            // Preparing the options panel twice must not add the search item twice.
            activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        }
        assertEquals(1, menu.size());
    }

    @Test
    public void theDrawerOpensAndEachItemStartsItsIntentAndClosesIt() {
        int[] items = {R.id.more_apps, R.id.privacy_policy, R.id.rate_app, R.id.share};
        // Null marks the share item, which starts a chooser instead of a view intent.
        String[] expected = {
                "https://play.google.com/store/apps/dev?id=1234567890123456789",
                "https://policy.example/privacy/",
                "https://play.google.com/store/apps/details?id=com.pribenia.allgames",
                null};
        for (int i = 0; i < items.length; i++) {
            // Each round opens the drawer with the navigation button, selects one item, and
            // expects the drawer closed and one intent started.
            activity.findViewById(R.id.navigation).performClick();
            idle();
            assertTrue(activity.drawerLayout.isDrawerOpen(GravityCompat.START));

            activity.onNavigationItemSelected(activity.navigationView.getMenu().findItem(items[i]));
            idle();
            assertFalse(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (expected[i] != null) {
                assertEquals(Intent.ACTION_VIEW, started.getAction());
                assertEquals(expected[i], started.getDataString());
            } else {
                assertEquals(Intent.ACTION_CHOOSER, started.getAction());
                // The chooser wraps the actual share intent, plain text that contains the app's
                // details query.
                Intent share = started.getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals("text/plain", share.getType());
                assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.pribenia.allgames"));
            }
        }
    }

    @Test
    public void theSearchViewAndTheMenuItemOpenTheSearchScreen() {
        activity.findViewById(R.id.searchh).performClick();
        idle();
        Fragment search = activity.getSupportFragmentManager().findFragmentByTag(GameSearchFragment.class.getSimpleName());
        assertNotNull(search);
        // The search view puts GameSearchFragment into framelayout_id, while the menu item puts it
        // into mainFrame; both are found by the class's simple name as the tag.
        assertEquals(R.id.framelayout_id, search.getId());

        activity.onBackPressed();
        idle();
        // Back pops the search entry and leaves an empty back stack.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());

        shadowOf(activity).clickMenuItem(R.id.seaech);
        idle();
        search = activity.getSupportFragmentManager().findFragmentByTag(GameSearchFragment.class.getSimpleName());
        assertEquals(R.id.mainFrame, search.getId());
    }

    /**
     * Back is checked at each level: an open drawer closes first, then a back-stack entry pops,
     * and only when there is neither does a dialog ask before the activity finishes.
     */
    @Test
    public void backClosesTheDrawerThenPopsThenAsksBeforeLeaving() {
        activity.drawerLayout.openDrawer(GravityCompat.START);
        idle();
        activity.onBackPressed();
        idle();
        assertFalse(activity.drawerLayout.isDrawerOpen(GravityCompat.START));

        activity.findViewById(R.id.searchh).performClick();
        idle();
        activity.onBackPressed();
        idle();
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The negative button dismisses the dialog and keeps the activity running.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button finishes the activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }
}
