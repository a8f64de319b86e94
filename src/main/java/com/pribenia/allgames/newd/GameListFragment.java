/*
 * Shows a three-column grid of games and opens a tapped game's URL in a browser tab, with
 * interstitial ads shown around these actions. The game list comes from the "atm_items" JSON cache
 * in shared preferences when that key is present. Otherwise it is fetched from a remote JSON feed,
 * then cached and shown. Network-change callbacks re-run the same cache-or-fetch choice. Ads
 * follow a chain: the home ad config is fetched, the home interstitial is loaded and shown at
 * once, and only then is the item ad config fetched, so an item interstitial is ready for the next
 * game click. Each click uses up that ad and requests a fresh one. onAttach must create the
 * request queue and initViews must set prefs before any loading runs, since every fetch and cache
 * read relies on them.
 */
package com.pribenia.allgames.newd;

import com.android.volley.RequestQueue;
import com.android.volley.Request;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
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
import androidx.browser.customtabs.CustomTabsIntent;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import model.GameItem;

import com.pribenia.allgames.activity.MainActivity;

/**
 * Receives connectivity callbacks from NetworkChangeReceiver and game taps from ItemGameAdapter.
 */
public class GameListFragment extends Fragment implements NetworkChangeReceiver.NetworkChangeListener, ItemGameAdapter.OnGameClickListener {

    private final String LOG_TAG = GameListFragment.class.getSimpleName();
    /**
     * Preference key holding a Gson JSON array of at most ten recently opened games, newest first.
     */
    private static final String RECENT_GAMES_KEY = "recent_games";
    private WebView webView;
    private RecyclerView gameRecyclerView;
    private View rootView;
    private ItemGameAdapter gameAdapter;
    private ProgressBar loadingProgress;
    private SharedPreferences prefs;
    private LinearLayout containerLayout;
    NativeAd nativeAd;
    private AdView bannerAdView;
    private static int instanceCount = 1;
    private NetworkChangeReceiver networkReceiver;
    private RequestQueue requestQueue;
    private WeakReference<Activity> activityRef;

    private Handler handler = new Handler();
    private final int timeoutMillis = 30000;
    /**
     * Set when the home interstitial loads and cleared once it is dismissed or fails to show, so a
     * shown ad is never kept.
     */
    private InterstitialAd homeInterstitialAd;
    /**
     * Holds the item interstitial ready for the next game click. It is null while none has loaded
     * or after one has been used.
     */
    private InterstitialAd itemInterstitialAd;


    public GameListFragment() {
    }

    public static GameListFragment newInstance() {
        GameListFragment fragment = new GameListFragment();
        return fragment;
    }

    /**
     * Moves the game to the front of the recent list and trims the list to ten. Example: with ten
     * saved games A to J, clicking K gives eleven entries, K then A to J, and J is dropped.
     * Clicking C again removes the old C through GameItem's equals and puts it first, so the size
     * stays ten.
     */
    private void recordRecentGame(GameItem game) {
        List<GameItem> recents = loadRecentGames();
        recents.remove(game);
        recents.add(0, game);
        if (recents.size() > 10) recents.remove(recents.size() - 1);
        saveRecentGames(recents);
    }

    /**
     * The "[]" default makes a first run parse to an empty list rather than null, so
     * recordRecentGame can edit it in place.
     */
    private List<GameItem> loadRecentGames() {
        String json = prefs.getString(RECENT_GAMES_KEY, "[]");
        Type type = new TypeToken<List<GameItem>>() {
        }.getType();
        return new Gson().fromJson(json, type);
    }

    /**
     * apply writes asynchronously, so a read right after this call still sees the new value
     * through the same SharedPreferences object.
     */
    private void saveRecentGames(List<GameItem> games) {
        String json = new Gson().toJson(games);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(RECENT_GAMES_KEY, json);
        editor.apply();
    }

    /**
     * Must run before loadItemsOrFetch, because prefs is only assigned here. When the fragment is
     * detached it returns early and leaves prefs null.
     */
    private void initViews() {
        if (!isAdded()) {
            Log.e(LOG_TAG, "Fragment is not attached to an activity.");
            return;
        }
        gameRecyclerView = rootView.findViewById(R.id.gameRecyclerView);
        loadingProgress = rootView.findViewById(R.id.loadingProgress);

        gameRecyclerView.setLayoutManager(new GridLayoutManager(requireContext(), 3));
        prefs = requireContext().getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A new Volley queue is created on each attach and stopped in onDestroy, so every request
        // in this fragment is sent after attach.
        requestQueue = Volley.newRequestQueue(context);

    }

    /**
     * Returns false when the fragment is detached, even if the device is online.
     */
    private boolean isNetworkAvailable() {
        if (isAdded()) {
            ConnectivityManager connectivityManager = (ConnectivityManager) requireContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected();
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_main, container, false);
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).showLayout(activity);
        }
        // initViews comes first so that prefs and the views exist before loadItemsOrFetch reads
        // the cache or shows items.
        initViews();
        loadItemsOrFetch();
        networkReceiver = new NetworkChangeReceiver(this);
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered on every view creation and unregistered in onDestroyView, which keeps the
        // receiver paired with the view's lifetime.
        requireContext().registerReceiver(networkReceiver, intentFilter);
        MobileAds.initialize(getContext(), this::onAdsInitialized);
        // Starts the ad chain: home config, then home interstitial, then item config.
        fetchHomeAdConfig();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the receiver that onCreateView registered for this view.
        requireContext().unregisterReceiver(networkReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the queue created in onAttach, so requests still in it are no longer dispatched.
        requestQueue.stop();

    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(LOG_TAG, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(LOG_TAG, "onResume");
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Fetches the shared ad config JSON. Only its "interstitialAdHome" object is used here;
     * onItemAdConfig reads the "interstitialAditem" object from the same file.
     */
    private void fetchHomeAdConfig() {
        if (getActivity() == null || getContext() == null) {
            Log.e(LOG_TAG, "Fragment is not attached to activity or context.");
            return;
        }
        String adConfigUrl = "https://games-host.example/app/games-collection/ad.json";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, adConfigUrl, null,
                this::onHomeAdConfig,
                this::onHomeAdConfigError);
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * A missing key or a wrong type raises JSONException, which is printed, and then no home ad
     * loads.
     */
    private void onHomeAdConfig(JSONObject response) {
        try {
            JSONObject interstitialAdConfig = response.getJSONObject("interstitialAdHome");
            boolean enabled = interstitialAdConfig.getBoolean("enabled");
            String interstitialAdUnitId = interstitialAdConfig.getString("adUnitId");
            // The home ad loads only when "enabled" is true and the unit id is non-empty.
            // Otherwise it logs and stops, and no item ad config is requested from here.
            if (enabled && interstitialAdUnitId != null && !interstitialAdUnitId.isEmpty()) {
                loadHomeInterstitial(interstitialAdUnitId);
            } else {
                Log.e(LOG_TAG, "Interstitial ad unit ID is null or empty.");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onHomeAdConfigError(VolleyError error) {
        Log.e(LOG_TAG, "Error fetching ad config: " + error.getMessage());
    }

    /**
     * Records the game as recent, then opens its URL. If an item ad is ready, the URL opens only
     * after that ad is dismissed or fails to show. If none is ready, the URL opens at once. In
     * both cases fetchItemAdConfig then requests the next ad.
     */
    @Override
    public void onGameClick(GameItem game) {
        recordRecentGame(game);

        if (itemInterstitialAd != null) {
            // Kept for the ad's callbacks, which may run after this fragment has been detached
            Context context = requireContext();
            itemInterstitialAd.show(requireActivity());
            // This callback replaces the one set in loadItemInterstitial, so the dismissal opens
            // the game instead of only clearing the field.
            itemInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    Log.d(LOG_TAG, "AdMob ad dismissed. Opening URL...");
                    openInBrowser(context, game.getGameUrl());
                    fetchItemAdConfig();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    Log.e(LOG_TAG, "AdMob ad failed to show: " + adError.getMessage());
                    openInBrowser(context, game.getGameUrl());
                    fetchItemAdConfig();
                }
            });
            // A shown ad can't be shown again, so later clicks wait for a newly loaded one
            itemInterstitialAd = null;
        } else {
            Log.d(LOG_TAG, "No interstitial ad ready. Opening URL directly...");
            openInBrowser(requireContext(), game.getGameUrl());
            fetchItemAdConfig();
        }
    }

    /**
     * Runs only when the device reports an active connection. A cached list is reshown from prefs,
     * and a fetch happens only when there is none.
     */
    @Override
    public void onNetworkConnected() {
        Log.d(LOG_TAG, "onNetworkConnected: Called");

        if (isNetworkAvailable()) {
            // A fetch happens only when the "atm_items" key is absent. Otherwise the items cached
            // there are shown.
            String offlineData = prefs.getString("atm_items", null);
            if (offlineData == null) {
                fetchPopularGames();
            } else {
                Log.d(LOG_TAG, "onNetworkConnected: Offline data already available, not fetching categories.");
                loadOfflineItems();
            }
        }
    }


    /**
     * Shows whatever list is cached under "atm_items" without checking whether the key is present.
     */
    @Override
    public void onNetworkDisconnected() {
        Log.d(LOG_TAG, "onNetworkDisconnected: loadOfflineData> ");
        parseAndShowItems(prefs.getString("atm_items", null));
    }

    /**
     * Same request as fetchHomeAdConfig, but its handler reads the item ad settings. It is called
     * after the home ad loads and after each game click.
     */
    private void fetchItemAdConfig() {
        if (getActivity() == null || getContext() == null) {
            Log.e(LOG_TAG, "Fragment is not attached to activity or context.");
            return;
        }
        String adConfigUrl = "https://games-host.example/app/games-collection/ad.json";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, adConfigUrl, null,
                this::onItemAdConfig,
                this::onItemAdConfigError);
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Loads the item interstitial only when "enabled" is true and the unit id is non-empty. A
     * missing key throws JSONException, which is printed, and then no ad is loaded.
     */
    private void onItemAdConfig(JSONObject response) {
        try {
            // Extract interstitialAditem object
            JSONObject interstitialAdConfig = response.getJSONObject("interstitialAditem");

            // Check if ad is enabled
            boolean enabled = interstitialAdConfig.getBoolean("enabled");
            // Get ad unit ID
            String interstitialAdUnitId = interstitialAdConfig.getString("adUnitId");

            if (enabled && interstitialAdUnitId != null && !interstitialAdUnitId.isEmpty()) {
                // Load the Interstitial Ad
                loadItemInterstitial(interstitialAdUnitId);
            } else {
                Log.e(LOG_TAG, "Interstitial ad unit ID is null or empty.");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onItemAdConfigError(VolleyError error) {
        Log.e(LOG_TAG, "Error fetching ad config: " + error.getMessage());
    }

    /**
     * Sends one request per URL. Every response adds to one shared list, which is saved and shown
     * once every URL has answered or failed.
     */
    private void fetchPopularGames() {
        if (!isAdded()) {
            Log.e(LOG_TAG, "Fragment is not attached to an activity.");
            return;
        }

        // Each URL here gets its own request and its own entry in pending. Adding another URL
        // needs no other change.
        List<String> urls = Arrays.asList(
                "https://games-host.example/app/games-collection/gamedata.json"
        );

        // One list shared by every response callback. Volley delivers responses on the main
        // thread, so the callbacks never run at the same time.
        List<GameItem> popularGames = new ArrayList<>();

        // The sources still to answer; the list is saved and shown once none is left.
        List<String> pending = new ArrayList<>(urls);
        for (String url : urls) {
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.GET,
                    url,
                    null,
                    response -> onPopularGamesLoaded(popularGames, url, pending, response),
                    error -> onPopularGamesError(popularGames, url, pending, error)
            );

            requestQueue.add(jsonObjectRequest);
        }
    }


    /**
     * Reads each category in "Atmegame" and adds every entry of its "items" array as a GameItem.
     * If a field is missing partway, the games added before the failure stay in the list. The
     * source is still marked as answered, so one bad source never blocks the others.
     */
    private void onPopularGamesLoaded(List<GameItem> popularGames, String url, List<String> pending, JSONObject response) {
        try {
            JSONArray items = response.getJSONArray("Atmegame");

            for (int i = 0; i < items.length(); i++) {
                JSONObject category = items.getJSONObject(i);
                JSONArray gameItems = category.getJSONArray("items");

                for (int j = 0; j < gameItems.length(); j++) {
                    JSONObject gameItemJson = gameItems.getJSONObject(j);
                    GameItem gameItem = new GameItem();
                    gameItem.setGameName(gameItemJson.getString("game_name"));
                    gameItem.setGameLogo(gameItemJson.getString("gameLogo"));
                    gameItem.setGameUrl(gameItemJson.getString("gUrl"));
                    popularGames.add(gameItem);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Called outside the try block, so both a clean parse and a failed parse count this source
        // as answered.
        onSourceAnswered(popularGames, url, pending);
    }

    private void onPopularGamesError(List<GameItem> popularGames, String url, List<String> pending, VolleyError error) {
        Log.e(LOG_TAG, "Error fetching popular items from " + url + ": " + error.getMessage());
        onSourceAnswered(popularGames, url, pending);
    }

    /**
     * Saves and shows the games once every source has answered, whatever their order; a failed
     * source adds none, and when no source gave any games nothing is saved or shown.
     */
    private void onSourceAnswered(List<GameItem> popularGames, String url, List<String> pending) {
        // Example with the single URL above: pending starts as [url], the answer removes it, and
        // pending becomes empty. If at least one game was parsed, the list is then saved and
        // shown. With zero games the progress bar stays visible and the old cache is kept.
        pending.remove(url);
        if (pending.isEmpty() && !popularGames.isEmpty()) {
            saveItemsCache(popularGames);
            showItems(popularGames);
        }
    }

    /**
     * Overwrites the cache that loadItemsOrFetch and the network callbacks read, so the next
     * launch shows this list without fetching.
     */
    private void saveItemsCache(List<GameItem> itemData) {
        if (isAdded()) {
            String json = new Gson().toJson(itemData);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("atm_items", json);
            editor.apply();
        } else {
            Log.e(LOG_TAG, "Fragment is not attached to an activity.");
        }
    }


    /**
     * Hides the progress bar and builds a new adapter on every call, so an earlier list is fully
     * replaced. It does nothing when the fragment is detached.
     */
    private void showItems(List<GameItem> itemData) {
        if (isAdded()) {
            loadingProgress.setVisibility(View.GONE);
            gameRecyclerView.setVisibility(View.VISIBLE);
            gameAdapter = new ItemGameAdapter(itemData, requireContext(), this,false);
            gameRecyclerView.setAdapter(gameAdapter);
        } else {
            Log.e(LOG_TAG, "Fragment is not attached to an activity.");
        }
    }

    private void onAdsInitialized(InitializationStatus initializationStatus) {
        Log.d(LOG_TAG, "Mobile Ads SDK initialized.");
    }

    /**
     * Shows the ad as soon as it loads, not on a user action. After showing it, the item ad config
     * is requested.
     */
    private void loadHomeInterstitial(String interstitialAdUnitId) {

        if (getActivity() == null) {
            Log.e(LOG_TAG, "Fragment is not attached to activity.");
            return;
        }
        AdRequest adRequest = new AdRequest.Builder().build();
        // Loading uses the activity that is current when the load starts. The show call looks up
        // the activity again, because by then the fragment may be detached.
        InterstitialAd.load(getActivity(), interstitialAdUnitId, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                Log.i(LOG_TAG, "onAdLoaded");
                homeInterstitialAd = interstitialAd;
                homeInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        Log.d(LOG_TAG, "Ad dismissed fullscreen content.");
                        homeInterstitialAd = null;
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        Log.e(LOG_TAG, "Ad failed to show fullscreen content.");
                        homeInterstitialAd = null;
                    }

                    @Override
                    public void onAdImpression() {
                        Log.d(LOG_TAG, "Ad recorded an impression.");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        Log.d(LOG_TAG, "Ad showed fullscreen content.");
                    }
                });

                if (getActivity() != null && homeInterstitialAd != null) {
                    homeInterstitialAd.show(getActivity());
                }
                // Requested only after a successful home load. If the home ad fails to load, the
                // first item ad is requested instead from the else branch of onGameClick.
                fetchItemAdConfig();
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Log.i(LOG_TAG, "onLoadAdError");
                homeInterstitialAd = null;

            }

        });

    }

    /**
     * Only stores the loaded ad. onGameClick later decides when to show it and replaces these
     * callbacks at that point.
     */
    private void loadItemInterstitial(String interstitialAdUnitId) {
        if (getActivity() == null) {
            Log.e(LOG_TAG, "Fragment is not attached to activity.");
            return;
        }

        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(getActivity(), interstitialAdUnitId, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                Log.i(LOG_TAG, "onAdLoaded");
                itemInterstitialAd = interstitialAd;
                itemInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        Log.d(LOG_TAG, "Ad dismissed fullscreen content.");
                        itemInterstitialAd = null;
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        Log.e(LOG_TAG, "Ad failed to show fullscreen content.");
                        itemInterstitialAd = null;
                    }

                    @Override
                    public void onAdImpression() {
                        Log.d(LOG_TAG, "Ad recorded an impression.");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        Log.d(LOG_TAG, "Ad showed fullscreen content.");
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Log.i(LOG_TAG, "onLoadAdError");
                itemInterstitialAd = null;
            }
        });
    }

    /**
     * Shows the cached list, or only logs when the cache key is absent.
     */
    private void loadOfflineItems() {
        if (isAdded()) {
            String itemsJson = prefs.getString("atm_items", null);
            if (itemsJson != null) {
                parseAndShowItems(itemsJson);
            } else {
                Log.e(LOG_TAG, "No offline data available.");
            }
        } else {
            Log.e(LOG_TAG, "Fragment is not attached to an activity.");
        }
    }


    /**
     * The cache takes precedence: once "atm_items" exists, this method never fetches again. Only
     * onNetworkConnected can fetch, and it too needs the key to be absent.
     */
    private void loadItemsOrFetch() {
        if (isAdded()) {
            String cachedItems = prefs.getString("atm_items", null);
            if (cachedItems != null) {
                parseAndShowItems(cachedItems);
            } else {
                fetchPopularGames();
            }
        } else {
            Log.e(LOG_TAG, "Fragment is not attached to an activity.");
        }
    }


    /**
     * Any parsing error, such as corrupt cached JSON, is caught and printed, and the current view
     * is left as it is.
     */
    private void parseAndShowItems(String jsonData) {
        if (isAdded()) {
            try {
                Type type = new TypeToken<List<GameItem>>() {
                }.getType();
                List<GameItem> itemList = new Gson().fromJson(jsonData, type);
                showItems(itemList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e(LOG_TAG, "Fragment is not attached to an activity.");
        }
    }


    /**
     * Does nothing for a null or empty URL. The context is passed in because the ad callbacks may
     * run after the fragment is detached, when requireContext would throw.
     */
    private void openInBrowser(Context context, String url) {
        if (url == null || url.isEmpty()) {
            return;
        }

        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();

        // Customize the toolbar color for Android M and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            builder.setToolbarColor(ContextCompat.getColor(context, R.color.colorPrimary));
        }

        CustomTabsIntent customTabsIntent = builder.build();

        // Set the package to Chrome browser
        customTabsIntent.intent.setPackage("com.android.chrome");

        try {
            // Add flags to the Intent for the new task
            customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            customTabsIntent.launchUrl(context, Uri.parse(url));
        } catch (ActivityNotFoundException e) {
            // Fallback to open with any available browser
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // resolveActivity is checked first, so startActivity never runs when no app can handle
            // the URL; a toast is shown instead.
            if (browserIntent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(browserIntent);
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
     * Builds a dialog that cannot be cancelled: "Turn On" leads to the network choice dialog, and
     * "Cancel" closes it.
     */
    private void showNoInternetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle("No Internet Connection")
                .setMessage("Please turn on your network connection to continue.")
                .setCancelable(false)
                .setPositiveButton("Turn On", this::showNetworkChoiceDialog)
                .setNegativeButton("Cancel", GameListFragment::dismissNoInternetDialog);
        builder.create().show();
    }

    private static void dismissNoInternetDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * The item order here defines the indexes that openNetworkSettings switches on: 0 is Wi-Fi, 1
     * is Mobile Network.
     */
    private void showNetworkChoiceDialog(DialogInterface dialog, int which) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setCancelable(false);
        builder.setTitle("Choose Network")
                .setItems(new String[]{"Wi-Fi", "Mobile Network"}, this::openNetworkSettings)
                .setNegativeButton("Cancel", GameListFragment::dismissNetworkChoiceDialog);
        builder.create().show();
    }

    /**
     * Maps the tapped index to a settings screen: 0 opens Wi-Fi settings, 1 opens operator
     * settings. Any other index leaves intent null and nothing starts.
     */
    private void openNetworkSettings(DialogInterface dialog, int which) {
        Intent intent = null;
        switch (which) {
            case 0:
                intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                break;
            case 1:
                intent = new Intent(Settings.ACTION_NETWORK_OPERATOR_SETTINGS);
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    private static void dismissNetworkChoiceDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
