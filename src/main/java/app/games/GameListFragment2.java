/*
 * Shows a three-column grid of games built from a JSON catalog that is cached in shared
 * preferences, and opens a tapped game's URL in a custom browser tab, with banner and interstitial
 * ads around it. When the view is created it reads the cached list, or, if there is none, requests
 * two catalog sources through one Volley queue and merges their items. Connectivity broadcasts
 * then redraw from the cache or fetch again. An ad-config request decides whether a home
 * interstitial is loaded and shown at once; after that loads, and after every game click, a second
 * config request may load the interstitial that plays before the next game opens. Clicks also
 * update a most-recent-first list of games that is capped and stored as JSON.
 */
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
 * Acts as the adapter's click listener and as the network receiver's callback, so both report
 * straight into this fragment.
 */
public class GameListFragment2 extends Fragment implements ItemGameAdapter.OnGameClickListener, NetworkChangeReceiver.NetworkChangeListener {
    /**
     * Preference key for the recent-games JSON array, which holds the newest entry first and at
     * most ten entries.
     */
    public static final String RECENT_GAMES_KEY = "recent_games";
    public RecyclerView gameRecycler;
    public ItemGameAdapter gameAdapter;
    public ProgressBar loadingBar;
    /**
     * Set in initViews, so every cache read or write must run after initViews has succeeded.
     */
    public SharedPreferences prefs;
    public AdView bannerAd;
    public FrameLayout bannerContainer;
    public NativeAd nativeAd;
    /**
     * Registered in onCreateView and unregistered in onDestroyView, giving one registration per
     * view lifetime.
     */
    public NetworkChangeReceiver networkReceiver;
    /**
     * Created in onAttach and stopped in onDestroy; catalog and ad-config requests all share it.
     */
    public RequestQueue requestQueue;
   public View rootView;
    public final int requestTimeout = 30000;
    /**
     * Non-null only between a successful load and the ad's dismissal or failure to show, when its
     * callbacks clear it.
     */
    public InterstitialAd homeInterstitialAd;
    /**
     * Non-null means an ad is ready for the next game click; onGameClick uses it and clears it.
     */
    public InterstitialAd itemInterstitialAd;
    public AdView secondBannerAd;
    public final String logTag = GameListFragment2.class.getSimpleName();
    public WeakReference<Activity> activityRef;
    public static int pageIndex = 1;
    public WebView webView;

    public Handler handler = new Handler();


    public GameListFragment2() {
        // Required empty public constructor
    }



    /**
     * The queue is built here because onAttach runs before onCreateView, which already sends
     * requests through it.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        requestQueue = Volley.newRequestQueue(context);
    }

    /**
     * Takes no arguments; everything the fragment shows comes from preferences and the network.
     */
    public static GameListFragment2 newInstance() {
        return new GameListFragment2();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_game_list2, container, false);
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).showLayout(activity);
        }
        // Must come before loadGamesOrFetch, because it sets prefs, the recycler and the loading
        // bar, and loadGamesOrFetch depends on all three.
        initViews();
        loadGamesOrFetch();
        // The receiver is created only after prefs is set, since its callbacks read the cache from
        // prefs.
        networkReceiver = new NetworkChangeReceiver(this);
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        requireContext().registerReceiver(networkReceiver, intentFilter);


        // The completion callback only logs; the banner load below does not wait for it.
        MobileAds.initialize(getContext(), this::onAdsInitialized);

        // Initialize the banner container
        bannerContainer = rootView.findViewById(R.id.banner_container_deplay);

        // Initialize the first AdView
        bannerAd = new AdView(requireContext());
        // The banner's unit id is a fixed constant, while the interstitial ids come from the
        // remote ad config.
        bannerAd.setAdUnitId(AdUnitIds.BANNER_AD_UNIT_ID);
        bannerAd.setAdSize(AdSize.BANNER); // Set the size of the ad
        bannerContainer.addView(bannerAd);




        // Load banner ads
        final AdRequest adRequest = new AdRequest.Builder().build();
        bannerAd.loadAd(adRequest);

        // Starts the ad chain: home config, then the home interstitial, then the item config.
        fetchHomeAdConfig();

        return rootView;
    }


    /**
     * Returns false while detached, so callers never reach requireContext on a detached fragment;
     * otherwise it is true only when an active network exists and reports itself connected.
     */
    private boolean isNetworkAvailable() {
        if (!isAdded()) return false;
        ConnectivityManager cm = (ConnectivityManager) requireContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Goes to the network only when no cached catalog exists; with a cache present, a reconnect
     * redraws from the cache and does not refresh it.
     */
    @Override
    public void onNetworkConnected() {
        Log.d(logTag, "onNetworkConnected: Called");
        if (isNetworkAvailable()) {
            // Check if offline data is available
            String offlineData = prefs.getString("stra_items", null);
            if (offlineData == null) {
                fetchGameData(); // Fetch categories only if offline data is not available
            } else {
                Log.d(logTag, "onNetworkConnected: Offline data already available, not fetching categories.");
                loadOfflineGames(); // Load offline games if available
            }
        }
    }

    /**
     * The attachment check is left to showCachedGames, which returns early when the fragment is
     * detached.
     */
    @Override
    public void onNetworkDisconnected() {
        Log.d(logTag, "onNetworkDisconnected: loadOfflineData> ");
        // When "stra_items" is absent, Gson turns the null string into a null list, and that null
        // is passed on to showGames().
        showCachedGames(prefs.getString("stra_items", null));
    }

    /**
     * The dialog cannot be cancelled by tapping outside it; "Turn On" opens a second dialog to
     * pick a network type, and "Cancel" only dismisses.
     */
    private void showNoInternetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle("No Internet Connection")
                .setMessage("Please turn on your network connection to continue.")
                .setCancelable(false)
                .setPositiveButton("Turn On", this::showNetworkChoice)
                .setNegativeButton("Cancel", GameListFragment2::dismissDialog);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }





    /**
     * Also cannot be cancelled by tapping outside, so the user leaves it through an item or the
     * Cancel button.
     */
    private void showNetworkChoice(DialogInterface d, int which) {
        AlertDialog.Builder networkDialogBuilder = new AlertDialog.Builder(requireContext());
        networkDialogBuilder.setCancelable(false);
        networkDialogBuilder.setTitle("Choose Network")
                .setItems(new String[]{"Wi-Fi", "Mobile Network"}, this::onNetworkChoice)
                .setNegativeButton("Cancel", GameListFragment2::dismissNetworkDialog);
        AlertDialog networkDialog = networkDialogBuilder.create();
        networkDialog.show();
    }

    private static void dismissNetworkDialog(DialogInterface networkDialog, int which) {
        networkDialog.dismiss();
    }

    /**
     * which is the index of the tapped item in the array passed to setItems: 0 opens Wi-Fi
     * settings and 1 opens operator settings.
     */
    private void onNetworkChoice(DialogInterface dialog, int which) {
        switch (which) {
            case 0: // Wi-Fi
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                break;
            case 1: // Mobile Network
                startActivity(new Intent(Settings.ACTION_NETWORK_OPERATOR_SETTINGS));
                break;
        }
    }


    /**
     * When detached it returns before setting any field, leaving prefs, the recycler and the
     * loading bar null.
     */
    private void initViews() {
        if (!isAdded()) {
            Log.e(logTag, "Fragment is not attached to an activity.");
            return;
        }
        gameRecycler = rootView.findViewById(R.id.gameRecycler);
        loadingBar = rootView.findViewById(R.id.loadingBar);



                // Three columns, so for example seven games fill two full rows and leave one game
                // on a third row.
                gameRecycler.setLayoutManager(new GridLayoutManager(requireContext(), 3));
        // One private preferences file holds both the catalog cache and the recent-games list.
        prefs = requireContext().getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE);
    }


    /**
     * A cached catalog always wins; the network is used only when the "stra_items" key is absent.
     */
    private void loadGamesOrFetch() {
        if (!isAdded()) {
            Log.e(logTag, "Fragment is not attached to an activity.");
            return;
        }

        String offlineData = prefs.getString("stra_items", null);

        if (offlineData != null) {
            showCachedGames(offlineData);
        } else {
            fetchGameData();
        }
    }


    /**
     * Any exception while parsing or showing is printed and swallowed, so a corrupt cache leaves
     * the grid unchanged rather than crashing.
     */
    private void showCachedGames(String categoryJson) {
        if (!isAdded()) {
            Log.e(logTag, "Fragment is not attached to an activity.");
            return;
        }

        try {
            Gson gson = new Gson();
            Type type = new TypeToken<List<GameItem>>() {}.getType();
            // The TypeToken keeps the generic element type, so Gson builds GameItem objects
            // instead of untyped maps.
            List<GameItem> categories = gson.fromJson(categoryJson, type);
            showGames(categories);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites the whole cache each time; apply() writes in the background, so a read straight
     * after may come from memory.
     */
    private void saveStrategyCache(List<GameItem> categories) {
        if (isAdded()) {
            String categoryJson = new Gson().toJson(categories);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("stra_items", categoryJson);
            editor.apply();
        } else {
            Log.e(logTag, "Fragment is not attached to an activity.");
        }
    }

    /**
     * Both catalog requests go out at once, and nothing fixes the order in which their answers
     * arrive.
     */
    private void fetchGameData() {
        if (!isAdded()) {
            Log.e(logTag, "Fragment is not attached to an activity.");
            return;
        }

        // Prepare the URLs in a list
        List<String> urls = Arrays.asList(
                "https://appdata.example/app/catalog/gamedata.json",
                "https://www.jsonkeeper.com/b/5EI4"
        );

        // Prepare to hold all items from both requests
        final List<GameItem> allItems = new ArrayList<>();

        // Iterate over each URL and create a request
        // The sources still to answer; the list is saved and shown once none is left.
        List<String> pending = new ArrayList<>(urls);
        // Every request captures the same allItems and pending lists. Volley delivers responses on
        // the main thread, so these lists are never changed concurrently. pending is a copy
        // because a list from Arrays.asList is fixed-size and its remove would throw.
        for (String url : urls) {
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                    response -> onGameDataLoaded(allItems, url, pending, response),
                    error -> onGameDataError(allItems, url, pending, error));

            requestQueue.add(request);
        }
    }

    /**
     * Items from every response are appended to the shared list. Save and display happen once
     * every URL has answered or failed, whatever order they come back in.
     */
    private void onGameDataLoaded(List<GameItem> allItems, String currentUrl, List<String> pending, JSONObject response) {
        // Expects {"Strategy": [{"items": [{"game_name", "gameLogo", "gUrl"}]}]}. A JSONException
        // stops parsing this response, but items already appended from it stay in the list.
        try {
            JSONArray strategyArray = response.getJSONArray("Strategy");
            for (int j = 0; j < strategyArray.length(); j++) {
                JSONObject strategyObject = strategyArray.getJSONObject(j);
                JSONArray popularArrays = strategyObject.getJSONArray("items");
                for (int k = 0; k < popularArrays.length(); k++) {
                    JSONObject listObj = popularArrays.getJSONObject(k);
                    GameItem item = new GameItem();
                    item.setName(listObj.getString("game_name"));
                    item.setLogo(listObj.getString("gameLogo"));
                    item.setUrl(listObj.getString("gUrl"));
                    allItems.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even after a parse failure, so one malformed source cannot keep the other source's
        // games from being saved and shown.
        onSourceAnswered(allItems, currentUrl, pending);
    }

    /**
     * A failed request adds no items but still counts as answered.
     */
    private void onGameDataError(List<GameItem> allItems, String url, List<String> pending, VolleyError error) {
        Log.e(logTag, "Error fetching popular items from " + url + ": " + error.getMessage());
        onSourceAnswered(allItems, url, pending);
    }

    /**
     * Saves and shows the games once every source has answered, whatever their order; a failed
     * source adds none, and when no source gave any games nothing is saved or shown.
     */
    private void onSourceAnswered(List<GameItem> allItems, String url, List<String> pending) {
        // Example with sources a and b: pending is [a, b]. If b answers first, pending becomes [a]
        // and nothing happens yet. When a answers, pending becomes [] and the merged list is saved
        // and shown.
        pending.remove(url);
        // If every source failed or returned no items, nothing is written, so an earlier cache, if
        // any, survives.
        if (pending.isEmpty() && !allItems.isEmpty()) {
            saveStrategyCache(allItems);
            showGames(allItems);
        }
    }



    /**
     * Builds a new adapter on every call, replacing whatever list was shown before.
     */
    private void showGames(List<GameItem> items) {
        if (!isAdded()) {
            Log.e(logTag, "Fragment is not attached to an activity.");
            return;
        }
        // Hides the spinner only here, so it stays as the layout sets it until some list is shown.
        loadingBar.setVisibility(View.GONE);
        gameRecycler.setVisibility(View.VISIBLE);
        gameAdapter = new ItemGameAdapter(items, requireContext(), this, false);
        gameRecycler.setAdapter(gameAdapter);
    }


    // AdMob SDK initialization done.
    private void onAdsInitialized(InitializationStatus initializationStatus) {
        Log.d(logTag, "Mobile Ads SDK initialized.");


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView; the context is still available because the
        // view is destroyed before the fragment detaches.
        requireContext().unregisterReceiver(networkReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the queue created in onAttach when the fragment itself is destroyed, which can
        // happen after several view lifetimes.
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

    @Override
    public void onGameClick(GameItem game) {
        // Records the game before any ad or browser step, so the recent list updates even if
        // opening the URL fails.
        addRecentGame(game);

            // A ready ad delays opening the game until the ad is dismissed or fails to show; with
            // no ad, the game opens at once.
            if (itemInterstitialAd != null) {
                // Kept for the ad's callbacks, which may run after this fragment has been detached
                Context context = requireContext();
                // Show the AdMob interstitial ad
                itemInterstitialAd.show(requireActivity());

                // This callback replaces the one set in loadItemInterstitial. Both of its paths
                // open the game and request the item config again, so an ad can be ready for the
                // next click.
                itemInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // After the ad is dismissed, open the URL
                        Log.d(logTag, "AdMob ad dismissed. Opening URL...");
                        openInBrowser(context, game.getUrl()); // Open the selected URL
                        fetchItemAdConfig();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        Log.e(logTag, "AdMob ad failed to show: " + adError.getMessage());
                        // Fallback: Open the URL immediately if the ad fails to show
                        openInBrowser(context, game.getUrl());
                        fetchItemAdConfig();

                    }
                });
                // A shown ad can't be shown again, so later clicks wait for a newly loaded one
                itemInterstitialAd = null;
            } else {
                // If no ad is available, go directly to the URL
                Log.d(logTag, "No interstitial ad ready. Opening URL directly...");
                // Requesting the config here means that even a click with no ad ready prepares one
                // for the following click.
                openInBrowser(requireContext(), game.getUrl()); // Open the selected URL
                fetchItemAdConfig();

            }
    }



    /**
     * Example with ten stored games [g1..g10] and a click on a new g11: the list becomes [g11,
     * g1..g10], which is 11 entries, so g10 is dropped. Clicking an existing g5 instead moves it
     * to the front.
     */
    private void addRecentGame(GameItem game) {
        List<GameItem> recentGames = loadRecentGames();

        // List.remove(Object) drops the first element equal to game, so GameItem's equality
        // decides whether a repeat click moves an entry or duplicates it.
        recentGames.remove(game);
        recentGames.add(0, game);

        // Each call adds one entry at most, so removing a single tail element is enough to hold
        // the cap at ten.
        if (recentGames.size() > 10) {
            recentGames.remove(recentGames.size() - 1);
        }

        saveRecentGamesPrefs(recentGames);
    }

    private void saveRecentGamesPrefs(List<GameItem> recentGames) {
        Gson gson = new Gson();
        String json = gson.toJson(recentGames);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(RECENT_GAMES_KEY, json);
        editor.apply();
    }

    /**
     * The "[]" default gives an empty list on the first run. Gson builds an ArrayList for a List
     * type, so the caller can add to it and remove from it.
     */
    private List<GameItem> loadRecentGames() {
        String json = prefs.getString(RECENT_GAMES_KEY, "[]");
        Gson gson = new Gson();
        Type type = new TypeToken<List<GameItem>>() {}.getType();
        return gson.fromJson(json, type);
    }






    /**
     * Reads the "interstitialAdHome" object. A missing key or field throws JSONException, which is
     * printed, and no home ad is loaded. The else branch is also taken when enabled is false.
     */
    private void onHomeAdConfig(JSONObject response) {
        try {
            JSONObject interstitialObject = response.getJSONObject("interstitialAdHome");
            boolean isInterstitialEnabled = interstitialObject.getBoolean("enabled");
            String interstitialAdUnitId = interstitialObject.getString("adUnitId");

            // Load Ad
            if (interstitialAdUnitId != null && !interstitialAdUnitId.isEmpty() && isInterstitialEnabled) {
                loadHomeInterstitial(interstitialAdUnitId);
            } else {
                Log.e(logTag, "Interstitial ad unit ID is null or empty.");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A failed config request only logs, which also stops the chain before the item config is
     * requested.
     */
    private void onHomeAdConfigError(VolleyError error) {
        Log.e(logTag, "Error fetching ad config: " + error.getMessage());
    }

    /**
     * Reads the same URL as fetchItemAdConfig; the two differ only in which object their handlers
     * read from the response.
     */
    private void fetchHomeAdConfig() {
        if (getActivity() == null || getContext() == null) {
            Log.e(logTag, "Fragment is not attached to activity or context.");
            return;
        }

        // Use the specific URL provided
        String adConfigUrl = "https://appdata.example/app/catalog/ad.json";

        // Create a new JsonObjectRequest
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET,
                adConfigUrl,
                null,
                this::onHomeAdConfig,
                this::onHomeAdConfigError
        );

        // Add request to the Volley request queue
        requestQueue.add(jsonObjectRequest);
    }




    /**
     * The ad is shown as soon as it loads if the fragment still has an activity. Its callbacks
     * clear homeInterstitialAd once it is dismissed or fails to show.
     */
    private void loadHomeInterstitial(String interstitialAdUnitId) {
        if (getActivity() == null) {
            Log.e(logTag, "Fragment is not attached to activity.");
            return;
        }

        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(getActivity(), interstitialAdUnitId, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The interstitialAd reference will be null until
                        // an ad is loaded.
                        Log.i(logTag, "onAdLoaded");
                        homeInterstitialAd = interstitialAd;

                        homeInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                Log.d(logTag, "Ad dismissed fullscreen content.");
                                homeInterstitialAd = null;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                Log.e(logTag, "Ad failed to show fullscreen content.");
                                homeInterstitialAd = null;
                            }

                            @Override
                            public void onAdImpression() {
                                Log.d(logTag, "Ad recorded an impression.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                Log.d(logTag, "Ad showed fullscreen content.");
                            }
                        });


                        // Show the ad if it's ready
                        if (getActivity() != null && homeInterstitialAd != null) {
                            homeInterstitialAd.show(getActivity());
                        }
                        // The item config is requested only after a home ad loads. If the home ad
                        // fails to load, the first item ad is prepared only after the first game
                        // click.
                        fetchItemAdConfig();
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.i(logTag, "onLoadAdError");
                        // Only clears the field; nothing retries the load.
                        homeInterstitialAd = null;
                    }
                });
    }

    /**
     * Same flow as onHomeAdConfig, but it reads the "interstitialAditem" object and hands a valid
     * id to loadItemInterstitial.
     */
    private void onItemAdConfig(JSONObject response) {
        try {
            JSONObject interstitialObject = response.getJSONObject("interstitialAditem");
            boolean isInterstitialEnabled = interstitialObject.getBoolean("enabled");
            String interstitialAdUnitId = interstitialObject.getString("adUnitId");

            // Load Ad
            if (interstitialAdUnitId != null && !interstitialAdUnitId.isEmpty() && isInterstitialEnabled) {
                loadItemInterstitial(interstitialAdUnitId);
            } else {
                Log.e(logTag, "Interstitial ad unit ID is null or empty.");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onItemAdConfigError(VolleyError error) {
        Log.e(logTag, "Error fetching ad config: " + error.getMessage());
    }

    /**
     * Called after the home ad loads and after each game click, so several loads can overlap; the
     * last one to finish sets itemInterstitialAd.
     */
    private void fetchItemAdConfig() {
        if (getActivity() == null || getContext() == null) {
            Log.e(logTag, "Fragment is not attached to activity or context.");
            return;
        }

        // Use the specific URL provided
        String adConfigUrl = "https://appdata.example/app/catalog/ad.json";

        // Create a new JsonObjectRequest
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET,
                adConfigUrl,
                null,
                this::onItemAdConfig,
                this::onItemAdConfigError
        );

        // Add request to the Volley request queue
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Stores the loaded ad without showing it; onGameClick shows it before opening the next game.
     */
    private void loadItemInterstitial(String interstitialAdUnitId) {
        if (getActivity() == null) {
            Log.e(logTag, "Fragment is not attached to activity.");
            return;
        }

        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(getActivity(), interstitialAdUnitId, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The interstitialAd reference will be null until
                        // an ad is loaded.
                        Log.i(logTag, "onAdLoaded");
                        itemInterstitialAd = interstitialAd;

                        itemInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                Log.d(logTag, "Ad dismissed fullscreen content.");
                                itemInterstitialAd = null;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                Log.e(logTag, "Ad failed to show fullscreen content.");
                                itemInterstitialAd = null;
                            }

                            @Override
                            public void onAdImpression() {
                                Log.d(logTag, "Ad recorded an impression.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                Log.d(logTag, "Ad showed fullscreen content.");
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.i(logTag, "onLoadAdError");
                        itemInterstitialAd = null;
                    }
                });
    }

    /**
     * A null or empty URL returns silently, with no message to the user.
     */
    private void openInBrowser(Context context, String url) {
        if (url == null || url.isEmpty()) {
            return; // Exit if the URL is null or empty
        }

        // Try to launch the URL with Chrome Custom Tabs
        CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();

        // The toolbar color is applied only on API 23 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            intentBuilder.setToolbarColor(ContextCompat.getColor(context, R.color.common_google_signin_btn_text_dark));
        }

        CustomTabsIntent customTabIntent = intentBuilder.build();
        // Tying the intent to one browser package makes launchUrl throw ActivityNotFoundException
        // when that package is missing, which leads into the fallback below.
        customTabIntent.intent.setPackage("com.android.chrome");

        try {
            // NEW_TASK allows the launch from a Context that is not an Activity, since this method
            // takes any Context.
            customTabIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            customTabIntent.launchUrl(context, Uri.parse(url));
        } catch (ActivityNotFoundException ex) {
            // Chrome not available: fall back to an Intent with the default browser
            Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Check if there is an app to handle the intent
            if (viewIntent.resolveActivity(context.getPackageManager()) != null) {
                // The fallback starts only after resolveActivity finds a handler, so it cannot
                // throw ActivityNotFoundException itself.
                context.startActivity(viewIntent);
            } else {
                // No app available to handle the URL, show an error message
                Toast.makeText(context, "No browser found to open the URL", Toast.LENGTH_SHORT).show();
            }
        } catch (SecurityException se) {
            // Handle potential security exception and show an error message
            Toast.makeText(context, "Security error while opening the URL", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // Handle any other exceptions
            Toast.makeText(context, "Failed to open the URL", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same as loadGamesOrFetch, but with no cache it only logs and never goes to the network.
     */
    private void loadOfflineGames() {
        if (!isAdded()) {
            Log.e(logTag, "Fragment is not attached to an activity.");
            return;
        }

        String offlineData = prefs.getString("stra_items", null);

        if (offlineData != null) {
            showCachedGames(offlineData);
        } else {
            Log.e(logTag, "No offline data available.");
        }
    }






}
