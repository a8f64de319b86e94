/*
 * Runs the same two tests once for each hub tile. The first checks the server, then the cache,
 * then a click. The second checks that the screen works with only its own source and that popping
 * it unregisters its connectivity receiver.
 */
package com.pribenia.allgames;

import static com.pribenia.allgames.StandIn.cell;
import static com.pribenia.allgames.StandIn.gridWithGames;
import static com.pribenia.allgames.StandIn.names;
import static com.pribenia.allgames.StandIn.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pribenia.allgames.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/** Each hub tile opens its category screen, which shows its games from the server and, later, from its cache, and opens a clicked game. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class CategoryScreensTest {

    /**
     * Naming each run by the second column labels its result with the category.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{1}")
    public static Collection<Object[]> tiles() {
        // Columns: tile view id, category name, path the data is served at, and the preferences
        // key the games are cached under.
        return Arrays.asList(new Object[][]{
                {R.id.backfromdetails, "All", "app-content.example/app/games-collection/gamedata.json", "all_items"},
                {R.id.backbutton, "Zombie", "config.example/app/games/gamedata.json", "zom_items"},
                {R.id.backbuttonSparklegame, "Action", "api.example/app/catalog/gamedata.json", "action_items"},
                {R.id.backbuttonCrazygames, "Puzzle", "games-config.example/app/catalog/gamedata.json", "puz_items"},
                {R.id.backbuttonController, "Multiplayer", "appconfig.example/app/games-collection/gamedata.json", "mul_items"},
                {R.id.backbuttonGameplayer, "Racing", "content.example/app/catalog/gamedata.json", "racing_items"},
                {R.id.backbuttonBHomeFragment, "AirFight", "appdata.example/app/games-collection/gamedata.json", "ar_items"},
                {R.id.backbuttonSportsFragment, "Sports", "games-api.example/app/games-collection/gamedata.json", "sports_items"},
                {R.id.backbuttonAction, "Adventure", "config.example/app/gamedata.json", "adv_items"},
                {R.id.backbuttonAdventure, "Girls", "appdata.example/app/collection/gamedata.json", "girl_items"},
                {R.id.backbuttonRacing, "3D", "gamehub.example/app/games-collection/gamedata.json", "thed_items"},
                {R.id.backbuttoRotaterGames, "Animal", "gamedata.example/app/collection/gamedata.json", "ani_items"},
                {R.id.backbuttonMahjongg, "Strategy", "appdata.example/app/catalog/gamedata.json", "stra_items"},
        });
    }

    private final int tile;
    private final String category;
    private final String dataFile;
    private final String cacheKey;

    public CategoryScreensTest(int tile, String category, String dataFile, String cacheKey) {
        this.tile = tile;
        this.category = category;
        this.dataFile = dataFile;
        this.cacheKey = cacheKey;
    }

    @Before
    public void setUp() throws Exception {
        StandIn.serveSampleData();
    }

    /** The game of this category that the screen must show: its source lists only that category. */
    private String expectedGame() {
        // Zombie gives "Zombie Classic"; Action gives "Ninja Dash".
        return "Action".equals(category) ? "Ninja Dash" : category + " Classic";
    }

    @Test
    public void showsItsCategoryFromTheServerThenFromItsCacheAndOpensAClickedGame() throws Exception {
        MainActivity activity = StandIn.launch();
        View screen = activity.findViewById(R.id.maincontenar);
        activity.findViewById(tile).performClick();
        assertTrue(names(gridWithGames(screen)).contains(expectedGame()));
        // The first visit must already have written the shown game under the category's key.
        String cached = activity.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE).getString(cacheKey, "");
        assertTrue(cached, cached.contains(expectedGame()));

        // With the category file and the shared source both returning null, the second visit can
        // only show the game from the cache.
        StandIn.serve(dataFile, null);
        StandIn.serve("www.jsonkeeper.com/b/5EI4", null);
        activity.findViewById(tile).performClick();
        RecyclerView list = gridWithGames(screen);
        assertTrue(names(list).contains(expectedGame()));

        // Clicks the expected game's own cell, found by the index of its name.
        cell(list, names(list).indexOf(expectedGame())).performClick();
        Intent opened = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The URL follows from the name: "Zombie Classic" becomes "zombie-classic" after the path
        // prefix.
        assertEquals("https://play.example/game/" + expectedGame().toLowerCase().replace(' ', '-'), opened.getDataString());
    }

    @Test
    public void withTheSharedSourceDownItShowsAndStoresItsOwnGamesAndLeavesNoReceiverBehind() throws Exception {
        // The shared source is down from launch, so everything the screen shows comes from its own
        // file and must all be stored under cacheKey.
        StandIn.serve("www.jsonkeeper.com/b/5EI4", null);
        MainActivity activity = StandIn.launch();
        // The connectivity receivers counted after launch form the baseline. Popping the screen
        // must return to that count, so the screen has to unregister what it registered.
        int receivers = StandIn.connectivityReceivers();
        activity.findViewById(tile).performClick();
        List<String> shown = names(gridWithGames(activity.findViewById(R.id.maincontenar)));
        String cached = activity.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE).getString(cacheKey, "");
        for (String game : shown) {
            assertTrue(cached, cached.contains(game));
        }

        StandIn.shownInHub(activity).getParentFragmentManager().popBackStackImmediate();
        assertEquals(receivers, StandIn.connectivityReceivers());
    }
}
