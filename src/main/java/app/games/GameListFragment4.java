/*
 * Shows a three-column grid of games, taken from a JSON list cached in shared preferences or
 * fetched from a catalog URL. It also records tapped games in a recent list and shows interstitial
 * ads whose unit ids come from a remote JSON config. onAttach creates the Volley queue, and
 * onCreateView must run initViews before loadItemsOnStart because prefs is only set there. The ad
 * flow is a chain: the home config loads a home interstitial, which is shown at once and then
 * triggers the item config. The item config loads a game interstitial that is held until a game
 * tap. The cache key "action_items" is shared by the fetch, the network callbacks and the startup
 * load, so once it exists the list is read from it rather than fetched.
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
 * Registered as the network receiver's listener and as the adapter's click listener, so
 * connectivity changes and game taps both arrive here as callbacks.
 */
public class GameListFragment4 extends Fragment implements NetworkChangeReceiver.NetworkChangeListener, ItemGameAdapter.OnGameClickListener {

    /**
     * Holds the tapped-games list as JSON, separate from the "action_items" key that caches the
     * whole catalog.
     */
    public static final String RECENT_GAMES_KEY = "recent_games";
    public final String logTag = GameListFragment4.class.getSimpleName();
    public ProgressBar loadingBar;
    public RecyclerView gameRecycler;
    public View rootView;
    public ItemGameAdapter gameAdapter;
    /**
     * Null until initViews runs with the fragment added; every cache read or write goes through
     * it.
     */
    public SharedPreferences prefs;
    public NetworkChangeReceiver networkReceiver;
    /**
     * Built in onAttach and stopped in onDestroy; the catalog fetch and both ad config fetches
     * share it.
     */
    public RequestQueue requestQueue;
    public Handler handler = new Handler();
    public final int requestTimeoutMs = 30000;

    public AdView bannerAd;
    public FrameLayout adContainer;

    public static int retryCount = 1;
    public WeakReference<Activity> activityRef;
    /**
     * Set when a home ad loads and cleared when it is dismissed, fails to show or fails to load.
     */
    public InterstitialAd homeInterstitial;
    /**
     * Null means no game ad is ready, so a tap opens the game URL directly instead of showing an
     * ad first.
     */
    public InterstitialAd gameInterstitial;
    public AdView nativeBannerAd;
    public WebView webView;
    public NativeAd nativeAd;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Created here so the queue exists before onCreateView starts its fetches.
        requestQueue = Volley.newRequestQueue(context);
    }

    public static GameListFragment4 newInstance() {
        GameListFragment4 fragment = new GameListFragment4();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list2, container, false);

        Activity activity = getActivity();
        // The cast is guarded, so a host other than MainActivity just skips this step.
        if (activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) activity;
            mainActivity.showLayout(mainActivity);
        }

        // Must run first: loadItemsOnStart reads prefs, which initViews assigns, so reversing
        // these would dereference a null prefs.
        initViews();
        loadItemsOnStart();

        // Registered with the view and unregistered in onDestroyView, so the pair follows the
        // view's lifetime.
        networkReceiver = new NetworkChangeReceiver(this);
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        requireContext().registerReceiver(networkReceiver, filter);


        MobileAds.initialize(getContext(), initializationStatus -> onAdsInitialized(initializationStatus));


        adContainer = rootView.findViewById(R.id.ad_container);
        // The banner is built in code and added to the layout's container rather than declared in
        // XML.
        bannerAd = new AdView(requireContext());
        bannerAd.setAdUnitId(AdUnitIds.BANNER_AD_UNIT_ID);
        bannerAd.setAdSize(AdSize.BANNER);
        adContainer.addView(bannerAd);

        // Load the banner ad
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAd.loadAd(adRequest);
        // Starts the ad chain: home config, then home interstitial, then item config.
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
        // Stopped here rather than in onDestroyView, so requests still pending when only the view
        // is torn down are not cut off by this call.
        requestQueue.stop();
    }


    @Override
    public void onGameClick(GameItem item) {
        // Recorded before any ad runs, so the tap is saved even if the URL never opens.
        addRecentGame(item);

        if (gameInterstitial != null) {
            // Kept for the ad's callbacks, which may run after this fragment has been detached
            Context context = requireContext();
            gameInterstitial.show(requireActivity());

            // This replaces the callback set in loadGameInterstitial, so on dismiss or failure the
            // URL opens and a fresh game ad config is requested.
            gameInterstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    Log.d(logTag, "AdMob ad dismissed. Opening URL...");
                    openUrl(context, item.getUrl());
                    fetchItemAdConfig();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    Log.e(logTag, "AdMob ad failed to show: " + adError.getMessage());
                    openUrl(context, item.getUrl());
                    fetchItemAdConfig();
                }
            });
            // A shown ad can't be shown again, so later clicks wait for a newly loaded one
            gameInterstitial = null;
        } else {
            Log.d(logTag, "No interstitial ad ready. Opening URL directly...");
            // Also requests a new config, so a tap with no ad ready still starts loading one for
            // the next tap.
            openUrl(requireContext(), item.getUrl());
            fetchItemAdConfig();
        }
    }

    @Override
    public void onNetworkConnected() {
        Log.d(logTag, "onNetworkConnected: Called");
        // The callback alone is not taken as proof of a connection; the state is read again from
        // ConnectivityManager.
        if (isNetworkAvailable()) {
            // Only the "action_items" key decides whether to fetch. When it is present, the list
            // shown comes from that cache.
            String offlineData = prefs.getString("action_items", null);
            if (offlineData == null) {
                fetchGameData();
            } else {
                Log.d(logTag, "onNetworkConnected: Offline data already available, not fetching categories.");
                loadCachedItems();
            }
        }
    }

    @Override
    public void onNetworkDisconnected() {
        Log.d(logTag, "onNetworkDisconnected: loadOfflineData> ");
        // With no "action_items" entry, null reaches parseAndShowItems. Gson returns null for null
        // input, so showGameList gets a null list.
        String offlineData = prefs.getString("action_items", null);
        parseAndShowItems(offlineData);
    }

    // Add recent game to the top
    public final void addRecentGame(GameItem game) {
        // Newest first; the stored default "[]" parses to an empty list, so the first tap starts
        // from nothing.
        List<GameItem> recentGames = loadRecentGames();
        // List.remove(Object) matches through GameItem's equals and drops only the first match,
        // which moves a repeated game to the top rather than duplicating it.
        recentGames.remove(game);  // Remove if the game already exists
        recentGames.add(0, game);  // Add the game at the top of the list

        // At most one game is added per call, so one removal is enough: a full list of 10 plus a
        // new game gives 11, and dropping the last leaves 10.
        if (recentGames.size() > 10) {  // Keep only the last 10 games
            recentGames.remove(recentGames.size() - 1);
        }

        saveRecentGamesPrefs(recentGames);
    }

    /**
     * Overwrites the whole stored list on each call.
     */
    public final void saveRecentGamesPrefs(List<GameItem> recentGames) {
        Gson gson = new Gson();
        String json = gson.toJson(recentGames);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(RECENT_GAMES_KEY, json);
        editor.apply();
    }

    // Caches the fetched game list for offline use
    public final void saveRecentGames(List<GameItem> games) {
        if (isAdded()) {  // Check if the fragment is attached to an activity
            Gson gson = new Gson();
            String json = gson.toJson(games);
            SharedPreferences.Editor editor = prefs.edit();
            // This key is read by loadItemsOnStart, loadCachedItems and both network callbacks.
            editor.putString("action_items", json);
            editor.apply();
        } else {
            Log.e(logTag, "Fragment is not attached to an activity.");
        }
    }

    /**
     * Once a cache exists, this never fetches, so the grid shows the cached catalog until that
     * entry is gone.
     */
    public final void loadItemsOnStart() {
        if (isAdded()) {
            String offlineData = prefs.getString("action_items", null);
            if (offlineData != null) {
                parseAndShowItems(offlineData);
            } else {
                fetchGameData();
            }
        } else {
            Log.e(logTag, "Fragment is not attached to an activity.");
        }
    }

    // Method to show the game list in the RecyclerView
    public final void showGameList(List<GameItem> games) {
        if (isAdded()) {  // Check if the fragment is attached to an activity
            loadingBar.setVisibility(View.GONE);  // Hide loading spinner when data is loaded
            gameRecycler.setVisibility(View.VISIBLE);

            gameAdapter = new ItemGameAdapter(games, requireContext(), this,false);
            gameRecycler.setAdapter(gameAdapter);
        } else {
            Log.e(logTag, "Fragment is not attached to an activity.");
        }
    }

    /**
     * Responses arrive in handleHomeAdConfig and errors in onAdConfigError.
     */
    public final void fetchHomeAdConfig() {
        if (getActivity() == null || getContext() == null) {
            Log.e(logTag, "Fragment is not attached to activity or context.");
            return;
        }

        // Both config fetches request the same URL and differ only in which key their handler
        // reads.
        String adUrl = "https://api.example/app/catalog/ad.json";

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, adUrl, null,
                this::handleHomeAdConfig,
                this::onAdConfigError
        );

        requestQueue.add(request);
    }

    /**
     * Called after a home interstitial loads and after every game tap, so each tap queues up the
     * next game ad.
     */
    public final void fetchItemAdConfig() {
        if (getActivity() == null || getContext() == null) {
            Log.e(logTag, "Fragment is not attached to activity or context.");
            return;
        }

        String adUrl = "https://api.example/app/catalog/ad.json";

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, adUrl, null,
                this::handleItemAdConfig,
                this::onItemAdConfigError
        );

        requestQueue.add(request);
    }

    /**
     * Expects {"interstitialAdHome": {"enabled": bool, "adUnitId": string}}; a missing key or
     * wrong type throws JSONException, which is printed, and no ad loads.
     */
    public final void handleHomeAdConfig(JSONObject response) {
        try {
            // Interstitial Ads
                JSONObject interstitial = response.getJSONObject("interstitialAdHome");
                boolean enabled = interstitial.getBoolean("enabled");
                String adUnitId = interstitial.getString("adUnitId");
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
     * Reads the "interstitialAditem" object with the same enabled/adUnitId shape as the home
     * config.
     */
    public final void handleItemAdConfig(JSONObject response) {
        try {
            // Interstitial Ads
            JSONObject interstitial = response.getJSONObject("interstitialAditem");
            boolean enabled = interstitial.getBoolean("enabled");
            String adUnitId = interstitial.getString("adUnitId");
            if (enabled && adUnitId != null && !adUnitId.isEmpty()) {
                loadGameInterstitial(adUnitId);
            } else {
                Log.e(logTag, "Interstitial ad unit ID is null or empty.");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only logs, with no retry, so no home ad loads until the view is created again.
     */
    public final void onAdConfigError(VolleyError error) {
        Log.e(logTag, "Error fetching ad config: " + error.getMessage());

    }


    /**
     * Only logs; the next game tap calls fetchItemAdConfig again, which gives another chance.
     */
    public final void onItemAdConfigError(VolleyError error) {
        Log.e(logTag, "Error fetching ad config: " + error.getMessage());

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

    public final void fetchGameData() {
        if (isAdded()) {
            // pending starts as a copy of these URLs; each answer, success or failure, removes its
            // URL. With two URLs a and b, pending goes [a,b] to [b] to [], and only then is the
            // list saved and shown.
            List<String> jsonUrls = Arrays.asList(
                    "https://api.example/app/catalog/gamedata.json"
            );

            // One accumulator shared by every request's callbacks, so games from all sources end
            // up in a single list.
            List<GameItem> items = new ArrayList<>();

            // The sources still to answer; the list is saved and shown once none is left.
            List<String> pending = new ArrayList<>(jsonUrls);
            for (String url : jsonUrls) {
                JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                        response -> handleGameData(items, url, pending, response),
                        error -> onGameDataError(items, url, pending, error)
                );

                requestQueue.add(request);
            }
        } else {
            Log.e(logTag, "Fragment is not attached to an activity.");
        }
    }

    /**
     * Returns false when the fragment is not added, which makes onNetworkConnected do nothing.
     */
    public final boolean isNetworkAvailable() {
        if (isAdded()) {  // Check if the fragment is attached to an activity
            ConnectivityManager connectivityManager = (ConnectivityManager) requireContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } else {
            return false;
        }
    }

    // Show no internet dialog
    public final void showNoInternetDialog() {
        // Not cancelable, so it closes only through its two buttons; "Turn On" opens the second
        // dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle("No Internet Connection")
                .setMessage("Please turn on your network connection to continue.")
                .setCancelable(false)
                .setPositiveButton("Turn On", (dialog, which) -> showNetworkChoiceDialog(dialog, which))
                .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    // Show choice of Wi-Fi or Mobile Network
    public final void showNetworkChoiceDialog(DialogInterface dialogInterface, int i) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setCancelable(false);
        builder.setTitle("Choose Network")
                .setItems(new String[]{"Wi-Fi", "Mobile Network"}, (dialog, which) -> onNetworkChoice(dialog, which))
                .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    // Handle network choice
    public final void onNetworkChoice(DialogInterface dialog, int which) {
        // which is the index in the items array: 0 opens Wi-Fi settings and 1 mobile network
        // settings; any other value does nothing.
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
     * Expects {"Action": [{"items": [{"game_name", "gameLogo", "gUrl"}]}]}. A JSONException midway
     * keeps the games already added, so a bad third item still leaves the first two.
     */
    public final void handleGameData(List<GameItem> items, String url, List<String> pending, JSONObject response) {
        try {
            JSONArray actionArray = response.getJSONArray("Action");
            for (int i = 0; i < actionArray.length(); i++) {
                JSONObject actionObject = actionArray.getJSONObject(i);
                JSONArray itemsArray = actionObject.getJSONArray("items");

                for (int j = 0; j < itemsArray.length(); j++) {
                    JSONObject gameObject = itemsArray.getJSONObject(j);
                    GameItem game = new GameItem();
                    game.setName(gameObject.getString("game_name"));
                    game.setLogo(gameObject.getString("gameLogo"));
                    game.setUrl(gameObject.getString("gUrl"));
                    items.add(game);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Outside the try so a parse failure still marks the source as answered; otherwise pending
        // would never empty.
        onSourceAnswered(items, url, pending);
    }

    public final void onGameDataError(List<GameItem> items, String url, List<String> pending, VolleyError error) {
        Log.e(logTag, "Error fetching popular items from " + url + ": " + error.getMessage());

        onSourceAnswered(items, url, pending);
    }

    /**
     * Saves and shows the games once every source has answered, whatever their order; a failed
     * source adds none, and when no source gave any games nothing is saved or shown.
     */
    private void onSourceAnswered(List<GameItem> items, String url, List<String> pending) {
        // When the last source answers with an empty items list, nothing is cached or shown.
        pending.remove(url);
        if (pending.isEmpty() && !items.isEmpty()) {
            saveRecentGames(items);
            showGameList(items);
        }
    }

    /**
     * Reads only the cache and never fetches, logging when the key is absent.
     */
    public final void loadCachedItems() {
        if (isAdded()) {
            String cachedData = prefs.getString("action_items", null);
            if (cachedData != null) {
                parseAndShowItems(cachedData);
            } else {
                Log.e(logTag, "No offline data available.");
            }
        } else {
            Log.e(logTag, "Fragment is not attached to an activity.");
        }
    }

    public final void initViews() {
        if (isAdded()) {
            gameRecycler = rootView.findViewById(R.id.allItemsRecycler);

            loadingBar = rootView.findViewById(R.id.loadingBar);


            gameRecycler.setLayoutManager(new GridLayoutManager(requireContext(), 3));

            // Every key this fragment uses lives in this private "MyAppPrefs" file.
            prefs = requireContext().getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE);
        } else {
            Log.e(logTag, "Fragment is not attached to an activity.");
        }
    }

    /**
     * Any exception from Gson, such as malformed JSON, is caught and printed, and then no list is
     * shown.
     */
    public final void parseAndShowItems(String jsonData) {
        if (isAdded()) {
            try {
                Gson gson = new Gson();
                Type listType = new TypeToken<List<GameItem>>() {}.getType();
                List<GameItem> itemList = gson.fromJson(jsonData, listType);
                showGameList(itemList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e(logTag, "Fragment is not attached to an activity.");
        }
    }

    public final List<GameItem> loadRecentGames() {
        String json = prefs.getString(RECENT_GAMES_KEY, "[]");  // Default empty list if no data
        Type listType = new TypeToken<List<GameItem>>() {}.getType();
        Gson gson = new Gson();
        return gson.fromJson(json, listType);
    }

    public final void onAdsInitialized(InitializationStatus initializationStatus) {
        Log.d(logTag, "Mobile Ads SDK initialized.");
    }

    /**
     * Shows the ad as soon as it loads. If loading fails, the item config is not requested from
     * here, so the first game ad waits for a tap's fetchItemAdConfig.
     */
    public final void loadHomeInterstitial(String adUnitId) {
        if (getActivity() == null) {
            Log.e(logTag, "Fragment is not attached to activity.");
            return;
        }
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(getActivity(), adUnitId, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                Log.i(logTag, "onAdLoaded");
                homeInterstitial = interstitialAd;
                homeInterstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        Log.d(logTag, "Ad dismissed fullscreen content.");
                        homeInterstitial = null;
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        Log.e(logTag, "Ad failed to show fullscreen content.");
                        homeInterstitial = null;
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
                // The fragment may have detached while the ad loaded, so the activity is checked
                // again before showing.
                if (getActivity() != null && homeInterstitial != null) {
                    homeInterstitial.show(getActivity());
                }
                // Runs right after show is called, not after dismissal, so the game ad loads while
                // the home ad is on screen.
                fetchItemAdConfig();
            }


            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Log.i(logTag, "onLoadAdError");
                homeInterstitial = null;
            }
        });
    }

    /**
     * Only loads and stores the ad; onGameClick decides when it is shown.
     */
    public final void loadGameInterstitial(String adUnitId) {
        if (getActivity() == null) {
            Log.e(logTag, "Fragment is not attached to activity.");
            return;
        }
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(getActivity(), adUnitId, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                Log.i(logTag, "onAdLoaded");
                gameInterstitial = interstitialAd;
                // onGameClick replaces this callback right after calling show, so these handlers
                // apply only if the ad is shown some other way.
                gameInterstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        Log.d(logTag, "Ad dismissed fullscreen content.");
                        gameInterstitial = null;
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        Log.e(logTag, "Ad failed to show fullscreen content.");
                        gameInterstitial = null;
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
                gameInterstitial = null;
            }
        });
    }

    // Opens the URL in a Chrome custom tab, falling back to any browser
    public final void openUrl(Context context, String url) {
        // A null or empty URL does nothing, with no message to the user.
        if (url != null && !url.isEmpty()) {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                builder.setToolbarColor(ContextCompat.getColor(context, R.color.toolbar));
            }
            CustomTabsIntent customTabsIntent = builder.build();
            // Pinning the intent to Chrome makes launchUrl throw ActivityNotFoundException when
            // Chrome is absent, which leads to the plain browser fallback below.
            customTabsIntent.intent.setPackage("com.android.chrome");
            try {
                // NEW_TASK lets the launch work even when the context passed in is not an
                // Activity.
                customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                customTabsIntent.launchUrl(context, Uri.parse(url));
            } catch (ActivityNotFoundException e) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Checks that some app can handle the URL before starting it; if none can, a toast
                // is shown instead.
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
    }

}
