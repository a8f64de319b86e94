/*
 * Supplies the three pages of a ViewPager; FragmentPagerAdapter calls getItem only when no
 * fragment exists yet for that position, and then keeps the one it got.
 */
package games.app.ui.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.games.HostFragment;
import com.pribenia.allgames.newd.GameListFragment;
import com.pribenia.allgames.newd.GameListFragment2;

/**
 * The main activity's three pages, in the order of its tabs: "all" (the hub of every category),
 * "zopg" (the GameZop list) and "atmg" (the Atmegame list).
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

    public MainPagerAdapter(FragmentManager fm) {
        // Only the page on screen is resumed; the other pages stay started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 1:
                return new GameListFragment2();
            case 2:
                return new GameListFragment();
            // Position 0, and any position outside 0 to 2, gets the hub.
            default:
                return new HostFragment();
        }
    }

    @Override
    public int getCount() {
        return 3;
    }
}
