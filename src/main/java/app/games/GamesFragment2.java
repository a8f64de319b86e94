package app.games;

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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import model.GameItem;

import ads.AdUnitIds;

/**
 * Grid of games loaded from a cache in SharedPreferences or from remote JSON, with a list of
 * recently opened games and banner and interstitial ads. The list and the click handling live
 * here; the network callbacks come from NetworkChangeReceiver.
 */
public class GamesFragment2 extends Fragment implements NetworkChangeReceiver.NetworkChangeListener, ItemGameAdapter.OnGameClickListener {
    public static final String RECENT_GAMES_KEY = "recent_games";
    public static int currentPage = 1;
    public final String logTag = GamesFragment2.class.getSimpleName();  // Log tag
    public RecyclerView gamesList;
    public WebView webView;
    public ProgressBar loadingBar;  // Loading indicator
    public AdView bannerAd;
    public AdView secondaryBannerAd;
    public FrameLayout bannerContainer;
    public SharedPreferences prefs;
    public NativeAd nativeAd;
    public ItemGameAdapter gameAdapter;
    public Handler handler = new Handler();
    public final int requestTimeoutMs = 30000;
    public View rootView;
    public NetworkChangeReceiver networkReceiver;
    public RequestQueue requestQueue;
    public InterstitialAd homeInterstitialAd;
    public InterstitialAd itemInterstitialAd;
    public WeakReference<Activity> activityRef;

    public GamesFragment2() {
    }

    public static GamesFragment2 newInstance() {

        return new GamesFragment2();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        requestQueue = Volley.newRequestQueue(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setupViews must run before loadItemsOrFetch, because it assigns prefs, gamesList and
        // loadingBar, which the loading path reads.
        rootView = inflater.inflate(R.layout.fragment_games, container, false);
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).showLayout(activity);
        }
        // Initialize views
        setupViews();
        // A cached list under "ani_items" is shown as is, and the network is used only when no
        // cache exists yet. Once a fetch has been saved, later creations of this view never
        // refetch through this path.
        loadItemsOrFetch();
        networkReceiver = new NetworkChangeReceiver(this);
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        requireContext().registerReceiver(networkReceiver, intentFilter);
        // The callback only logs. The banner below is built and loaded without waiting for
        // initialization to finish.
        MobileAds.initialize(getContext(), initializationStatus -> {

            // Log or perform actions after AdMob SDK initializes
            onAdsInitialized(initializationStatus);

        });
        // Initialize the frame layout for the banner ad
        bannerContainer = rootView.findViewById(R.id.banner_container);

        // The banner is created in code and added to banner_container, so the layout holds only
        // the empty container.
        bannerAd = new AdView(requireContext());    // Context is required
        bannerAd.setAdUnitId(AdUnitIds.BANNER_AD_UNIT_ID); // From AdUnitIds class

        bannerAd.setAdSize(AdSize.BANNER);

        bannerContainer.addView(bannerAd);  // Add the banner to the container

        // Load the ad
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAd.loadAd(adRequest);

        //load interstitial ad
        loadHomeAdConfig();


        return rootView;  // Return the inflated view
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        requireContext().unregisterReceiver(networkReceiver);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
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
     * The game is recorded as recent before any ad is shown, so it is saved even if the URL never
     * opens. If an item ad is ready, the URL opens only after the ad is dismissed or fails to
     * show. In every branch the next item ad config is requested afterwards.
     */
    @Override
    public void onGameClick(GameItem item) {
        // Handle the game click here
        saveRecentGame(item);  // Save the clicked game as a recent game
        if (itemInterstitialAd != null) {
            // Kept for the ad's callbacks, which may run after this fragment has been detached
            Context context = requireContext();
            itemInterstitialAd.show(requireActivity());  // Show AdMob interstitial

            // Set a callback to handle the ad's closure
            itemInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    Log.d(logTag, "AdMob ad dismissed. Opening URL...");
                    openInBrowser(context, item.getGameUrl());  // Open the URL after the ad is dismissed
                    loadItemAdConfig();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    Log.e(logTag, "AdMob ad failed to show: " + adError.getMessage());
                    openInBrowser(context, item.getGameUrl());  // If the ad fails, open the URL
                    loadItemAdConfig();
                }
            });
            // A shown ad can't be shown again, so later clicks wait for a newly loaded one
            itemInterstitialAd = null;

        } else if (itemInterstitialAd == null) {

            Log.d(logTag, "No interstitial ad ready. Opening URL directly...");
            openInBrowser(requireContext(), item.getGameUrl());  // Open the URL immediately

            loadItemAdConfig();

        }
    }

    /**
     * Keeps at most 10 recent games, newest first, with no duplicates as judged by
     * GameItem.equals. Example: with 10 stored and a new game, the list grows to 11 and the oldest
     * is dropped. Re-opening a stored game only moves it to the front, so the size stays the same.
     */
    private void saveRecentGame(GameItem game) {
        List<GameItem> recentGames = loadRecentGames();
        recentGames.remove(game);  // Remove if the game is already in the list
        recentGames.add(0, game);  // Add the game to the top of the list
        if (recentGames.size() > 10) {  // Limit the number of recent games to 10
            recentGames.remove(recentGames.size() - 1);
        }
        saveRecentGames(recentGames);
    }

    private List<GameItem> loadRecentGames() {
        // The "[]" default gives an empty list on first use. Gson builds an ArrayList for a List
        // type, so the remove and add calls in saveRecentGame work on it.
        String json = prefs.getString(RECENT_GAMES_KEY, "[]");
        Gson gson = new Gson();
        return gson.fromJson(json,
                new TypeToken<List<GameItem>>() {
                }.getType());
    }

    private void saveRecentGames(List<GameItem> games) {
        Gson gson = new Gson();
        String json = gson.toJson(games);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(RECENT_GAMES_KEY, json);
        // apply() writes asynchronously, so a read right after this already sees the new value in
        // memory.
        editor.apply();
    }


    /**
     * Shows only the "ani_items" cache and never falls back to the network. When nothing is
     * cached, only a log line is written.
     */
    private void loadOfflineItems() {
        // Check if the fragment is attached to an activity

        if (!isAdded()) {
            // Fragment is not attached, exit the method
            Log.e(logTag, "Fragment is not attached to an activity.");
            return;
        }

        // Load and display offline data from SharedPreferences
        String cachedData = prefs.getString("ani_items", null); // Get cached data


        if (cachedData != null) {

            displayCachedItems(cachedData);


        } else {

            Log.e(logTag, "No offline data available.");

        }

    }

    private void loadItemsOrFetch() {
        // Check if the fragment is attached to an activity
        if (!isAdded()) {
            // Fragment is not attached, exit the method
            Log.e(logTag, "Fragment is not attached to an activity.");
            return;
        }

        // Load and display offline data from SharedPreferences
        String cachedItems = prefs.getString("ani_items", null); // Get cached data

        if (cachedItems != null) {

            displayCachedItems(cachedItems);

        } else {

            fetchPopularItems();

        }

    }

    private void setupViews() {
        if (!isAdded()) {
            // Fragment is not attached, exit the method
            Log.e(logTag, "Fragment is not attached to an activity.");
            return;
        }
        gamesList = rootView.findViewById(R.id.mylist);
        loadingBar = rootView.findViewById(R.id.loading_bar);
        // Three columns per row.
        gamesList.setLayoutManager(new GridLayoutManager(requireContext(), 3));  // Grid with 3 columns

        // Every key used in this class ("recent_games", "ani_items") lives in this
        // one private file.
        prefs = requireContext().getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE);


    }

    /**
     * Sends one GET per URL on the fragment's request queue. All responses add to the same
     * allGames list, and nothing is shown until every URL has answered or failed.
     */
    private void fetchPopularItems() {
        // Check if the fragment is attached to an activity
        if (!isAdded()) {
            Log.e(logTag, "Fragment is not attached to an activity.");
            return;
        }

        // List of URLs to fetch data from
        List<String> urls = Arrays.asList(
                "https://gamedata.example/app/collection/gamedata.json",
                "https://www.jsonkeeper.com/b/5EI4"
        );

        // This list is shared by the callbacks of every request in this call, so it gathers the
        // games from all URLs that answered.
        List<GameItem> allGames = new ArrayList<>();  // This list will hold all the games from all URLs

        // Loop through each URL and fetch data
        // The sources still to answer; the list is saved and shown once none is left.
        List<String> pending = new ArrayList<>(urls);
        for (String url : urls) {
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                    url,
                    null,
                    response -> parseGameData(allGames, url, pending, response),
                    error -> onGameDataError(allGames, url, pending, error)
            );

            // Add the request to the RequestQueue
            requestQueue.add(jsonObjectRequest);
        }
    }

    /**
     * Expects {"Animal":[{"items":[{"game_name":..,"gameLogo":..,"gUrl":..}]}]}. A missing key
     * throws JSONException, but the games already added to allGames stay there.
     */
    private void parseGameData(List<GameItem> allGames, String url, List<String> pending, JSONObject response) {
        try {
            JSONArray categoriesArray = response.getJSONArray("Animal");
            for (int i = 0; i < categoriesArray.length(); i++) {
                JSONObject category = categoriesArray.getJSONObject(i);  // Get category object
                JSONArray gamesArray = category.getJSONArray("items");  // Get items (games) in the category

                for (int j = 0; j < gamesArray.length(); j++) {
                    JSONObject gameObject = gamesArray.getJSONObject(j);  // Get each game
                    GameItem gameItem = new GameItem();
                    String gameTitle = gameObject.getString("game_name");
                    String gameImageUrl = gameObject.getString("gameLogo");
                    String gameUrl = gameObject.getString("gUrl");

                    gameItem.setGameName(gameTitle);
                    gameItem.setGameLogo(gameImageUrl);
                    gameItem.setGameUrl(gameUrl);

                    allGames.add(gameItem);  // Add the game item to the list
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        onSourceAnswered(allGames, url, pending);
    }

    private void onGameDataError(List<GameItem> allGames, String url, List<String> pending, VolleyError error) {
        // Handle the error
        Log.e(logTag, "Error fetching popular items from " + url + ": " + error.getMessage());
        onSourceAnswered(allGames, url, pending);
    }

    /**
     * Saves and shows the games once every source has answered, whatever their order; a failed
     * source adds none, and when no source gave any games nothing is saved or shown.
     */
    private void onSourceAnswered(List<GameItem> allGames, String url, List<String> pending) {
        pending.remove(url);
        if (pending.isEmpty() && !allGames.isEmpty()) {
            saveOfflineItems(allGames);
            displayGames(allGames);  // Display all games in the grid
        }
    }

    /**
     * Builds a new adapter on every call, so each call fully replaces the grid contents. It also
     * hides the loader and shows the grid.
     */
    private void displayGames(List<GameItem> games) {
        // Check if the fragment is attached to an activity

        if (!isAdded()) {
            // Fragment is not attached, exit the method
            Log.e(logTag, "Fragment is not attached to an activity.");
            return;
        }
        loadingBar.setVisibility(View.GONE);  // Hide loader
        gamesList.setVisibility(View.VISIBLE);  // Show grid

        // Set the adapter with the game items and set the click listener
        gameAdapter = new ItemGameAdapter(games, requireContext(), this, false);
        gamesList.setAdapter(gameAdapter);
    }

    /**
     * Writes the list as JSON under "ani_items". loadItemsOrFetch and loadOfflineItems read this
     * key back.
     */
    private void saveOfflineItems(List<GameItem> games) {
        // Check if the fragment is attached to an activity
        if (!isAdded()) {
            // Fragment is not attached, exit the method
            Log.e(logTag, "Fragment is not attached to an activity.");
            return;
        }


        Gson gson = new Gson();
        String json = gson.toJson(games);

        // Save the JSON string to SharedPreferences
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ani_items", json);
        editor.apply();
    }

    /**
     * Any parse error is caught and only printed, which leaves the grid unchanged. For null input
     * Gson returns null, and that null is passed on to displayGames.
     */
    private void displayCachedItems(String cachedData) {
        // Check if the fragment is attached to an activity
        if (!isAdded()) {
            // Fragment is not attached, exit the method
            Log.e(logTag, "Fragment is not attached to an activity.");
            return;
        }

        try {
            Gson gson = new Gson();
            Type type = new TypeToken<List<GameItem>>() {
            }.getType();  // Define the type to deserialize JSON to List<GameItem>
            List<GameItem> cachedGames = gson.fromJson(cachedData, type);  // Parse cached JSON into List<GameItem>

            // Display the cached games in the RecyclerView using the adapter
            displayGames(cachedGames);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the remote ad config and uses its "interstitialAdHome" entry. It does nothing when
     * the fragment has no activity or context.
     */
    private void loadHomeAdConfig() {
        if (getActivity() == null || getContext() == null) {
            // Stop execution if the fragment is not attached to an activity
            Log.e(logTag, "Fragment is not attached to activity or context.");
            return;
        }

        String adConfigUrl = "https://gamedata.example/app/collection/ad.json";

        // Create a JSON Object request
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, adConfigUrl, null,
                response -> handleHomeAdConfig(response),
                error -> onHomeAdConfigError(error)
        );

        // Add the request to the RequestQueue
        requestQueue.add(jsonObjectRequest);
    }

    private void handleHomeAdConfig(JSONObject response) {
        try {
            // Expected shape: {"interstitialAdHome":{"enabled":bool,"adUnitId":string}}. A missing
            // field throws and is only printed, so no home ad loads.
            JSONObject adDetails = response.getJSONObject("interstitialAdHome");
            boolean isEnabled = adDetails.getBoolean("enabled");
            String adUnitId = adDetails.getString("adUnitId");

            // When the ad is disabled or has an empty unit ID, the home ad is skipped. The item ad
            // is then first requested only after a game click.
            if (isEnabled && adUnitId != null && !adUnitId.isEmpty()) {
                // Load the interstitial ad only if a valid ad unit ID is available
                loadHomeInterstitial(adUnitId);  // Proceed to load the interstitial ad
            } else {
                Log.e(logTag, "Interstitial ad unit ID is null or empty.");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onHomeAdConfigError(VolleyError error) {
        // Handle the error
        Log.e(logTag, "Error fetching ad config: " + error.getMessage());
    }

    private void onAdsInitialized(InitializationStatus initializationStatus) {

        Log.d(logTag, "Mobile Ads SDK initialized.");

    }

    /**
     * Same config URL as the home ad, but it reads the "interstitialAditem" key, with the casing
     * as written.
     */
    private void loadItemAdConfig() {
        if (getActivity() == null || getContext() == null) {
            // Stop execution if the fragment is not attached to an activity
            Log.e(logTag, "Fragment is not attached to activity or context.");
            return;
        }

        String adConfigUrl = "https://gamedata.example/app/collection/ad.json";

        // Create a JSON Object request
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, adConfigUrl, null,
                response -> handleItemAdConfig(response),
                error -> onItemAdConfigError(error)
        );

        // Add the request to the RequestQueue
        requestQueue.add(jsonObjectRequest);
    }

    private void handleItemAdConfig(JSONObject response) {
        try {
            JSONObject adDetails = response.getJSONObject("interstitialAditem");
            boolean isEnabled = adDetails.getBoolean("enabled");
            String adUnitId = adDetails.getString("adUnitId");

            if (isEnabled && adUnitId != null && !adUnitId.isEmpty()) {
                // Load the interstitial ad only if a valid ad unit ID is available
                loadItemInterstitial(adUnitId);  // Proceed to load the interstitial ad
            } else {
                Log.e(logTag, "Interstitial ad unit ID is null or empty.");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onItemAdConfigError(VolleyError error) {
        // Handle the error
        Log.e(logTag, "Error fetching ad config: " + error.getMessage());
    }

    /**
     * Loads and shows the home interstitial right away. On success it also starts the item ad
     * chain.
     */
    private void loadHomeInterstitial(String adUnitId) {
        if (getActivity() == null) {
            // Check if activity is still valid and not being destroyed
            Log.e(logTag, "Fragment is not attached to activity.");
            return;
        }

        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(getActivity(), adUnitId,
                adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // Interstitial ad loaded successfully
                        Log.i(logTag, "onAdLoaded");
                        homeInterstitialAd = interstitialAd;

                        // Set a full-screen callback to manage ad events
                        homeInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when the ad is dismissed
                                Log.d(logTag, "Ad dismissed fullscreen content.");
                                // Clearing the field after use means a dismissed ad is never shown
                                // twice.
                                homeInterstitialAd = null;  // Clear reference to the ad


                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when ad fails to show
                                Log.e(logTag, "Ad failed to show fullscreen content.");
                                homeInterstitialAd = null;  // Clear reference to the ad
                            }

                            @Override
                            public void onAdImpression() {
                                // Called when an ad impression is recorded
                                Log.d(logTag, "Ad recorded an impression.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when ad shows fullscreen content
                                Log.d(logTag, "Ad showed fullscreen content.");
                            }
                        });

                        // The fragment can detach while the ad loads, so the activity is checked
                        // again before showing.
                        if (getActivity() != null && homeInterstitialAd != null) {

                            homeInterstitialAd.show(getActivity());  // Show the ad

                        }
                        // The item ad is requested only after the home ad has loaded, not on a
                        // failed load.
                        loadItemAdConfig();
                    }


                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle load error
                        Log.i(logTag, "onLoadAdError");
                        homeInterstitialAd = null;  // Clear reference to the ad
                    }
                });

    }

    /**
     * Loads the item interstitial and stores it without showing it. onGameClick shows it on the
     * next game tap.
     */
    private void loadItemInterstitial(String adUnitId) {
        if (getActivity() == null) {
            // Check if activity is still valid and not being destroyed
            Log.e(logTag, "Fragment is not attached to activity.");
            return;
        }

        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(getActivity(), adUnitId,
                adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // Interstitial ad loaded successfully
                        Log.i(logTag, "onAdLoaded");
                        itemInterstitialAd = interstitialAd;

                        // Set a full-screen callback to manage ad events
                        itemInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when the ad is dismissed
                                Log.d(logTag, "Ad dismissed fullscreen content.");
                                itemInterstitialAd = null;  // Clear reference to the ad


                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when ad fails to show
                                Log.e(logTag, "Ad failed to show fullscreen content.");
                                itemInterstitialAd = null;  // Clear reference to the ad
                            }

                            @Override
                            public void onAdImpression() {
                                // Called when an ad impression is recorded
                                Log.d(logTag, "Ad recorded an impression.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when ad shows fullscreen content
                                Log.d(logTag, "Ad showed fullscreen content.");
                            }
                        });


                    }


                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle load error
                        Log.i(logTag, "onLoadAdError");
                        itemInterstitialAd = null;  // Clear reference to the ad
                    }
                });

    }

    private void showNoInternetDialog() {
        // Now you can use requireContext() since you're inside a fragment
        new AlertDialog.Builder(requireContext())
                .setTitle("No Internet Connection")  // Set title
                .setMessage("Please turn on your network connection to continue.")  // Set message
                .setCancelable(false)  // Disable cancel on touch outside
                .setPositiveButton("Turn On", (dialog, which) -> showNetworkChoice(dialog, which))
                .setNegativeButton("Cancel", (dialog, which) -> dismissDialog(dialog, which))
                .create()  // Create the dialog
                .show();

    }

    /**
     * The item order defines the index that openNetworkSettings receives: 0 is Wi-Fi and 1 is
     * Mobile Network.
     */
    private void showNetworkChoice(DialogInterface dialog, int which) {
        // Option to select Wi-Fi or Mobile Network
        new AlertDialog.Builder(requireContext())
                .setCancelable(false)
                .setTitle("Choose Network")
                .setItems(new String[]{"Wi-Fi", "Mobile Network"}, this::openNetworkSettings)
                .setNegativeButton("Cancel", GamesFragment2::dismissNetworkChooser)
                .create().show();
    }

    private void openNetworkSettings(DialogInterface dialog, int which) {
        // Any other index matches no case and opens nothing.
        switch (which) {
            case 0:
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));  // Open Wi-Fi settings
                break;
            case 1:
                startActivity(new Intent(Settings.ACTION_NETWORK_OPERATOR_SETTINGS));  // Open Mobile Network settings
                break;
        }
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        // Simply dismiss the dialog
        dialog.dismiss();
    }

    private static void dismissNetworkChooser(DialogInterface dialog, int which) {
        // Simply dismiss the network chooser dialog
        dialog.dismiss();
    }

    /**
     * Fetches when there is no "ani_items" entry. Otherwise it shows the "ani_items" cache
     * through loadOfflineItems. Nothing happens unless isNetworkAvailable confirms a connected
     * network.
     */
    @Override
    public void onNetworkConnected() {
        // Action to perform when the device is connected to the internet
        Log.d(logTag, "onNetworkConnected: Called");

        if (isNetworkAvailable()) {
            // If the category list is missing in SharedPreferences, fetch from the API


            if (prefs.getString("ani_items", null) == null) {
                fetchPopularItems();
            } else {
                Log.d(logTag, "onNetworkConnected: Offline data already available, not fetching categories.");
                loadOfflineItems();
            }

        }

    }

    @Override
    public void onNetworkDisconnected() {
        // Action to perform when the device is disconnected from the internet
        Log.d(logTag, "onNetworkDisconnected: loadOfflineData> ");


        // Load offline data from SharedPreferences
        displayCachedItems(prefs.getString("ani_items", null));

    }


    /**
     * Returns false when the fragment is detached, so callers skip fetching instead of calling
     * requireContext.
     */
    private boolean isNetworkAvailable() {
        if (!isAdded()) {
            // Fragment is not attached, exit the method
            return false;
        }
        // Check if there is an active network connection
        ConnectivityManager connectivityManager = (ConnectivityManager) requireContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * A null or empty URL does nothing. It tries a Chrome Custom Tab first and falls back to any
     * app that handles ACTION_VIEW.
     */
    private void openInBrowser(Context context, String url) {
        if (url != null && !url.isEmpty()) {
            // Get the toolbar color from resources
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();

            // Check if the device is running Marshmallow or higher
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The toolbar color is applied only on Marshmallow and later. Older devices get
                // the default color.
                int color = ContextCompat.getColor(context, R.color.customColor);
                builder.setToolbarColor(color);
            }

            CustomTabsIntent customTabsIntent = builder.build();
            // Pinning the package makes launchUrl throw ActivityNotFoundException when Chrome is
            // absent, which leads to the generic browser fallback below.
            customTabsIntent.intent.setPackage("com.android.chrome");
            try {
                // NEW_TASK lets the launch work from a context that is not an Activity.
                customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                customTabsIntent.launchUrl(context, Uri.parse(url));
            } catch (ActivityNotFoundException e) {
                // If Custom Tabs fail, use an intent to open the URL in an external browser
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // Check if there's a browser to handle the intent
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                } else {
                    // If no browser is available, show a toast

                    Toast.makeText(context, "No browser found to open the URL", Toast.LENGTH_SHORT).show();
                }

            } catch (SecurityException e) {
                // Handle security exceptions

                Toast.makeText(context, "Security error while opening the URL", Toast.LENGTH_SHORT).show();

            } catch (Exception e) {
                // Catch any other exceptions that may occur

                Toast.makeText(context, "Failed to open the URL", Toast.LENGTH_SHORT).show();

            }
        }
    }
}
