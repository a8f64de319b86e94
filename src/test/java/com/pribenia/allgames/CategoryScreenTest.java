/*
 * Exercises the Zombie category screen that the hub's backbutton tile opens, together with the
 * hub's other links. The tests read state from the screen's fragment fields, from the "MyAppPrefs"
 * preferences and from the intents the activity starts.
 */
package com.pribenia.allgames;

import static com.pribenia.allgames.StandIn.cell;
import static com.pribenia.allgames.StandIn.grid;
import static com.pribenia.allgames.StandIn.gridWithGames;
import static com.pribenia.allgames.StandIn.names;
import static com.pribenia.allgames.StandIn.nextStarted;
import static com.pribenia.allgames.StandIn.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkDispatcher;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pribenia.allgames.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.games.GameListFragment;
import app.games.PopularGamesFragment2;
import model.GameItem;

/** A category screen opened from the hub, here the "Zombie" one, and the hub's other links. */
@RunWith(RobolectricTestRunner.class)
public class CategoryScreenTest {
    private MainActivity activity;
    private View screen;

    @Before
    public void setUp() throws Exception {
        StandIn.serveSampleData();
        activity = StandIn.launch();
        // The grid checks below look inside maincontenar, where the tests expect category screens
        // to appear.
        screen = activity.findViewById(R.id.maincontenar);
    }

    private Fragment shownInHub() {
        return StandIn.shownInHub(activity);
    }

    /** Opens the "Zombie" screen, waits until its item ad has loaded, and returns its grid. */
    private RecyclerView openZombieWithItsItemAd() throws InterruptedException {
        activity.findViewById(R.id.backbutton).performClick();
        RecyclerView list = gridWithGames(screen);
        GameListFragment zombie = (GameListFragment) shownInHub();
        // Without this wait, the clicks a test makes next could happen before the ad field is set.
        waitUntil(() -> zombie.gameInterstitialAd != null);
        return list;
    }

    /** The live network threads of Volley's request queues. */
    private static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher && t.isAlive()).count();
    }

    private List<String> recentGames() {
        String json = activity.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE).getString("recent_games", "[]");
        // The stored JSON is a list of GameItem and is read back through a TypeToken so that Gson
        // keeps the element type; the default "[]" covers an empty store.
        List<GameItem> games = new Gson().fromJson(json, new TypeToken<List<GameItem>>() {}.getType());
        List<String> names = new ArrayList<>();
        for (GameItem game : games) {
            names.add(game.getName());
        }
        return names;
    }

    @Test
    public void aGameClickRecordsItFirstAmongRecentGamesAndOpensItsUrl() throws Exception {
        RecyclerView list = openZombieWithItsItemAd();
        int classic = names(list).indexOf("Zombie Classic");

        cell(list, classic).performClick();
        Intent opened = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://play.example/game/zombie-classic", opened.getDataString());

        // Picks any second game: index 1 if Zombie Classic sits at index 0, otherwise index 0.
        int other = classic == 0 ? 1 : 0;
        cell(list, other).performClick();
        nextStarted(activity);
        cell(list, classic).performClick();
        nextStarted(activity);
        // The clicks go classic, other, classic. Because an equal game replaces its stored copy,
        // the list ends as [Zombie Classic, other], two entries and not three.
        List<String> recent = recentGames();
        assertEquals(2, recent.size());
        assertEquals("Zombie Classic", recent.get(0));
        assertEquals(names(list).get(other), recent.get(1));
    }

    @Test
    public void gameClicksAndAdLoadsShareTheScreensRequestQueue() throws Exception {
        RecyclerView list = openZombieWithItsItemAd();
        // The thread count after the ad has loaded is the baseline. Three game clicks and a settle
        // must leave it unchanged, which shows the clicks start no request queue of their own.
        long threads = volleyThreads();
        for (int click = 0; click < 3; click++) {
            cell(list, 0).performClick();
            nextStarted(activity);
        }
        StandIn.settle();
        assertEquals(threads, volleyThreads());
    }

    @Test
    public void aGameClickedJustBeforeTheScreenIsLeftStillOpensAfterItsAd() throws Exception {
        RecyclerView list = openZombieWithItsItemAd();
        cell(list, 0).performClick();
        // The screen is popped right after the click, yet the game's view intent must still be
        // started.
        shownInHub().getParentFragmentManager().popBackStackImmediate();
        assertEquals(Intent.ACTION_VIEW, nextStarted(activity).getAction());
    }

    @Test
    public void whenEverySourceFailsNothingIsShownOrStored() throws Exception {
        // With the category file and the shared source both returning null, the screen still
        // opens, but it shows no grid and writes no zom_items key.
        StandIn.serve("config.example/app/games/gamedata.json", null);
        StandIn.serve("www.jsonkeeper.com/b/5EI4", null);
        activity.findViewById(R.id.backbutton).performClick();
        StandIn.settle();
        assertTrue(shownInHub() instanceof GameListFragment);
        assertNull(grid(screen));
        assertFalse(activity.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE).contains("zom_items"));
    }

    @Test
    public void aDisabledHomeAdLoadsNoInterstitial() throws Exception {
        // The home interstitial is disabled and the item interstitial enabled, yet neither ad
        // field may be set.
        StandIn.serve("config.example/app/games/ad.json",
                "{\"interstitialAdHome\":{\"enabled\":false,\"adUnitId\":\"home\"},\"interstitialAditem\":{\"enabled\":true,\"adUnitId\":\"item\"}}");
        activity.findViewById(R.id.backbutton).performClick();
        gridWithGames(screen);
        StandIn.settle();
        GameListFragment zombie = (GameListFragment) shownInHub();
        assertNull(zombie.interstitialAd);
        assertNull(zombie.gameInterstitialAd);
    }

    @Test
    public void offlineTheStoredGamesStayAndBackOnlineTheyAreNotFetchedAgain() throws Exception {
        activity.findViewById(R.id.backbutton).performClick();
        List<String> shown = names(gridWithGames(screen));
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The live network info is kept so that it can be restored after the offline step.
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();

        // A null active network plus a CONNECTIVITY_ACTION broadcast takes the disconnected path,
        // and the grid must keep the stored games.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        StandIn.settle();
        assertEquals(shown, names(grid(screen)));

        // The server now serves an empty Zombie list. If reconnecting fetched again, the grid
        // would empty, so it must stay exactly as it was.
        StandIn.serve("config.example/app/games/gamedata.json", "{\"Zombie\":[]}");
        shadowOf(connectivity).setActiveNetworkInfo(online);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        StandIn.settle();
        assertEquals(shown, names(grid(screen)));
    }

    @Test
    public void seeAllOpensTheGridOfThePopularGamesThatTheHubStored() throws Exception {
        // The hub's own popular strip sets what is expected: seeAll must open
        // PopularGamesFragment2 with the same names in the same order.
        List<String> popular = names(gridWithGames(activity.findViewById(R.id.recyclerView)));
        activity.findViewById(R.id.seeAll).performClick();
        assertEquals(popular, names(gridWithGames(screen)));
        assertTrue(shownInHub() instanceof PopularGamesFragment2);
    }

    @Test
    public void theWebTilesOpenTheirPagesInACustomTab() throws Exception {
        activity.findViewById(R.id.backgroundImageSpark1).performClick();
        Intent quiz = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, quiz.getAction());
        assertEquals("https://quizzop.com/?id=YOUR_QUIZZOP_ID", quiz.getDataString());
        // A custom tabs intent carries this session extra, which tells it apart from a plain view
        // intent.
        assertTrue(quiz.hasExtra("android.support.customtabs.extra.SESSION"));

        activity.findViewById(R.id.backbuttonRotaterGames).performClick();
        // The second web tile opens its page too; only its data string is checked.
        assertEquals("https://gameworld.gamereo.com", nextStarted(activity).getDataString());
    }
}
