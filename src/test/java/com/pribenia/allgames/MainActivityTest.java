package com.pribenia.allgames;

import static com.pribenia.allgames.StandIn.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pribenia.allgames.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        StandIn.serveSampleData();
    }

    static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(com.pribenia.allgames.newd.R.id.game_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void startsOnTheHubWithItsPopularGames() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(0, activity.viewPager.getCurrentItem());
        RecyclerView strip = activity.findViewById(R.id.recyclerView);
        waitUntil(() -> strip.getAdapter() != null);
        System.out.println(names(strip));
        assertTrue(names(strip).contains("populer Classic"));
    }
}
