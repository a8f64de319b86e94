/*
 * Puts FavoritesFragment and GameListFragment3 on screen and checks what they read from the
 * "MyAppPrefs" preferences: favorite_items for favourites, and the recent list that game clicks on
 * a category screen write.
 */
package com.pribenia.allgames;

import static com.pribenia.allgames.StandIn.cell;
import static com.pribenia.allgames.StandIn.gridWithGames;
import static com.pribenia.allgames.StandIn.names;
import static com.pribenia.allgames.StandIn.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pribenia.allgames.activity.MainActivity;
import com.pribenia.allgames.newd.FavoritesFragment;
import com.pribenia.allgames.newd.GameListFragment3;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The favourites and recent-games screens, shown in MainActivity's mainFrame as a host would. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesAndRecentTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        StandIn.serveSampleData();
        activity = StandIn.launch();
    }

    private void show(Fragment screen) {
        // Added to the back stack so that popping it, as browse does, returns to the hub; idling
        // the looper runs the pending commit.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.mainFrame, screen).addToBackStack(null).commit();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void favouritesListsTheStoredGamesHidesTheTabsAndBrowseGoesBack() throws Exception {
        // The stored JSON has no logo field; the name must still show.
        activity.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE).edit().putString("favorite_items",
                "[{\"name\":\"Chess Master\",\"url\":\"https://play.example/game/chess-master\"}]").commit();
        show(new FavoritesFragment());
        assertEquals(Arrays.asList("Chess Master"), names(gridWithGames(activity.findViewById(R.id.mainFrame))));
        // The tab layout is gone while favourites are shown, and popping restores it.
        assertEquals(View.GONE, activity.findViewById(R.id.layout).getVisibility());

        activity.findViewById(R.id.browse_free_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Browse pops the only back-stack entry and leaves none.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout).getVisibility());
    }

    @Test
    public void refreshingFavouritesShowsTheNewlyStoredGames() throws Exception {
        show(new FavoritesFragment());
        // The preferences change after the screen is shown, so only refreshFavorites can bring
        // Chess Master into the grid.
        activity.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE).edit().putString("favorite_items",
                "[{\"name\":\"Chess Master\",\"url\":\"https://play.example/game/chess-master\"}]").commit();
        ((FavoritesFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mainFrame)).refreshFavorites();
        assertEquals(Arrays.asList("Chess Master"), names(gridWithGames(activity.findViewById(R.id.mainFrame))));
    }

    @Test
    public void favouritesWithNoneStoredSaysSo() {
        show(new FavoritesFragment());
        // With nothing stored under favorite_items, a toast says so.
        assertEquals("No Favorite games to display - Please Add Favorite.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recentGamesListsTheOpenedGamesNewestFirst() throws Exception {
        activity.findViewById(R.id.backbuttonSparklegame).performClick();
        RecyclerView action = gridWithGames(activity.findViewById(R.id.maincontenar));
        // Opens the Action games at positions 0 and 1 in that order, consuming each started
        // intent.
        for (int position : new int[]{0, 1}) {
            cell(action, position).performClick();
            nextStarted(activity);
        }
        show(new GameListFragment3());
        RecyclerView recent = gridWithGames(activity.findViewById(R.id.mainFrame));
        // Newest first reverses the click order: Sky Shooter, at position 1, was opened last and
        // so leads.
        assertEquals(Arrays.asList("Sky Shooter", "Ninja Dash"), names(recent));
    }
}
