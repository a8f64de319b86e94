/*
 * Shows a three-column grid of games, either from a list cached in shared preferences under
 * "zop_items" or from two remote JSON sources, and shows ads around it. On view creation the
 * cached list is shown if present; otherwise both sources are fetched, and their combined items
 * are cached and then shown. The network callbacks repeat this choice. In parallel a banner loads,
 * and a remote ad config is fetched that can load and at once show a home interstitial, then chain
 * into loading an item interstitial. A game tap records the game in a recent list of at most ten,
 * shows the item interstitial when one is loaded, and opens the game URL in a browser tab after
 * that ad closes or fails, or at once when none is ready.
 */
package com.pribenia.allgames.newd;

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

import model.GameItem;

import com.pribenia.allgames.activity.MainActivity;

import ads.AdUnitIds;

/**
 * Receives connectivity changes from NetworkChangeReceiver and game taps from ItemGameAdapter;
 * showGames passes this fragment to the adapter as its click listener.
 */
public class GameListFragment2 extends Fragment implements NetworkChangeReceiver.NetworkChangeListener, ItemGameAdapter.OnGameClickListener {
    /**
     * Replaced by a new adapter on each showGames call rather than updated in place.
     */
    public ItemGameAdapter adapter;
    public ProgressBar progressBar;
    public SharedPreferences prefs;
    public NetworkChangeReceiver networkReceiver;
    public RequestQueue requestQueue;
    /**
     * Set when the item interstitial loads and cleared on every tap that shows it, so null means
     * the next tap opens the game URL directly.
     */
    public InterstitialAd itemInterstitialAd;
    public AdView bannerAdView;
    public FrameLayout bannerContainer;
    public WebView webView;
    public View rootView;
    /**
     * Holds the home interstitial only between loading and being shown, since onAdLoaded shows it
     * at once.
     */
    public InterstitialAd homeInterstitialAd;
    public static int START_PAGE = 1;
    public final String TAG = GameListFragment2.class.getSimpleName();
    public static final String RECENT_GAMES_KEY = "recent_games";
    public Handler handler = new Handler();
    public final int refreshDelayMs = 30000;
    public RecyclerView gamesRecyclerView;
    public WeakReference<Activity> activityRef;
    public NativeAd nativeAd;
    public AdView secondaryAdView;
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Created on attach so it exists before onCreateView starts the game and ad fetches;
        // onDestroy stops it.
        requestQueue = Volley.newRequestQueue(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_game_list_2, container, false);
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).showLayout(activity);
        }
        // Must run before loadGamesOrFetch, which reads prefs and whose showGames uses the
        // recycler view and progress bar found here.
        bindViews();
        loadGamesOrFetch();
        networkReceiver = new NetworkChangeReceiver(this);
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered for each created view and unregistered in onDestroyView, so each registration
        // is paired with one removal.
        requireContext().registerReceiver(networkReceiver, filter);
        // The callback only logs; the banner and interstitial loads below do not wait for it.
        MobileAds.initialize(getContext(), this::onAdsInitialized);
        bannerContainer = rootView.findViewById(R.id.banner_a1);
        bannerAdView = new AdView(requireContext());
        bannerAdView.setAdUnitId(AdUnitIds.BANNER_AD_UNIT_ID);
        bannerAdView.setAdSize(AdSize.BANNER);
        bannerContainer.addView(bannerAdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAdView.loadAd(adRequest);

        // Starts the ad chain: the home config loads a home interstitial, and only a loaded home
        // ad triggers the item config fetch.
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
        requestQueue.stop();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    public static GameListFragment2 newInstance() {
        return new GameListFragment2();
    }

    private void bindViews() {
        if (isAdded()) {
            gamesRecyclerView = rootView.findViewById(R.id.games_recycler_view_2);
            progressBar = rootView.findViewById(R.id.progressBar_02);
            gamesRecyclerView.setLayoutManager(new GridLayoutManager(requireContext(), 3));
            // The same preferences file holds both the cached game list under "zop_items" and the
            // recent games under RECENT_GAMES_KEY.
            prefs = requireContext().getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE);
        } else {
            Log.e(TAG, "Fragment is not attached to an activity.");
        }
    }



    private void loadGamesOrFetch() {
        if (isAdded()) {
            // Check if games data is saved in SharedPreferences
            String savedData = prefs.getString("zop_items", null);
            // The cache is used whenever it exists, so no network request is made for games once a
            // list has been saved.
            if (savedData != null) {
                // Show saved data
                showSavedGames(savedData);
            } else {
                // Fetch games from the server
                fetchPopularGames();
            }
        } else {
            Log.e(TAG, "Fragment is not attached to an activity.");
        }
    }

    private boolean isNetworkAvailable() {
        if (!isAdded()) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) requireContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // Reports true only for an active network that is connected; no active network gives
        // false.
        return networkInfo != null && networkInfo.isConnected();
    }


    private void fetchHomeAdConfig() {
        if (getContext() == null || getActivity() == null) {
            Log.e(TAG, "Fragment is not attached to activity or context.");
            return;
        }

        // The same document is fetched by fetchItemAdConfig; the home handler reads
        // "interstitialAdHome" and the item handler reads "interstitialAditem".
        String url = "https://content-host.example/app/games-collection/ad.json";

        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                this::handleHomeAdConfig,
                this::onHomeAdConfigError
        );

        requestQueue.add(request);
    }

    private void handleHomeAdConfig(JSONObject response) {
        try {
            // Parse the interstitial ad data
            JSONObject interstitialAd = response.getJSONObject("interstitialAdHome");
            // getBoolean and getString throw JSONException when the key is absent or the value
            // can't be converted; the catch below then logs it and no home ad loads.
            boolean adsEnabled = interstitialAd.getBoolean("enabled");
            String interstitialAdUnitId = interstitialAd.getString("adUnitId");

            if (adsEnabled && interstitialAdUnitId != null && !interstitialAdUnitId.isEmpty()) {
                loadHomeInterstitial(interstitialAdUnitId);
            } else {
                Log.e(TAG, "Interstitial ad unit ID is null or empty.");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onHomeAdConfigError(VolleyError error) {
        Log.e(TAG, "Error fetching ad config: " + error.getMessage());
    }

    private void loadHomeInterstitial(String adUnitId) {
        if (getActivity() == null) {
            Log.e(TAG, "Fragment is not attached to activity.");
            return;
        }

        AdRequest adRequest = new AdRequest.Builder().build();

        // Loading is asynchronous; exactly one of the two callbacks below reports the result.
        InterstitialAd.load(getActivity(), adUnitId, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd ad) {
                Log.i(TAG, "onAdLoaded");
                homeInterstitialAd = ad;

                // Set up full-screen content callback to monitor ad events
                homeInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        Log.d(TAG, "Ad dismissed fullscreen content.");
                        // A shown interstitial can't be shown again, so the reference is dropped
                        // once the ad closes or fails to show.
                        homeInterstitialAd = null; // Nullify after showing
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

                // Show the ad only if the context and ad are valid
                if (getActivity() != null && homeInterstitialAd != null) {
                    // The ad is shown as soon as it loads rather than kept for later, and only
                    // while the fragment still has an activity.
                    homeInterstitialAd.show(getActivity());
                }
                // The item config is fetched only after a home ad loads. If the home config is
                // disabled, fails or the home ad fails to load, no item ad exists until a game tap
                // calls fetchItemAdConfig.
                fetchItemAdConfig();

            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Log.i(TAG, "onLoadAdError");
                homeInterstitialAd = null;
            }
        });
    }
    private void fetchItemAdConfig() {
        if (getContext() == null || getActivity() == null) {
            Log.e(TAG, "Fragment is not attached to activity or context.");
            return;
        }

        String url = "https://content-host.example/app/games-collection/ad.json";

        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                this::handleItemAdConfig,
                this::onItemAdConfigError
        );

        requestQueue.add(request);
    }
    private void handleItemAdConfig(JSONObject response) {
        try {
            // Parse the interstitial ad data
            JSONObject interstitialAd = response.getJSONObject("interstitialAditem");
            boolean adsEnabled = interstitialAd.getBoolean("enabled");
            String interstitialAdUnitId = interstitialAd.getString("adUnitId");

            if (adsEnabled && interstitialAdUnitId != null && !interstitialAdUnitId.isEmpty()) {
                loadItemInterstitial(interstitialAdUnitId);
            } else {
                Log.e(TAG, "Interstitial ad unit ID is null or empty.");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onItemAdConfigError(VolleyError error) {
        Log.e(TAG, "Error fetching ad config: " + error.getMessage());
    }

    private void loadItemInterstitial(String adUnitId) {
        if (getActivity() == null) {
            Log.e(TAG, "Fragment is not attached to activity.");
            return;
        }

        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(getActivity(), adUnitId, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd ad) {
                Log.i(TAG, "onAdLoaded");
                // Stored but not shown here; onGameClick shows it on the next tap.
                itemInterstitialAd = ad;

                // Set up full-screen content callback to monitor ad events
                itemInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        Log.d(TAG, "Ad dismissed fullscreen content.");
                        itemInterstitialAd = null; // Nullify after showing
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


    private void fetchPopularGames() {
        if (isAdded()) {
            // Each source must return an object whose "GameZop" array holds groups, each with an
            // "items" array of objects carrying "game_name", "gameLogo" and "gUrl".
            List<String> urls = Arrays.asList(
                    "https://content-host.example/app/games-collection/gamedata.json",
                    "https://www.jsonkeeper.com/b/5EI4"
            );
            List<GameItem> allGames = new ArrayList<>();
            // All responses append to the same allGames list, in the order they arrive.
            // The sources still to answer; the list is saved and shown once none is left.
            List<String> pending = new ArrayList<>(urls);
            for (String url : urls) {
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                        response -> {
                            try {
                                // A missing key or a wrong type throws JSONException and ends
                                // parsing of this response.
                                JSONArray gameZopArray = response.getJSONArray("GameZop");
                                for (int i = 0; i < gameZopArray.length(); i++) {
                                    JSONObject gameZopObject = gameZopArray.getJSONObject(i);
                                    JSONArray itemsArray = gameZopObject.getJSONArray("items");
                                    for (int j = 0; j < itemsArray.length(); j++) {
                                        JSONObject game = itemsArray.getJSONObject(j);
                                        GameItem item = new GameItem();
                                        item.setGameName(game.getString("game_name"));
                                        item.setGameLogo(game.getString("gameLogo"));
                                        item.setGameUrl(game.getString("gUrl"));
                                        allGames.add(item);
                                    }
                                }
                            } catch (JSONException e) {
                                // Items appended before the failing entry stay in allGames, so a
                                // partly malformed source still contributes its earlier games.
                                e.printStackTrace();
                            }
                            // Called after parsing whether or not it succeeded, so this source
                            // always counts as answered.
                            onSourceAnswered(allGames, url, pending);
                        },
                        error -> {
                            Log.e(TAG, "Error fetching popular items from " + url + ": " + error.getMessage());
                            // A failed request still counts as answered; otherwise pending would
                            // never empty and the other source's games would never be shown.
                            onSourceAnswered(allGames, url, pending);
                        });
                requestQueue.add(jsonObjectRequest);
            }

        } else {
            Log.e(TAG, "Fragment is not attached to an activity.");
        }
    }
    /**
     * Saves and shows the games once every source has answered, whatever their order; a failed
     * source adds none, and when no source gave any games nothing is saved or shown.
     */
    private void onSourceAnswered(List<GameItem> allGames, String url, List<String> pending) {
        // remove(Object) drops one matching URL string, so each source's answer empties pending by
        // one entry.
        pending.remove(url);
        // For example, if the first source answers with 12 games and the second fails, pending
        // goes from two URLs to one and then to none, and allGames holds 12 games, so they are
        // saved and shown.
        if (pending.isEmpty() && !allGames.isEmpty()) {
            saveCachedGames(allGames);
            showGames(allGames);
        }
    }
    private void showSavedGames(String data) {
        if (isAdded()) {
            try {
                // Gson rebuilds the GameItem objects from the JSON that saveCachedGames wrote with
                // Gson. Any exception while parsing is caught, and nothing is shown then.
                List<GameItem> savedGames = new Gson().fromJson(data, new TypeToken<List<GameItem>>() {
                }.getType());
                showGames(savedGames);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "Fragment is not attached to an activity.");
        }
    }


    @Override
    public void onNetworkConnected() {
        Log.d(TAG, "onNetworkConnected: Called");
        if (isNetworkAvailable()) {
            // The game list is fetched only when no cache exists; once a list is stored,
            // reconnecting shows it again instead of fetching.
            if (prefs.getString("zop_items", null) == null) {
                fetchPopularGames();
            } else {
                Log.d(TAG, "onNetworkConnected: Offline data already available, not fetching categories.");
                loadOfflineGames();
            }
        }
    }

    @Override
    public void onNetworkDisconnected() {
        Log.d(TAG, "onNetworkDisconnected: loadOfflineData> ");
        String savedData = prefs.getString("zop_items", null);
        // Shows the cached list without any network check, the same display path used when
        // offline.
        showSavedGames(savedData);
    }

    private void loadOfflineGames() {
        if (isAdded()) {
            String savedData = prefs.getString("zop_items", null);
            if (savedData != null) {
                // Show saved data
                showSavedGames(savedData);
            } else {
                Log.e(TAG, "No offline data available.");
            }
        }else {
            Log.e(TAG, "Fragment is not attached to an activity.");
        }
    }


    private void saveCachedGames(List<GameItem> allGames) {
        if (isAdded()) { // Check if the fragment is attached to an activity
            // Serialised with Gson so that showSavedGames can read it back into a list of
            // GameItem.
            String jsonString = new Gson().toJson(allGames);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("zop_items", jsonString);
            // apply() writes in the background, so the cache may not be on disk yet when showGames
            // runs next.
            editor.apply();
        } else {
            Log.e(TAG, "Fragment is not attached to an activity.");
        }
    }

    private void showGames(List<GameItem> allGames) {
        if (isAdded()) {
            // Hides the loading spinner and reveals the grid at the same time the data arrives,
            // whether it came from the cache or the network.
            progressBar.setVisibility(View.GONE);
            gamesRecyclerView.setVisibility(View.VISIBLE);
            adapter = new ItemGameAdapter(allGames, requireContext(), this, false);
            gamesRecyclerView.setAdapter(adapter);
        } else {
            Log.e(TAG, "Fragment is not attached to an activity.");
        }
    }

    private void onAdsInitialized(InitializationStatus status) {
        Log.d(TAG, "Mobile Ads SDK initialized.");
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * The dialog can't be dismissed by tapping outside, so the user must choose Turn On, which
     * opens the network chooser, or Cancel.
     */
    private void showNoInternetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle("No Internet Connection")
                .setMessage("Please turn on your network connection to continue.")
                .setCancelable(false)
                .setPositiveButton("Turn On", (dialog, which) -> showNetworkChoiceDialog(dialog, which))
                .setNegativeButton("Cancel", (dialog, which) -> dismissDialog(dialog, which));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void openNetworkSettings(DialogInterface dialog, int which) {
        // which is the tapped item's index in the chooser's list, so 0 is "Wi-Fi" and 1 is "Mobile
        // Network"; any other value starts nothing.
        switch (which) {
            case 0:
                // Open Wi-Fi settings
                Intent wifiIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(wifiIntent);
                break;
            case 1:
                // Open Mobile Network settings
                Intent mobileIntent = new Intent(Settings.ACTION_NETWORK_OPERATOR_SETTINGS);
                startActivity(mobileIntent);
                break;
        }
    }

    private static void dismissChoiceDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void showNetworkChoiceDialog(DialogInterface dialog, int which) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setCancelable(false)
                .setTitle("Choose Network")
                .setItems(new String[]{"Wi-Fi", "Mobile Network"}, this::openNetworkSettings)
                .setNegativeButton("Cancel", GameListFragment2::dismissChoiceDialog);

        AlertDialog networkDialog = builder.create();
        networkDialog.show();
    }


    private void openUrl(Context context, String url) {
        if (url == null || url.isEmpty()) {
            return;
        }

        CustomTabsIntent.Builder customTabIntentBuilder = new CustomTabsIntent.Builder();
        // The toolbar colour is applied only on Android M and later; older versions get the
        // default custom tab colours.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            customTabIntentBuilder.setToolbarColor(ContextCompat.getColor(context, R.color.purple_700));
        }
        CustomTabsIntent customTabIntent = customTabIntentBuilder.build();

        // Pinning the tab to Chrome makes launchUrl throw ActivityNotFoundException when Chrome is
        // absent, which the first catch turns into a plain ACTION_VIEW intent.
        customTabIntent.intent.setPackage("com.android.chrome");
        try {
            // FLAG_ACTIVITY_NEW_TASK lets the launch work from any Context, including the one kept
            // across the ad callbacks in onGameClick.
            customTabIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            customTabIntent.launchUrl(context, Uri.parse(url));
        } catch (ActivityNotFoundException e) {
            // Fallback to regular browser
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // resolveActivity returns null when no app handles the URL; a toast is shown then
            // instead of letting startActivity throw.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            } else {
                Toast.makeText(context, "No browser found to open the URL", Toast.LENGTH_SHORT).show();
            }
        } catch (SecurityException e) {
            Toast.makeText(context, "Security error while opening the URL", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // Catch any other exceptions
            Toast.makeText(context, "Failed to open the URL", Toast.LENGTH_SHORT).show();
        }
    }
    private void saveRecentGames(List<GameItem> games) {
        String jsonString = new Gson().toJson(games);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(RECENT_GAMES_KEY, jsonString);
        editor.apply();
    }
    private List<GameItem> loadRecentGames() {
        // The default "[]" gives an empty list on first use, so callers can add to it without a
        // null check.
        String jsonString = prefs.getString(RECENT_GAMES_KEY, "[]");
        return new Gson().fromJson(jsonString, new TypeToken<List<GameItem>>() {
        }.getType());
    }
    private void addToRecentGames(GameItem game) {
        List<GameItem> recentGames = loadRecentGames();
        // Removing an entry equal to the tapped game before inserting it at index 0 moves a
        // repeated game to the front instead of listing it twice.
        recentGames.remove(game);
        recentGames.add(0, game);
        // The list is capped at ten entries. For example, ten saved games plus a new one make
        // eleven, and removing the last leaves ten, dropping the oldest; one removal is enough
        // because every save keeps at most ten.
        if (recentGames.size() > 10) {
            recentGames.remove(recentGames.size() - 1);
        }
        saveRecentGames(recentGames);
    }
    @Override
    public void onGameClick(GameItem item) {
        // Add the game item to the recent games list
        addToRecentGames(item);

        // With a loaded ad the URL opens only from the ad's close or fail callback; without one it
        // opens at once.
        if (itemInterstitialAd != null) {
            // Kept for the ad's callbacks, which may run after this fragment has been detached
            Context context = requireContext();
            itemInterstitialAd.show(requireActivity());

            // Replaces the callback set when the ad loaded, so closing or failing to show now
            // opens the game instead of just clearing the field; the field is cleared directly
            // below.
            itemInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    Log.d(TAG, "AdMob ad dismissed. Opening URL...");
                    openUrl(context, item.getGameUrl());
                    // Fetches the config and loads a fresh item ad so the next tap can show one.
                    fetchItemAdConfig();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    Log.e(TAG, "AdMob ad failed to show: " + adError.getMessage());
                    openUrl(context, item.getGameUrl());
                    fetchItemAdConfig();
                }
            });
            // A shown ad can't be shown again, so later clicks wait for a newly loaded one
            itemInterstitialAd = null;
        } else {
            Log.d(TAG, "No interstitial ad ready. Opening URL directly...");
            openUrl(requireContext(), item.getGameUrl());
            // Also fetches here, so a tap starts loading an item ad even when the home ad chain
            // never did.
            fetchItemAdConfig();
        }
    }


}
