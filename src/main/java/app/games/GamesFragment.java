/*
 * Shows a three-column grid of games saved in shared preferences under "mul_items", and fetches
 * them from two JSON sources when nothing is saved there. Each tapped game is moved to the front
 * of a recent list before its URL opens in a custom tab. onCreateView sets up the views, loads or
 * fetches the list, registers a connectivity receiver whose callbacks reload or refetch, and
 * starts banner and home interstitial loading. Ad settings come from a JSON config: a loaded home
 * interstitial is shown at once and then starts loading the item interstitial, which onGameClick
 * shows before opening a game. Every Volley request goes through one requestQueue created in
 * onAttach and stopped in onDestroy.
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
 * Acts as the listener for its own NetworkChangeReceiver (onNetworkConnected,
 * onNetworkDisconnected) and for the grid adapter (onGameClick).
 */
public class GamesFragment extends Fragment implements NetworkChangeReceiver.NetworkChangeListener, ItemGameAdapter.OnGameClickListener {


    /**
     * Holds a Gson JSON array of at most 10 games, most recently clicked first.
     */
    public static final String RECENT_GAMES_KEY = "recent_games";
    public static int defaultCount = 1;
    public final String TAG = GamesFragment.class.getSimpleName();

    public RecyclerView gamesRecyclerView;
    public ProgressBar progressBar;
    public View rootView;
    public WeakReference<Activity> activityRef;
    public ItemGameAdapter gamesAdapter;
    public SharedPreferences prefs;
    public NetworkChangeReceiver networkReceiver;
    public RequestQueue requestQueue;
    public WebView webView;
    public Handler handler = new Handler();
    public final int timeoutMillis = 30000;
    public AdView bannerAd, secondBannerAd;
    public FrameLayout bannerContainer;
    public NativeAd nativeAd;
    /**
     * Set only by the load callback in loadHomeInterstitial, and cleared there when the ad is
     * dismissed or fails to show.
     */
    public InterstitialAd homeInterstitialAd;
    /**
     * Non-null only between a successful item ad load and the next click, which shows the ad and
     * then clears this field.
     */
    public InterstitialAd itemInterstitialAd;


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A new queue is built on every attach, so it exists before onCreateView queues any
        // request.
        requestQueue = Volley.newRequestQueue(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_soft_collection, container, false);
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).showLayout(activity);
        }

        // Must run before loadInitialData, because it sets prefs and the views that showSavedGames
        // and showGames read.
        initViews();


        loadInitialData();
        // Registered with the view, so onDestroyView unregisters it; the two calls must stay
        // paired, since unregistering a receiver that is not registered throws.
        networkReceiver = new NetworkChangeReceiver(this);
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        requireContext().registerReceiver(networkReceiver, filter);
        // The completion callback only logs, and the banner load below does not wait for it.
        MobileAds.initialize(getContext(), this::onAdsInitialized);
        bannerContainer = rootView.findViewById(R.id.bannerContainer);


        // The banner is built in code with a fixed unit id and the standard banner size, and it is
        // placed in the container before its ad is requested.
        bannerAd = new AdView(requireContext());
        bannerAd.setAdUnitId(AdUnitIds.BANNER_AD_UNIT_ID);
        bannerAd.setAdSize(AdSize.BANNER);
        bannerContainer.addView(bannerAd);

        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAd.loadAd(adRequest);
        // Starts the ad chain: home config, then the home interstitial, which is shown, then the
        // item config, then the item interstitial that is kept for the next click.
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
        // Stops the queue's dispatchers, so requests still queued are not processed after the
        // fragment is destroyed.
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
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onGameClick(GameItem item) {


        // Runs before any ad logic, so the recent list updates even when the URL never opens.
        addRecentGame(item);


        if (itemInterstitialAd != null) {
            // Kept for the ad's callbacks, which may run after this fragment has been detached
            Context context = requireContext();
            // The ad is shown first and its callback is set right after. This callback replaces
            // the one set in loadItemInterstitial, so the field is cleared below instead of by
            // that callback.
            itemInterstitialAd.show(requireActivity());
            // Whether the ad is dismissed or fails to show, the game still opens and the config is
            // fetched again to load the next item ad.
            itemInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    Log.d(TAG, "AdMob ad dismissed. Opening URL...");
                    openInBrowser(context, item.getUrl());
                    fetchItemAdConfig();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    Log.e(TAG, "AdMob ad failed to show: " + adError.getMessage());
                    openInBrowser(context, item.getUrl());
                    fetchItemAdConfig();

                }

            });
            // A shown ad can't be shown again, so later clicks wait for a newly loaded one
            itemInterstitialAd = null;
        } else {
            Log.d(TAG, "No interstitial ad ready. Opening URL directly...");
            // With no ad ready, the game opens at once and a new item ad load is requested so that
            // a later click can show one.
            openInBrowser(requireContext(), item.getUrl());
            fetchItemAdConfig();

        }
    }


    @Override
    public void onNetworkConnected() {
        Log.d(TAG, "onNetworkConnected: Called");
        if (isNetworkAvailable()) {
            // Whether anything is stored under "mul_items" decides the path. Only when that key
            // is absent does it fetch. Otherwise the list is rebuilt from "mul_items".
            String data = prefs.getString("mul_items", null);

            if (data == null) {
                fetchGameData();
            } else {
                Log.d(TAG, "onNetworkConnected: Offline data already available, not fetching categories.");
                loadOfflineData();
            }
        }
    }

    @Override
    public void onNetworkDisconnected() {
        Log.d(TAG, "onNetworkDisconnected: loadOfflineData> ");
        // Rebuilds the grid from whatever is saved without checking connectivity, and never
        // fetches.
        String data = prefs.getString("mul_items", null);
        showSavedGames(data);
    }

    /**
     * Takes no arguments, so no state is carried in a Bundle.
     */
    public static GamesFragment newInstance() {
        return new GamesFragment();
    }

    /**
     * Keeps a newest-first list with no repeats. A game equal to one already stored, by
     * GameItem.equals, is moved to the front. With ten stored games A to J, clicking K gives K, A
     * to I, and J is dropped; clicking C instead moves C to the front and the size stays at 10.
     */
    private void addRecentGame(GameItem game) {
        List<GameItem> recentGames = loadRecentGames();

        recentGames.remove(game);
        recentGames.add(0, game);


        // One removal is enough, because the list read back holds at most 10 and only one game was
        // added.
        if (recentGames.size() > 10) {
            recentGames.remove(recentGames.size() - 1);
        }


        saveRecentGames(recentGames);
    }

    private void saveRecentGames(List<GameItem> recentGames) {
        Gson gson = new Gson();
        String json = gson.toJson(recentGames);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(RECENT_GAMES_KEY, json);
        editor.apply();
    }

    /**
     * The "[]" default turns a missing key into an empty list, so the first click has a list to
     * add to. Gson builds an ArrayList for a List type, which is what the add and remove calls in
     * addRecentGame need.
     */
    private List<GameItem> loadRecentGames() {
        Gson gson = new Gson();
        String json = prefs.getString(RECENT_GAMES_KEY, "[]");
        Type type = new TypeToken<List<GameItem>>() {}.getType();
        return gson.fromJson(json, type);
    }

    /**
     * When the fragment is not added, the views and prefs stay null and later callers will fail on
     * them.
     */
    private void initViews() {
        if (isAdded()) {
            gamesRecyclerView = rootView.findViewById(R.id.games_recyclerview);
            progressBar = rootView.findViewById(R.id.progressBar);
            gamesRecyclerView.setLayoutManager(new GridLayoutManager(requireContext(), 3));
            // "MyAppPrefs" is the single file that holds both the recent list and "mul_items".
            prefs = requireContext().getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE);
        } else {
            Log.e(TAG, "Fragment is not attached to an activity.");
        }
    }

    /**
     * Returns false when the fragment is detached, because requireContext would throw in that
     * state.
     */
    private boolean isNetworkAvailable() {
        if (!isAdded()) {
            return false;
        }
        ConnectivityManager connectivityManager =
                (ConnectivityManager) requireContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * A saved list always wins over the network, so once "mul_items" exists this path never
     * refreshes it.
     */
    private void loadInitialData() {
        if (isAdded()) {
            String savedCategories = prefs.getString("mul_items", null);
            if (savedCategories != null) {
                showSavedGames(savedCategories);
            } else {
                fetchGameData();
            }
        } else {
            Log.e(TAG, "Fragment is not attached to an activity.");
        }
    }

    /**
     * Same lookup as loadInitialData, but a missing key is only logged and nothing is fetched.
     */
    private void loadOfflineData() {
        if (isAdded()) {
            String savedCategories = prefs.getString("mul_items", null);
            if (savedCategories != null) {
                showSavedGames(savedCategories);
            } else {
                Log.e(TAG, "No offline data available.");
            }
        } else {
            Log.e(TAG, "Fragment is not attached to an activity.");
        }
    }
    /**
     * Unlike the item ad, the home ad is shown as soon as it loads rather than being kept for
     * later.
     */
    private void loadHomeInterstitial(String adUnitId) {
        if (getActivity() == null) {
            Log.e(TAG, "Fragment is not attached to activity.");
            return;
        }

        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(getActivity(), adUnitId, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                Log.i(TAG, "onAdLoaded");
                homeInterstitialAd = interstitialAd;
                homeInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        Log.d(TAG, "Ad dismissed fullscreen content.");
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

                // The load can complete after the fragment has left its activity, so the activity
                // is checked again before showing.
                if (getActivity() != null && homeInterstitialAd != null) {
                    homeInterstitialAd.show(getActivity());
                }
                // The item ad config is requested only after a successful home load. If the home
                // ad fails, the first game click requests the config instead.
                fetchItemAdConfig();
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Log.i(TAG, "onLoadAdError");
                homeInterstitialAd = null;
            }
        });
    }


    /**
     * Only stores the loaded ad; onGameClick decides when to show it.
     */
    private void loadItemInterstitial(String adUnitId) {
        if (getActivity() == null) {
            Log.e(TAG, "Fragment is not attached to activity.");
            return;
        }

        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(getActivity(), adUnitId, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                Log.i(TAG, "onAdLoaded");
                itemInterstitialAd = interstitialAd;
                itemInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        Log.d(TAG, "Ad dismissed fullscreen content.");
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

    /**
     * Passed to MobileAds.initialize as a method reference; it only logs.
     */
    private void onAdsInitialized(InitializationStatus initializationStatus) {
        // Handle SDK initialization complete
        Log.d(TAG, "Mobile Ads SDK initialized.");
    }

    /**
     * Both fetch methods GET the same config URL, and they differ only in which handler reads
     * which key from it.
     */
    private void fetchHomeAdConfig() {
        if (getActivity() == null || getContext() == null) {
            Log.e(TAG, "Fragment is not attached to activity or context.");
            return;
        }

        String jsonUrl = "https://appconfig.example/app/games-collection/ad.json";

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, jsonUrl, null,
                this::onHomeAdConfig, this::onHomeAdConfigError);

        requestQueue.add(jsonObjectRequest);
    }

    private void fetchItemAdConfig() {
        if (getActivity() == null || getContext() == null) {
            Log.e(TAG, "Fragment is not attached to activity or context.");
            return;
        }

        String jsonUrl = "https://appconfig.example/app/games-collection/ad.json";

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, jsonUrl, null,
                this::onItemAdConfig, this::onItemAdConfigError);

        requestQueue.add(jsonObjectRequest);
    }

    /**
     * For {"interstitialAdHome":{"enabled":true,"adUnitId":"x"}} it loads unit "x". If enabled is
     * false or adUnitId is empty, it only logs. A missing object or key throws JSONException,
     * which is printed, and then no home ad loads.
     */
    private void onHomeAdConfig(JSONObject response) {
        try {
            JSONObject interstitialAdObject = response.getJSONObject("interstitialAdHome");
            boolean enabled = interstitialAdObject.getBoolean("enabled");
            String adUnitId = interstitialAdObject.getString("adUnitId");

            if (enabled && adUnitId != null && !adUnitId.isEmpty()) {
                loadHomeInterstitial(adUnitId);
            } else {
                Log.e(TAG, "Interstitial ad unit ID is null or empty.");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the key "interstitialAditem", with a lowercase i. Any other rules match
     * onHomeAdConfig.
     */
    private void onItemAdConfig(JSONObject response) {
        try {
            JSONObject interstitialAdObject = response.getJSONObject("interstitialAditem");
            boolean enabled = interstitialAdObject.getBoolean("enabled");
            String adUnitId = interstitialAdObject.getString("adUnitId");

            if (enabled && adUnitId != null && !adUnitId.isEmpty()) {
                loadItemInterstitial(adUnitId);
            } else {
                Log.e(TAG, "Interstitial ad unit ID is null or empty.");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Failures are only logged and not retried, so this view shows no home interstitial.
     */
    private void onHomeAdConfigError(VolleyError error) {
        Log.e(TAG, "Error fetching ad config: " + error.getMessage());
    }

    /**
     * Without a retry, item ads resume only when a later click calls fetchItemAdConfig again.
     */
    private void onItemAdConfigError(VolleyError error) {
        Log.e(TAG, "Error fetching ad config: " + error.getMessage());
    }


    /**
     * Starts one request per source, and all of them feed one result list for this call.
     */
    private void fetchGameData() {
        if (!isAdded()) {
            Log.e(TAG, "Fragment is not attached to an activity.");
            return;
        }

        List<String> urls = Arrays.asList(
                "https://appconfig.example/app/games-collection/gamedata.json",
                "https://www.jsonkeeper.com/b/5EI4"
        );

        // items and pending belong to this call only, so two overlapping fetches never mix
        // results.
        List<GameItem> items = new ArrayList<>();

        // Each URL gets its own request, so responses can arrive in any order.
        // The sources still to answer; the list is saved and shown once none is left.
        List<String> pending = new ArrayList<>(urls);
        // Each lambda captures its own url, so each callback removes exactly its own source from
        // pending.
        for (String url : urls) {
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                    response -> onGameDataLoaded(items, url, pending, response),
                    error -> onGameDataError(items, url, pending, error)
            );

            requestQueue.add(jsonObjectRequest);
        }
    }

    /**
     * Results from every URL started by one fetchGameData call collect in the shared items list.
     * Saving and showing happen once every URL has answered or failed. Items from a response that
     * throws partway stay in the list.
     */
    private void onGameDataLoaded(List<GameItem> items, String url, List<String> pending, JSONObject response) {
        try {
            // Expects {"Multiplayer":[{"items":[{"game_name":...,"gameLogo":...,"gUrl":...}]}]}. A
            // missing key throws and stops parsing at that item, and the games read before it are
            // kept.
            JSONArray subCategories = response.getJSONArray("Multiplayer");
            for (int j = 0; j < subCategories.length(); j++) {
                JSONObject subCategory = subCategories.getJSONObject(j);
                JSONArray itemsArray = subCategory.getJSONArray("items");

                for (int k = 0; k < itemsArray.length(); k++) {
                    JSONObject itemObject = itemsArray.getJSONObject(k);

                    GameItem item = new GameItem();
                    item.setName(itemObject.getString("game_name"));
                    item.setLogo(itemObject.getString("gameLogo"));
                    item.setUrl(itemObject.getString("gUrl"));

                    items.add(item);
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sits after the catch, so even a malformed response counts as answered and cannot leave
        // the fetch waiting.
        onSourceAnswered(items, url, pending);
    }

    private void onGameDataError(List<GameItem> items, String url, List<String> pending, VolleyError error) {
        Log.e(TAG, "Error fetching popular items from " + url + ": " + error.getMessage());
        // A network error counts as an answer and adds no games.
        onSourceAnswered(items, url, pending);
    }

    /**
     * Saves and shows the games once every source has answered, whatever their order; a failed
     * source adds none, and when no source gave any games nothing is saved or shown.
     */
    private void onSourceAnswered(List<GameItem> items, String url, List<String> pending) {
        // For example, if the first source answers with five games, pending still holds the
        // second. When the second fails, pending is empty and those five games are saved and
        // shown.
        pending.remove(url);
        if (pending.isEmpty() && !items.isEmpty()) {
            saveMultiplayerItems(items);
            showGames(items);
        }
    }

    /**
     * The dialog cannot be cancelled from outside, so the user must pick "Turn On", which opens
     * the network chooser, or "Cancel".
     */
    private void showNoInternetDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(requireContext());
        alertDialogBuilder
                .setTitle("No Internet Connection")
                .setMessage("Please turn on your network connection to continue.")
                .setCancelable(false)
                .setPositiveButton("Turn On", this::showNetworkChoiceDialog)
                .setNegativeButton("Cancel", GamesFragment::dismissDialog);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * which is the index of the tapped list item: 0 is Wi-Fi and 1 is Mobile Network, matching the
     * order of the items in showNetworkChoiceDialog. Any other value does nothing.
     */
    private void openNetworkSettings(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                Intent wifiSettingsIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(wifiSettingsIntent);
                break;
            case 1:
                Intent mobileDataSettingsIntent = new Intent(Settings.ACTION_NETWORK_OPERATOR_SETTINGS);
                startActivity(mobileDataSettingsIntent);
                break;
        }
    }

    private static void dismissChoiceDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Opened from the positive button of the no-internet dialog; the list items call
     * openNetworkSettings.
     */
    private void showNetworkChoiceDialog(DialogInterface dialog, int which) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(requireContext());
        alertDialogBuilder.setCancelable(false);

        alertDialogBuilder
                .setTitle("Choose Network")
                .setItems(new String[]{"Wi-Fi", "Mobile Network"}, this::openNetworkSettings)
                .setNegativeButton("Cancel", GamesFragment::dismissChoiceDialog);

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();


    }

    /**
     * Overwrites "mul_items". From then on, loadInitialData and onNetworkConnected take the saved
     * path instead of fetching.
     */
    private void saveMultiplayerItems(List<GameItem> items) {
        if (!isAdded()) {
            Log.e(TAG, "Fragment is not attached to an activity.");
            return;
        }

        Gson gson = new Gson();
        String json = gson.toJson(items);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("mul_items", json);
        editor.apply();
    }

    /**
     * Builds a new adapter on every call, replacing the list shown before, and passes this
     * fragment so that taps reach onGameClick.
     */
    private void showGames(List<GameItem> items) {
        if (!isAdded()) {
            Log.e(TAG, "Fragment is not attached to an activity.");
            return;
        }

        progressBar.setVisibility(View.GONE);
        gamesRecyclerView.setVisibility(View.VISIBLE);

        gamesAdapter = new ItemGameAdapter(items, requireContext(), this, false);
        gamesRecyclerView.setAdapter(gamesAdapter);


    }

    /**
     * If parsing throws, the error is printed and the grid is left as it was, with the progress
     * bar still showing.
     */
    private void showSavedGames(String json) {
        if (!isAdded()) {
            Log.e(TAG, "Fragment is not attached to an activity.");
            return;
        }

        try {
            Gson gson = new Gson();
            Type listType = new TypeToken<List<GameItem>>() {}.getType();
            List<GameItem> categories = gson.fromJson(json, listType);
            showGames(categories);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Takes the context as a parameter so it can run from ad callbacks after the fragment has
     * detached. A null or empty URL does nothing.
     */
    private void openInBrowser(Context context, String url) {
        if (url == null || url.isEmpty()) {

            return;
        }
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        // The toolbar color is set only on API 23 and above.
        if (Build.VERSION.SDK_INT >= 23) {
            builder.setToolbarColor(ContextCompat.getColor(context, R.color.colorPrimary));
        }
        CustomTabsIntent customTabsIntent = builder.build();
        // Pins the tab to one browser package. If that package is missing, launchUrl throws
        // ActivityNotFoundException and the catch below falls back to a plain VIEW intent that any
        // app may handle.
        customTabsIntent.intent.setPackage("com.android.chrome");

        try {
            // NEW_TASK lets the launch work even when the given context is not an activity.
            customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            customTabsIntent.launchUrl(context, Uri.parse(url));
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Checking resolveActivity first shows a toast instead of throwing a second time when
            // no app can open the URL.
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
}
