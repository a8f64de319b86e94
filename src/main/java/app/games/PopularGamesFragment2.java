/*
 * Shows a three-column grid of games gathered from two remote JSON sources, stores the merged list
 * in shared preferences under "popular_items", and shows that stored list instead of fetching
 * again for as long as it exists. Creating the view loads the list (stored copy first, network
 * otherwise), registers a connectivity receiver whose callbacks show the stored list again or
 * fetch, and starts a banner ad and a config request for a home interstitial. When the home
 * interstitial loads it is shown at once, and a second config request then loads the interstitial
 * used for game clicks. A click records the game in a recent-games list of at most ten, shows the
 * click interstitial if one is ready, and opens the game's URL in a custom tab after the ad or
 * straight away. One Volley queue, built in onAttach and stopped in onDestroy, carries every
 * request.
 */
package app.games;

import androidx.browser.customtabs.CustomTabsIntent;

import com.google.gson.reflect.TypeToken;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.Volley;
import com.android.volley.toolbox.JsonObjectRequest;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pribenia.allgames.newd.ItemGameAdapter;
import com.pribenia.allgames.activity.MainActivity;
import com.pribenia.allgames.newd.NetworkChangeReceiver;
import com.pribenia.allgames.newd.R;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;

import androidx.core.content.ContextCompat;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.Gson;

import model.GameItem;

import ads.AdUnitIds;

public class PopularGamesFragment2 extends Fragment implements NetworkChangeReceiver.NetworkChangeListener, ItemGameAdapter.OnGameClickListener {



    private final String logTag = PopularGamesFragment2.class.getSimpleName();

    /**
     * Preference key for the JSON array of recently clicked games, kept in the same preferences
     * file as "popular_items".
     */
    private static final String RECENT_GAMES_KEY = "recent_games";
    /**
     * Assigned only in initViews, so everything that reads it, including the network callbacks,
     * depends on onCreateView having run initViews first.
     */
    SharedPreferences prefs;
    private NetworkChangeReceiver networkReceiver;
    /**
     * Built in onAttach so it exists before onCreateView queues the config and game requests;
     * every request in this class goes through it.
     */
    private RequestQueue requestQueue;
    /**
     * Home-screen interstitial; set when loading succeeds and set back to null when it is
     * dismissed, fails to show or fails to load.
     */
    private InterstitialAd interstitialAd;
    private static int loadAttempts = 1;
    /**
     * Interstitial for game clicks; null means none is ready, and onGameClick then opens the game
     * URL without an ad.
     */
    private InterstitialAd gameInterstitialAd;
    private Handler mainHandler = new Handler();
    private final int timeoutMillis = 30000;
    private View rootView;
    private RecyclerView recyclerView;
    private ItemGameAdapter adapter;
    private ProgressBar progressBar;

    /**
     * Banner created in onCreateView and placed inside adContainer.
     */
    private AdView bannerAd;


    private FrameLayout adContainer;



    private AdView secondBannerAd;


    private WebView webView;
    private NativeAd nativeAd;

    private WeakReference<Activity> activityRef;

    public PopularGamesFragment2() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Creating the queue here means it exists before onCreateView calls fetchGameData and
        // fetchInterstitialConfig.
        requestQueue = Volley.newRequestQueue(context);

    }
    public static PopularGamesFragment2 newInstance() {
        return new PopularGamesFragment2();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated without attaching to the container; initViews and the ad container lookup both
        // read views from rootView, so it has to be assigned before them.
        rootView = inflater.inflate(R.layout.fragment_items_games, container, false);

        // Update the activity title
        FragmentActivity activity = getActivity();
        // Only a MainActivity host gets the showLayout call; any other host skips it.
        if (activity instanceof MainActivity ) {
            ((MainActivity)activity).showLayout(activity);
        }

        // Has to come before loadPopularItems, which reads prefs, and before displayGames, which
        // uses the recycler view and progress bar set up here.
        initViews();
        loadPopularItems();

        // Registered after the first load; its connect and disconnect callbacks read prefs, which
        // initViews has set by now. onDestroyView unregisters it, so each view creation registers
        // a fresh receiver.
        networkReceiver = new NetworkChangeReceiver(this);
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        requireContext().registerReceiver(networkReceiver, filter);

        // Initialize the Google Mobile Ads SDK
        MobileAds.initialize(getContext(), initializationStatus -> onAdsInitialized(initializationStatus));

        // The banner is added to the container whose id is native_ad_container.
        adContainer = rootView.findViewById(R.id.native_ad_container);

        // Initialize and configure the banner ad view
        bannerAd = new AdView(requireContext());
        bannerAd.setAdUnitId(AdUnitIds.BANNER_AD_UNIT_ID);
        bannerAd.setAdSize(AdSize.BANNER);
        adContainer.addView(bannerAd);

        // Create an ad request
        AdRequest adRequest = new AdRequest.Builder().build();

        // Load the banner ad into the container
        bannerAd.loadAd(adRequest);



        // Starts the ad chain: the home config loads the home interstitial, whose onAdLoaded then
        // requests the config for the click interstitial.
        fetchInterstitialConfig();

        return rootView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registerReceiver call in onCreateView, so the receiver lives only as long
        // as the view.
        requireContext().unregisterReceiver(networkReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the queue built in onAttach; if the fragment attaches again, onAttach builds a new
        // one.
        requestQueue.stop();


    }


    @Override
    public void onPause() {
        super.onPause();
        Log.i(logTag, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(logTag, "onResume");
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

    }


    /**
     * When the fragment is not added this only logs, which leaves recyclerView, progressBar and
     * prefs null.
     */
    private void initViews() {
        if (isAdded()) {
            recyclerView = rootView.findViewById(R.id.recyclerView);
            progressBar = rootView.findViewById(R.id.progressBar);

            // Both the cached popular list and the recent games are stored in this preferences
            // file.
            recyclerView.setLayoutManager(new GridLayoutManager(requireContext(), 3)); // 3 columns
            prefs = requireContext().getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE);
        } else {
            // Handle the case where the fragment is not added to an activity
            Log.e(logTag, "Fragment is not attached to an activity.");
        }
    }

    /**
     * Returns true only when the fragment is added and the active network reports connected; a
     * detached fragment always gets false.
     */
    private boolean isNetworkAvailable() {
        if (isAdded()) {
            ConnectivityManager cm = (ConnectivityManager) requireContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } else {
            // Handle the case where the fragment is not added to an activity
            return false;
        }
    }


    @Override
    public void onNetworkConnected() {
        // Runs again after an outage; with no stored list it fetches both sources, and otherwise
        // it rebuilds the grid from the stored list with a new adapter.
        Log.d(logTag, "onNetworkConnected: Called");
        // The "popular_items" key decides whether to fetch; when it is set, that list is shown.
        if (isNetworkAvailable()) {
            String cachedCategories = prefs.getString("popular_items", null);
            if (cachedCategories == null) {
                fetchGameData();
            } else {
                Log.d(logTag, "onNetworkConnected: Offline data already available, not fetching categories.");
                loadOfflinePopular();
            }
        }
    }

    @Override
    public void onNetworkDisconnected() {
        // Handle network disconnection

        Log.d(logTag, "onNetworkDisconnected: loadOfflineData> ");
        // Whatever is stored under "popular_items" is parsed as a list of GameItem. A parse failure
        // is caught and logged in showCachedGames, leaving the current list in place.
        String cachedCategories = prefs.getString("popular_items", null);
        showCachedGames(cachedCategories);
    }

    /**
     * Returns before any request is queued if there is no activity or context; a successful
     * response goes to onInterstitialConfig.
     */
    private void fetchInterstitialConfig() {
        if (getActivity() == null || getContext() == null) {
            Log.e(logTag, "Fragment is not attached to activity or context.");
            return;
        }
        String url = "https://catalog.example/app/ad.json";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET, url, null,
                response -> onInterstitialConfig(response),
                error -> onInterstitialConfigError(error)
        );

        requestQueue.add(jsonObjectRequest);
    }



    private void onInterstitialConfig(JSONObject response) {
        try {
            // A missing "interstitialAdHome" object, or a missing or mistyped field inside it,
            // throws JSONException; that is caught below, so no ad is loaded.
            JSONObject interstitialAdHome = response.getJSONObject("interstitialAdHome");
            boolean enabled = interstitialAdHome.getBoolean("enabled");
            String adUnitId = interstitialAdHome.getString("adUnitId");

            // Both conditions must hold; for example, enabled=false with a valid id logs the same
            // message as an empty id and loads nothing.
            if (enabled && adUnitId != null && !adUnitId.isEmpty()) {
                loadInterstitialAd(adUnitId);
            } else {
                Log.e(logTag, "Interstitial ad unit ID is null or empty.");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onInterstitialConfigError(VolleyError error) {
        Log.e(logTag, "Error fetching ad config: " + error.getMessage());
    }


    /**
     * Moves the game to the front of the stored recent list, relying on GameItem's equals for
     * remove. For example, with 10 stored games and a new one, the list grows to 11 and the oldest
     * is dropped; re-clicking a game that is already stored just moves it to index 0.
     */
    private void addRecentGame(GameItem game) {
        List<GameItem> recentGames = loadRecentGames();
        recentGames.remove(game); // Remove if the game is already in the list
        recentGames.add(0, game); // Add the game at the beginning of the list

        // Limit the size of the list to 10 recent games
        if (recentGames.size() > 10) {
            // Removing one item is enough, because each call adds at most one to a list that was
            // saved at no more than 10.
            recentGames.remove(recentGames.size() - 1);
        }

        saveRecentGames(recentGames);
    }

    /**
     * apply() writes to disk asynchronously, but the in-memory preferences change at once, so the
     * next loadRecentGames already sees the new list.
     */
    private void saveRecentGames(List<GameItem> recentGames) {
        Gson gson = new Gson();
        String jsonRecentGames = gson.toJson(recentGames);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(RECENT_GAMES_KEY, jsonRecentGames);
        editor.apply();
    }
    private List<GameItem> loadRecentGames() {
        // The "[]" default turns a missing key into an empty list, so addRecentGame can work on it
        // straight away.
        String jsonRecentGames = prefs.getString(RECENT_GAMES_KEY, "[]");
        Gson gson = new Gson();
        Type type = new TypeToken<List<GameItem>>() {}.getType();
        return gson.fromJson(jsonRecentGames, type);
    }






    /**
     * Requests the same config URL as fetchInterstitialConfig but reads a different object from
     * it, "interstitialAditem", and feeds the click interstitial.
     */
    private void fetchGameInterstitialConfig() {
        if (getActivity() == null || getContext() == null) {
            Log.e(logTag, "Fragment is not attached to activity or context.");
            return;
        }

        String url = "https://catalog.example/app/ad.json";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET, url, null,
                response -> onGameInterstitialConfig(response),
                error -> onGameInterstitialConfigError(error)
        );

        requestQueue.add(jsonObjectRequest);
    }

    private void onGameInterstitialConfig(JSONObject response) {
        try {
            JSONObject interstitialAdHome = response.getJSONObject("interstitialAditem");
            boolean enabled = interstitialAdHome.getBoolean("enabled");
            String adUnitId = interstitialAdHome.getString("adUnitId");

            // Same check as the home config: the ad is loaded only when enabled is true and the id
            // is non-empty.
            if (enabled && adUnitId != null && !adUnitId.isEmpty()) {
                loadGameInterstitialAd(adUnitId);
            } else {
                Log.e(logTag, "Interstitial ad unit ID is null or empty.");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onGameInterstitialConfigError(VolleyError error) {
        Log.e(logTag, "Error fetching ad config: " + error.getMessage());
    }



    /**
     * Queues one request per source. All callbacks share allGames and pending; Volley delivers
     * responses on the main thread, so those lists are never changed from two threads at once.
     */
    private void fetchGameData() {
        if (isAdded()) {
            List<String> urls = Arrays.asList(
                    "https://catalog.example/app/gamedata.json",
                    "https://www.jsonkeeper.com/b/5EI4"
            );
            List<GameItem> allGames = new ArrayList<>();

            // The sources still to answer; the list is saved and shown once none is left.
            List<String> pending = new ArrayList<>(urls);
            for (String url : urls) {
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                        Request.Method.GET, url, null,
                        response -> onGamesLoaded(allGames, url, pending, response),
                        error -> onGamesError(allGames, url, pending, error)
                );
                requestQueue.add(jsonObjectRequest);
            }
        } else {
            Log.e(logTag, "Fragment is not attached to an activity.");
        }
    }

    /**
     * Items from each response are appended to allGames. Saving and display happen once every URL
     * has answered or failed, whatever their order.
     */
    private void onGamesLoaded(List<GameItem> allGames, String url, List<String> pending, JSONObject response) {
        try {
            // Expects a "Populer" array of groups, each holding an "items" array. Items parsed
            // before a JSONException are kept; for example, if the second of three items lacks
            // "gUrl", only the first is added from this response.
            JSONArray populerArray = response.getJSONArray("Populer");
            for (int i = 0; i < populerArray.length(); i++) {
                JSONObject populerObject = populerArray.getJSONObject(i);
                JSONArray itemsArray = populerObject.getJSONArray("items");

                for (int j = 0; j < itemsArray.length(); j++) {
                    JSONObject gameObject = itemsArray.getJSONObject(j);
                    GameItem gameItem = new GameItem();
                    gameItem.setName(gameObject.getString("game_name"));
                    gameItem.setLogo(gameObject.getString("gameLogo"));
                    gameItem.setUrl(gameObject.getString("gUrl"));

                    allGames.add(gameItem);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Called outside the try, so a response that fails to parse still counts as answered and
        // cannot hold back saving.
        onSourceAnswered(allGames, url, pending);
    }

    private void onGamesError(List<GameItem> allGames, String url, List<String> pending, VolleyError error) {
        Log.e(logTag, "Error fetching popular items from " + url + ": " + error.getMessage());
        onSourceAnswered(allGames, url, pending);
    }

    /**
     * Saves and shows the games once every source has answered, whatever their order; a failed
     * source adds none, and when no source gave any games nothing is saved or shown.
     */
    private void onSourceAnswered(List<GameItem> allGames, String url, List<String> pending) {
        // Example with two sources: the first answer leaves one pending and nothing happens; when
        // the second answers or fails, pending is empty and the merged list is saved and shown if
        // it holds any games.
        pending.remove(url);
        if (pending.isEmpty() && !allGames.isEmpty()) {
            savePopularItems(allGames);
            displayGames(allGames);
        }
    }

    /**
     * Once this is written, loadPopularItems and onNetworkConnected show the stored list and do
     * not fetch again.
     */
    private void savePopularItems(List<GameItem> allGames) {
        if (isAdded()) {
            Gson gson = new Gson();
            String jsonGames = gson.toJson(allGames);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("popular_items", jsonGames);
            editor.apply();
        } else {
            // Handle the case where the fragment is not added to an activity
            Log.e(logTag, "Fragment is not attached to an activity.");
        }
    }

    /**
     * Each call builds a new adapter from the given list and swaps it in, hiding the progress bar
     * and showing the grid.
     */
    private void displayGames(List<GameItem> allGames) {
        if (isAdded()) {
            progressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            adapter = new ItemGameAdapter(allGames, requireContext(), this, false);
            recyclerView.setAdapter(adapter);
        } else {
            // Handle the case where the fragment is not added to an activity
            Log.e(logTag, "Fragment is not attached to an activity.");
        }
    }

    /**
     * The stored list always wins; the network is used only when "popular_items" has never been
     * saved.
     */
    private void loadPopularItems() {
        if (isAdded()) {
            String cachedGames = prefs.getString("popular_items", null);
            if (cachedGames != null) {
                showCachedGames(cachedGames);
            } else {
                fetchGameData();
            }
        } else {
            // Handle the case where the fragment is not added to an activity
            Log.e(logTag, "Fragment is not attached to an activity.");
        }
    }

    /**
     * Any exception from parsing or displaying is caught and printed, which leaves the grid as it
     * was.
     */
    private void showCachedGames(String cachedGames) {
        if (isAdded()) {
            try {
                Gson gson = new Gson();
                Type listType = new TypeToken<List<GameItem>>() {}.getType();
                List<GameItem> gameItems = gson.fromJson(cachedGames, listType);
                displayGames(gameItems);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Handle the case where the fragment is not added to an activity
            Log.e(logTag, "Fragment is not attached to an activity.");
        }
    }

    /**
     * Same lookup as loadPopularItems, except that no stored list means only a log entry and no
     * fetch.
     */
    private void loadOfflinePopular() {
        if (isAdded()) {
            String cachedGames = prefs.getString("popular_items", null);
            if (cachedGames != null) {
                showCachedGames(cachedGames);
            } else {
                // Handle the case where no offline data is available
                Log.e(logTag, "No offline data available.");
            }
        } else {
            // Handle the case where the fragment is not added to an activity
            Log.e(logTag, "Fragment is not attached to an activity.");
        }
    }



    /**
     * Returns before loading if the fragment has no activity; the ad is loaded against that
     * activity.
     */
    private void loadInterstitialAd(String interstitialId) {
        Activity activity = getActivity();
        if (activity == null) {
            Log.e(logTag, "Fragment is not attached to activity.");
            return;
        }
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(activity, interstitialId, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        Log.i(logTag, "onAdLoaded");
                        interstitialAd = ad;

                        // Clearing the field on dismiss or show failure keeps a used ad from being
                        // held or shown again.
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed
                                Log.d(logTag, "Ad dismissed fullscreen content.");
                                interstitialAd = null;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show
                                Log.e(logTag, "Ad failed to show fullscreen content.");
                                interstitialAd = null;
                            }

                            @Override
                            public void onAdImpression() {
                                // Called when an impression is recorded for an ad
                                Log.d(logTag, "Ad recorded an impression.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown
                                Log.d(logTag, "Ad showed fullscreen content.");
                            }
                        });

                        // Show the ad only while the fragment still has an activity
                        if (getActivity() != null && interstitialAd != null) {

                            // The home interstitial is shown as soon as it loads, provided the
                            // fragment still has an activity.
                            interstitialAd.show(getActivity());
                        }

                        // Load the interstitial used for game clicks
                        fetchGameInterstitialConfig();
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.i(logTag, "onLoadAdError");
                        // Only the home ad is cleared here; the click ad chain is not started
                        // after a failed load.
                        interstitialAd = null;
                    }
                });
    }

    /**
     * Unlike loadInterstitialAd, this only stores the loaded ad; onGameClick is what shows it.
     */
    private void loadGameInterstitialAd(String interstitialId) {
        Activity activity = getActivity();
        if (activity == null) {
            Log.e(logTag, "Fragment is not attached to activity.");
            return;
        }
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(activity, interstitialId, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        Log.i(logTag, "onAdLoaded");
                        gameInterstitialAd = ad;

                        gameInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed
                                Log.d(logTag, "Ad dismissed fullscreen content.");
                                gameInterstitialAd = null;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show
                                Log.e(logTag, "Ad failed to show fullscreen content.");
                                gameInterstitialAd = null;
                            }

                            @Override
                            public void onAdImpression() {
                                // Called when an impression is recorded for an ad
                                Log.d(logTag, "Ad recorded an impression.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown
                                Log.d(logTag, "Ad showed fullscreen content.");
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.i(logTag, "onLoadAdError");
                        gameInterstitialAd = null;
                    }
                });
    }


    @Override
    public void onGameClick(final GameItem game) {
        // The game is recorded before any ad or browser launch, so it is saved even if opening the
        // URL fails.
        addRecentGame(game);
        // Show interstitial AdMob ad
        if (gameInterstitialAd != null) {
            // Kept for the ad's callbacks, which may run after this fragment has been detached
            Context context = requireContext();
            // The callback set next replaces the one from loadGameInterstitialAd, so dismissal or
            // a show failure now opens the URL and requests a new click ad.
            gameInterstitialAd.show(requireActivity());
            gameInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Open the game URL after the ad is dismissed
                    Log.d(logTag, "AdMob ad dismissed. Opening URL...");
                    // Uses the context captured before showing, not requireContext().
                    openInBrowser(context, game.getUrl());

                    // Reload ad for next user interaction
                    fetchGameInterstitialConfig();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    Log.e(logTag, "AdMob ad failed to show: " + adError.getMessage());
                    openInBrowser(context, game.getUrl());

                    // Reload ad for next user interaction
                    fetchGameInterstitialConfig();
                }
            });
            // A shown ad can't be shown again, so later clicks wait for a newly loaded one
            gameInterstitialAd = null;
        } else {
            Log.d(logTag, "No interstitial ad ready. Opening URL directly...");
            // With no ad ready the URL opens at once, and a new click ad is requested for the next
            // tap.
            openInBrowser(requireContext(), game.getUrl());

            // Reload ad for next user interaction
            fetchGameInterstitialConfig();
        }
    }

    /**
     * A null or empty URL returns quietly with nothing opened.
     */
    private void openInBrowser(Context context, String url) {
        if (url == null || url.isEmpty()) {
            return;
        }

        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        // The toolbar colour is set only on API 23 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            builder.setToolbarColor(ContextCompat.getColor(context, R.color.primary));
        }

        CustomTabsIntent customTabsIntent = builder.build();
        // Binds the custom tab to a single browser package; if that package cannot handle it,
        // launchUrl throws ActivityNotFoundException and the plain ACTION_VIEW fallback below is
        // tried.
        customTabsIntent.intent.setPackage("com.android.chrome");

        try {
            // NEW_TASK lets the launch work from a context that is not an Activity.
            customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            customTabsIntent.launchUrl(context, Uri.parse(url));
        } catch (ActivityNotFoundException e) {
            Intent fallbackIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            fallbackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The resolve check keeps the fallback from throwing again; if no activity can handle
            // the URL, the user gets a toast.
            if (fallbackIntent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(fallbackIntent);
            } else {
                Toast.makeText(context, "No browser found to open the URL", Toast.LENGTH_SHORT).show();
            }
        } catch (SecurityException e) {
            Toast.makeText(context, "Security error while opening the URL", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(context, "Failed to open the URL", Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * Logs only; the banner and interstitial loads do not wait for this callback.
     */
    private void onAdsInitialized(InitializationStatus initializationStatus) {
        Log.d(logTag, "Mobile Ads SDK initialized.");
    }

    /**
     * A dialog that cannot be cancelled by back press or an outside tap: "Turn On" opens the
     * network choice dialog and "Cancel" dismisses it.
     */
    private void showNoInternetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle("No Internet Connection")
                .setMessage("Please turn on your network connection to continue.")
                .setCancelable(false)
                .setPositiveButton("Turn On", (dialog, which) -> {
                    // Handle turning on network
                    showNetworkChoice(dialog, which);
                })
                .setNegativeButton("Cancel", (dialog, which) -> {
                    // Dismiss the dialog
                    dismissDialog(dialog, which);
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Also cannot be cancelled; picking an item goes to openNetworkSettings with that item's
     * index.
     */
    private void showNetworkChoice(DialogInterface dialog, int which) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setCancelable(false);
        builder.setTitle("Choose Network")
                .setItems(new String[]{"Wi-Fi", "Mobile Network"}, (dialogInterface, choice) -> openNetworkSettings(dialogInterface, choice))
                .setNegativeButton("Cancel", (dialogInterface, choice) -> dismissChoiceDialog(dialogInterface, choice));

        AlertDialog alert = builder.create();
        alert.show();
    }

    private static void dismissChoiceDialog(DialogInterface dialogInterface, int choice) {
        dialogInterface.dismiss();
    }

    /**
     * The index follows the item order of showNetworkChoice: 0 opens Wi-Fi settings and 1 opens
     * network operator settings; any other value does nothing.
     */
    private void openNetworkSettings(DialogInterface dialogInterface, int choice) {
        switch (choice) {
            case 0:
                Intent wifiIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(wifiIntent);
                break;
            case 1:
                Intent mobileIntent = new Intent(Settings.ACTION_NETWORK_OPERATOR_SETTINGS);
                startActivity(mobileIntent);
                break;
        }
    }



}
