/*
 * Checks that each of the three pager pages still fills its own list after one served file is
 * removed. The test serves the sample data, deletes that file and launches the activity, then
 * moves the pager to each page in turn and waits for that page's list to show games.
 */
package com.pribenia.allgames;

import static com.pribenia.allgames.StandIn.gridWithGames;
import static com.pribenia.allgames.StandIn.names;
import static org.junit.Assert.assertEquals;

import com.pribenia.allgames.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The three pages, each of which merges its own source with one that they all share. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    @Test
    public void withTheSharedSourceDownEachPageShowsItsOwnSourcesGames() throws Exception {
        StandIn.serveSampleData();
        // A null body deletes the file, so from here on the server answers 404 for that host and
        // path.
        StandIn.serve("www.jsonkeeper.com/b/5EI4", null);
        MainActivity activity = StandIn.launch();
        assertEquals(Arrays.asList("Bubble Pop", "Fruit Slice"), names(gridWithGames(activity.findViewById(R.id.recyclerView))));
        // No separate wait is needed after switching pages, because gridWithGames runs the main
        // looper until that page's list has items and fails after 20 seconds.
        activity.viewPager.setCurrentItem(1);
        assertEquals(Arrays.asList("Zop Stack", "Zop Jump"), names(gridWithGames(activity.findViewById(com.pribenia.allgames.newd.R.id.games_recycler_view_2))));
        activity.viewPager.setCurrentItem(2);
        assertEquals(Arrays.asList("Atme Golf", "Atme Bowling"), names(gridWithGames(activity.findViewById(com.pribenia.allgames.newd.R.id.gameRecyclerView))));
    }
}
