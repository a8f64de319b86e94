/*
 * Shows a three-column grid of games and opens the chosen game's URL in a Custom Tab or another
 * browser. The game list comes from a JSON cache in shared preferences when present; otherwise two
 * JSON sources are fetched in parallel, merged, saved to that cache and shown. A connectivity
 * receiver re-runs the cache-or-fetch choice when the network comes back, and shows the cache when
 * it drops. Ads use a banner plus two interstitials whose unit ids come from a remote JSON config.
 * Loading the home interstitial shows it at once and then fetches the item config. The item
 * interstitial waits for the next game click. Each click also records the game in a newest-first
 * recent list capped at ten entries.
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

public class GameListFragment extends Fragment implements NetworkChangeReceiver.NetworkChangeListener, ItemGameAdapter.OnGameClickListener {
    public static int defaultPage = 1;
    public final int requestTimeout = 30000;
    public RecyclerView recyclerView;  // Declare globally in the fragment
    public ItemGameAdapter gameAdapter;
    public ProgressBar progressBar;
    public SharedPreferences prefs;
    /**
     * Preferences key holding the recent games as a Gson JSON array, newest first, at most ten
     * entries.
     */
    public static final String RECENT_GAMES_KEY = "recent_games";
    public final String logTag = GameListFragment.class.getSimpleName();
    public FrameLayout bannerContainer;
    public AdView bannerAd;
    public AdView secondaryBannerAd;
    //native ads
    public NativeAd nativeAd;

    /**
     * Registered in onCreateView and unregistered in onDestroyView, so each created view has
     * exactly one live registration.
     */
    public NetworkChangeReceiver networkReceiver;
    /**
     * Shared by the ad config requests and the game data requests; built in onAttach so it exists
     * before onCreateView queues anything.
     */
    public RequestQueue requestQueue;
    /**
     * Home interstitial: set when loaded, shown immediately, and cleared to null by its own
     * callbacks on dismiss or show failure.
     */
    public InterstitialAd interstitialAd;
    public WebView webView;

    public WeakReference<Activity> activityRef;
    /**
     * Item interstitial shown on a game click. It is null until a load succeeds and is cleared as
     * soon as it is shown, so each loaded ad serves one click.
     */
    public InterstitialAd gameInterstitialAd;
    public View rootView;
    public Handler handler = new Handler();

    public static GameListFragment newInstance() {
        return new GameListFragment();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A new queue is created on every attach and stopped in onDestroy; after stopping,
        // requests still queued get no callbacks.
        requestQueue = Volley.newRequestQueue(context);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_item_list, container, false);
        // The host hook runs only when the fragment sits in MainActivity; any other host skips it.
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).showLayout(activity);  // Call method from MainActivity
        }

        // Must run before loadGamesOrFetch: that call reads prefs, and showGameList uses
        // recyclerView and progressBar, all set in initViews.
        initViews();
        loadGamesOrFetch();
        networkReceiver = new NetworkChangeReceiver(this);
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        requireContext().registerReceiver(networkReceiver,intentFilter);
        // The completion callback only logs, and the banner below is requested without waiting for
        // it.
        MobileAds.initialize(getContext(), this::onAdsInitialized);

        bannerContainer = rootView.findViewById(R.id.ad_banner);
        bannerAd = new AdView(requireContext());
        bannerAd.setAdUnitId(AdUnitIds.BANNER_AD_UNIT_ID);
        bannerAd.setAdSize(AdSize.BANNER);
        bannerContainer.addView(bannerAd);
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAd.loadAd(adRequest);

        // Starts the ad chain: config, then home interstitial, then item config, then item
        // interstitial. If the config request fails, no interstitial loads until a game click
        // requests the item config again.
        fetchHomeAdConfig();
        return rootView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registerReceiver call in onCreateView; skipping it would leave the
        // receiver registered past the view's life.
        requireContext().unregisterReceiver(networkReceiver);
        bannerAd.destroy();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels delivery of pending responses, so late fetch or ad-config results do not reach a
        // destroyed fragment.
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
    public void onViewStateRestored(@NonNull Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onGameClick(GameItem item) {
        // The recent list is updated before any ad shows, so the click is recorded even if opening
        // the URL later fails.
        addRecentGame(item);


        if (gameInterstitialAd != null) {
            // Kept for the ad's callbacks, which may run after this fragment has been detached
            Context context = requireContext();
            gameInterstitialAd.show(requireActivity());

            // Set after show() and replacing the callback from loadItemInterstitial. The URL opens
            // only after the ad closes or fails, and the field itself is cleared just below.
            gameInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    Log.d(logTag, "AdMob ad dismissed. Opening URL...");
                    openGameUrl(context, item.getUrl());// Open URL after ad dismissal

                    // fetchItemAdConfig returns early when the fragment is detached, so no next ad
                    // is requested in that case.
                    fetchItemAdConfig(); // Load the next ad
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    Log.e(logTag, "AdMob ad failed to show: " + adError.getMessage());
                    openGameUrl(context, item.getUrl()); // Open URL even if the ad fails to show

                    fetchItemAdConfig(); // Load the next ad
                }
            });
            // A shown ad can't be shown again, so later clicks wait for a newly loaded one
            gameInterstitialAd = null;

        } else {
            Log.d(logTag, "No interstitial ad ready. Opening URL directly...");

            // Both branches end by requesting the item config, so after any click a new item ad
            // may be ready for the next click.
            openGameUrl(requireContext(),item.getUrl());  // Open the URL directly if no ad is available
            fetchItemAdConfig();

        }
    }

    private void initViews() {
        if (!isAdded()) {
            Log.e(logTag, "Fragment is not attached to an activity.");
            return;
        }
        recyclerView = rootView.findViewById(R.id.recycler_view_game);
        progressBar = rootView.findViewById(R.id.progressBar);
        // Fixes the grid at three columns regardless of screen width.
        recyclerView.setLayoutManager(new GridLayoutManager(requireContext(), 3));
        // One preferences file holds both the game cache under "zom_items" and the recent list
        // under RECENT_GAMES_KEY.
        prefs = requireContext().getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE);
    }

    private boolean isNetworkAvailable() {
        boolean isConnected = false;
        // Returns false when detached, so onNetworkConnected then does nothing.
        if (isAdded()) {  // Check if the fragment is attached to an activity
            ConnectivityManager connectivityManager = (ConnectivityManager) requireContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            isConnected = networkInfo != null && networkInfo.isConnected();
        }
        return isConnected;
    }

    @Override
    public void onNetworkConnected() {
        Log.d(logTag, "onNetworkConnected: Called");
        if (isNetworkAvailable()) {
            // With a cache present, reconnecting only redisplays it; a network fetch happens only
            // when nothing has been cached yet.
            String cachedData = prefs.getString("zom_items", null);
            if (cachedData == null) {
                fetchPopularGames();
            } else {
                Log.d(logTag, "onNetworkConnected: Offline data already available, not fetching categories.");
                loadOfflineGames();
            }
        }
    }

    @Override
    public void onNetworkDisconnected() {
        Log.d(logTag, "onNetworkDisconnected: loadOfflineData> ");
        // The cached string may be null if nothing was ever saved; it is passed on unchanged, and
        // showCachedGames does its own attachment check.
        String cachedData = prefs.getString("zom_items", null);
        showCachedGames(cachedData);
    }

    /**
     * Neither dialog can be dismissed by tapping outside it. "Turn On" opens the network chooser,
     * and "Cancel" just closes the dialog.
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

    private void showNetworkChoiceDialog(DialogInterface dialog, int which) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setCancelable(false);
        builder.setTitle("Choose Network")
                .setItems(new String[]{"Wi-Fi", "Mobile Network"}, this::openNetworkSettings)
                .setNegativeButton("Cancel", GameListFragment::dismissNetworkChoiceDialog);
        builder.create().show();
    }

    private void openNetworkSettings(DialogInterface dialog, int which) {
        // Item 0 opens the Wi-Fi settings, item 1 the mobile network settings
        if (which == 0) {
            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        } else if (which == 1) {
            startActivity(new Intent(Settings.ACTION_NETWORK_OPERATOR_SETTINGS));
        }
    }

    private static void dismissNetworkChoiceDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }


    /**
     * Both fetchers read the same config URL but different keys: this one reads the home
     * interstitial settings.
     */
    private void fetchHomeAdConfig() {
        if (getActivity() == null || getContext() == null) {
            Log.e(logTag, "Fragment is not attached to activity or context.");
            return;
        }
        String url = "https://config.example/app/games/ad.json";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, this::handleHomeAdConfig, this::onHomeAdConfigError);

        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Expects {"interstitialAdHome":{"enabled":bool,"adUnitId":string}}. A missing key or wrong
     * type throws JSONException, which is only printed, so no home ad loads.
     */
    private void handleHomeAdConfig(JSONObject response) {
        try {
            // Extracting the interstitial ad config
            JSONObject bannerAdConfig = response.getJSONObject("interstitialAdHome");
            boolean isInterstitialAdEnabled = bannerAdConfig.getBoolean("enabled");
            String InterstitialAdUnitId = bannerAdConfig.getString("adUnitId");

            // Example: enabled=true with a non-empty id loads the ad; enabled=false or an empty id
            // only logs.
            if (isInterstitialAdEnabled && InterstitialAdUnitId != null && !InterstitialAdUnitId.isEmpty()) {
                loadHomeInterstitial(InterstitialAdUnitId);
            } else {
                Log.e(logTag, "Interstitial ad unit ID is null or empty.");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only logs, so a failed config fetch leaves both interstitial fields as they were.
     */
    private void onHomeAdConfigError(VolleyError error) {
        Log.e(logTag, "Error fetching ad config: " + error.getMessage());

    }

    private void fetchItemAdConfig() {
        if (getActivity() == null || getContext() == null) {
            Log.e(logTag, "Fragment is not attached to activity or context.");
            return;
        }
        String url = "https://config.example/app/games/ad.json";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, this::handleItemAdConfig, this::onItemAdConfigError);

        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Same shape as the home config, but under the key "interstitialAditem"; on success the ad is
     * only loaded, never shown here.
     */
    private void handleItemAdConfig(JSONObject response) {
        try {
            // Extracting the interstitial ad config
            JSONObject InterstitialAdConfig = response.getJSONObject("interstitialAditem");
            boolean isInterstitialAdEnabled = InterstitialAdConfig.getBoolean("enabled");
            String InterstitialAdUnitId = InterstitialAdConfig.getString("adUnitId");

            if (isInterstitialAdEnabled && InterstitialAdUnitId != null && !InterstitialAdUnitId.isEmpty()) {
                loadItemInterstitial(InterstitialAdUnitId);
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
     * Does nothing when detached. Otherwise it queues one GET per source; the callbacks share the
     * two lists below and run on the main thread, so the lists are updated one at a time.
     */
    private void fetchPopularGames() {
        if (!isAdded()) {
            Log.e(logTag, "Fragment is not attached to an activity.");
            return;
        }
        // URLs of the different sources to fetch data from
        List<String> urls = Arrays.asList(
                "https://config.example/app/games/gamedata.json",
                "https://www.jsonkeeper.com/b/5EI4"


        );

        // Collects items from all sources in the order their responses arrive, not the order of
        // urls.
        List<GameItem> allGameItems = new ArrayList<>();
        // The sources still to answer; the list is saved and shown once none is left.
        List<String> pending = new ArrayList<>(urls);


        for (String url : urls) {
            // Each callback captures its own url so onSourceAnswered removes the matching pending
            // entry.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, response -> parsePopularGames(allGameItems, url, pending, response), error -> onPopularGamesError(allGameItems, url, pending, error)

            );
            requestQueue.add(jsonObjectRequest);
        }
    }

    /**
     * Expects {"Zombie":[{"items":[{"game_name","gameLogo","gUrl"}]}]}. Example: two categories of
     * 3 and 4 items add 7 games. On a JSONException mid-parse, items already added stay in the
     * list, and the source still counts as answered.
     */
    private void parsePopularGames(List<GameItem> allGameItems, String url, List<String> pending, JSONObject response) {
        try {
            JSONArray categoriesArray = response.getJSONArray("Zombie");
            for (int j = 0; j < categoriesArray.length(); j++) {
                JSONObject categoryObject = categoriesArray.getJSONObject(j);
                JSONArray itemsArray = categoryObject.getJSONArray("items");
                for (int k = 0; k < itemsArray.length(); k++) {
                    JSONObject itemObject = itemsArray.getJSONObject(k);
                    // Create a new GameItem object and set its properties
                    GameItem gameItem = new GameItem();
                    gameItem.setName(itemObject.getString("game_name"));
                    gameItem.setLogo(itemObject.getString("gameLogo"));
                    gameItem.setUrl(itemObject.getString("gUrl"));
                    // Add the GameItem to the list
                    allGameItems.add(gameItem);

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Called after the try block so a malformed response still marks this source done;
        // otherwise the other source's results would never be shown.
        onSourceAnswered(allGameItems, url, pending);
    }

    private void onPopularGamesError(List<GameItem> allGameItems, String url, List<String> pending, VolleyError error) {
// Handle errors for each individual request and show an error message
        Log.e(logTag, "Error fetching popular items from " + url + ": " + error.getMessage());
        onSourceAnswered(allGameItems, url, pending);
    }

    /**
     * Saves and shows the games once every source has answered, whatever their order; a failed
     * source adds none, and when none is left at all nothing is saved or shown.
     */
    private void onSourceAnswered(List<GameItem> allGameItems, String url, List<String> pending) {
        // Example: pending [A, B]; B answers first, leaving [A], and nothing is shown; then A
        // answers, leaving [], and the merged list is saved and shown. If both yield no items, the
        // progress bar stays visible.
        pending.remove(url);
        if (pending.isEmpty() && !allGameItems.isEmpty()) {
            // Save data for offline use
            saveOfflineGames(allGameItems);
            // Show the list of categories in the UI
            showGameList(allGameItems);
        }
    }

    private void onAdsInitialized(@NonNull InitializationStatus initializationStatus) {
        Log.d(logTag, "Mobile Ads SDK initialized.");
    }

    /**
     * Builds a new adapter on every call, replacing any previous list instead of appending to it.
     */
    private void showGameList(List<GameItem> itemList) {
        if (!isAdded()) {
            Log.e(logTag, "Fragment is not attached to an activity.");
            return;
        }
        // Hide the progress indicator
        progressBar.setVisibility(View.GONE);
        // Make the recycler view visible
        recyclerView.setVisibility(View.VISIBLE);

        // Set up the adapter for the recycler view
        gameAdapter = new ItemGameAdapter(itemList, requireContext(), this, false);
        recyclerView.setAdapter(gameAdapter);
    }


    private void loadOfflineGames() {
        // Retrieve offline item list from SharedPreferences
        if (!isAdded()) {
            Log.e(logTag, "Fragment is not attached to an activity.");
            return;
        }
        // Reads the same key that saveOfflineGames writes; a missing entry only logs and leaves
        // the progress bar showing.
        String offlineData = prefs.getString("zom_items", null);

        if (offlineData != null) {
            showCachedGames(offlineData);
        } else {
            // Handle case where no offline data is available
            Log.e(logTag, "No offline data available.");
        }
    }

    private void loadGamesOrFetch() {
        // Load item data from cache if available; otherwise, fetch from the server
        if (!isAdded()) {
            Log.e(logTag, "Fragment is not attached to an activity.");
            return;
        }
        // Any saved string, even an empty JSON array, counts as cached and prevents the network
        // fetch.
        String data = prefs.getString("zom_items", null);
        if (data != null) {
            showCachedGames(data);
        } else {
            fetchPopularGames(); // Fetch new data if nothing is cached
        }
    }

    /**
     * Example: with ten saved games, a new click gives eleven, and the oldest is dropped back to
     * ten. Clicking a game already in the list moves it to the front with the size unchanged.
     * Removal uses GameItem's equals, so only an equal item is treated as a duplicate.
     */
    private void addRecentGame(GameItem item) {

        // Load the current recent games from SharedPreferences
        List<GameItem> recentGames = loadRecentGames();

        // Remove the item if it already exists (avoid duplicates)
        recentGames.remove(item);

        // Add the new item at the beginning of the list (most recent first)
        recentGames.add(0, item);

        // Limit the list to 10 recent items
        if (recentGames.size() > 10) {
            // Removing a single item is enough because each call grows the list by at most one.
            recentGames.remove(recentGames.size() - 1); // Remove the last item
        }

        // Save the updated list back to SharedPreferences
        saveRecentList(recentGames);
    }

    /**
     * Loads with the activity as context, so it is skipped when detached.
     */
    private void loadHomeInterstitial(String adUnitId) {
        if (getActivity() == null) {
            Log.e(logTag, "Fragment is not attached to activity.");
            return;
        }
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(getActivity(), adUnitId, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                // The interstitialAd reference will be null until
                // an ad is loaded.
                Log.i(logTag, "onAdLoaded");
                // Stored before the callback is attached, so the dismiss and failure handlers can
                // clear this same field.
                GameListFragment.this.interstitialAd = interstitialAd;
                GameListFragment.this.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        Log.d(logTag, "Ad dismissed fullscreen content.");
                        // Set the ad reference to null so you don't show the ad a second time.
                        GameListFragment.this.interstitialAd = null;

                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        Log.e(logTag, "Ad failed to show fullscreen content.");
                        GameListFragment.this.interstitialAd = null;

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
                // The load completes asynchronously, so the activity may be gone by now; in that
                // case the ad is kept but not shown.
                if (getActivity() != null && GameListFragment.this.interstitialAd != null) {
                    GameListFragment.this.interstitialAd.show(getActivity()); // Show the ad as soon as it's loaded
                }

                // After the home ad is loaded, fetch the config for the item ad
                fetchItemAdConfig();
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // Handle the error.
                Log.i(logTag, "onLoadAdError");
                // On a failed load the item config is not fetched from here, so the first item ad
                // waits for a game click.
                interstitialAd = null;


            }
        });

    }

    /**
     * Unlike the home ad, a loaded item ad is only stored; onGameClick shows it.
     */
    private void loadItemInterstitial(String adUnitId) {
        if (getActivity() == null) {
            Log.e(logTag, "Fragment is not attached to activity.");
            return;
        }
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(getActivity(), adUnitId, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                // The interstitialAd reference will be null until
                // an ad is loaded.
                Log.i(logTag, "onAdLoaded");
                // A newer load overwrites any ad still waiting in this field.
                GameListFragment.this.gameInterstitialAd = interstitialAd;
                gameInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        Log.d(logTag, "Ad dismissed fullscreen content.");
                        // Set the ad reference to null so you don't show the ad a second time.
                        GameListFragment.this.gameInterstitialAd = null;

                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        Log.e(logTag, "Ad failed to show fullscreen content.");
                        GameListFragment.this.gameInterstitialAd = null;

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
                // Handle the error.
                Log.i(logTag, "onLoadAdError");
                gameInterstitialAd = null;


            }
        });

    }

    /**
     * Does nothing for a null or empty url. It first tries a Custom Tab pinned to the Chrome
     * package. If no such activity exists, it falls back to any ACTION_VIEW handler, and if none
     * resolves, it shows a toast.
     */
    private void openGameUrl(Context context, String url) {
        if (url != null && !url.isEmpty()) {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();

            // Set color scheme based on the system version
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On older versions the toolbar keeps its default color.
                builder.setToolbarColor(ContextCompat.getColor(context, R.color.black));
            }

            CustomTabsIntent customTabIntent = builder.build();
            // Pinning the package makes launchUrl throw ActivityNotFoundException when that
            // browser is absent, which leads to the fallback below.
            customTabIntent.intent.setPackage("com.android.chrome"); // Try forcing Chrome if available

            try {
                // NEW_TASK lets the launch succeed even if the given context is not an Activity.
                customTabIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                customTabIntent.launchUrl(context, Uri.parse(url)); // Launch the URL in Custom Tabs
            } catch (ActivityNotFoundException e) {
                // Fallback to any other browser if Chrome is not available
                Intent fallbackIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                fallbackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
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

    }

    /**
     * Parse failures are only printed; the list then stays hidden and the progress bar visible.
     */
    private void showCachedGames(String cachedData) {
        if (!isAdded()) {  // Check if the fragment is attached to an activity
            Log.e(logTag, "Fragment is not attached to an activity.");
            return;
        }
        try {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the List<GameItem> element type, which would
            // otherwise be erased at runtime.
            Type gameItemLisType = new TypeToken<List<GameItem>>() {}.getType();
            List<GameItem> cachedList = gson.fromJson(cachedData, gameItemLisType);
            showGameList(cachedList);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void saveOfflineGames(List<GameItem> allItems) {
        if (!isAdded()) {  // Check if the fragment is attached to an activity
            Log.e(logTag, "Fragment is not attached to an activity.");
            return;
        }
        Gson gson = new Gson();
        String json = gson.toJson(allItems);
        SharedPreferences.Editor editor = prefs.edit();
        // Overwrites any earlier cache with the full merged list; apply() writes to disk
        // asynchronously.
        editor.putString("zom_items", json);
        editor.apply();
    }

    private List<GameItem> loadRecentGames() {
        // The "[]" default makes a first call return an empty list. Gson deserializes List as an
        // ArrayList, which addRecentGame can modify in place.
        String jsonRecentGames = prefs.getString(RECENT_GAMES_KEY, "[]");
        Gson gson = new Gson();
        Type type = new TypeToken<List<GameItem>>() {}.getType();
        return gson.fromJson(jsonRecentGames, type);
    }

    private void saveRecentList(List<GameItem> recentGames) {
        Gson gson = new Gson();
        String json = gson.toJson(recentGames);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(RECENT_GAMES_KEY, json);
        editor.apply();
    }

}
