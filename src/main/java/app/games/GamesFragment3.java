/*
 * Shows a three-column grid of racing games and opens the chosen game's URL in a custom tab, with
 * banner and interstitial ads around it. When the view is created, the game list is read from a
 * JSON cache in shared preferences, or else fetched from two sources at once, merged, cached and
 * shown. A network-change listener reloads from the cache or the network later. The ad chain runs
 * in order: home ad config, home interstitial shown at once, item ad config, then an item
 * interstitial held until the next game click. Each click also updates a recent-games list of at
 * most ten entries, stored in the same preferences file.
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
 * Acts as the network listener passed to the receiver registered in onCreateView, and as the click
 * listener given to every adapter built in showItems.
 */
public class GamesFragment3 extends Fragment implements NetworkChangeReceiver.NetworkChangeListener, ItemGameAdapter.OnGameClickListener {

    public WebView webView;
    public NetworkChangeReceiver networkReceiver;
    public RequestQueue requestQueue;

    public ProgressBar progressBar;

    public SharedPreferences prefs;

    public RecyclerView gameList;

    public ItemGameAdapter adapter;

    /**
     * The recent-games list is stored under this key as one Gson JSON array, which is rewritten in
     * full on each click.
     */
    public static final String PREF_RECENT_KEY = "recent_games";

    /**
     * A null value means no ad of that kind is loaded. The home ad is shown as soon as it loads,
     * while the item ad waits for the next game click.
     */
    public InterstitialAd homeInterstitialAd;
    public InterstitialAd itemInterstitialAd;
    public FrameLayout bannerContainer;

    public AdView bannerAd;

    public AdView secondaryBannerAd;
    public NativeAd nativeAd;
    public WeakReference<Activity> activityRef;

    public View rootView;

    public final String TAG = GamesFragment3.class.getSimpleName();
    public Handler handler = new Handler();
    public final int timeoutMs = 30000;
    public static int pageIndex = 1;

    public GamesFragment3() {
    }

    public static GamesFragment3 newInstance() {
        return new GamesFragment3();
    }

    private void showNoInternetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle("No Internet Connection")
                .setMessage("Please turn on your network connection to continue.")
                .setCancelable(false)
                .setPositiveButton("Turn On", (dialog, which) -> showNetworkChooser())
                .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

    private void showNetworkChooser() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setCancelable(false);
        builder.setTitle("Choose Network")
                .setItems(new String[]{"Wi-Fi", "Mobile Network"}, (dialog, which) -> {
                    // The chooser list has two entries: index 0 opens the Wi-Fi settings screen
                    // and index 1 opens the network operator settings screen.
                    if (which == 0) {
                        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    } else if (which == 1) {
                        startActivity(new Intent(Settings.ACTION_NETWORK_OPERATOR_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The queue is created on attach, so it already exists when onCreateView starts the data
        // and ad-config requests. It is stopped again in onDestroy.
        requestQueue = Volley.newRequestQueue(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_racing, container, false);

        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).showLayout(activity);
        }

        // initViews must run first because it sets prefs, and loadCachedOrFetch reads from prefs.
        initViews();

        loadCachedOrFetch();

        // Register network receiver
        networkReceiver = new NetworkChangeReceiver(this);
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
       // Each onCreateView registers a new receiver, and onDestroyView unregisters it. Keeping the
       // two calls paired stops the receivers from stacking up across view recreations.
       requireContext().registerReceiver(networkReceiver, filter);

        MobileAds.initialize(getContext(), this::onAdsInitialized);

        bannerContainer = rootView.findViewById(R.id.banner);

        bannerAd = new AdView(requireContext());
        bannerAd.setAdUnitId(AdUnitIds.BANNER_AD_UNIT_ID);
        bannerAd.setAdSize(AdSize.BANNER);

        // The banner view is added to its container before its request is loaded, so the ad fills
        // that slot once it arrives.
        bannerContainer.addView(bannerAd);

        AdRequest request = new AdRequest.Builder().build();

        bannerAd.loadAd(request);

        // Starts the interstitial chain. The item ad config is only requested here after the home
        // ad has loaded, or later from a game click.
        fetchHomeAdConfig();

        return rootView;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        requireContext().unregisterReceiver(networkReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the queue created in onAttach once the fragment itself is destroyed, not just its
        // view.
        requestQueue.stop();
    }


    @Override
    public void onPause() {
        super.onPause();

        Log.i(TAG, "onPause");
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();

        Log.i(TAG, "onResume");
    }

    /**
     * Sends a GET for the shared ad config JSON and passes the result to onHomeAdConfig or
     * onHomeAdConfigError. When the fragment is detached, it only logs and sends nothing.
     */
    private void fetchHomeAdConfig() {
        if (getActivity() != null && getContext() != null) {
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, "https://content.example/app/catalog/ad.json", null,
                    this::onHomeAdConfig,
                    this::onHomeAdConfigError);

            requestQueue.add(request);
        } else {
            Log.e(TAG, "Fragment is not attached to activity or context.");
        }
    }

    /**
     * Requests the same config document as fetchItemAdConfig's home counterpart, but the response
     * goes to onItemAdConfig, which reads a different key.
     */
    private void fetchItemAdConfig() {
        if (getActivity() != null && getContext() != null) {
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, "https://content.example/app/catalog/ad.json", null,
                    this::onItemAdConfig,
                    this::onItemAdConfigError);

            requestQueue.add(request);
        } else {
            Log.e(TAG, "Fragment is not attached to activity or context.");
        }
    }

    private void onAdsInitialized(
            InitializationStatus initializationStatus) {

        Log.d(TAG, "Mobile Ads SDK initialized.");

    }

    private void onHomeAdConfig(JSONObject response) {

        try {
            // getJSONObject, getBoolean and getString throw JSONException when a key is missing or
            // has the wrong type. In that case the catch prints the trace and no home ad is
            // loaded, so the item config is not requested from here either.
            JSONObject config = response.getJSONObject("interstitialAdHome");

            boolean enabled = config.getBoolean("enabled");

            String adUnitID = config.getString("adUnitId");

            if (enabled && adUnitID != null && !adUnitID.isEmpty()) {
                loadHomeInterstitial(adUnitID);
            }else {
                Log.e(TAG, "Interstitial ad unit ID is null or empty.");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onHomeAdConfigError(VolleyError error) {
        Log.e(TAG, "Error fetching ad config: " + error.getMessage());


    }

    private void onItemAdConfig(JSONObject response) {


        try {
            // Reads the "interstitialAditem" entry, not the home entry, from the same response
            // shape.
            JSONObject config = response.getJSONObject("interstitialAditem");

            boolean enabled = config.getBoolean("enabled");

            String adUnitId = config.getString("adUnitId");

            if (enabled && adUnitId != null && !adUnitId.isEmpty()) {
                loadItemInterstitial(adUnitId);
            }else {
                Log.e(TAG, "Interstitial ad unit ID is null or empty.");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void onItemAdConfigError(VolleyError error) {
        Log.e(TAG, "Error fetching ad config: " + error.getMessage());
    }

    /**
     * Loads the home interstitial asynchronously. On success it installs a callback that clears
     * the field after dismissal or a failed show, shows the ad right away, and then requests the
     * item ad config. On a failed load only the field is cleared, and the item chain is not
     * started.
     */
    private void loadHomeInterstitial(String adID) {

        if (getActivity() == null) {
            Log.e(TAG, "Fragment is not attached to activity.");
            return;
        }

        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(getActivity(), adID, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        Log.i(TAG, "onAdLoaded");
                        homeInterstitialAd = interstitialAd;

                        homeInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                Log.d(TAG, "Ad dismissed fullscreen content.");

                                // Clearing the reference keeps an ad that was already shown from
                                // being kept and reused.
                                homeInterstitialAd = null;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                Log.e(TAG, "Ad failed to show fullscreen content.");
                                homeInterstitialAd = null;
                            }

                            @Override
                            public void onAdImpression() {
                                Log.d(TAG, "Ad recorded an impression.");

                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                Log.d(TAG, "Ad showed fullscreen content.");

                            }
                        });

                        // Checked again because the load finishes asynchronously, and the fragment
                        // may have been detached by then.
                        if (getActivity() != null && homeInterstitialAd != null) {
                            homeInterstitialAd.show(getActivity());
                        }

                        // Because this call sits here, the item interstitial only starts loading
                        // after the home interstitial has loaded, so the two loads run one after
                        // the other.
                        fetchItemAdConfig();
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.i(TAG, "onLoadAdError");

                        homeInterstitialAd = null;

                    }
                });
    }

    @Override
    public void onNetworkConnected() {

        Log.d(TAG, "onNetworkConnected: Called");

        // The broadcast is confirmed by asking ConnectivityManager. isNetworkAvailable also
        // returns false while the fragment is detached, so nothing is loaded in that state.
        if (isNetworkAvailable()) {
            // Fetches from the network only when no "racing_items" entry is stored. Otherwise it
            // shows what is cached there.
            String cachedCategories = prefs.getString("racing_items", null);
            if (cachedCategories == null) {
                fetchRacingData(); // Fetch fresh racing data from the API
            } else {
                Log.d(TAG, "onNetworkConnected: Offline data already available, not fetching categories.");
                loadOfflineRacingItems();
            }
        }
    }

    @Override
    public void onNetworkDisconnected() {

        Log.d(TAG, "onNetworkDisconnected: loadOfflineData> ");

        // Passes the stored "racing_items" value straight to the Gson parser. A missing key means
        // null is parsed.
        showCachedItems(prefs.getString("racing_items", null));
    }

    /**
     * Serializes the whole list and replaces the earlier value. apply writes the change
     * asynchronously.
     */
    private void saveRecentGames(List<GameItem> recentGames) {
        String json = new Gson().toJson(recentGames);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREF_RECENT_KEY, json);
        editor.apply();
    }

    /**
     * Any stored string under "racing_items" counts as a cache hit, so the network is skipped.
     * Fresh data is fetched only when that key has never been saved.
     */
    private void loadCachedOrFetch() {

        if (isAdded()) {

            String cachedData = prefs.getString("racing_items", null);

            if (cachedData != null) {

                showCachedItems(cachedData);
            } else {
                fetchRacingData();
            }
        } else {
            Log.e(TAG, "Fragment is not attached to an activity.");
        }
    }

    /**
     * Moves the clicked game to the front. Removal relies on GameItem's equals to find the earlier
     * entry. Example: ten stored games without this one become eleven after the insert, and the
     * last is dropped to leave ten. If the game was already present, removing it leaves nine and
     * re-adding it gives ten, so nothing is trimmed.
     */
    private void recordRecentGame(GameItem selectedItem) {
        List<GameItem> recentGames = loadRecentGames();

        // Remove the game if it's already in the list to prevent duplicates
        recentGames.remove(selectedItem);

        // Add the selected game to the front of the list
        recentGames.add(0, selectedItem);

        // Limit the list to a certain number of recently played games (e.g., 10)
        int MAX_RECENT_GAMES = 10;
        // Only one entry is trimmed per call, which keeps the list at ten as long as each save
        // went through this method.
        if (recentGames.size() > MAX_RECENT_GAMES) {
            recentGames.remove(recentGames.size() - 1); // Remove the oldest game
        }

        saveRecentGames(recentGames);
    }

    private void loadOfflineRacingItems() {

        if (isAdded()) {
            String cachedData = prefs.getString("racing_items", null);

            if (cachedData != null) {

                showCachedItems(cachedData); // Show cached data
            } else {
                Log.e(TAG, "No offline data available.");
            }
        }
        else {
            Log.e(TAG, "Fragment is not attached to an activity.");
        }
    }

    /**
     * Sends one request per source in parallel. allItems and pending are shared by every callback
     * of this call. Volley delivers responses on the main thread, so these lists are only touched
     * from that thread. Items are appended in the order the sources answer.
     */
    private void fetchRacingData() {
        // List of URLs to fetch data from


        if (isAdded()) {
            List<String> urls = Arrays.asList(
                    "https://content.example/app/catalog/gamedata.json",
                    "https://www.jsonkeeper.com/b/5EI4"
            );

            List<GameItem> allItems = new ArrayList<>();

            // The sources still to answer; the list is saved and shown once none is left.
            List<String> pending = new ArrayList<>(urls);
            for (String url : urls) {
                JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                        response -> onRacingData(allItems, url, pending, response),
                        error -> onRacingDataError(allItems, url, pending, error));

                requestQueue.add(request);
            }
        }
        else{
            Log.e(TAG, "Fragment is not attached to an activity.");
        }
    }

    /**
     * Flattens every category's "items" under "Racing" into allItems. Example: two categories
     * holding three and two items append five GameItems. If parsing fails partway, the items added
     * before the failure stay in allItems, and the source still counts as answered.
     */
    private void onRacingData(List<GameItem> allItems, String currentUrl, List<String> pending, JSONObject response) {
        try {
            JSONArray racingArray = response.getJSONArray("Racing");

            for (int i = 0; i < racingArray.length(); i++) {
                JSONObject categoryObject = racingArray.getJSONObject(i);
                JSONArray itemsArray = categoryObject.getJSONArray("items");

                for (int j = 0; j < itemsArray.length(); j++) {
                    JSONObject itemObject = itemsArray.getJSONObject(j);

                    GameItem gameItem = new GameItem();

                    gameItem.setGameName(itemObject.getString("game_name"));
                    gameItem.setGameLogo(itemObject.getString("gameLogo"));
                    gameItem.setGameUrl(itemObject.getString("gUrl"));

                    allItems.add(gameItem);
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Called after the try as well as on a JSON failure, so a malformed response still removes
        // its source from pending.
        onSourceAnswered(allItems, currentUrl, pending);
    }

    private void onRacingDataError(List<GameItem> allItems, String url, List<String> pending, VolleyError error) {
        Log.e(TAG, "Error fetching popular items from " + url + ": " + error.getMessage());
        // A failed request adds no items but still counts as answered. Without this, the final
        // save and show would never run.
        onSourceAnswered(allItems, url, pending);
    }

    /**
     * Saves and shows the games once every source has answered, whatever their order; a failed
     * source adds none, and when no source gave any games nothing is saved or shown.
     */
    private void onSourceAnswered(List<GameItem> allItems, String url, List<String> pending) {
        // Example: the first source returns five games, leaving one entry in pending and showing
        // nothing. When the second source then fails, pending becomes empty and those five games
        // are saved and shown.
        pending.remove(url);
        if (pending.isEmpty() && !allItems.isEmpty()) {
            saveRacingCache(allItems);
            showItems(allItems);
        }
    }

    /**
     * Hides the progress bar, shows the grid, and builds a new adapter over the given list on each
     * call, with this fragment as the click listener.
     */
    private void showItems(List<GameItem> items) {

        if (isAdded()) {
            progressBar.setVisibility(View.GONE);

            gameList.setVisibility(View.VISIBLE);

            adapter = new ItemGameAdapter(items, requireContext(), this, false);

            gameList.setAdapter(adapter);
        }
        else {
            Log.e(TAG, "Fragment is not attached to an activity.");
        }
    }

    /**
     * Overwrites the whole cache. Since a stored value blocks every later fetch, this is the only
     * time the cache is written.
     */
    private void saveRacingCache(List<GameItem> allItems) {

        if (isAdded()) {
            String json = new Gson().toJson(allItems);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("racing_items", json);
            editor.apply();
        }
        else {
            Log.e(TAG, "Fragment is not attached to an activity.");
        }
    }

    /**
     * Gson needs the TypeToken to rebuild a List of GameItem rather than raw maps. Any parse
     * exception is printed, and the grid is left as it was.
     */
    private void showCachedItems(String cachedData) {

        if (isAdded()) {
            try {
                List<GameItem> items = new Gson().fromJson(cachedData, new TypeToken<List<GameItem>>() {
                }.getType());

                showItems(items); // Show cached items
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            Log.e(TAG, "Fragment is not attached to an activity.");
        }
    }

    /**
     * Both lookups run against rootView, so this must follow the inflate in onCreateView. The
     * "MyAppPrefs" file holds both the racing cache and the recent-games list.
     */
    private void initViews() {

        if (isAdded()) {

            gameList = rootView.findViewById(R.id.gameList);

            progressBar = rootView.findViewById(R.id.progressBar);

         gameList.setLayoutManager(new GridLayoutManager(requireContext(), 3));

            prefs = requireContext().getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE);
        } else {
            Log.e(TAG, "Fragment is not attached to an activity.");
        }
    }

    /**
     * The "[]" default makes a first run return an empty list. Gson builds an ArrayList here,
     * which recordRecentGame then changes in place.
     */
    private List<GameItem> loadRecentGames() {

        String json = prefs.getString(PREF_RECENT_KEY, "[]");

        return new Gson().fromJson(json, new TypeToken<List<GameItem>>() {
        }.getType());

    }

    /**
     * Returns true only when an active network exists and reports it is connected. It returns
     * false when there is no active network or the fragment is detached.
     */
    private boolean isNetworkAvailable() {
        if (isAdded()) {
            ConnectivityManager manager = (ConnectivityManager) requireContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected();
        }
        return false;
    }

    /**
     * Records the game first, then opens its URL. If an item ad is ready, the URL opens only after
     * the ad is dismissed or fails to show. Otherwise it opens at once. Both branches request the
     * item config again, so the next click can have a fresh ad.
     */
    @Override
    public void onGameClick(GameItem gameItem) {

        recordRecentGame(gameItem);

        if (itemInterstitialAd != null) {

            // Kept for the ad's callbacks, which may run after this fragment has been detached
            Context context = requireContext();
            itemInterstitialAd.show(requireActivity());

            // This callback replaces the one installed in loadItemInterstitial for the same ad.
            // Opening the URL and loading the next ad happen here instead.
            itemInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    Log.d(TAG, "AdMob ad dismissed. Opening URL...");
                    // Open the URL once the ad is dismissed
                    showCustomTab(context, gameItem.getGameUrl());

                    // Fetch the configuration for the next ad
                    fetchItemAdConfig();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    Log.e(TAG, "AdMob ad failed to show: " + adError.getMessage());
                    // Open the URL even if the ad fails to show
                    showCustomTab(context, gameItem.getGameUrl());

                    fetchItemAdConfig();
                }
            });
            // A shown ad can't be shown again, so later clicks wait for a newly loaded one
            itemInterstitialAd = null;
        } else {
            Log.d(TAG, "No interstitial ad ready. Opening URL directly...");
            // Open the URL directly if no ad is available

            showCustomTab(requireContext(), gameItem.getGameUrl());

            fetchItemAdConfig();
        }
    }

    /**
     * Does nothing for a null or empty URL. Otherwise it tries a custom tab pinned to one browser
     * package, then any app that can view the URL, and shows a toast if neither is possible.
     */
    private void showCustomTab(Context context, String url) {

        if (url == null || url.isEmpty()) {
            return;
        }

        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();

        // The toolbar colour is read through ContextCompat only on API 23 and above. Older
        // versions keep the default toolbar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            builder.setToolbarColor(ContextCompat.getColor(context, R.color.toolbar));
        }

        CustomTabsIntent customTabs = builder.build();

        // Prefer Chrome for the custom tab
        customTabs.intent.setPackage("com.android.chrome");

        try {
            // Launch the custom tab with the URL
            customTabs.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            customTabs.launchUrl(context, Uri.parse(url));
        } catch (ActivityNotFoundException e) {
            // Fall back to any app that can view the URL
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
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
     * Loads the item interstitial and stores it without showing it. It is shown by the next
     * onGameClick, and the field is cleared after dismissal, a failed show, or a failed load.
     */
    private void loadItemInterstitial(String adUnitId) {

        if (getActivity() == null) {
            Log.e(TAG, "Fragment is not attached to activity.");
            return;
        }

        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(getActivity(), adUnitId, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        Log.i(TAG, "onAdLoaded");
                        itemInterstitialAd = interstitialAd;

                        itemInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                Log.d(TAG, "Ad dismissed fullscreen content.");
                                // Reset ad
                                itemInterstitialAd = null;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                Log.e(TAG, "Ad failed to show fullscreen content.");
                                itemInterstitialAd = null;
                            }

                            @Override
                            public void onAdImpression() {
                                Log.d(TAG, "Ad recorded an impression.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                Log.d(TAG, "Ad showed fullscreen content.");
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.i(TAG, "onLoadAdError");
                        itemInterstitialAd = null;
                    }
                });
    }
}
