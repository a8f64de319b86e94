/*
 * Fragment that shows a three-column grid of games. The list comes from a JSON copy cached in
 * shared preferences when one exists, and otherwise from two remote JSON sources fetched in
 * parallel. The merged result is cached and shown only after both sources have answered. initViews
 * sets up the views and preferences before loadStartupItems reads them, and a connectivity
 * receiver registered for the view's lifetime re-runs the cache-or-fetch choice when the network
 * returns. Ads run as a chain: a banner loads at once, a remote config enables a home interstitial
 * that shows as soon as it loads, and that load then requests the config for an item interstitial.
 * A tapped game is recorded in a recent list and opened in a custom tab after the item
 * interstitial closes or fails to show, or at once when none is ready, and each of those paths
 * loads the next item interstitial.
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

/**
 * Acts as both the receiver's listener, getting connect and disconnect callbacks, and the
 * adapter's click listener, getting onGameClick for each tapped game.
 */
public class GameListFragment5 extends Fragment
        implements NetworkChangeReceiver.NetworkChangeListener, ItemGameAdapter.OnGameClickListener {

    /**
     * Preferences key holding the recently clicked games as a JSON array, newest first and capped
     * at 10 entries by saveRecentGame.
     */
    public static final String RECENT_GAMES_KEY = "recent_games";
    public static int instanceCount = 1;
    public RecyclerView gamesRecycler;
    public ProgressBar progressBar;
    /**
     * Replaced by a new adapter on every showGameItems call rather than updated in place.
     */
    public ItemGameAdapter adapter;
    public FrameLayout bannerContainer;
    /**
     * Assigned in initViews; every cache and recent-games method reads it, so they depend on
     * initViews having run while attached.
     */
    public SharedPreferences prefs;
    public final String logTag = GameListFragment5.class.getSimpleName();
    public AdView bannerAd;
    public AdView secondBannerAd;
    public NativeAd nativeAd;
    public WebView webView;
    public WeakReference<Activity> activityRef;
    public NetworkChangeReceiver networkReceiver;
    /**
     * Created in onAttach, before onCreateView queues the first requests, and stopped in
     * onDestroy.
     */
    public RequestQueue requestQueue;
    public View rootView;
    public Handler handler = new Handler();
    public final int timeoutMillis = 30000;  // 30 seconds
    /**
     * Home interstitial, shown as soon as it loads and cleared when it is dismissed, fails to show
     * or fails to load.
     */
    public InterstitialAd homeInterstitialAd;
    /**
     * Item interstitial, consumed by the next game click; while it is null a click opens the game
     * with no ad.
     */
    public InterstitialAd itemInterstitialAd;

    public static GameListFragment5 newInstance() {
        return new GameListFragment5();
    }

    /**
     * The queue is built here because it needs a context and must exist before onCreateView's
     * requests are queued; each attach builds a fresh queue.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        requestQueue = Volley.newRequestQueue(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated before initViews, which looks up the recycler and progress bar inside it.
        rootView = inflater.inflate(R.layout.ads_recycle_fragment, container, false);

        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).showLayout(activity);
        }

        // Must run before loadStartupItems, which reads the preferences that initViews assigns.
        initViews();
        loadStartupItems();
        // Registered for the connectivity broadcast; the matching unregister is in onDestroyView,
        // so each created view registers the receiver once.
        networkReceiver = new NetworkChangeReceiver(this);
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        requireContext().registerReceiver(networkReceiver, filter);

        // Initialize MobileAds SDK
        MobileAds.initialize(getContext(), this::onAdsInitialized);

        // Initialize the banner ad container
        bannerContainer = rootView.findViewById(R.id.bannerAdContainer);

        // Create an AdView programmatically
        bannerAd = new AdView(requireContext());
        // The unit id and size are set before the view's first loadAd call.
        bannerAd.setAdUnitId(AdUnitIds.BANNER_AD_UNIT_ID);
        bannerAd.setAdSize(AdSize.BANNER);

        // Add the AdView to the container
        bannerContainer.addView(bannerAd);

        // Create an ad request and load the ad
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAd.loadAd(adRequest);

        // Starts the interstitial chain: ad config, then the home ad, then the item ad config.
        loadHomeAdConfig();

        return rootView;
    }

    /**
     * Callback for MobileAds.initialize; it only logs, and the banner load above does not wait for
     * it.
     */
    private void onAdsInitialized(InitializationStatus initializationStatus) {
        Log.d(logTag, "Mobile Ads SDK initialized.");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register in onCreateView, so network callbacks stop while the fragment
        // has no view.
        requireContext().unregisterReceiver(networkReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers, so requests still queued are not processed after the
        // fragment is destroyed.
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

    private void initViews() {
        if (isAdded()) { // Check if the fragment is still attached
            gamesRecycler = rootView.findViewById(R.id.gamesRecycler);
            progressBar = rootView.findViewById(R.id.progress2);
            // Three columns per row.
            gamesRecycler.setLayoutManager(new GridLayoutManager(requireContext(), 3));
            // The cached game list and the recent games share this preferences file under separate
            // keys.
            prefs = requireContext().getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE);
        } else {
            Log.e(logTag, "Fragment is not attached to an activity.");
        }
    }

    /**
     * The dialog can't be cancelled, so the user must choose: Turn On opens a second dialog of
     * network settings, and Cancel just closes it.
     */
    private void showNoInternetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle("No Internet Connection")
                .setMessage("Please turn on your network connection to continue.")
                .setCancelable(false)
                .setPositiveButton("Turn On", (dialog, id) -> showNetworkChoices(dialog, id))
                .setNegativeButton("Cancel", (dialog, id) -> dismissDialog(dialog, id));
        AlertDialog alert = builder.create();
        alert.show();
    }

    private static void dismissDialog(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    private void showNetworkChoices(DialogInterface dialog, int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        // This dialog can't be cancelled either; picking an item is handled by
        // openNetworkSettings, and Cancel only dismisses.
        builder.setCancelable(false);
        builder.setTitle("Choose Network")
                .setItems(new String[]{"Wi-Fi", "Mobile Network"}, this::openNetworkSettings)
                .setNegativeButton("Cancel", GameListFragment5::cancelDialog);
        final AlertDialog alert = builder.create();
        alert.show();
    }

    private static void cancelDialog(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    /**
     * which is the tapped item's position in the array from showNetworkChoices. Any other value
     * does nothing.
     */
    private void openNetworkSettings(DialogInterface dialog, int which) {
        // 0 opens the Wi-Fi settings and 1 the network operator settings, matching the item order
        // in showNetworkChoices.
        switch (which) {
            case 0:
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                break;
            case 1:
                startActivity(new Intent(Settings.ACTION_NETWORK_OPERATOR_SETTINGS));
                break;
        }
    }

    /**
     * Returns false when detached, since the connectivity service is reached through the
     * fragment's context; otherwise true only for an active network that is connected.
     */
    private boolean isNetworkAvailable() {
        if (isAdded()) {
            ConnectivityManager connectivityManager = (ConnectivityManager) requireContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected();
        }
        return false;
    }

    private void fetchGameData() {
        if (isAdded()) { // Check if the fragment is still attached
            // Both sources are read with one JSON shape by handleGameData.
            List<String> urls = Arrays.asList(
                    "https://gamehub.example/app/games-collection/gamedata.json",
                    "https://www.jsonkeeper.com/b/5EI4"
            );
            // Shared by every request of this fetch, with each answer appending to it; a later
            // fetch gets its own list.
            List<GameItem> allGames = new ArrayList<>();

            // The sources still to answer; the list is saved and shown once none is left.
            List<String> pending = new ArrayList<>(urls);
            // All requests are queued at once, so answers may arrive in any order.
            for (String url : urls) {
                // Method 0 is GET
                JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                        response -> handleGameData(allGames, url, pending, response),
                        error -> handleGameDataError(allGames, url, pending, error)
                );
                requestQueue.add(request);
            }
        } else {
            Log.e(logTag, "Fragment is not attached to an activity.");
        }
    }

    /**
     * Expects an object whose "3D" key holds an array of categories, each with an "items" array of
     * objects carrying "game_name", "gameLogo" and "gUrl". Games are appended as they are read, so
     * a JSONException partway keeps those read before it: if the second category lacks "items",
     * the first category's games still count.
     */
    private void handleGameData(List<GameItem> allGames, String url, List<String> pending, JSONObject response) {
        try {
            JSONArray categoriesArray = response.getJSONArray("3D");
            for (int i = 0; i < categoriesArray.length(); i++) {
                JSONObject categoryObject = categoriesArray.getJSONObject(i);
                JSONArray itemsArray = categoryObject.getJSONArray("items");
                for (int j = 0; j < itemsArray.length(); j++) {
                    JSONObject gameObject = itemsArray.getJSONObject(j);
                    GameItem game = new GameItem();
                    game.setName(gameObject.getString("game_name"));
                    game.setLogo(gameObject.getString("gameLogo"));
                    game.setUrl(gameObject.getString("gUrl"));
                    allGames.add(game);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs whether or not parsing failed, so a malformed source still counts as answered and
        // can't hold back the others.
        onSourceAnswered(allGames, url, pending);
    }

    private void handleGameDataError(List<GameItem> allGames, String url, List<String> pending, VolleyError error) {
        Log.e(logTag, "Error fetching popular items from " + url + ": " + error.getMessage());
        // A failed request also counts as answered, adding no games.
        onSourceAnswered(allGames, url, pending);
    }

    /**
     * Saves and shows the games once every source has answered, whatever their order; a failed
     * source adds none, and when no source gave any games nothing is saved or shown.
     */
    private void onSourceAnswered(List<GameItem> allGames, String url, List<String> pending) {
        // Example with two sources: the first answers with 5 games, leaving one pending, so
        // nothing happens; the second then fails, pending becomes empty, and the 5 games are saved
        // and shown.
        pending.remove(url);
        if (pending.isEmpty() && !allGames.isEmpty()) {
            // Saving before showing means the next startup finds the cache and skips the fetch.
            saveOfflineItems(allGames);
            showGameItems(allGames);
        }
    }

    /**
     * Overwrites the whole cached list, which loadStartupItems, showOfflineItems and the network
     * callbacks read back.
     */
    private void saveOfflineItems(List<GameItem> items) {
        if (isAdded()) { // Check if the fragment is still attached
            String jsonItems = new Gson().toJson(items);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("thed_items", jsonItems);
            editor.apply();
        } else {
            Log.e(logTag, "Fragment is not attached to an activity.");
        }
    }

    /**
     * Moves the item to the front of the stored list. Example: with 10 stored games and a new
     * item, inserting gives 11 and the last is dropped back to 10. With an item already stored
     * (List.remove matches by equals), removal gives 9 and inserting gives 10, so nothing is
     * dropped.
     */
    private void saveRecentGame(GameItem item) {
        List<GameItem> recentGames = loadRecentGames();
        // Remove if already exists to avoid duplicates
        recentGames.remove(item);
        // Add new item at the top
        recentGames.add(0, item);
        // Limit the list size to 10 items
        if (recentGames.size() > 10) {
            // At most one entry can be over the cap, since each call adds a single item to a list
            // already holding at most 10.
            recentGames.remove(recentGames.size() - 1);
        }
        saveRecentGames(recentGames);
    }

    /**
     * An absent key reads as "[]", giving an empty list; Gson builds a modifiable ArrayList for a
     * List type, so saveRecentGame can insert and remove on it.
     */
    private List<GameItem> loadRecentGames() {
        String jsonItems = prefs.getString(RECENT_GAMES_KEY, "[]");
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic element type, which Gson needs to
        // build GameItem objects rather than maps.
        Type type = new TypeToken<List<GameItem>>() {}.getType();
        return gson.fromJson(jsonItems, type);
    }

    /**
     * Replaces the stored list as a whole; apply writes asynchronously and reports no failure.
     */
    private void saveRecentGames(List<GameItem> items) {
        String jsonItems = new Gson().toJson(items);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(RECENT_GAMES_KEY, jsonItems);
        editor.apply();
    }

    /**
     * A cached list, however old, wins over the network, so the remote sources are fetched only
     * while nothing is cached.
     */
    private void loadStartupItems() {
        if (isAdded()) { // Check if the fragment is still attached
            String cachedItems = prefs.getString("thed_items", null);
            if (cachedItems != null) {
                showItemsFromJson(cachedItems);
            } else {
                fetchGameData();
            }
        } else {
            Log.e(logTag, "Fragment is not attached to an activity.");
        }
    }

    /**
     * Decodes a JSON array of games as written by saveOfflineItems and hands it to showGameItems.
     */
    private void showItemsFromJson(String json) {
        if (isAdded()) { // Check if the fragment is still attached
            try {
                Type type = new TypeToken<List<GameItem>>() {}.getType();
                List<GameItem> items = new Gson().fromJson(json, type);
                showGameItems(items);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e(logTag, "Fragment is not attached to an activity.");
        }
    }

    /**
     * Shows the cache if present; unlike loadStartupItems, it never falls back to a fetch.
     */
    private void showOfflineItems() {
        if (isAdded()) { // Check if the fragment is still attached
            String cachedItems = prefs.getString("thed_items", null);
            if (cachedItems != null) {
                showItemsFromJson(cachedItems);
            } else {
                Log.e(logTag, "No offline data available.");
            }
        } else {
            Log.e(logTag, "Fragment is not attached to an activity.");
        }
    }

    /**
     * Hides the progress bar and reveals the grid; the adapter gets this fragment as its click
     * listener, so taps come back to onGameClick.
     */
    private void showGameItems(List<GameItem> items) {
        if (isAdded()) { // Check if the fragment is still attached
            progressBar.setVisibility(View.GONE);
            gamesRecycler.setVisibility(View.VISIBLE);
            adapter = new ItemGameAdapter(items, requireContext(), this, false);
            gamesRecycler.setAdapter(adapter);
        } else {
            Log.e(logTag, "Fragment is not attached to an activity.");
        }
    }

    /**
     * This checks the "thed_items" key. Only when it is absent does it fetch again.
     */
    @Override
    public void onNetworkConnected() {
        Log.d(logTag, "onNetworkConnected: Called");

        // Rechecks connectivity itself, so a callback that arrives while no network is connected
        // does nothing.
        if (isNetworkAvailable()) {
            String cachedCategories = prefs.getString("thed_items", null);

            if (cachedCategories == null) {
                fetchGameData();
            } else {
                Log.d(logTag, "onNetworkConnected: Offline data already available, not fetching categories.");
                // Redraws the grid from the cache, replacing the current adapter.
                showOfflineItems();
            }
        }
    }

    /**
     * Passes whatever is stored under "thed_items", including null, to showItemsFromJson, whose
     * catch handles decode failures.
     */
    @Override
    public void onNetworkDisconnected() {
        Log.d(logTag, "onNetworkDisconnected: loadOfflineData> ");
        String cachedCategories = prefs.getString("thed_items", null);
        showItemsFromJson(cachedCategories);
    }

    @Override
    public void onGameClick(GameItem item) {
        // Recorded before any ad or browser step, so the click counts as recent even if opening
        // the game fails.
        saveRecentGame(item);

        if (itemInterstitialAd != null) {
            // Kept for the ad's callbacks, which may run after this fragment has been detached
            Context context = requireContext();
            itemInterstitialAd.show(requireActivity());

            // Handle the ad events
            itemInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    Log.d(logTag, "AdMob ad dismissed. Opening URL...");
                    // The game opens only after the ad closes, using the context captured before
                    // the ad was shown.
                    openUrl(context, item.getUrl());
                    // Queues a fresh config fetch so a new item ad is loaded for a later click.
                    loadItemAdConfig();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    Log.e(logTag, "AdMob ad failed to show: " + adError.getMessage());
                    openUrl(context, item.getUrl());
                    loadItemAdConfig();
                }
            });
            // A shown ad can't be shown again, so later clicks wait for a newly loaded one
            itemInterstitialAd = null;
        } else {
            // With no ready ad the game opens at once, and a new item ad load is started for the
            // next click.
            Log.d(logTag, "No interstitial ad ready. Opening URL directly...");
            openUrl(requireContext(), item.getUrl());
            loadItemAdConfig();
        }
    }

    /**
     * Returns early when detached; otherwise queues one GET for the ad config, handled by
     * handleHomeAdConfig or handleHomeAdConfigError.
     */
    private void loadHomeAdConfig() {
        if (getActivity() == null || getContext() == null) {
            Log.e(logTag, "Fragment is not attached to activity or context.");
            return;
        }

        String url = "https://gamehub.example/app/games-collection/ad.json";

        // Method 0 is GET
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                response -> {
                    handleHomeAdConfig(response);
                }, error -> {
                    handleHomeAdConfigError(error);
                });

        requestQueue.add(request);
    }

    /**
     * Reads the "interstitialAdHome" object; a missing key or wrong type throws a JSONException
     * that is only printed, so no home ad loads. The ad loads only when "enabled" is true and the
     * id is non-empty.
     */
    private void handleHomeAdConfig(JSONObject response) {
        try {
            JSONObject interstitialConfig = response.getJSONObject("interstitialAdHome");
            boolean enabled = interstitialConfig.getBoolean("enabled");
            String adUnitId = interstitialConfig.getString("adUnitId");

            if (enabled && adUnitId != null && !adUnitId.isEmpty()) {
                loadHomeInterstitial(adUnitId);
            } else {
                Log.e(logTag, "Interstitial ad unit ID is null or empty.");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A failed config fetch ends the chain here: no home ad loads, and the item ad config is not
     * requested from this path.
     */
    private void handleHomeAdConfigError(VolleyError error) {
        Log.e(logTag, "Error fetching ad config: " + error.getMessage());
    }

    /**
     * Fetches the same config document as loadHomeAdConfig, but handleItemAdConfig reads it; this
     * runs after a home ad loads and after every game click.
     */
    private void loadItemAdConfig() {
        if (getActivity() == null || getContext() == null) {
            Log.e(logTag, "Fragment is not attached to activity or context.");
            return;
        }

        String url = "https://gamehub.example/app/games-collection/ad.json";

        // Method 0 is GET
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                response -> {
                    handleItemAdConfig(response);
                }, error -> {
                    handleItemAdConfigError(error);
                });

        requestQueue.add(request);
    }

    /**
     * Same rules as handleHomeAdConfig, applied to the "interstitialAditem" object.
     */
    private void handleItemAdConfig(JSONObject response) {
        try {
            JSONObject interstitialConfig = response.getJSONObject("interstitialAditem");
            boolean enabled = interstitialConfig.getBoolean("enabled");
            String adUnitId = interstitialConfig.getString("adUnitId");

            if (enabled && adUnitId != null && !adUnitId.isEmpty()) {
                loadItemInterstitial(adUnitId);
            } else {
                Log.e(logTag, "Interstitial ad unit ID is null or empty.");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handleItemAdConfigError(VolleyError error) {
        Log.e(logTag, "Error fetching ad config: " + error.getMessage());
    }

    /**
     * Uses the activity read at call time; if the fragment has detached, nothing is requested.
     */
    private void loadHomeInterstitial(String adUnitId) {
        Activity activity = getActivity();
        if (activity == null) {
            Log.e(logTag, "Fragment is not attached to activity.");
            return;
        }

        // Use the adUnitId fetched from the server
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(
            activity,
            adUnitId,
            adRequest,
            new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    Log.i(logTag, "onAdLoaded");
                    // Stored before the callbacks are set, so the callbacks' null-out and the show
                    // below act on this ad.
                    homeInterstitialAd = interstitialAd;

                    // Set the FullScreenContentCallback
                    homeInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Called when fullscreen content is dismissed.
                            Log.d(logTag, "Ad dismissed fullscreen content.");
                            // Cleared once dismissed, so a shown interstitial is not reused.
                            homeInterstitialAd = null;
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // Called when fullscreen content failed to show.
                            Log.e(logTag, "Ad failed to show fullscreen content.");
                            homeInterstitialAd = null;
                        }

                        @Override
                        public void onAdImpression() {
                            // Called when an impression is recorded for this ad.
                            Log.d(logTag, "Ad recorded an impression.");
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Called when fullscreen content is shown.
                            Log.d(logTag, "Ad showed fullscreen content.");
                        }
                    });

                    // Show the ad if the activity is not null
                    if (getActivity() != null && homeInterstitialAd != null) {
                        // Shown right after loading while still attached to an activity; the item
                        // ad config is then requested whether or not the show happened.
                        homeInterstitialAd.show(getActivity());
                    }

                    // After showing the first ad, load the item interstitial ad configuration
                    loadItemAdConfig();
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    Log.i(logTag, "onLoadAdError");
                    // A failed home load stops the chain here: the item ad config is then
                    // requested only from game clicks.
                    homeInterstitialAd = null;
                }
            });
    }

    /**
     * Same load pattern as loadHomeInterstitial, but the ad is kept for onGameClick instead of
     * being shown at once.
     */
    private void loadItemInterstitial(String adUnitId) {
        Activity activity = getActivity();
        if (activity == null) {
            Log.e(logTag, "Fragment is not attached to activity.");
            return;
        }

        // Use the adUnitId fetched from the server
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(
            activity,
            adUnitId,
            adRequest,
            new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    Log.i(logTag, "onAdLoaded");
                    // Replaces any earlier item ad not yet shown.
                    itemInterstitialAd = interstitialAd;

                    // Set the FullScreenContentCallback
                    itemInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Called when fullscreen content is dismissed.
                            // Make sure to set the ad to null so that you don't show the
                            // ad again.
                            Log.d(logTag, "Ad dismissed fullscreen content.");
                            itemInterstitialAd = null;
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // Called when fullscreen content failed to show.
                            // Be sure to set the ad to null so that you don't show the ad again.
                            Log.e(logTag, "Ad failed to show fullscreen content.");
                            itemInterstitialAd = null;
                        }

                        @Override
                        public void onAdImpression() {
                            // Called when an impression is recorded for this ad.
                            Log.d(logTag, "Ad recorded an impression.");
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Called when the ad is shown.
                            Log.d(logTag, "Ad showed fullscreen content.");
                        }
                    });
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    Log.i(logTag, "onLoadAdError");
                    // Clicks get no ad until a later click triggers another config fetch.
                    itemInterstitialAd = null;
                }
            });
    }

    /**
     * Returns without doing anything for a null or empty url. Otherwise it tries a custom tab
     * pinned to one browser package, falls back to any app that can view the url, and reports
     * failure with a toast.
     */
    private void openUrl(Context context, String url) {
        if (url == null || url.isEmpty()){
            return;
        }

        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The toolbar color is set only on API 23 and later.
            builder.setToolbarColor(ContextCompat.getColor(context, R.color.colorPrimary));
        }

        CustomTabsIntent customTabsIntent = builder.build();
        // Pinning the package makes launchUrl throw ActivityNotFoundException when that browser is
        // missing, which leads to the fallback below.
        customTabsIntent.intent.setPackage("com.android.chrome");

        try {
            // NEW_TASK lets the launch work from a context that is not an activity.
            customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            customTabsIntent.launchUrl(context, Uri.parse(url));
        } catch (ActivityNotFoundException e) {
            Intent implicitIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            implicitIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Checks for a handler first, so a device with no app for the url gets a toast rather
            // than an exception.
            if (implicitIntent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(implicitIntent);
            } else {
                Toast.makeText(context, "No browser found to open the URL", Toast.LENGTH_SHORT).show();
            }
        } catch (SecurityException e) {
            Toast.makeText(context, "Security error while opening the URL", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(context, "Failed to open the URL", Toast.LENGTH_SHORT).show();
        }
    }

}
