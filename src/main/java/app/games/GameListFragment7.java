/*
 * Shows a three-column grid of games, taken from a JSON list cached in shared preferences or, when
 * nothing is cached, from two remote JSON sources whose answers are merged, cached and shown
 * together. A click on a game moves it to the front of a ten-entry recent list in the same
 * preferences. It then shows the list interstitial ad if one is loaded and opens the game's URL in
 * a custom tab, either after the ad closes or at once. Ad unit ids come from a remote JSON config:
 * the home interstitial is shown as soon as it loads, and that load starts loading of the list
 * interstitial, which clicks then use up and reload. A network receiver, registered when the view
 * is created and unregistered when it is destroyed, reloads items on connectivity changes; the
 * Volley queue made in onAttach carries every request and is stopped in onDestroy.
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
import android.content.Context;
import android.content.ActivityNotFoundException;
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
 * Implements both listener interfaces so the network receiver and the grid adapter call straight
 * back into this fragment.
 */
public class GameListFragment7 extends Fragment implements NetworkChangeReceiver.NetworkChangeListener, ItemGameAdapter.OnGameClickListener {
    public final String logTag = GameListFragment7.class.getSimpleName();
    /**
     * Set when a home ad finishes loading; set back to null when that ad is dismissed, fails to
     * show or fails to load.
     */
    public InterstitialAd homeInterstitial;
    /**
     * Non-null only while a loaded ad waits for a click; onGameClick shows it and clears the field
     * at once.
     */
    public InterstitialAd listInterstitial;

    public AdView bannerAd;
    /**
     * Preferences key for a JSON array of at most ten clicked games, newest first.
     */
    public static final String recentGamesKey = "recent_games";
    public ProgressBar progressBar;
    public RecyclerView recyclerView;
    public ItemGameAdapter adapter;
    public View rootView;
    public Handler handler = new Handler();
    public final int delayMillis = 30 * 1000;
    public FrameLayout bannerContainer;
    public WebView webView;
    public AdView adView;
    public NativeAd nativeAd;
    /**
     * Assigned in initViews from the private "MyAppPrefs" file; it holds both the "adv_items"
     * cache and the recent list, so every reader depends on initViews having run first.
     */
    public SharedPreferences prefs;
    public NetworkChangeReceiver networkReceiver;
    /**
     * Shared by the item fetches and both ad config fetches.
     */
    public RequestQueue requestQueue;
    public static int initialPage = 1;
    public WeakReference<Activity> activityRef;

    @Override
    public void onAttach(@NonNull Context context) {

        super.onAttach(context);
        // Made here, before onCreateView starts any request, and stopped in onDestroy.
        requestQueue = Volley.newRequestQueue(context);

    }

    /**
     * No arguments bundle is set; all state comes from preferences and the network.
     */
    public static GameListFragment7 newInstance() {
        GameListFragment7 fragment = new GameListFragment7();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list, container, false);

        // Show MainActivity's tab layout
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).showLayout(activity);
        }


        // Must run before loadItemsOnStart, which reads prefs and ends in showItems using
        // recyclerView and progressBar.
        initViews();
        loadItemsOnStart();

        // Initialize network change receiver
        networkReceiver = new NetworkChangeReceiver(this);
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered on each view creation and unregistered in onDestroyView, so registrations
        // stay paired one to one.
        requireContext().registerReceiver(networkReceiver, intentFilter);


        // The callback only logs; the banner below is requested right away without waiting for
        // initialization to finish.
        MobileAds.initialize(getContext(), this::onAdsInitialized);
        bannerContainer = rootView.findViewById(R.id.banner_ad_view);
        bannerAd = new AdView(requireContext());
        bannerAd.setAdUnitId(AdUnitIds.BANNER_AD_UNIT_ID);
        bannerAd.setAdSize(AdSize.BANNER);
        bannerContainer.addView(bannerAd);
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAd.loadAd(adRequest);
        // Starts the ad chain: config answer, then home interstitial load and show, then the list
        // ad config, then the list interstitial load.
        fetchHomeAdConfig();


        return rootView;
    }

    @Override
    public void onGameClick(GameItem item) {
        // Recorded before any ad is shown, so the click counts as recent even if the URL never
        // opens.
        recordRecentGame(item);
        if (listInterstitial != null) {
            // Kept for the ad's callbacks, which may run after this fragment has been detached
            Context context = requireContext();
            listInterstitial.show(requireActivity());
            // Replaces the callback set in loadListInterstitial, so closing or failing this ad
            // opens the game and requests a fresh list ad instead of only clearing the field.
            listInterstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    Log.d(logTag, "AdMob ad dismissed. Opening URL...");
                    openUrlInBrowser(context, item.getUrl());
                    // Loads the next list ad so a later click can show one.
                    fetchItemAdConfig();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    Log.e(logTag, "AdMob ad failed to show: " + adError.getMessage());

                    openUrlInBrowser(context, item.getUrl());
                    fetchItemAdConfig();
                }
            });
            // A shown ad can't be shown again, so later clicks wait for a newly loaded one
            listInterstitial = null;

        } else {

            Log.d(logTag, "No interstitial ad ready. Opening URL directly...");
            // With no ad ready, each such click also retries loading the list ad, which matters
            // when the home ad never loaded and so never triggered that load.
            openUrlInBrowser(requireContext(), item.getUrl());
            fetchItemAdConfig();
        }
    }

    @Override
    public void onNetworkConnected() {
        Log.d(logTag, "onNetworkConnected: Called");

        // Checked again through ConnectivityManager; when the fragment is detached this is false
        // and nothing happens.
        if (isNetworkAvailable()) {
            String lastDataJson = prefs.getString("adv_items", null);

            // Fetch from the network only when nothing is stored under "adv_items". Otherwise that
            // cache is shown.
            if (lastDataJson == null) {
                fetchPopularItems();
            } else {
                Log.d(logTag, "onNetworkConnected: Offline data already available, not fetching categories.");
                loadCachedItems();
            }
        }
    }

    @Override
    public void onNetworkDisconnected() {
        Log.d(logTag, "onNetworkDisconnected: loadOfflineData> ");
        // Unlike loadCachedItems there is no check here: whatever getString returns, null
        // included, goes straight to parseCachedItems.
        String lastDataJson = prefs.getString("adv_items", null);
        parseCachedItems(lastDataJson);
    }


    /**
     * Cache first, network only when nothing is stored; since fetchPopularItems runs only on an
     * empty cache, once "adv_items" exists these paths keep showing that stored list.
     */
    private void loadItemsOnStart() {
        if (isAdded()) {
            String lastDataJson = prefs.getString("adv_items", null);
            if (lastDataJson != null) {
                parseCachedItems(lastDataJson);
            } else {
                fetchPopularItems();
            }
        } else {
            Log.e(logTag, "Fragment is not attached to an activity.");
        }
    }

    /**
     * Same cache read as loadItemsOnStart, but an empty cache is only logged and never triggers a
     * fetch.
     */
    private void loadCachedItems() {
        if (isAdded()) {
            String lastDataJson = prefs.getString("adv_items", null);
            if (lastDataJson != null) {
                parseCachedItems(lastDataJson);
            } else {
                Log.e(logTag, "No offline data available.");
            }
        } else {
            Log.e(logTag, "Fragment is not attached to an activity.");
        }
    }

    /**
     * Turns the stored JSON array back into GameItem objects; the TypeToken keeps the List element
     * type for Gson. Any exception is printed and the grid is left as it was, with the progress
     * bar still visible.
     */
    private void parseCachedItems(String jsonData) {
        if (isAdded()) {
            try {
                Gson gson = new Gson();
                Type type = new TypeToken<List<GameItem>>() {
                }.getType();
                List<GameItem> itemList = gson.fromJson(jsonData, type);
                showItems(itemList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e(logTag, "Fragment is not attached to an activity.");
        }
    }

    private void initViews() {
        if (isAdded()) {
            recyclerView = rootView.findViewById(R.id.recyclerView);
            progressBar = rootView.findViewById(R.id.progressBar2);
            // Three columns, so for example seven games fill two full rows and one cell of a
            // third.
            recyclerView.setLayoutManager(new GridLayoutManager(requireContext(), 3));
            prefs = requireContext().getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE);
        } else {
            Log.e(logTag, "Fragment is not attached to an activity.");
        }
    }

    /**
     * False both when detached and when there is no connected active network.
     */
    private boolean isNetworkAvailable() {
        if (isAdded()) {
            ConnectivityManager connectivityManager = (ConnectivityManager) requireContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            return activeNetwork != null && activeNetwork.isConnected();
        }
        return false;
    }

    private void fetchPopularItems() {
        if (isAdded()) {
            // Both sources are requested in parallel and their games are appended into one shared
            // list.
            List<String> urls = Arrays.asList(
                    "https://config.example/app/gamedata.json",
                    "https://www.jsonkeeper.com/b/5EI4"
            );

            // Shared by every callback of this fetch; Volley delivers responses on the main thread
            // by default, so the appends do not interleave.
            List<GameItem> itemList = new ArrayList<>();

            // The sources still to answer; the list is saved and shown once none is left.
            List<String> pending = new ArrayList<>(urls);
            // With two URLs, pending starts at size 2; the first answer, success or error, leaves
            // size 1 and shows nothing, and the second empties it and shows the merged list.
            for (String url : urls) {
                JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                        response -> parsePopularItems(itemList, url, pending, response),
                        error -> onPopularItemsError(itemList, url, pending, error));

                requestQueue.add(request);
            }
        } else {
            Log.e(logTag, "Fragment is not attached to an activity.");
        }
    }

    /**
     * Expects an "Adventure" array of categories, each with an "items" array of objects holding
     * "game_name", "gameLogo" and "gUrl"; items from all categories are flattened in order. On a
     * JSONException the items added so far stay and the rest of that source is skipped.
     */
    private void parsePopularItems(List<GameItem> itemList, String url, List<String> pending, JSONObject response) {
        try {
            JSONArray categoriesArray = response.getJSONArray("Adventure");

            for (int i = 0; i < categoriesArray.length(); i++) {
                JSONObject category = categoriesArray.getJSONObject(i);
                JSONArray itemsArray = category.getJSONArray("items");

                for (int j = 0; j < itemsArray.length(); j++) {
                    JSONObject item = itemsArray.getJSONObject(j);
                    GameItem categoryItem = new GameItem();
                    categoryItem.setName(item.getString("game_name"));
                    categoryItem.setLogo(item.getString("gameLogo"));
                    categoryItem.setUrl(item.getString("gUrl"));
                    itemList.add(categoryItem);
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Outside the try so a malformed answer still removes its URL from pending; otherwise the
        // list would never be shown.
        onSourceAnswered(itemList, url, pending);
    }

    private void onPopularItemsError(List<GameItem> itemList, String url, List<String> pending, VolleyError error) {
        Log.e(logTag, "Error fetching popular items from " + url + ": " + error.getMessage());
        // A failed request counts as answered and contributes no games.
        onSourceAnswered(itemList, url, pending);
    }

    /**
     * Saves and shows the games once every source has answered, whatever their order; a failed
     * source adds none, and when no source gave any games nothing is saved or shown.
     */
    private void onSourceAnswered(List<GameItem> itemList, String url, List<String> pending) {
        // Each source URL appears once in pending, so every answer removes exactly its own entry.
        pending.remove(url);
        // Example: the first source gives 5 games and the second fails; the second answer empties
        // pending, itemList holds 5, so they are cached and shown. If both fail the list is empty
        // and the progress bar stays.
        if (pending.isEmpty() && !itemList.isEmpty()) {
            cacheAdvItems(itemList);
            showItems(itemList);
        }
    }

    /**
     * Builds a new adapter on every call, replacing any earlier one rather than updating it.
     */
    private void showItems(List<GameItem> itemList) {
        if (isAdded()) {
            progressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            adapter = new ItemGameAdapter(itemList, requireContext(), this, false);
            recyclerView.setAdapter(adapter);

        } else {
            Log.e(logTag, "Fragment is not attached to an activity.");
        }
    }

    /**
     * apply writes to disk in the background, but later prefs reads in this process already see
     * the new value.
     */
    private void cacheAdvItems(List<GameItem> itemList) {
        if (isAdded()) {
            Gson gson = new Gson();
            String jsonData = gson.toJson(itemList);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("adv_items", jsonData);
            editor.apply();
        } else {
            Log.e(logTag, "Fragment is not attached to an activity.");
        }
    }

    /**
     * Only logs; ad loading elsewhere does not wait for this callback.
     */
    private void onAdsInitialized(InitializationStatus initializationStatus) {
        Log.d(logTag, "Mobile Ads SDK initialized.");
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
    public void onDestroyView() {
        super.onDestroyView();
        // Balances the registerReceiver in onCreateView; the context is still available because
        // onDestroyView runs before detach.
        requireContext().unregisterReceiver(networkReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A new queue is created on the next onAttach.
        requestQueue.stop();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Moves the game to the front and caps the list at ten; the remove relies on GameItem.equals
     * to find an earlier entry.
     */
    private void recordRecentGame(GameItem gameItem) {
        List<GameItem> recentGames = loadRecentGames();
        recentGames.remove(gameItem);  // Remove if already exists
        recentGames.add(0, gameItem);  // Add to the beginning
        // Saved lists never exceed ten, so one insert can overshoot by one at most. Example: ten
        // stored and a new game gives eleven, and the oldest is dropped; a game already present
        // gives nine after remove and ten after add, with nothing dropped.
        if (recentGames.size() > 10) { // Limit to recent 10 games
            recentGames.remove(recentGames.size() - 1);
        }
        saveRecentGames(recentGames);
    }

    private void saveRecentGames(List<GameItem> recentGames) {
        Gson gson = new Gson();
        String json = gson.toJson(recentGames);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(GameListFragment7.recentGamesKey, json);
        editor.apply();
    }

    private List<GameItem> loadRecentGames() {
        // The "[]" default makes the first click get an empty list instead of null, so the add in
        // recordRecentGame works.
        String json = prefs.getString(GameListFragment7.recentGamesKey, "[]");
        Gson gson = new Gson();
        Type type = new TypeToken<List<GameItem>>() {
        }.getType();
        List<GameItem> recentGames = gson.fromJson(json, type);
        return recentGames;
    }

    /**
     * Both ad config fetches use the same config URL; they differ only in which key their handler
     * reads and which ad they load.
     */
    private void fetchHomeAdConfig() {
        if (getActivity() != null && getContext() != null) {
            JsonObjectRequest request = new JsonObjectRequest(
                    Request.Method.GET,
                    "https://config.example/app/ad.json",
                    null,
                    this::handleHomeAdConfig,
                    this::onHomeAdConfigError
            );
            requestQueue.add(request);
        } else {
            Log.e(logTag, "Fragment is not attached to activity or context.");
        }
    }

    private void fetchItemAdConfig() {
        if (getActivity() != null && getContext() != null) {
            JsonObjectRequest request = new JsonObjectRequest(
                    Request.Method.GET,
                    "https://config.example/app/ad.json",
                    null,
                    this::handleItemAdConfig,
                    this::onItemAdConfigError
            );
            requestQueue.add(request);
        } else {
            Log.e(logTag, "Fragment is not attached to activity or context.");
        }
    }

    private void handleHomeAdConfig(JSONObject response) {
        try {
            // Expects an "interstitialAdHome" object with "enabled" and "adUnitId"; a missing key
            // throws, the error is printed and no ad loads.
            JSONObject interstitialAdInfo = response.getJSONObject("interstitialAdHome");
            boolean interstitialAdEnabled = interstitialAdInfo.getBoolean("enabled");
            String interstitialAdUnitId = interstitialAdInfo.getString("adUnitId");

            // A disabled entry or an empty id is logged and loads no ad, which also means
            // fetchItemAdConfig is not reached from this path.
            if (interstitialAdEnabled && interstitialAdUnitId != null && !interstitialAdUnitId.isEmpty()) {
                loadHomeInterstitial(interstitialAdUnitId);
            } else {
                Log.e(logTag, "Interstitial ad unit ID is null or empty.");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handleItemAdConfig(JSONObject response) {
        try {
            // Reads the "interstitialAditem" key from the same config document, with the same
            // "enabled" and "adUnitId" fields as the home entry.
            JSONObject interstitialAdInfo = response.getJSONObject("interstitialAditem");
            boolean interstitialAdEnabled = interstitialAdInfo.getBoolean("enabled");
            String interstitialAdUnitId = interstitialAdInfo.getString("adUnitId");

            if (interstitialAdEnabled && interstitialAdUnitId != null && !interstitialAdUnitId.isEmpty()) {
                loadListInterstitial(interstitialAdUnitId);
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

    private void onItemAdConfigError(VolleyError error) {
        Log.e(logTag, "Error fetching ad config: " + error.getMessage());
    }

    private void loadHomeInterstitial(String adUnitId) {
        if (getActivity() == null) {
            Log.e(logTag, "Fragment is not attached to activity.");
            return;
        }

        AdRequest adRequest = new AdRequest.Builder().build();
        // The load needs an activity, hence the early return above when detached.
        InterstitialAd.load(getActivity(), adUnitId, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                Log.i(logTag, "onAdLoaded");
                // The callback clears the field once the ad closes or fails, so a shown ad is not
                // held for reuse.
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

                // Shown as soon as it loads, not on a user action; the activity is checked again
                // because the fragment may have detached during loading.
                if (getActivity() != null && homeInterstitial != null) {
                    homeInterstitial.show(getActivity());
                }
                // The list ad config is first requested only after a home ad loads; if that never
                // happens, the list ad is first requested by a click.
                fetchItemAdConfig();
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Log.i(logTag, "onLoadAdError");
                homeInterstitial = null;
            }
        });
    }

    private void loadListInterstitial(String adUnitId) {
        if (getActivity() == null) {
            Log.e(logTag, "Fragment is not attached to activity.");
            return;
        }

        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(getActivity(), adUnitId, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                Log.i(logTag, "onAdLoaded");
                // Only stored here; onGameClick shows it and swaps in its own callback.
                listInterstitial = interstitialAd;
                listInterstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        Log.d(logTag, "Ad dismissed fullscreen content.");
                        listInterstitial = null;
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        Log.e(logTag, "Ad failed to show fullscreen content.");
                        listInterstitial = null;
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
                listInterstitial = null;
            }
        });
    }

    /**
     * The dialog can't be dismissed by tapping outside; "Turn On" leads to a second chooser
     * dialog.
     */
    private void showNoInternetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle("No Internet Connection")
                .setMessage("Please turn on your network connection to continue.")
                .setCancelable(false)
                .setPositiveButton("Turn On", (dialog, which) -> showNetworkChoice(dialog, which))
                .setNegativeButton("Cancel", (dialog, which) -> dismissDialog(dialog, which));

        AlertDialog alert = builder.create();
        alert.show();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void showNetworkChoice(DialogInterface dialog, int which) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setCancelable(false);
        builder.setTitle("Choose Network")
                .setItems(new CharSequence[]{"Wi-Fi", "Mobile Network"}, this::openNetworkSettings)
                .setNegativeButton("Cancel", GameListFragment7::dismissChoiceDialog);

        AlertDialog alert = builder.create();
        alert.show();
    }

    private static void dismissChoiceDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * which is the index into the chooser items: 0 is "Wi-Fi", 1 is "Mobile Network"; any other
     * value does nothing.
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
     * Takes the context as an argument so ad callbacks can pass the one captured in onGameClick. A
     * null or empty URL does nothing.
     */
    private void openUrlInBrowser(Context context, String url) {
        if (url == null || url.isEmpty()) return;

        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();

        // The toolbar color is set only on API 23 and higher.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            builder.setToolbarColor(ContextCompat.getColor(context, R.color.tab_color));
        }

        CustomTabsIntent customTabsIntent = builder.build();

        try {
            // Pinning one browser package makes launchUrl throw ActivityNotFoundException when
            // that browser is absent, which leads to the plain VIEW intent below.
            customTabsIntent.intent.setPackage("com.android.chrome");
            // NEW_TASK is needed because the context passed in may not be an Activity.
            customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            customTabsIntent.launchUrl(context, Uri.parse(url));
        } catch (ActivityNotFoundException e) {
            // Handle the scenario where the package does not exist or the activity is not found
            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


            // Checking resolveActivity first avoids another ActivityNotFoundException and shows a
            // toast instead.
            if (webIntent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(webIntent);
            } else {
                Toast.makeText(context, "No browser found to open the URL", Toast.LENGTH_SHORT).show();
            }
        } catch (SecurityException e) {
            // Handle security exceptions
            Toast.makeText(context, "Security error while opening the URL", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // Generic exception handling
            Toast.makeText(context, "Failed to open the URL", Toast.LENGTH_SHORT).show();
        }
    }

}
