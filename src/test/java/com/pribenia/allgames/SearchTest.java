/*
 * Opens the search screen over the sample data and checks four things: that every entry is listed,
 * that a mixed-case query narrows the list, that tapping a filtered cell starts that game's link,
 * and that an empty query brings back all four entries.
 */
package com.pribenia.allgames;

import static com.pribenia.allgames.StandIn.cell;
import static com.pribenia.allgames.StandIn.gridWithGames;
import static com.pribenia.allgames.StandIn.names;
import static com.pribenia.allgames.StandIn.nextStarted;
import static org.junit.Assert.assertEquals;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.pribenia.allgames.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void listsEveryGameAndFiltersByNameInAnyCase() throws Exception {
        StandIn.serveSampleData();
        MainActivity activity = StandIn.launch();
        activity.findViewById(R.id.searchh).performClick();
        RecyclerView list = gridWithGames(activity.findViewById(R.id.framelayout_id));
        assertEquals(Arrays.asList("Moto Racer", "Drift King", "Block Puzzle", "Brain Trainer"), names(list));

        SearchView searchView = activity.findViewById(R.id.searchView);
        // Passing false sets the text without submitting it. "rA" matches exactly two of the four
        // names once case is ignored, because only those names contain "ra" in some mix of cases.
        searchView.setQuery("rA", false);
        assertEquals(Arrays.asList("Moto Racer", "Brain Trainer"), names(list));

        // Position 1 is taken in the filtered list, so the started intent must carry the second
        // match's link rather than the link of the unfiltered list's second entry.
        cell(list, 1).performClick();
        assertEquals("https://play.example/game/brain-trainer", nextStarted(activity).getDataString());

        searchView.setQuery("", false);
        assertEquals(4, names(list).size());
    }
}
