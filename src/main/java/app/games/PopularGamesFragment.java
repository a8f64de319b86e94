/*
 * Shows a horizontally auto-scrolling strip of popular games, a set of navigation buttons, two
 * external links and a banner ad. Setup runs in a fixed order: onAttach builds the Volley queue,
 * then onCreateView wires the buttons and the ad and calls initViews last. initViews shows games
 * from the SharedPreferences cache when it has them; otherwise it requests two JSON sources,
 * merges their items, saves them as Gson JSON and shows them. A main-thread Handler drives
 * scrolling by reposting one Runnable. Drags, touches and onPause stop it through the shared
 * autoScrollEnabled flag and callback removal, and an idle scroll state or onResume restarts it
 * after 20 seconds.
 */
package app.games;

import androidx.browser.customtabs.CustomTabsIntent;

import com.google.gson.reflect.TypeToken;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pribenia.allgames.newd.ItemGameAdapter;
import com.pribenia.allgames.activity.MainActivity;
import com.pribenia.allgames.newd.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;

import androidx.core.content.ContextCompat;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.Gson;

import model.GameItem;

import ads.AdUnitIds;

/**
 * Acts as the adapter's click listener, so each tapped GameItem comes back through onGameClick and
 * opens its URL.
 */
public class PopularGamesFragment extends Fragment implements ItemGameAdapter.OnGameClickListener {

    private static final String TAG = PopularGamesFragment.class.getSimpleName();
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private LinearLayoutManager topLayoutManager;
    /**
     * At 4 px every 15 ms the strip moves about 267 px per second (4 × 1000 / 15).
     */
    private int scrollStep = 4; // Pixels to scroll per step
    private int scrollDelay = 15; // Delay between scrolls in milliseconds
    private Handler autoScrollHandler;
    private Runnable autoScrollRunnable;
    /**
     * Shared by the scroll loop, the touch and scroll listeners and the lifecycle methods. The
     * loop reposts itself only while this is true, so clearing it ends the loop after the current
     * tick.
     */
    private boolean autoScrollEnabled = true;
    /**
     * Used both after a drag ends and in onResume, so the user waits the same 20 s before
     * scrolling restarts either way.
     */
    private long resumeDelay = 20000; // 20 seconds delay to resume scrolling
    private SharedPreferences prefs;
    ItemGameAdapter adapter;
    /**
     * Replaced by a fresh adapter on every display, whether the games come from the cache or the
     * network.
     */
    ItemGameAdapter topGameAdapter;
    private AdView adView;
    private FrameLayout adContainer;
    private View rootView;
    /**
     * Built in onAttach, which runs before onCreateView, so the fetch started from initViews finds
     * it set; onDestroy stops it.
     */
    private RequestQueue requestQueue;


    public static PopularGamesFragment newInstance() {
        return new PopularGamesFragment();
    }


    /**
     * Every lookup here goes through rootView, so this must run after inflation; onCreateView
     * calls it last.
     */
    public final void initViews() {
        recyclerView = rootView.findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        rootView.findViewById(R.id.seeAll).setOnClickListener(v -> {
            FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
            // Swaps the container's content for the full list and puts this screen on the back
            // stack, so Back returns here.
            transaction.replace(R.id.maincontenar, new PopularGamesFragment2());
            transaction.addToBackStack("Home Activity");
            transaction.commit();
        });

        // Initialize SharedPreferences
        prefs = requireActivity().getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE);

        // Load cached data or fetch from network
        loadCachedOrFetch();

        // Initialize auto-scrolling handler and runnable
        autoScrollHandler = new Handler(Looper.getMainLooper());
        autoScrollRunnable = new Runnable() {
            @Override
            public void run() {
                if (autoScrollEnabled) {
                    int itemCount = layoutManager.getItemCount();
                    int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                    // With an empty list, itemCount is 0 and findLastVisibleItemPosition returns
                    // NO_POSITION (-1), so the test holds and each tick just scrolls to position
                    // 0. With 10 items, the strip jumps back to the start as soon as item 9 is
                    // visible.
                    if (lastVisibleItemPosition == itemCount - 1) {
                        // Reached the end, go back to the beginning
                        recyclerView.scrollToPosition(0);
                    } else {
                        // Scroll by defined step
                        recyclerView.smoothScrollBy(scrollStep, 0);
                    }
                    // The repost sits inside the enabled check, so a tick that finds the flag
                    // cleared ends the loop instead of polling.
                    autoScrollHandler.postDelayed(this, scrollDelay);
                }
            }
        };
        // Starts the first tick at once; each tick then reposts itself every scrollDelay ms.
        autoScrollHandler.post(autoScrollRunnable);

        // Pause auto-scroll on user touch interaction and resume after a delay
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // Pause auto-scroll when user starts dragging
                    autoScrollEnabled = false;
                    // Removing the queued tick stops scrolling at once, without waiting for that
                    // tick to find the cleared flag.
                    autoScrollHandler.removeCallbacks(autoScrollRunnable);
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Resume auto-scroll after delay when user stops interacting; each idle state
                    // replaces the pending resume instead of adding one more
                    autoScrollHandler.removeCallbacks(resumeTask);
                    autoScrollHandler.postDelayed(resumeTask, resumeDelay);
                }
            }

            // Kept as one instance so that removeCallbacks in the idle branch can match and cancel
            // the earlier post; a new method reference each time would not match.
            private final Runnable resumeTask = this::resumeAutoScroll;

            // Re-enabling the flag and posting the runnable restarts the self-reposting loop; a
            // tick already queued is dropped first, so only one loop runs.
            private void resumeAutoScroll() {
                autoScrollEnabled = true;
                autoScrollHandler.removeCallbacks(autoScrollRunnable);
                autoScrollHandler.post(autoScrollRunnable);
            }
        });

        // Returning false leaves the event unconsumed, so the RecyclerView still handles the touch
        // and can scroll. This pause schedules no resume of its own; scrolling restarts from the
        // scroll listener's idle branch or from onResume.
        recyclerView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Pause scrolling when touch interaction is detected
                autoScrollEnabled = false;
                autoScrollHandler.removeCallbacks(autoScrollRunnable);
            }
            return false;
        });
    }

    /**
     * A fetch happens only while the cache key is absent. Once any list has been cached, the
     * stored JSON is shown as it is and the network is not contacted from here.
     */
    private void loadCachedOrFetch() {
        // The isAdded check guards every step that touches prefs or the activity, since network
        // callbacks can arrive after the fragment is detached.
        if (isAdded()) {
            String cachedItems = prefs.getString("popular_items", null);
            if (cachedItems != null) {
                parsePopularItems(cachedItems);
            } else {
                fetchPopularItems();
            }
        } else {
            Log.e(TAG, "Fragment is not attached to an activity.");
        }
    }

    /**
     * Both requests go out together and may answer in any order. Their callbacks share
     * popularItems and pending on the main thread, where Volley delivers responses.
     */
    private void fetchPopularItems() {
        if (isAdded()) {
            List<String> urls = Arrays.asList(
                    "https://games-data.example/app/games-collection/gamedata.json",
                    "https://www.jsonkeeper.com/b/5EI4"
            );

            List<GameItem> popularItems = new ArrayList<>();
            // The sources still to answer; the list is saved and shown once none is left.
            List<String> pending = new ArrayList<>(urls);

            for (String url : urls) {
                JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                        response -> {
                            try {
                                // Expects an object whose "populer" array holds groups, each with
                                // an "items" array. Every item is flattened into the one list, so
                                // 2 groups of 3 items add 6 games.
                                JSONArray populerArray = response.getJSONArray("populer");
                                for (int i = 0; i < populerArray.length(); i++) {
                                    JSONObject populerObject = populerArray.getJSONObject(i);
                                    JSONArray itemsArray = populerObject.getJSONArray("items");
                                    for (int j = 0; j < itemsArray.length(); j++) {
                                        JSONObject itemObject = itemsArray.getJSONObject(j);

                                        GameItem item = new GameItem();
                                        item.setGameName(itemObject.getString("game_name"));
                                        item.setGameLogo(itemObject.getString("gameLogo"));
                                        item.setGameUrl(itemObject.getString("gUrl"));
                                        popularItems.add(item);
                                    }
                                }
                            } catch (JSONException e) {
                                // A missing or mistyped field stops parsing of this source, but
                                // items added before it stay in the list, and the source still
                                // counts as answered below.
                                e.printStackTrace();
                            }
                            onSourceAnswered(popularItems, url, pending);
                        },
                        error -> {
                            logFetchError(url, error);
                            // A failure still counts as an answer, so a source that fails does not
                            // block the other's games from being saved and shown.
                            onSourceAnswered(popularItems, url, pending);
                        }
                );
                requestQueue.add(request);
            }
        } else {
            Log.e(TAG, "Fragment is not attached to an activity.");
        }
    }

    /**
     * Writes to the same key that loadCachedOrFetch and loadOfflineItems read; apply commits in
     * memory at once and writes to disk in the background.
     */
    private void cachePopularItems(List<GameItem> items) {
        if (isAdded()) {
            Gson gson = new Gson();
            String json = gson.toJson(items);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("popular_items", json);
            editor.apply();
        } else {
            Log.e(TAG, "Fragment is not attached to an activity.");
        }
    }

    private void displayPopularItems(List<GameItem> items) {
        if (isAdded()) {
            recyclerView.setVisibility(View.VISIBLE);
            // Each call builds a new adapter over the given list, with this fragment as its click
            // listener.
            topGameAdapter = new ItemGameAdapter(items, requireActivity(), PopularGamesFragment.this, false);
            recyclerView.setAdapter(topGameAdapter);
        } else {
            Log.e(TAG, "Fragment is not attached to an activity.");
        }
    }

    /**
     * Saves and shows the games once every source has answered, whatever their order; a failed
     * source adds none, and when no source gave any games nothing is saved or shown.
     */
    private void onSourceAnswered(List<GameItem> popularItems, String url, List<String> pending) {
        // Example: pending starts as [A, B]. A returns 5 games, leaving [B], and nothing is shown
        // yet. B then fails, leaving [] with 5 games, so those 5 are saved and shown.
        pending.remove(url);
        if (pending.isEmpty() && !popularItems.isEmpty()) {
            cachePopularItems(popularItems);
            displayPopularItems(popularItems);
        }
    }

    private static void logFetchError(String url, VolleyError error) {
        Log.e(TAG, "Error fetching popular items from " + url + ": " + error.getMessage());
    }

    /**
     * Reads the same cache as loadCachedOrFetch but has no network fallback; a missing key is only
     * logged.
     */
    private void loadOfflineItems() {
        if (isAdded()) {
            String cachedItems = prefs.getString("popular_items", null);
            if (cachedItems != null) {
                parsePopularItems(cachedItems);
            } else {
                Log.e(TAG, "No offline data available.");
            }
        } else {
            Log.e(TAG, "Fragment is not attached to an activity.");
        }
    }

    private void parsePopularItems(String jsonResponse) {
        if (isAdded()) {
            try {
                Gson gson = new Gson();
                // The TypeToken keeps the generic element type, so Gson builds GameItem objects
                // rather than maps. Any exception, including one from a malformed cache, is only
                // printed and nothing is shown.
                List<GameItem> items = gson.fromJson(jsonResponse, new TypeToken<List<GameItem>>() {}.getType());
                displayPopularItems(items);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "Fragment is not attached to an activity.");
        }
    }

    private void openInCustomTab(Context context, String url) {
        if (url == null || url.isEmpty()) {
            return;
        }

        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        // The toolbar colour is applied only from API 23 (M) upward; older devices get the default
        // toolbar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            builder.setToolbarColor(ContextCompat.getColor(context, R.color.lightblue));
        }

        CustomTabsIntent customTabIntent = builder.build();
        // Pinning the intent to one browser package makes launchUrl throw
        // ActivityNotFoundException when that package is missing; the first catch turns this into
        // a plain ACTION_VIEW intent.
        customTabIntent.intent.setPackage("com.android.chrome");

        try {
            customTabIntent.launchUrl(context, Uri.parse(url));
        } catch (ActivityNotFoundException e) {
            // If Chrome Custom Tabs are not supported, fall back to an external browser
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Checking resolveActivity first avoids a second ActivityNotFoundException; with no
            // handler the user sees only a toast.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            } else {
                Toast.makeText(context, "No browser found to open the URL", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Any other launch failure ends in a toast instead of propagating out of the click.
            Toast.makeText(context, "Failed to open the URL", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onGameClick(GameItem gameItem) {
        // requireActivity throws if the fragment is detached. A game whose URL is null or empty
        // does nothing, because openInCustomTab returns early.
        openInCustomTab(requireActivity(), gameItem.getGameUrl());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_details, container, false);

        final FragmentActivity activity = getActivity();
        // showLayout is called only when the host is MainActivity; any other host skips it.
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).showLayout(activity);
        }

        // Each of the thirteen buttons below replaces the main container with another screen under
        // the same back-stack name, so Back undoes one transaction at a time.
        rootView.findViewById(R.id.backfromdetails).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                transaction.replace(R.id.maincontenar, new HomeFragment2());
                transaction.addToBackStack("Home Activity");
                transaction.commit();
            }
        });
        rootView.findViewById(R.id.backbutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                transaction.replace(R.id.maincontenar, new GameListFragment());
                transaction.addToBackStack("Home Activity");
                transaction.commit();
            }
        });
        rootView.findViewById(R.id.backbuttonSparklegame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                transaction.replace(R.id.maincontenar, new GameListFragment4());
                transaction.addToBackStack("Home Activity");
                transaction.commit();
            }
        });
        rootView.findViewById(R.id.backbuttonCrazygames).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                transaction.replace(R.id.maincontenar, new GameListFragment3());
                transaction.addToBackStack("Home Activity");
                transaction.commit();
            }
        });
        rootView.findViewById(R.id.backbuttonController).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                transaction.replace(R.id.maincontenar, new GamesFragment());
                transaction.addToBackStack("Home Activity");
                transaction.commit();
            }
        });
        rootView.findViewById(R.id.backbuttonGameplayer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                transaction.replace(R.id.maincontenar, new GamesFragment3());
                transaction.addToBackStack("Home Activity");
                transaction.commit();
            }
        });
        rootView.findViewById(R.id.backbuttonBHomeFragment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                transaction.replace(R.id.maincontenar, new HomeFragment());
                transaction.addToBackStack("Home Activity");
                transaction.commit();
            }
        });
        rootView.findViewById(R.id.backbuttonSportsFragment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                transaction.replace(R.id.maincontenar, new SportsFragment());
                transaction.addToBackStack("Home Activity");
                transaction.commit();
            }
        });
        rootView.findViewById(R.id.backbuttonAction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                transaction.replace(R.id.maincontenar, new GameListFragment7());
                transaction.addToBackStack("Home Activity");
                transaction.commit();
            }
        });
        rootView.findViewById(R.id.backbuttonAdventure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                transaction.replace(R.id.maincontenar, new GameListFragment6());
                transaction.addToBackStack("Home Activity");
                transaction.commit();
            }
        });
        rootView.findViewById(R.id.backbuttonRacing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                transaction.replace(R.id.maincontenar, new GameListFragment5());
                transaction.addToBackStack("Home Activity");
                transaction.commit();
            }
        });
        // This id differs from backbuttonRotaterGames further down, which opens a link instead of
        // switching screens.
        rootView.findViewById(R.id.backbuttoRotaterGames).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                transaction.replace(R.id.maincontenar, new GamesFragment2());
                transaction.addToBackStack("Home Activity");
                transaction.commit();
            }
        });
        rootView.findViewById(R.id.backbuttonMahjongg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                transaction.replace(R.id.maincontenar, new GameListFragment2());
                transaction.addToBackStack("Home Activity");
                transaction.commit();
            }
        });

        // Unlike openInCustomTab, this intent pins no package and has no ACTION_VIEW fallback or
        // toast.
        rootView.findViewById(R.id.backgroundImageSpark1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    builder.setToolbarColor(ContextCompat.getColor(getActivity(), R.color.skyblueHeaderbg));
                }
                CustomTabsIntent customTabIntent = builder.build();


                try {
                    customTabIntent.launchUrl(getContext(), Uri.parse("https://quizzop.com/?id=YOUR_QUIZZOP_ID"));
                } catch (ActivityNotFoundException e) {
                    // No activity can open the link; ignore the click
                }
            }
        });

        rootView.findViewById(R.id.backbuttonRotaterGames).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    builder.setToolbarColor(ContextCompat.getColor(getActivity(), R.color.lightblue));
                }
                CustomTabsIntent customTabIntent = builder.build();


                try {
                    customTabIntent.launchUrl(getContext(), Uri.parse("https://gameworld.gamereo.com"));
                } catch (ActivityNotFoundException e) {
                    // No activity can open the link; ignore the click
                }
            }
        });


        // The completion callback does nothing, and the banner below loads without waiting for it.
        MobileAds.initialize(requireActivity(), PopularGamesFragment::onMobileAdsInitialized);
        adContainer = rootView.findViewById(R.id.ad_container);

        // Create AdView and set ad unit ID and ad size
        adView = new AdView(requireActivity());
        adView.setAdUnitId(AdUnitIds.BANNER_AD_UNIT_ID);
        // MEDIUM_RECTANGLE is the fixed 300×250 dp banner size.
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        // The AdView is built in code and added to ad_container, so the layout needs only the
        // empty container.
        adContainer.addView(adView);

        // Load an ad into the AdView
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);


        // Initialize views
        initViews();

        return rootView;
    }

    private static void onMobileAdsInitialized(InitializationStatus initializationStatus) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Created with the attaching context, before any view exists, so every fetch in this
        // fragment goes through this one queue.
        requestQueue = Volley.newRequestQueue(context);
        Log.i(TAG, "onAttach");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        // autoScrollHandler is created in initViews(), which runs from onCreateView(), so this
        // relies on the view having been created before onResume. After a pause, scrolling
        // restarts only after the 20 s resume delay; on first show the loop that initViews
        // started is already running, and a second one would double the speed.
        if (!autoScrollEnabled) {
            autoScrollEnabled = true;
            autoScrollHandler.postDelayed(autoScrollRunnable, resumeDelay);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }


    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
        // Removing the callbacks and clearing the flag together stop the loop, both for a queued
        // tick and for one already running, and drop a pending resume.
        autoScrollHandler.removeCallbacksAndMessages(null);
        autoScrollEnabled = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the queue built in onAttach, so it no longer dispatches requests.
        requestQueue.stop();
        // Fragment being destroyed

        if (autoScrollHandler != null && autoScrollRunnable != null) {
            // Passing null clears every callback and message on this handler: the scroll tick, a
            // pending resume task and any delayed post from onResume.
            autoScrollHandler.removeCallbacksAndMessages(null);
        }
    }
}
