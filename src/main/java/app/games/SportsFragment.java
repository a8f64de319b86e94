/*
 * Shows a three-column grid of sports games, read from a JSON cache in shared preferences or, when
 * nothing is cached yet, fetched from two JSON sources whose items are merged, cached and then
 * shown. A click records the game in a recent-games list of at most ten, shows a preloaded
 * interstitial if one is ready, and opens the game URL in a custom tab or another browser. Ads
 * follow a chain: the ad config is fetched, the home interstitial is shown as soon as it loads,
 * and only then is the item ad config fetched. Each click fetches that config again for the next
 * one. The Volley queue lives from onAttach to onDestroy, and the network receiver lives from
 * onCreateView to onDestroyView.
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ads.AdUnitIds;

import model.GameItem;

/**
 * Implements both listener interfaces so it can pass itself to the network receiver (connect and
 * disconnect events) and to the grid adapter (game clicks).
 */
public class SportsFragment extends Fragment implements NetworkChangeReceiver.NetworkChangeListener, ItemGameAdapter.OnGameClickListener {
    public RecyclerView gameList;
    public static int REQUEST_CODE = 1;
    public NetworkChangeReceiver networkReceiver;
    public RequestQueue requestQueue;
    public final String tag = SportsFragment.class.getSimpleName();
    public SharedPreferences prefs;
    public ProgressBar loadingBar;
    public ItemGameAdapter adapter;
    public View rootView;
    /**
     * Holds the home interstitial from the moment its load completes until it is dismissed or
     * fails to show. It is shown at once, so it is normally ready only briefly.
     */
    public InterstitialAd homeInterstitialAd;
    /**
     * Non-null only while an item interstitial is loaded and not yet used. onGameClick shows it
     * only when it is non-null, and clears it after showing.
     */
    public InterstitialAd itemInterstitialAd;
    public WebView webView;
    public FrameLayout bannerContainer;


    public final int timeoutMillis = 30000;
    public Handler handler = new Handler();
    /**
     * Preferences key whose value is the recent games saved as a Gson JSON array, newest first.
     */
    public static final String RECENT_GAMES_KEY = "recent_games";
    public AdView bannerAd;
    public AdView secondaryBannerAd;
    public NativeAd nativeAd;
    public WeakReference<Activity> activityRef;

    public SportsFragment() {
    }

    public static SportsFragment newInstance() {
        return new SportsFragment();
    }

    @Override
    public void onAttach(@NonNull Context context) {

        super.onAttach(context);
        // Created here rather than in onCreateView, so the queue already exists when onCreateView
        // starts the sports and ad-config requests. onDestroy stops it.
        requestQueue = Volley.newRequestQueue(context);

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must be assigned before initViews, which looks up the list and progress bar
        // inside it.
        rootView = inflater.inflate(R.layout.fragment_sports, container, false);
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).showLayout(activity);
        }
        // initViews assigns prefs, and loadSportsOnStart reads prefs straight away. Swapping these
        // two calls would make the cache lookup hit a null field.
        initViews();
        loadSportsOnStart();

        // Registered once per created view. onDestroyView unregisters this same instance, so each
        // new view gets a fresh receiver bound to this fragment.
        networkReceiver = new NetworkChangeReceiver(this);
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        requireContext().registerReceiver(networkReceiver, filter);

        //banner ad
        MobileAds.initialize(getContext(), this::onAdsInitialized);
        bannerContainer = rootView.findViewById(R.id.bannerAdContainer);
        // Initialize and set up the banner ad
        bannerAd = new AdView(requireContext());
        // The banner is built and loaded directly after MobileAds.initialize is called. It does
        // not wait for onAdsInitialized, which only logs.
        bannerAd.setAdUnitId(AdUnitIds.BANNER_AD_UNIT_ID);
        bannerAd.setAdSize(AdSize.BANNER);
        bannerContainer.addView(bannerAd);
        AdRequest adRequestBanner = new AdRequest.Builder().build();
        bannerAd.loadAd(adRequestBanner);


        // Starts the ad chain: config response, then home interstitial load and show, then the
        // item config fetch inside the home ad's onAdLoaded.
        fetchHomeAdConfig();
        return rootView;
    }

    /**
     * Moves the clicked game to the front of the stored list. Any earlier equal entry is removed
     * first, as matched by GameItem's equals, so the game appears only once.
     */
    private void addRecentGame(GameItem gameItem) {
        List<GameItem> recentGames = loadRecentGames();
        recentGames.remove(gameItem); // Remove duplicate if it exists
        recentGames.add(0, gameItem); // Add at the beginning

        // Ensure only the last 10 games are stored
        if (recentGames.size() > 10) {
            recentGames.remove(recentGames.size() - 1);
        }

        saveRecentGames(recentGames);
    }

    private List<GameItem> loadRecentGames() {
        // The "[]" default makes the first call parse to an empty list instead of null, so remove
        // and add in addRecentGame work with nothing stored.
        String json = prefs.getString(RECENT_GAMES_KEY, "[]");
        return new Gson().fromJson(json, new TypeToken<List<GameItem>>() {
        }.getType());
    }

    private void saveRecentGames(List<GameItem> recentGamesList) {
        // The whole list is serialized and replaces the previous value, so the stored order is the
        // order the list had here.
        String json = new Gson().toJson(recentGamesList);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(RECENT_GAMES_KEY, json);
        editor.apply();
    }


    private void showSportsItems(List<GameItem> sportsList) {
        // Reached from Volley callbacks that may arrive after the fragment is detached. The check
        // keeps requireContext from throwing in that case.
        if (isAdded()) {


            loadingBar.setVisibility(View.GONE);
            gameList.setVisibility(View.VISIBLE);
            // A new adapter is built for every list shown, with this fragment as the click
            // listener, so clicks reach onGameClick.
            adapter = new ItemGameAdapter(sportsList, requireContext(), this, false);
            gameList.setAdapter(adapter);


        } else {
            Log.e(tag, "Fragment is not attached to an activity.");
        }

    }

    /**
     * Requests the ad config only while attached. The response goes to handleHomeAdConfig, and
     * failures are only logged.
     */
    private void fetchHomeAdConfig() {
        if (getActivity() != null && getContext() != null) {
            String adConfigUrl = "https://games-api.example/app/games-collection/ad.json";
            JsonObjectRequest adConfigRequest = new JsonObjectRequest(
                    Request.Method.GET,
                    adConfigUrl,
                    null,
                    this::handleHomeAdConfig,
                    this::onHomeAdConfigError
            );
            requestQueue.add(adConfigRequest);
        } else {
            Log.e(tag, "Fragment is not attached to activity or context.");
        }
    }

    /**
     * Expects an object under "interstitialAdHome" with "enabled" and "adUnitId". A missing key or
     * wrong type throws JSONException, which is printed, and then no home ad loads.
     */
    private void handleHomeAdConfig(@NonNull JSONObject response) {
        try {
            JSONObject interstitialAdObject = response.getJSONObject("interstitialAdHome");
            boolean isEnabled = interstitialAdObject.getBoolean("enabled");
            String adUnitId = interstitialAdObject.getString("adUnitId");

            if (isEnabled && adUnitId != null && !adUnitId.isEmpty()) {
                // Loading the home ad is also what later triggers the item config fetch, so a
                // disabled home ad stops that chain at startup.
                loadHomeInterstitial(adUnitId);
            } else {
                Log.e(tag, "Interstitial ad unit ID is null or empty.");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onHomeAdConfigError(VolleyError error) {
        Log.e(tag, "Error fetching ad config: " + error.getMessage());
    }

    /**
     * Same endpoint as fetchHomeAdConfig, but the response is read for the item interstitial.
     * Called after the home ad loads and after every game click.
     */
    private void fetchItemAdConfig() {
        if (getActivity() != null && getContext() != null) {
            String adConfigUrl = "https://games-api.example/app/games-collection/ad.json";
            JsonObjectRequest adConfigRequest = new JsonObjectRequest(
                    Request.Method.GET,
                    adConfigUrl,
                    null,
                    this::handleItemAdConfig,
                    this::onItemAdConfigError
            );
            requestQueue.add(adConfigRequest);
        } else {
            Log.e(tag, "Fragment is not attached to activity or context.");
        }
    }

    private void handleItemAdConfig(@NonNull JSONObject response) {
        try {
            // Reads the "interstitialAditem" object from the same config, with the same enabled
            // and adUnitId rules as the home entry.
            JSONObject interstitialAdObject = response.getJSONObject("interstitialAditem");
            boolean isEnabled = interstitialAdObject.getBoolean("enabled");
            String adUnitId = interstitialAdObject.getString("adUnitId");

            if (isEnabled && adUnitId != null && !adUnitId.isEmpty()) {
                loadItemInterstitial(adUnitId);
            } else {
                Log.e(tag, "Interstitial ad unit ID is null or empty.");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onItemAdConfigError(VolleyError error) {
        Log.e(tag, "Error fetching ad config: " + error.getMessage());
    }

    /**
     * Must run before any method that touches prefs, gameList or loadingBar.
     */
    private void initViews() {
        if (isAdded()) {

            gameList = rootView.findViewById(R.id.console_list);
            loadingBar = rootView.findViewById(R.id.loadingBar);

            // Three columns in the grid.
            gameList.setLayoutManager(new GridLayoutManager(requireContext(), 3));
            // One preferences file holds both the sports cache ("sports_items") and the recent
            // games list.
            prefs = requireContext().getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE);
        } else {
            Log.e(tag, "Fragment is not attached to an activity.");
        }
    }

    /**
     * Sends one request per source. All callbacks share the same result list and pending list, and
     * Volley delivers responses on the main thread, so these lists are only changed from that
     * thread.
     */
    private void fetchSportsData() {
        if (isAdded()) {
            List<String> sportsUrls = Arrays.asList(
                    "https://games-api.example/app/games-collection/gamedata.json",
                    "https://www.jsonkeeper.com/b/5EI4"
            );

            List<GameItem> sportsList = new ArrayList<>();
            // The sources still to answer; the list is saved and shown once none is left.
            List<String> pending = new ArrayList<>(sportsUrls);
            for (String url : sportsUrls) {
                JsonObjectRequest request = new JsonObjectRequest(
                        Request.Method.GET, url, null,
                        response -> parseSportsData(sportsList, url, pending, response),
                        error -> onSportsFetchError(sportsList, url, pending, error)
                );
                requestQueue.add(request);
            }
        } else {
            Log.e(tag, "Fragment is not attached to an activity.");
        }
    }

    /**
     * Expects {"Sports":[{"items":[{"game_name","gameLogo","gUrl"}]}]}. Items added before a
     * JSONException stay in the list, so a partly malformed response can still contribute some
     * games.
     */
    private void parseSportsData(List<GameItem> sportsList, String url, List<String> pending, JSONObject response) {
        try {
            JSONArray sportsArray = response.getJSONArray("Sports");
            for (int i = 0; i < sportsArray.length(); i++) {
                JSONObject sportsObject = sportsArray.getJSONObject(i);
                JSONArray sportsItemsArray = sportsObject.getJSONArray("items");
                for (int j = 0; j < sportsItemsArray.length(); j++) {
                    JSONObject sportsItem = sportsItemsArray.getJSONObject(j);
                    GameItem gameItem = new GameItem();
                    gameItem.setGameName(sportsItem.getString("game_name"));
                    gameItem.setGameLogo(sportsItem.getString("gameLogo"));
                    gameItem.setGameUrl(sportsItem.getString("gUrl"));
                    sportsList.add(gameItem);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Called outside the try block, so a malformed response still counts as answered.
        // Otherwise pending would never empty and nothing would be shown.
        onSourceAnswered(sportsList, url, pending);
    }

    private void onSportsFetchError(List<GameItem> sportsList, String url, List<String> pending, VolleyError error) {
        Log.e(tag, "Error fetching popular items from " + url + ": " + error.getMessage());
        // A failed request adds no games but still counts as answered, so the other source's games
        // can still be shown.
        onSourceAnswered(sportsList, url, pending);
    }

    /**
     * Saves and shows the games once every source has answered, whatever their order; a failed
     * source adds none, and when no source gave any games nothing is saved or shown.
     */
    private void onSourceAnswered(List<GameItem> sportsList, String url, List<String> pending) {
        // Example: with two sources, the first answers with 5 games and pending drops to 1, so
        // nothing is shown yet. The second then fails, pending empties, and the 5 games are cached
        // and shown.
        pending.remove(url);
        if (pending.isEmpty() && !sportsList.isEmpty()) {
            cacheSportsItems(sportsList);
            showSportsItems(sportsList);
        }
    }

    /**
     * Writes under "sports_items", the key that loadSportsOnStart, onNetworkConnected,
     * loadOfflineSports and onNetworkDisconnected read back.
     */
    private void cacheSportsItems(List<GameItem> sportsList) {
        if (isAdded()) {
            String json = new Gson().toJson(sportsList);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("sports_items", json);
            editor.apply();
        } else {
            Log.e(tag, "Fragment is not attached to an activity.");
        }
    }

    /**
     * The cache takes priority: once anything is stored under "sports_items", none of the paths in
     * this class fetch the sources again. Otherwise the list is fetched over the network.
     */
    private void loadSportsOnStart() {
        if (isAdded()) {
            String cachedSports = prefs.getString("sports_items", null);
            if (cachedSports != null) {
                parseCachedSports(cachedSports);
            } else {
                fetchSportsData();
            }
        } else {
            Log.e(tag, "Fragment is not attached to an activity.");
        }
    }

    private void parseCachedSports(String cachedSports) {
        if (isAdded()) {
            try {
                // The broad catch also covers Gson parse failures of a corrupted cache. In that
                // case the loading bar stays visible and no list is shown.
                List<GameItem> sportsList = new Gson().fromJson(cachedSports, new TypeToken<List<GameItem>>() {
                }.getType());
                showSportsItems(sportsList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e(tag, "Fragment is not attached to an activity.");
        }
    }

    private void onAdsInitialized(@NonNull InitializationStatus initializationStatus) {
        Log.d(tag, "Mobile Ads SDK initialized.");
    }

    /**
     * Makes the same cache-or-fetch choice as loadSportsOnStart, but only when the active network
     * reports itself connected.
     */
    @Override
    public void onNetworkConnected() {
        Log.d(tag, "onNetworkConnected: Called");
        if (isNetworkAvailable()) {
            String cachedCategories = prefs.getString("sports_items", null);
            if (cachedCategories == null) {
                fetchSportsData();
            } else {
                Log.d(tag, "onNetworkConnected: Offline data already available, not fetching categories.");
                loadOfflineSports();
            }
        }
    }


    /**
     * Shows the cached list if there is one. Unlike onNetworkConnected, it never falls back to
     * fetching.
     */
    private void loadOfflineSports() {
        if (isAdded()) {
            String cachedSports = prefs.getString("sports_items", null);
            if (cachedSports != null) {
                parseCachedSports(cachedSports);
            } else {
                Log.e(tag, "No offline data available.");
            }
        } else {
            Log.e(tag, "Fragment is not attached to an activity.");
        }
    }

    /**
     * Shows whatever is cached under "sports_items"; parseCachedSports performs the attachment
     * check.
     */
    @Override
    public void onNetworkDisconnected() {
        Log.d(tag, "onNetworkDisconnected: loadOfflineData> ");
        String cachedCategories = prefs.getString("sports_items", null);
        parseCachedSports(cachedCategories);
    }

    /**
     * Returns false whenever the isAdded() check fails, without querying connectivity.
     */
    private boolean isNetworkAvailable() {
        // Uses the deprecated active-network query, so the answer reflects only the current
        // default network.
        if (isAdded()) {
            ConnectivityManager connectivityManager = (ConnectivityManager) requireContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } else {
            return false; // Fragment is not attached to an activity, so we cannot check network availability
        }


    }


    /**
     * The home interstitial is shown as soon as it loads rather than kept for later. Its
     * full-screen callback clears the field after dismissal or a failed show.
     */
    private void loadHomeInterstitial(String adUnitId) {
        if (getActivity() != null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(getActivity(), adUnitId, adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    Log.i(tag, "onAdLoaded");
                    homeInterstitialAd = interstitialAd;

                    homeInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            Log.d(tag, "Ad dismissed fullscreen content.");
                            homeInterstitialAd = null;
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            Log.e(tag, "Ad failed to show fullscreen content.");
                            homeInterstitialAd = null;
                        }

                        @Override
                        public void onAdImpression() {
                            Log.d(tag, "Ad recorded an impression.");
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            Log.d(tag, "Ad showed fullscreen content.");
                        }
                    });

                    // getActivity() is checked again because this callback runs later, after the load
                    // completes.
                    if (getActivity() != null && homeInterstitialAd != null) {
                        homeInterstitialAd.show(getActivity());
                    }
                    // The item config is fetched only after a successful home load. If the home ad
                    // fails to load, the first item ad request waits for the first game click.
                    fetchItemAdConfig();
                }


                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    Log.i(tag, "onLoadAdError");
                    homeInterstitialAd = null;
                }
            });
        } else {
            Log.e(tag, "Fragment is not attached to activity.");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(tag, "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(tag, "onPause");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView, so the receiver does not outlive the view.
        requireContext().unregisterReceiver(networkReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the queue created in onAttach. Requests still waiting in it are not sent after
        // this point.
        requestQueue.stop();


    }

    /**
     * The game is recorded in the recent list first, whether or not the browser later opens.
     */
    @Override
    public void onGameClick(GameItem consoleItem) {
        addRecentGame(consoleItem);

        if (itemInterstitialAd != null) {
            // Kept for the ad's callbacks, which may run after this fragment has been detached
            Context context = requireContext();
            itemInterstitialAd.show(requireActivity());
            // Replaces the callback set in loadItemInterstitial. The game opens only after the ad
            // closes or fails to show, and each path then fetches config for the next ad.
            itemInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    Log.d(tag, "AdMob ad dismissed. Opening URL...");
                    openInBrowser(context, consoleItem.getGameUrl());
                    fetchItemAdConfig();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    Log.e(tag, "AdMob ad failed to show: " + adError.getMessage());
                    openInBrowser(context, consoleItem.getGameUrl());
                    fetchItemAdConfig();
                }
            });
            // A shown ad can't be shown again, so later clicks wait for a newly loaded one
            itemInterstitialAd = null;
        } else {
            Log.d(tag, "No interstitial ad ready. Opening URL directly...");
            // With no ad ready, the game opens at once, and a new item ad is requested for the
            // next click.
            openInBrowser(requireContext(), consoleItem.getGameUrl());
            fetchItemAdConfig();
        }
    }


    /**
     * Only stores the loaded ad. It is shown later from onGameClick, and a failed load leaves the
     * field null, so clicks open games directly.
     */
    private void loadItemInterstitial(String adUnitId) {
        if (getActivity() != null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(getActivity(), adUnitId, adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    Log.i(tag, "onAdLoaded");
                    itemInterstitialAd = interstitialAd;

                    itemInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            Log.d(tag, "Ad dismissed fullscreen content.");
                            itemInterstitialAd = null;
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            Log.e(tag, "Ad failed to show fullscreen content.");
                            itemInterstitialAd = null;
                        }

                        @Override
                        public void onAdImpression() {
                            Log.d(tag, "Ad recorded an impression.");
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            Log.d(tag, "Ad showed fullscreen content.");
                        }
                    });


                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    Log.i(tag, "onLoadAdError");
                    itemInterstitialAd = null;
                }
            });
        } else {
            Log.e(tag, "Fragment is not attached to activity.");
        }
    }

    private void openInBrowser(Context context, String url) {
        // A null or empty URL returns silently, so the click opens nothing and shows no message.
        if (url == null || url.isEmpty()) {
            return;
        }
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();

        // The toolbar color is set only on API level 23 and above. Lower versions get the default
        // custom tab toolbar.
        if (Build.VERSION.SDK_INT >= 23) {
            builder.setToolbarColor(ContextCompat.getColor(context, R.color.colorBlack));
        }

        CustomTabsIntent customTabsIntent = builder.build();
        // Pinning the intent to this package makes launchUrl throw ActivityNotFoundException when
        // that browser is missing, which selects the fallback branch below.
        customTabsIntent.intent.setPackage("com.android.chrome");

        try {
            // NEW_TASK lets the launch work from the context captured in onGameClick, even if the
            // ad callback runs after the fragment is detached.
            customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            customTabsIntent.launchUrl(context, Uri.parse(url));
        } catch (ActivityNotFoundException e) {
            // Chrome is not installed, fallback to any other browser
            Intent fallbackIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            fallbackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // resolveActivity returns null when no installed app handles ACTION_VIEW for the URL.
            // Starting the activity anyway would throw, so a toast is shown instead.
            if (fallbackIntent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(fallbackIntent);
            } else {
                // No browser available to open the URL
                Toast.makeText(context, "No browser found to open the URL", Toast.LENGTH_SHORT).show();
            }
        } catch (SecurityException e) {
            // Catch SecurityException
            Toast.makeText(context, "Security error while opening the URL", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // Catch any other exceptions
            Toast.makeText(context, "Failed to open the URL", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A non-cancelable dialog: "Turn On" leads to a second dialog to choose a network, and
     * "Cancel" only closes it.
     */
    private void showNoInternetDialog() {
        new AlertDialog.Builder(requireContext())
                .setTitle("No Internet Connection")
                .setMessage("Please turn on your network connection to continue.")
                .setCancelable(false)
                .setPositiveButton("Turn On", (dialog, which) -> showNetworkChoice(dialog, which))
                .setNegativeButton("Cancel", (dialog, which) -> dismissDialog(dialog, which))
                .create().show();
    }

    /**
     * The item order here decides the indices openNetworkSettings switches on: 0 is Wi-Fi and 1 is
     * the mobile network.
     */
    private void showNetworkChoice(DialogInterface dialog, int which) {
        new AlertDialog.Builder(requireContext())
                .setCancelable(false)
                .setTitle("Choose Network")
                .setItems(new String[]{"Wi-Fi", "Mobile Network"}, this::openNetworkSettings)
                .setNegativeButton("Cancel", SportsFragment::dismissNetworkDialog)
                .create().show();
    }

    /**
     * Opens the system settings screen for the chosen index. Any other index does nothing, and the
     * dialog closes after the tap.
     */
    private void openNetworkSettings(DialogInterface dialog, int which) {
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
     * Closes the first dialog when Cancel is pressed.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Closes the network-choice dialog without opening any settings screen.
     */
    private static void dismissNetworkDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    
}
