/*
 * Shows a three-column grid of games, taken from a JSON copy cached in shared preferences or, when
 * none is cached, from two remote sources whose answers are merged, saved and then shown. A
 * network receiver registered with the view re-reads the cache or fetches again as connectivity
 * changes. Ads run alongside: a banner loads with the view, and a remote ad config turns on a home
 * interstitial that is shown as soon as it loads. That load starts a second config read for a game
 * interstitial, which is held until a game is clicked. A click records the game in a recent list
 * of at most ten, shows the waiting interstitial if there is one, and opens the game's URL in a
 * custom tab or browser.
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

import ads.AdUnitIds;

import model.GameItem;

/**
 * Acts as the listener for two callers: the NetworkChangeReceiver built in onCreateView is given
 * this fragment, and each ItemGameAdapter built in showGames is given it as its click listener.
 */
public class HomeFragment extends Fragment implements NetworkChangeReceiver.NetworkChangeListener, ItemGameAdapter.OnGameClickListener {
    public final String logTag = HomeFragment.class.getSimpleName();
    public AdView bannerAd;
    public FrameLayout bannerContainer;

    public View rootView;
    public RecyclerView gameList;
    public ItemGameAdapter adapter;

    public static int retryCount = 1;
    public NativeAd nativeAd;
    public AdView secondaryBannerAd;

    /**
     * Preferences file "MyAppPrefs", set in initViews; holds the cached game list under "ar_items"
     * and the recent list under RECENT_GAMES_KEY.
     */
    public SharedPreferences prefs;

    public NetworkChangeReceiver networkReceiver;
    public RequestQueue requestQueue;

    public ProgressBar loadingBar;
    public final int timeoutMillis = 30000;
    public Handler handler = new Handler();
    public WebView webView;


    /**
     * Key for the JSON array of at most ten recently clicked games, newest first.
     */
    public static final String RECENT_GAMES_KEY = "recent_games";

    public WeakReference<Activity> activityRef;
    /**
     * Non-null only between a successful load and the ad's dismissal or failed show; it is shown
     * straight from its load callback.
     */
    public InterstitialAd homeInterstitial;
    /**
     * Null means no game ad is ready, so onGameClick opens the URL directly; a click clears it
     * after showing it once.
     */
    public InterstitialAd gameInterstitial;

    public HomeFragment() {
    }

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A fresh queue is made on each attach and stopped in onDestroy; the fetch methods below
        // all add to this queue.
        requestQueue = Volley.newRequestQueue(context);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_home_coll_game, container, false);

        // The layout call is made only when the host is a MainActivity; any other host skips it.
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).showLayout(activity);
        }
        // Initialize views
        initViews();
        // Must follow initViews, because it reads prefs and, through showGames, uses the grid and
        // loading bar that initViews looks up.
        loadGamesOnStart();
        // Initialize the NetworkChangeReceiver with callback
        networkReceiver = new NetworkChangeReceiver(this);
        // Register for network change broadcasts
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered each time the view is created and unregistered in onDestroyView, so the two
        // calls stay paired across view recreation.
        requireContext().registerReceiver(networkReceiver, filter);

        // Initialize the Google Mobile Ads SDK
        MobileAds.initialize(getContext(), initializationStatus -> onAdsInitialized(initializationStatus));

        // Banner
        bannerContainer = rootView.findViewById(R.id.bannerAdContainer);
        // Standard-size banner built in code and added to the layout's container, so the container
        // needs no ad view of its own.
        bannerAd = new AdView(requireContext());
        bannerAd.setAdUnitId(AdUnitIds.BANNER_AD_UNIT_ID);
        AdSize adSize = AdSize.BANNER;
        bannerAd.setAdSize(adSize);
        bannerContainer.addView(bannerAd);
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAd.loadAd(adRequest);

        // Starts the ad chain: home config, then home interstitial, then game config and game
        // interstitial.
        fetchHomeAdConfig();

        return rootView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView; unregistering a receiver that was never
        // registered would throw, so the two must stay in matching callbacks.
        requireContext().unregisterReceiver(networkReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts its dispatchers, so requests still waiting in it are not sent.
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


    /**
     * Looks up the grid and loading bar and opens the preferences; when the fragment is detached,
     * every field here stays null and later calls that use them would fail.
     */
    private void initViews() {
        if (isAdded()) {
            gameList = rootView.findViewById(R.id.gameList);
            loadingBar = rootView.findViewById(R.id.loadingBar); // Initialize the progress bar
            gameList.setLayoutManager(new GridLayoutManager(requireContext(), 3));  // Grid with 3 columns
            prefs = requireContext().getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE);
        } else {
            Log.e(logTag, "Fragment is not attached to an activity.");
        }
    }


    /**
     * Counts a network as available only when an active network exists and reports itself
     * connected; it returns false while the fragment is detached.
     */
    private boolean isNetworkAvailable() {
        if (isAdded()) {
            ConnectivityManager connectivityManager = (ConnectivityManager) requireContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        }
        return false;
    }


    /**
     * The cache wins over the network: when "ar_items" holds any string, no request is made. This
     * class only ever writes that key, so once it is saved the list is read from the cache instead
     * of being fetched again.
     */
    private void loadGamesOnStart() {
        if (isAdded()) {
            String offlineData = prefs.getString("ar_items", null);
            if (offlineData != null) {
                parseOfflineGames(offlineData);
            } else {
                fetchPopularGames();
            }
        } else {
            Log.e(logTag, "Fragment is not attached to an activity.");
        }
    }


    /**
     * Same cache read as at start-up, but with no network fallback; an absent cache only logs.
     */
    private void loadOfflineGames() {
        if (isAdded()) {
            String offlineData = prefs.getString("ar_items", null);
            if (offlineData != null) {
                parseOfflineGames(offlineData);
            } else {
                Log.e(logTag, "No offline data available.");
            }
        } else {
            Log.e(logTag, "Fragment is not attached to an activity.");
        }
    }


    /**
     * Turns the cached JSON back into game items and shows them; any parsing failure is printed
     * and leaves the grid as it was.
     */
    private void parseOfflineGames(String gamesData) {
        if (isAdded()) {
            try {
                Gson gson = new Gson();
                // The anonymous TypeToken subclass keeps the generic type List<GameItem>, which
                // Gson needs to build the right element type.
                Type type = new TypeToken<List<GameItem>>() {
                }.getType();
                List<GameItem> games = gson.fromJson(gamesData, type);
                showGames(games);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e(logTag, "Fragment is not attached to an activity.");
        }
    }


    /**
     * Sends one GET per source; all requests share the same result list and pending list, and
     * whichever answers last triggers saving and display.
     */
    private void fetchPopularGames() {
        if (isAdded()) {
            final List<String> urls = Arrays.asList(
                    "https://appdata.example/app/games-collection/gamedata.json",
                    "https://www.jsonkeeper.com/b/5EI4"
            );

            final List<GameItem> gameList = new ArrayList<>();

            // The sources still to answer; the list is saved and shown once none is left.
            List<String> pending = new ArrayList<>(urls);
            // Volley delivers both success and error callbacks on the main thread, so the shared
            // lists are changed by one callback at a time.
            for (final String url : urls) {
                JsonObjectRequest request = new JsonObjectRequest(
                        Request.Method.GET,
                        url,
                        null,
                        response -> handlePopularGamesResponse(gameList, url, pending, response),
                        error -> onPopularGamesError(gameList, url, pending, error)
                );

                // Requests run concurrently, so either source can answer first; the order of games
                // in the merged list follows the order of the answers.
                requestQueue.add(request);
            }
        } else {
            Log.e(logTag, "Fragment is not attached to an activity.");
        }
    }

    /**
     * Expects a top-level "AirFight" array of categories, each with an "items" array whose entries
     * have "game_name", "gameLogo" and "gUrl". For example, two categories with 3 and 4 items add
     * 7 games.
     */
    private void handlePopularGamesResponse(List<GameItem> gameList, String currentUrl, List<String> pending, JSONObject response) {
        try {
            JSONArray categoriesArray = response.getJSONArray("AirFight");

            // A missing key or a wrong type throws JSONException midway; games added before that
            // point stay in the list and the rest are skipped.
            for (int i = 0; i < categoriesArray.length(); i++) {
                JSONObject categoryObject = categoriesArray.getJSONObject(i);
                JSONArray gamesArray = categoryObject.getJSONArray("items");

                for (int j = 0; j < gamesArray.length(); j++) {
                    JSONObject gameObject = gamesArray.getJSONObject(j);
                    GameItem game = new GameItem();
                    game.setName(gameObject.getString("game_name"));
                    game.setLogo(gameObject.getString("gameLogo"));
                    game.setUrl(gameObject.getString("gUrl"));

                    gameList.add(game);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Called even after a parse failure, so a malformed response still counts as answered and
        // cannot stall the other source's result.
        onSourceAnswered(gameList, currentUrl, pending);
    }

    /**
     * A failed request adds no games but still counts as an answer, so a single working source is
     * enough to show a list.
     */
    private void onPopularGamesError(List<GameItem> gameList, String failedUrl, List<String> pending, VolleyError error) {
        Log.e(logTag, "Error fetching popular items from " + failedUrl + ": " + error.getMessage());
        onSourceAnswered(gameList, failedUrl, pending);
    }

    /**
     * Saves and shows the games once every source has answered, whatever their order; a failed
     * source adds none, and when no source gave any games nothing is saved or shown.
     */
    private void onSourceAnswered(List<GameItem> gameList, String url, List<String> pending) {
        // Removes one occurrence of the URL. For example, with two sources where the first answers
        // with 5 games and the second fails, pending drops from 2 to 1 and then to 0, so the 5
        // games are saved and shown.
        pending.remove(url);
        // When every source fails or returns no items, nothing is saved or shown and the loading
        // bar stays visible.
        if (pending.isEmpty() && !gameList.isEmpty()) {
            cacheGames(gameList);
            showGames(gameList);
        }
    }


    /**
     * Writes the list as JSON under "ar_items", the key that start-up and network changes read
     * first; apply saves in the background.
     */
    private void cacheGames(List<GameItem> gameList) {
        if (isAdded()) {
            Gson gson = new Gson();
            String gamesJson = gson.toJson(gameList);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("ar_items", gamesJson);
            editor.apply();
        } else {
            Log.e(logTag, "Fragment is not attached to an activity.");
        }
    }


    /**
     * Hides the loading bar, shows the grid and installs a new adapter on each call, so repeated
     * calls replace the whole list rather than update it.
     */
    private void showGames(List<GameItem> gameList) {
        if (isAdded()) {
            loadingBar.setVisibility(View.GONE);
            this.gameList.setVisibility(View.VISIBLE);
            adapter = new ItemGameAdapter(gameList, requireContext(), this, false);
            this.gameList.setAdapter(adapter);
        } else {
            Log.e(logTag, "Fragment is not attached to an activity.");
        }
    }

    /**
     * Uses the same URL as fetchGameAdConfig but reads a different object from it; the fragment
     * must be attached, or nothing is requested.
     */
    private void fetchHomeAdConfig() {
        if (getActivity() == null || getContext() == null) {
            Log.e(logTag, "Fragment is not attached to activity or context.");
            return;
        }

        final String url = "https://appdata.example/app/games-collection/ad.json";
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                this::handleHomeAdConfig,
                this::onHomeAdConfigError
        );

        requestQueue.add(request);
    }

    /**
     * Reads "interstitialAdHome" with "enabled" and "adUnitId"; a missing key throws and is only
     * printed, so no home ad loads.
     */
    private void handleHomeAdConfig(JSONObject response) {
        try {
            JSONObject interstitialConfig = response.getJSONObject("interstitialAdHome");
            boolean enabled = interstitialConfig.getBoolean("enabled");
            String adUnitId = interstitialConfig.getString("adUnitId");

            // Both a disabled flag and an empty ID end here with the same log message; in either
            // case no interstitial is requested.
            if (enabled && adUnitId != null && !adUnitId.isEmpty()) {
                loadHomeInterstitial(adUnitId);
            } else {
                Log.e(logTag, "Interstitial ad unit ID is null or empty.");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onHomeAdConfigError(VolleyError error) {
        Log.e(logTag, "Error fetching ad config: " + error.getMessage());
    }

    /**
     * Called after the home ad loads and after each game click, so every click with an ad, without
     * an ad, or after a dismissal queues another config read and ad load.
     */
    private void fetchGameAdConfig() {
        if (getActivity() == null || getContext() == null) {
            Log.e(logTag, "Fragment is not attached to activity or context.");
            return;
        }

        final String url = "https://appdata.example/app/games-collection/ad.json";
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                this::handleGameAdConfig,
                this::onGameAdConfigError
        );

        requestQueue.add(request);
    }

    /**
     * Mirrors handleHomeAdConfig but reads "interstitialAditem" and loads the ad kept for game
     * clicks instead of showing one now.
     */
    private void handleGameAdConfig(JSONObject response) {
        try {
            JSONObject interstitialConfig = response.getJSONObject("interstitialAditem");
            boolean enabled = interstitialConfig.getBoolean("enabled");
            String adUnitId = interstitialConfig.getString("adUnitId");

            if (enabled && adUnitId != null && !adUnitId.isEmpty()) {
                loadGameInterstitial(adUnitId);
            } else {
                Log.e(logTag, "Interstitial ad unit ID is null or empty.");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onGameAdConfigError(VolleyError error) {
        Log.e(logTag, "Error fetching ad config: " + error.getMessage());
    }

    private void onAdsInitialized(InitializationStatus initializationStatus) {
        Log.d(logTag, "Mobile Ads SDK initialized.");
    }

    /**
     * Records the game first, so it reaches the recent list whether or not an ad is shown or the
     * URL opens.
     */
    @Override
    public void onGameClick(GameItem game) {
        // Record the recent game
        recordRecentGame(game);

        // With an ad ready, the URL opens only after the ad is dismissed or fails to show; without
        // one, it opens at once.
        if (gameInterstitial != null) {
            // Kept for the ad's callbacks, which may run after this fragment has been detached
            Context context = requireContext();
            gameInterstitial.show(requireActivity());
            // Replaces the callback set in loadGameInterstitial, so it is these handlers that open
            // the game and request the next ad.
            gameInterstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    Log.d(logTag, "AdMob ad dismissed. Opening URL...");
                    openUrlInBrowser(context, game.getUrl());
                    fetchGameAdConfig();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    Log.e(logTag, "AdMob ad failed to show: " + adError.getMessage());
                    openUrlInBrowser(context, game.getUrl());
                    fetchGameAdConfig();
                }
            });
            // A shown ad can't be shown again, so later clicks wait for a newly loaded one
            gameInterstitial = null;
        } else {
            // If no ad is available, go straight to URL
            Log.d(logTag, "No interstitial ad ready. Opening URL directly...");
            // Opening directly and then asking for a new config lets a later click find a game ad
            // waiting.
            openUrlInBrowser(requireContext(), game.getUrl());
            fetchGameAdConfig();
        }
    }


    private static void dismissNetworkDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * The index matches the order of the items array in showNetworkChooser: 0 opens Wi-Fi settings
     * and 1 opens the mobile network operator settings; any other value does nothing.
     */
    private void onNetworkTypeChosen(DialogInterface dialog, int which) {
        switch (which) {
            case 0://Wi-Fi
                Intent intentWifi = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intentWifi);
                break;
            case 1://mobile network
                Intent intentNetwork = new Intent(Settings.ACTION_NETWORK_OPERATOR_SETTINGS);
                startActivity(intentNetwork);
                break;
        }
    }

    /**
     * Picking a list item closes this dialog by itself; Cancel closes it through
     * dismissNetworkDialog. Because it is not cancelable, these are the only ways out.
     */
    private void showNetworkChooser(DialogInterface dialog, int which) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        // Set the dialog title and items
        builder.setCancelable(false);
        builder.setTitle("Choose Network")
                .setItems(new String[]{"Wi-Fi", "Mobile Network"}, this::onNetworkTypeChosen)
                .setNegativeButton("Cancel", HomeFragment::dismissNetworkDialog);

        // Create and show the dialog
        AlertDialog networkDialog = builder.create();
        networkDialog.show();
    }

    /**
     * Whether the cache exists or not, the grid ends up rebuilt: from the cache when "ar_items" is
     * set, otherwise from a new fetch of both sources.
     */
    @Override
    public void onNetworkConnected() {
        // Handle network connection here
        Log.d(logTag, "onNetworkConnected: Called");
        // Checked again here, so the callback does nothing while the fragment is detached or no
        // connected network is found.
        if (isNetworkAvailable()) {
            String offlineData = prefs.getString("ar_items", null);
            if (offlineData == null) {
                fetchPopularGames();
            } else {
                Log.d(logTag, "onNetworkConnected: Offline data already available, not fetching categories.");
                loadOfflineGames();
            }
        }
    }

    /**
     * Rebuilds the grid from whatever is cached under "ar_items", with no network check.
     */
    @Override
    public void onNetworkDisconnected() {
        Log.d(logTag, "onNetworkDisconnected: loadOfflineData> ");
        String offlineCategories = prefs.getString("ar_items", null);
        parseOfflineGames(offlineCategories);
    }

    /**
     * "Turn On" leads to showNetworkChooser; because the dialog is not cancelable, only its two
     * buttons close it.
     */
    private void showNoInternetDialog() {
        // Build the alert dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle("No Internet Connection")
                .setMessage("Please turn on your network connection to continue.")
                .setCancelable(false)  // Prevent dismissal by tapping outside the dialog
                .setPositiveButton("Turn On", this::showNetworkChooser)
                .setNegativeButton("Cancel", HomeFragment::dismissDialog);
        AlertDialog dialog = builder.create();
        dialog.show();  // Show the dialog
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }


    /**
     * Tries a custom tab limited to one browser package. If that package is missing,
     * ActivityNotFoundException falls back to any app that handles ACTION_VIEW, and a toast
     * appears when no app does. A null or empty URL is ignored with no message.
     */
    private void openUrlInBrowser(Context context, String url) {
        if (url != null && !url.isEmpty()) {
            // Build the Custom Tab Intent
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            // The toolbar colour is set only on API 23 and above, using the app's Orange colour
            // resource.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                builder.setToolbarColor(ContextCompat.getColor(context, R.color.Orange));
            }
            CustomTabsIntent customTabIntent = builder.build();

            // Restrict to Chrome
            customTabIntent.intent.setPackage("com.android.chrome");

            // NEW_TASK lets the launch work when the given context is not an activity, as in the
            // ad callbacks, which keep the context taken at click time.
            try {
                // Add flag to ensure it opens in a new task
                customTabIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Launch the URL in Chrome Custom Tabs
                customTabIntent.launchUrl(context, Uri.parse(url));
            } catch (ActivityNotFoundException e) {
                // Chrome not available, fallback to any browser
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  // Add flag for consistency
                // Checking resolveActivity first keeps startActivity from throwing when no app can
                // view the URL.
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                } else {
                    // If no browser is available, show a message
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
     * Loads and then immediately shows the home ad; nothing holds it for later, and the reference
     * is cleared on dismissal, on a failed show or on a failed load.
     */
    private void loadHomeInterstitial(String adUnitId) {
        if (getActivity() == null) {
            Log.e(logTag, "Fragment is not attached to activity.");
            return;
        }

        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(
                getActivity(),
                adUnitId,
                adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        Log.i(logTag, "onAdLoaded");
                        homeInterstitial = interstitialAd;

                        // Set FullScreenContentCallback
                        homeInterstitial.setFullScreenContentCallback(
                                new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        Log.d(logTag, "Ad dismissed fullscreen content.");
                                        homeInterstitial = null; // Clear reference
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        Log.e(logTag, "Ad failed to show fullscreen content.");
                                        homeInterstitial = null; // Clear reference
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

                        // Show the ad if the activity is not null
                        if (getActivity() != null && homeInterstitial != null) {
                            // Shown only while still attached. The game-ad config request that
                            // follows runs only on a successful load, so a failed home ad leaves
                            // the first game ad to be requested on the first click.
                            homeInterstitial.show(getActivity());
                        }

                        // Request Game Ad Config
                        fetchGameAdConfig();
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.i(logTag, "onLoadAdError");
                        // A failed load ends the home chain here; fetchGameAdConfig is not called.
                        homeInterstitial = null; // Clear reference
                    }
                });
    }

    /**
     * Unlike the home ad, this one is only stored; onGameClick shows it and then overrides the
     * callback set here.
     */
    private void loadGameInterstitial(String adUnitId) {
        if (getActivity() == null) {
            Log.e(logTag, "Fragment is not attached to activity.");
            return;
        }

        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(
                getActivity(),
                adUnitId,
                adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        Log.i(logTag, "onAdLoaded");
                        // A second load that finishes before a click replaces the stored ad with
                        // the newer one.
                        gameInterstitial = interstitialAd;

                        // Set FullScreenContentCallback
                        gameInterstitial.setFullScreenContentCallback(
                                new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        Log.d(logTag, "Ad dismissed fullscreen content.");
                                        gameInterstitial = null; // Clear reference
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        Log.e(logTag, "Ad failed to show fullscreen content.");
                                        gameInterstitial = null; // Clear reference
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
                        // Leaves clicks to open URLs directly until a later config fetch loads
                        // another ad.
                        gameInterstitial = null; // Clear reference
                    }
                });
    }

    /**
     * Moves the game to the front and keeps at most ten. For example, with ten stored and a new
     * game, the list grows to 11 and the oldest entry is dropped; with a game already present,
     * removal leaves 9, adding brings it back to 10, and nothing is trimmed.
     */
    private void recordRecentGame(GameItem game) {
        List<GameItem> recentGames = loadRecentGames();
        // Removal uses GameItem's equals, so an earlier entry leaves the list only if it compares
        // equal to the clicked game.
        recentGames.remove(game);
        recentGames.add(0, game);
        if (recentGames.size() > 10) {
            recentGames.remove(recentGames.size() - 1);
        }
        saveRecentGames(recentGames);
    }

    /**
     * A missing key defaults to "[]", so a first click starts from an empty list rather than from
     * null.
     */
    private List<GameItem> loadRecentGames() {
        Gson gson = new Gson();
        String recentGamesJson = prefs.getString(RECENT_GAMES_KEY, "[]");
        Type type = new TypeToken<List<GameItem>>() {
        }.getType();
        return gson.fromJson(recentGamesJson, type);
    }

    /**
     * Overwrites the whole stored list under RECENT_GAMES_KEY; apply writes it in the background,
     * and the in-memory prefs give back the new value at once.
     */
    private void saveRecentGames(List<GameItem> recentGames) {
        Gson gson = new Gson();
        String recentGamesJson = gson.toJson(recentGames);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(RECENT_GAMES_KEY, recentGamesJson);
        editor.apply();
    }


}
