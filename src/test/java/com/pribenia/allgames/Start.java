/*
 * Runs the app under Robolectric over the sample data and visits the three pager pages in turn.
 * For each page it prints the tab labels with their text sizes and the game names that page's list
 * shows.
 */
package com.pribenia.allgames;

import static com.pribenia.allgames.StandIn.waitUntil;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pribenia.allgames.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/**
 * The start: serves stubs/data from the stand-in config server, launches MainActivity as Android
 * would under Robolectric, its host here, and prints what each page shows. README: how to run it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        StandIn.serveSampleData();
        MainActivity activity = StandIn.launch();
        // Ids in page order, so lists[page] is the list of the page just selected. Two of the ids
        // come from the newd module's R class.
        int[] lists = {R.id.recyclerView, com.pribenia.allgames.newd.R.id.games_recycler_view_2, com.pribenia.allgames.newd.R.id.gameRecyclerView};
        for (int page = 0; page < lists.length; page++) {
            activity.viewPager.setCurrentItem(page);
            RecyclerView list = activity.findViewById(lists[page]);
            // Unlike gridWithGames, this does not search descendants, so the id itself must belong
            // to the RecyclerView.
            waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
            System.out.println("tabs: " + tab(activity.allTab) + "  " + tab(activity.zopgTab) + "  " + tab(activity.atmgTab));
            System.out.println("page " + activity.viewPager.getCurrentItem() + " shows: " + StandIn.names(list));
        }
    }

    private static String tab(TextView tab) {
        // Turns the text size from pixels back into sp by dividing by scaledDensity and rounding.
        // For example, 42 px at a scaled density of 2.625 gives 16sp.
        return tab.getText() + " (" + Math.round(tab.getTextSize() / tab.getResources().getDisplayMetrics().scaledDensity) + "sp)";
    }
}
