/*
 * Shows a three-column grid of games read from remote JSON sources, cached in shared preferences
 * under "all_items" and reused instead of fetching whenever that key is present. onCreateView
 * wires the flow: it inflates the layout, fills the grid from the cache or fetches, registers a
 * connectivity receiver whose callbacks redo the same cache-or-fetch choice, and adds a banner ad.
 * A remote ad config request chains interstitial loading: the home interstitial is shown as soon
 * as it loads and then triggers the request for the item interstitial, which is held until a game
 * is tapped. A tap records the game in a ten-entry recent list, shows the held item ad if there is
 * one, and opens the game's URL after the ad or at once.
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
 * Serves as the connectivity listener for its own receiver and as the click listener passed to
 * each adapter it builds, so network changes and taps both route back into this fragment.
 */
public class HomeFragment2 extends Fragment implements NetworkChangeReceiver.NetworkChangeListener, ItemGameAdapter.OnGameClickListener {
    public View rootView;
    public WebView webView;
    public ProgressBar progressBar;
    public ItemGameAdapter gameAdapter;
    public RecyclerView gamesRecycler;
    public NetworkChangeReceiver networkReceiver;
    public RequestQueue requestQueue;
    public WeakReference<Activity> activityRef;
    /**
     * Preference key for the JSON list of recently opened games, newest first and capped at ten by
     * addToRecent.
     */
    public static final String RECENT_GAMES_KEY = "recent_games";
    public SharedPreferences prefs;
    public final String logTag = HomeFragment2.class.getSimpleName();
    public static int initialPage = 1;

    public Handler handler = new Handler();
    public final int delayMillis = 30000;

    public AdView bannerAdView;
    public NativeAd nativeAd;
    public AdView spareBannerAdView;
    public FrameLayout bannerContainer;

    /**
     * Home interstitial; it is shown as soon as it loads and cleared on dismissal, show failure or
     * load failure.
     */
    public InterstitialAd interstitialAdHome;
    /**
     * Item interstitial waiting for the next game tap; null means none is ready, and onGameClick
     * then opens the game directly.
     */
    public InterstitialAd interstitialAdItem;

    public HomeFragment2() {
        // Required empty public constructor
    }

    public static HomeFragment2 newInstance() {
        return new HomeFragment2();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The queue is created at attach time because the fetches and ad config requests started
        // from onCreateView need it; onDestroy stops it.
        requestQueue = Volley.newRequestQueue(context);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated first because initViews, the banner container lookup and every later view
        // lookup read from rootView.
        rootView = inflater.inflate(R.layout.fragment_home, container, false);

        FragmentActivity activity = getActivity();
        // Only a MainActivity host gets showLayout called; other hosts skip it.
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).showLayout(activity);
        }

        // initViews must run before loadGamesOrFetch, since it sets prefs and the recycler that
        // the cache read and showGames use.
        initViews();
        loadGamesOrFetch();

        // Register network change receiver
        networkReceiver = new NetworkChangeReceiver(this);
        // Connectivity broadcasts reach onNetworkConnected and onNetworkDisconnected through the
        // receiver; the registration made here is undone in onDestroyView, so each created view
        // holds one registration.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        requireContext().registerReceiver(networkReceiver, filter);

        // Initialize Mobile Ads SDK.
        MobileAds.initialize(getContext(), this::onAdsInitialized);

        // Load the banner ad.
        bannerContainer = rootView.findViewById(R.id.banner_container);

        // The banner is created in code with the standard banner size and added to the layout's
        // container before its request is loaded.
        bannerAdView = new AdView(requireContext());
        bannerAdView.setAdUnitId(AdUnitIds.BANNER_AD_UNIT_ID);
        bannerAdView.setAdSize(AdSize.BANNER);
        bannerContainer.addView(bannerAdView);

// Load the ad request
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAdView.loadAd(adRequest);

        // Starts the ad chain: the config response decides whether the home interstitial loads,
        // and a loaded home ad then requests the item ad config.
        requestInterstitialAdHomeConfig();
        return rootView;
    }

    /**
     * Non-cancelable prompt whose positive button opens a second dialog for choosing which network
     * settings screen to open.
     */
    private void showNoInternetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle("No Internet Connection")
                .setMessage("Please turn on your network connection to continue.")
                .setCancelable(false)
                .setPositiveButton("Turn On", this::showNetworkChoiceDialog)
                .setNegativeButton("Cancel", HomeFragment2::dismissNoNetworkDialog);
        builder.create().show();
    }

    private static void dismissNoNetworkDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * The index passed to onNetworkChoice follows the array order: 0 for Wi-Fi, 1 for mobile
     * network.
     */
    private void showNetworkChoiceDialog(DialogInterface dialog, int which) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setCancelable(false)
                .setTitle("Choose Network")
                .setItems(new String[]{"Wi-Fi", "Mobile Network"}, this::onNetworkChoice)
                .setNegativeButton("Cancel", HomeFragment2::dismissNetworkChoiceDialog);
        builder.create().show();
    }

    private static void dismissNetworkChoiceDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Any index other than 0 or 1 starts nothing.
     */
    private void onNetworkChoice(DialogInterface dialog, int which) {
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
     * Rechecks the active network itself before acting, then reuses the cached list when one
     * exists and fetches only when the cache is empty.
     */
    @Override
    public void onNetworkConnected() {
        Log.d(logTag, "onNetworkConnected: Called");
        if (isNetworkConnected()) {
            String offlineData = prefs.getString("all_items", null);
            if (offlineData == null) {
                fetchPopularGames();
            } else {
                Log.d(logTag, "onNetworkConnected: Offline data already available, not fetching categories.");
                loadCachedGames();
            }
        }
    }

    /**
     * Falls back to whatever is cached under "all_items" without checking the network; parsing
     * goes through parseAndShowGames, whose catch only prints a stack trace.
     */
    @Override
    public void onNetworkDisconnected() {
        Log.d(logTag, "onNetworkDisconnected: loadOfflineData> ");
        String offlineData = prefs.getString("all_items", null);
        parseAndShowGames(offlineData);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        requireContext().unregisterReceiver(networkReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the dispatchers of the queue created in onAttach once the fragment is destroyed.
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
     * Null or empty URLs are ignored without feedback. Otherwise it tries a custom tab pinned to
     * one browser package; if no activity matches, it falls back to a plain ACTION_VIEW intent for
     * any app that resolves it, and shows a toast when none does.
     */
    private void openUrl(Context context, String url) {
        if (url != null && !url.isEmpty()) {
            CustomTabsIntent.Builder customTabsIntentBuilder = new CustomTabsIntent.Builder();
            // The toolbar color is set only on API 23 and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                customTabsIntentBuilder.setToolbarColor(ContextCompat.getColor(context, R.color.white));
            }

            CustomTabsIntent customTabsIntent = customTabsIntentBuilder.build();

            // Force Chrome
            customTabsIntent.intent.setPackage("com.android.chrome");
            try {
                // NEW_TASK is added so the launch does not depend on the stored context being an
                // activity.
                customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                customTabsIntent.launchUrl(context, Uri.parse(url));
            } catch (ActivityNotFoundException e) {
                // Chrome isn't installed: fall back to any browser
                Intent fallbackIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                fallbackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // resolveActivity is checked first so startActivity is never called with an intent
                // that no app can handle.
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
     * The game is recorded as recent before anything else, so it is saved whether or not the ad
     * shows or the URL opens.
     */
    @Override
    public void onGameClick(GameItem game) {
        addToRecent(game);

        if (interstitialAdItem != null) {
            // Kept for the ad's callbacks, which may run after this fragment has been detached
            Context context = requireContext();
            interstitialAdItem.show(requireActivity());

            // This replaces the callback set when the ad loaded. Either ending of the ad opens the
            // tapped game's URL and requests a fresh item ad config, so the next tap can again be
            // preceded by an ad.
            interstitialAdItem.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    Log.d(logTag, "AdMob ad dismissed. Opening URL...");
                    openUrl(context, game.getGameUrl());
                    requestInterstitialAdItemConfig();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    Log.e(logTag, "AdMob ad failed to show: " + adError.getMessage());

                    openUrl(context, game.getGameUrl());
                    requestInterstitialAdItemConfig();
                }
            });
            // A shown ad can't be shown again, so later clicks wait for a newly loaded one
            interstitialAdItem = null;

        } else {
            // With no ad ready, the URL opens at once and a new item ad is requested for later
            // taps.
            Log.d(logTag, "No interstitial ad ready. Opening URL directly...");
            openUrl(requireContext(), game.getGameUrl());
            requestInterstitialAdItemConfig();
        }
    }


    /**
     * Moves the game to the front: remove drops an earlier entry that GameItem's equals matches,
     * the game is inserted at index 0, and the oldest entry is trimmed past ten. Example: ten
     * stored games plus a new one make eleven, and the last is removed, leaving ten; re-tapping a
     * stored game keeps the count unchanged.
     */
    private void addToRecent(GameItem game) {
        List<GameItem> recentGames = loadRecentGames();
        recentGames.remove(game);
        recentGames.add(0, game);
        if (recentGames.size() > 10) {
            recentGames.remove(recentGames.size() - 1);
        }
        saveRecentGames(recentGames);
    }

    /**
     * prefs is set only here, so every method that reads prefs relies on initViews having run
     * while the fragment was attached.
     */
    private void initViews() {
        if (isAdded()) {
            gamesRecycler = rootView.findViewById(R.id.gamesRecyclerView);
            progressBar = rootView.findViewById(R.id.progress_bar);
            gamesRecycler.setLayoutManager(new GridLayoutManager(requireContext(), 3));
            prefs = requireContext().getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE);
        } else {
            Log.e(logTag, "Fragment is not attached to an activity.");
        }
    }

    /**
     * Unlike loadGamesOrFetch, a missing cache here only logs and never starts a fetch.
     */
    private void loadCachedGames() {
        if (isAdded()) {
            String cachedData = prefs.getString("all_items", null);
            if (cachedData != null) {
                parseAndShowGames(cachedData);
            } else {
                Log.e(logTag, "No offline data available.");
            }
        } else {
            Log.e(logTag, "Fragment is not attached to an activity.");
        }
    }

    /**
     * Cache first: any string stored under "all_items" is shown as it is, and the network is used
     * only when the key is absent.
     */
    private void loadGamesOrFetch() {
        if (isAdded()) {
            String cachedData = prefs.getString("all_items", null);
            if (cachedData != null) {
                parseAndShowGames(cachedData);
            } else {
                fetchPopularGames();
            }
        } else {
            Log.e(logTag, "Fragment is not attached to an activity.");
        }
    }

    /**
     * Issues one GET per source in parallel, and all of them share the same result list and
     * pending list; Volley delivers responses on the main thread by default, so the shared lists
     * are changed from one thread.
     */
    private void fetchPopularGames() {
        if (isAdded()) {
            final String sharedSourceUrl = "https://www.jsonkeeper.com/b/5EI4";
            final String gameDataUrl = "https://app-content.example/app/games-collection/gamedata.json";

            // The order here fixes only the request order; responses can arrive in any order, so
            // games from the two sources land in allGames in whichever order their answers come.
            List<String> urls = Arrays.asList(gameDataUrl, sharedSourceUrl);
            List<GameItem> allGames = new ArrayList<>();

            // The sources still to answer; the list is saved and shown once none is left.
            List<String> pending = new ArrayList<>(urls);
            for (String currentUrl : urls) {
                JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                        currentUrl, null,
                        response -> onPopularGamesLoaded(allGames, currentUrl, pending, response),
                        error -> onPopularGamesError(allGames, currentUrl, pending, error));
                requestQueue.add(request);
            }
        } else {
            Log.e(logTag, "Fragment is not attached to an activity.");
        }
    }



    /**
     * Turns the JSON array written by saveAllItems back into GameItem objects; any parse or
     * display exception is printed and nothing further is done.
     */
    private void parseAndShowGames(String jsonData) {
        if (isAdded()) {
            try {
                // The anonymous TypeToken subclass keeps the generic element type, which a plain
                // List.class would lose, so Gson builds GameItem objects rather than maps.
                Type listType = new TypeToken<List<GameItem>>(){}.getType();
                List<GameItem> cachedGames = new Gson().fromJson(jsonData, listType);
                showGames(cachedGames);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e(logTag, "Fragment is not attached to an activity.");
        }
    }

    /**
     * Each call builds a new adapter over the given list instead of updating the existing one, and
     * hides the progress bar to reveal the grid.
     */
    private void showGames(List<GameItem> games) {
        if (isAdded()) {
            progressBar.setVisibility(View.GONE);
            gamesRecycler.setVisibility(View.VISIBLE);
            gameAdapter = new ItemGameAdapter(games, requireContext(), this ,false);
            gamesRecycler.setAdapter(gameAdapter);
        } else {
            Log.e(logTag, "Fragment is not attached to an activity.");
        }
    }

    /**
     * Overwrites the whole cache; apply updates the in-memory preferences at once and writes to
     * disk asynchronously.
     */
    private void saveAllItems(List<GameItem> allItems) {
        if (isAdded()) {
            String allItemsJson = new Gson().toJson(allItems);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("all_items", allItemsJson);
            editor.apply();
        } else {
            Log.e(logTag, "Fragment is not attached to an activity.");
        }
    }

    /**
     * Decides from the active network's NetworkInfo; a detached fragment counts as offline.
     */
    private boolean isNetworkConnected() {
        if (isAdded()) {
            ConnectivityManager cm = (ConnectivityManager) requireContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            return activeNetwork != null && activeNetwork.isConnected();
        }
        return false;
    }

    /**
     * A missing key defaults to "[]", so the first call yields an empty list from Gson that
     * addToRecent can edit.
     */
    private List<GameItem> loadRecentGames() {
        String recentGamesJson = prefs.getString(RECENT_GAMES_KEY, "[]");
        Type listType = new TypeToken<List<GameItem>>(){}.getType();
        return new Gson().fromJson(recentGamesJson, listType);
    }

    /**
     * Stored as JSON under RECENT_GAMES_KEY, the format loadRecentGames reads back.
     */
    private void saveRecentGames(List<GameItem> recentGames) {
        String recentGamesJson = new Gson().toJson(recentGames);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(RECENT_GAMES_KEY, recentGamesJson);
        editor.apply();
    }


    /**
     * Only logs; the banner request in onCreateView is made without waiting for this callback.
     */
    private void onAdsInitialized(InitializationStatus initializationStatus) {
        Log.d(logTag, "Mobile Ads SDK initialized.");
    }


    /**
     * The home and item config requests fetch the same document and read different keys from it.
     */
    private void requestInterstitialAdHomeConfig() {
        if (getActivity() != null && getContext() != null) {
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                    "https://app-content.example/app/games-collection/ad.json",
                    null,
                    this::onHomeAdConfig,
                    this::onAdConfigError);
            requestQueue.add(request);
        } else {
            Log.e(logTag, "Fragment is not attached to activity or context.");
        }
    }

    /**
     * Called after the home ad loads and after every game tap, so interstitialAdItem is refilled
     * for the next tap.
     */
    private void requestInterstitialAdItemConfig() {
        if (getActivity() != null && getContext() != null) {
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                    "https://app-content.example/app/games-collection/ad.json",

                    null,
                    this::onItemAdConfig,
                    this::onItemAdConfigError);
            requestQueue.add(request);
        } else {
            Log.e(logTag, "Fragment is not attached to activity or context.");
        }
    }

    /**
     * Expects an "interstitialAdHome" object with "enabled" and "adUnitId"; a missing key throws
     * JSONException, which is printed, so no home ad loads and the item config request that
     * follows a home ad load does not happen.
     */
    private void onHomeAdConfig(JSONObject response) {
        try {
            JSONObject adConfig = response.getJSONObject("interstitialAdHome");
            boolean isEnabled = adConfig.getBoolean("enabled");
            String adUnitId = adConfig.getString("adUnitId");
            if (isEnabled && adUnitId != null && !adUnitId.isEmpty()) {
                loadHomeInterstitial(adUnitId);
            } else {
                Log.e(logTag, "Interstitial ad unit ID is null or empty.");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onAdConfigError(VolleyError error) {
        Log.e(logTag, "Error fetching ad config: " + error.getMessage());
    }

    /**
     * Same shape as onHomeAdConfig, but reads the "interstitialAditem" key with exactly that
     * spelling.
     */
    private void onItemAdConfig(JSONObject response) {
        try {
            JSONObject adConfig = response.getJSONObject("interstitialAditem");
            boolean isEnabled = adConfig.getBoolean("enabled");
            String adUnitId = adConfig.getString("adUnitId");
            if (isEnabled && adUnitId != null && !adUnitId.isEmpty()) {
                loadItemInterstitial(adUnitId);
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
     * Shows the ad as soon as it loads, so it acts as an entry interstitial; the reference is
     * cleared on dismissal, show failure or load failure so a used ad is not kept.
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
                Log.i(logTag, "onAdLoaded");
                HomeFragment2.this.interstitialAdHome = interstitialAd;
                HomeFragment2.this.interstitialAdHome.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        Log.d(logTag, "Ad dismissed fullscreen content.");
                        HomeFragment2.this.interstitialAdHome = null;
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        Log.e(logTag, "Ad failed to show fullscreen content.");
                        HomeFragment2.this.interstitialAdHome = null;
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
                if (HomeFragment2.this.getActivity() != null && HomeFragment2.this.interstitialAdHome != null) {
                    HomeFragment2.this.interstitialAdHome.show(HomeFragment2.this.getActivity());
                }
                // The item ad config is requested only after the home ad loads, so if the home ad
                // fails to load, interstitialAdItem stays empty until the first game tap requests
                // one.
                requestInterstitialAdItemConfig();
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Log.i(logTag, "onLoadAdError");
                HomeFragment2.this.interstitialAdHome = null;
            }
        });
    }

    /**
     * Only stores the loaded ad; showing it is left to onGameClick, which also replaces the
     * callback set here.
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
                Log.i(logTag, "onAdLoaded");
                HomeFragment2.this.interstitialAdItem = interstitialAd;
                HomeFragment2.this.interstitialAdItem.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        Log.d(logTag, "Ad dismissed fullscreen content.");
                        HomeFragment2.this.interstitialAdItem = null;
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        Log.e(logTag, "Ad failed to show fullscreen content.");
                        HomeFragment2.this.interstitialAdItem = null;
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
                HomeFragment2.this.interstitialAdItem = null;
            }
        });
    }


    /**
     * Expects an "All" array of categories, each with an "items" array, and flattens every
     * category's items into one list. Example: two categories of 3 and 4 items add 7 games. A
     * JSONException stops parsing at the bad entry, but games added before it stay in allGames.
     */
    private void onPopularGamesLoaded(List<GameItem> allGames, String currentUrl, List<String> pending, JSONObject response) {
        try {
            JSONArray familyArray = response.getJSONArray("All");
            for (int i = 0; i < familyArray.length(); i++) {
                JSONObject categoryObject = familyArray.getJSONObject(i);
                JSONArray itemsArray = categoryObject.getJSONArray("items");
                for (int j = 0; j < itemsArray.length(); j++) {
                    JSONObject item = itemsArray.getJSONObject(j);
                    // Only the name, logo and URL are copied; no other item fields are read.
                    GameItem game = new GameItem();
                    game.setGameName(item.getString("game_name"));
                    game.setGameLogo(item.getString("gameLogo"));
                    game.setGameUrl(item.getString("gUrl"));

                    allGames.add(game);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Called after the catch so a malformed response still counts as answered; otherwise
        // pending would never empty and nothing would be saved.
        onSourceAnswered(allGames, currentUrl, pending);
    }

    private void onPopularGamesError(List<GameItem> allGames, String currentUrl, List<String> pending, VolleyError error) {
        // A failed source adds no games; the others are still saved and shown.
        Log.e(logTag, "Error fetching popular items from " + currentUrl + ": " + error.getMessage());
        onSourceAnswered(allGames, currentUrl, pending);
    }

    /**
     * Saves and shows the games once every source has answered, whatever their order; a failed
     * source adds none, and when no source gave any games nothing is saved or shown.
     */
    private void onSourceAnswered(List<GameItem> allGames, String url, List<String> pending) {
        // Example: with two sources, the first answer leaves one URL pending and nothing is shown;
        // the second empties the list, and if either source contributed games they are saved and
        // shown.
        pending.remove(url);
        if (pending.isEmpty() && !allGames.isEmpty()) {
            saveAllItems(allGames);
            showGames(allGames);
        }
    }

}
