package app.games;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pribenia.allgames.newd.R;

/**
 * Container fragment whose only job is to place PopularGamesFragment into R.id.container through
 * its child fragment manager.
 */
public class HostFragment extends Fragment {
    public final String logTag = HostFragment.class.getSimpleName();  // Log tag
    public View rootView;
    public FrameLayout containerLayout;

    public static HostFragment newInstance() {
        return new HostFragment();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.i(logTag, "onAttach");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_host, container, false);
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.commit();
        containerLayout = rootView.findViewById(R.id.container);

        // Runs on every view creation, including after recreation; a child that the child
        // manager kept or restored stays, and only an empty container is filled.
        loadChildFragment(savedInstanceState, 0);


        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }



    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Places a PopularGamesFragment only when R.id.container holds no child yet, so only one
     * PopularGamesFragment remains and a restored one keeps its state.
     */
    private void loadChildFragment(Bundle savedInstanceState, int menuItem) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();


        if (fm.findFragmentById(R.id.container) == null) {
            fragmentTransaction.replace(R.id.container, new PopularGamesFragment());
        }

        fragmentTransaction.commit();
    }


}
