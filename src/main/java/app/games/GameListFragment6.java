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
import android.net.Uri;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.GridLayoutManager;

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
 * Fragment that shows the game grid, caches the list in shared preferences, records recently
 * opened games and runs banner and interstitial ads. Cached data is always preferred over a
 * network fetch when the view is created.
 */
public class GameListFragment6 extends Fragment implements NetworkChangeReceiver.NetworkChangeListener, ItemGameAdapter.OnGameClickListener {

    public final String logTag= GameListFragment6.class.getSimpleName();
    public InterstitialAd homeInterstitial;
    public  InterstitialAd itemInterstitial;
    public RecyclerView  recyclerView;

    public ItemGameAdapter gameAdapter;
    public static final String RECENT_GAMES_KEY = "recent_games";
    public AdView bannerAd;
    public FrameLayout adContainer;
    public Handler handler = new Handler();

    public WebView webView;
    public NativeAd nativeAd;


    /**
     * Static, so the value is shared by every instance of this fragment.
     */
    public static int pageNumber = 1;
    public SharedPreferences prefs;
    public NetworkChangeReceiver networkReceiver;
    public RequestQueue requestQueue;
    public ProgressBar progressBar;

    public View rootView;
    public AdView secondBannerAd;
    public WeakReference<Activity> activityRef;
    public final int timeoutMillis = 30000;

    public GameListFragment6() {
        // Required empty constructor
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        requestQueue = Volley.newRequestQueue(context);
    }

    public static GameListFragment6 newInstance() {
        return new GameListFragment6();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list2, container, false);

        // Show MainActivity's tab layout
        FragmentActivity   activity = getActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).showLayout(activity);
        }

        // Initialize views
        initViews();

        // Load cached girls or fetch new data
        loadGirlsOrFetch();

        // Initialize network change receiver
        networkReceiver = new NetworkChangeReceiver(this);
        // Receiver is built with this fragment as listener, so onNetworkConnected and
        // onNetworkDisconnected below run on connectivity broadcasts.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        requireContext().registerReceiver(networkReceiver, filter);

        // Initialize Ads
        MobileAds.initialize(getContext(), this::onAdsInitialized);
        // Set up the banner ad
        adContainer = rootView.findViewById(R.id.adContainer);
        bannerAd = new AdView(requireContext());
        bannerAd.setAdUnitId(AdUnitIds.BANNER_AD_UNIT_ID);
        bannerAd.setAdSize(AdSize.BANNER);
        adContainer.addView(bannerAd); // Add ad to your UI container

        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAd.loadAd(adRequest);
        // Only the home ad config is requested here. The item ad config is requested after the
        // home interstitial loads, or after a game click.
        loadHomeAdConfig();

        return rootView;
    }


    private void onAdsInitialized(InitializationStatus initializationStatus) {
        Log.d(logTag, "Mobile Ads SDK initialized.");
    }

    private void initViews() {
        if (isAdded()) {
            recyclerView = rootView.findViewById(R.id.recyclerView2);
            progressBar = rootView.findViewById(R.id.progressBar);
            // Three columns per row.
            recyclerView.setLayoutManager(new GridLayoutManager(requireContext(), 3));
            prefs = requireContext().getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE);
        } else {
            Log.e(logTag, "Fragment is not attached to an activity.");
        }
    }

    private boolean isNetworkAvailable() {
        if (isAdded()) {
            ConnectivityManager connectivityManager = (ConnectivityManager) requireContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        }
        return false;
    }

/**
 * Both ad config loaders fetch the same JSON document and read different keys from it.
 */
private void loadHomeAdConfig() {
    // Ensure that the fragment is attached to an activity
    if (getActivity() == null || getContext() == null) {
        Log.e(logTag, "Fragment is not attached to activity or context.");
        return;
    }

    String url = "https://appdata.example/app/collection/ad.json";

    // Create a GET request to fetch the ad configuration
    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
            Request.Method.GET, url, null,
            this::handleHomeAdConfig, this::onHomeAdConfigError);

    // Add the request to the request queue
    requestQueue.add(jsonObjectRequest);
}



/**
 * A missing "interstitialAdHome" object, "enabled" or "adUnitId" key throws JSONException. It is
 * only printed, so no home interstitial is loaded.
 */
private void handleHomeAdConfig(JSONObject response) {
    try {
        // Get the "interstitialAdHome" object from the response
        JSONObject interstitialAd = response.getJSONObject("interstitialAdHome");

        // Get the "enabled" value from the ad object
        boolean enabled = interstitialAd.getBoolean("enabled");

        // Get the "adUnitId" value from the ad object
        String adUnitId = interstitialAd.getString("adUnitId");

        // If the config is enabled and has a valid ad unit ID, use it to load the interstitial ad
        if (enabled && adUnitId != null && !adUnitId.isEmpty()) {
            // The home interstitial is shown as soon as it loads, not on a user action.
            loadHomeInterstitial(adUnitId);
        } else {
            Log.e(logTag, "Interstitial ad unit ID is null or empty.");
        }

    } catch (JSONException e) {
        e.printStackTrace();
    }
}

    private void onHomeAdConfigError(VolleyError error) {
        // Log the error message
        Log.e(logTag, "Error fetching ad config: " + error.getMessage());
    }

    private void loadItemAdConfig() {
        // Ensure that the fragment is attached to an activity
        if (getActivity() == null || getContext() == null) {
            Log.e(logTag, "Fragment is not attached to activity or context.");
            return;
        }

        String url = "https://appdata.example/app/collection/ad.json";

        // Create a GET request to fetch the ad configuration
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                // Success listener
                this::handleItemAdConfig,
                // Error listener
                this::onItemAdConfigError);

        // Add the request to the request queue
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Same shape as the home config, but read from "interstitialAditem". When it is disabled or
     * missing, itemInterstitial stays as it was and clicks open the URL directly.
     */
    private void handleItemAdConfig(JSONObject response) {
        try {
            // Get the "interstitialAditem" object from the response
            JSONObject interstitialAd = response.getJSONObject("interstitialAditem");

            // Get the "enabled" value from the ad object
            boolean enabled = interstitialAd.getBoolean("enabled");

            // Get the "adUnitId" value from the ad object
            String adUnitId = interstitialAd.getString("adUnitId");

            // If the config is enabled and has a valid ad unit ID, use it to load the interstitial ad
            if (enabled && adUnitId != null && !adUnitId.isEmpty()) {
                loadItemInterstitial(adUnitId);
            } else {
                Log.e(logTag, "Interstitial ad unit ID is null or empty.");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private void onItemAdConfigError(VolleyError error) {
        // Log the error message
        Log.e(logTag, "Error fetching ad config: " + error.getMessage());
    }
    /**
     * Both URLs are requested at once and every success appends to one shared list. Example: 5
     * items from the first response and 7 from the second give a 12-item grid.
     */
    private void fetchGirlData() {
        if (isAdded()) {
            List<String> urls = Arrays.asList(
                    "https://appdata.example/app/collection/gamedata.json",
                    "https://www.jsonkeeper.com/b/5EI4"
            );

            // Shared across callbacks, so it holds everything parsed from every response.
            final List<GameItem> categoryItems = new ArrayList<>();

            // The sources still to answer; the list is saved and shown once none is left.
            List<String> pending = new ArrayList<>(urls);
            for (String url : urls) {
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                        // Success listener
                        response -> onGirlDataReceived(categoryItems, url, pending, response),
                        // Error listener
                        error -> onGirlDataError(categoryItems, url, pending, error));

                requestQueue.add(jsonObjectRequest);
            }
        } else {
            Log.e(logTag, "Fragment is not attached to an activity.");
        }
    }

    /**
     * Expected shape is {"Girls":[{"items":[{"game_name","gameLogo","gUrl"}]}]}. Any missing key
     * throws, and the rest of that response is skipped. Items already appended from it stay in the
     * shared list.
     */
    private void onGirlDataReceived(List<GameItem> categoryItems, String url, List<String> pending, JSONObject response) {
        try {
            JSONArray jsonArray = response.getJSONArray("Girls");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject categoryObj = jsonArray.getJSONObject(i);
                JSONArray girlsArray = categoryObj.getJSONArray("items");

                for (int j = 0; j < girlsArray.length(); j++) {
                    JSONObject girlObj = girlsArray.getJSONObject(j);
                    GameItem categoryItem = new GameItem();
                    categoryItem.setName(girlObj.getString("game_name"));
                    categoryItem.setLogo(girlObj.getString("gameLogo"));
                    categoryItem.setUrl(girlObj.getString("gUrl"));

                    categoryItems.add(categoryItem);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        onSourceAnswered(categoryItems, url, pending);
    }

    private void onGirlDataError(List<GameItem> categoryItems, String url, List<String> pending, VolleyError error) {
        Log.e(logTag, "Error fetching popular items from " + url + ": " + error.getMessage());
        onSourceAnswered(categoryItems, url, pending);
    }

    /**
     * Saves and shows the games once every source has answered, whatever their order; a failed
     * source adds none, and when no source gave any games nothing is saved or shown.
     */
    private void onSourceAnswered(List<GameItem> categoryItems, String url, List<String> pending) {
        pending.remove(url);
        if (pending.isEmpty() && !categoryItems.isEmpty()) {
            cacheGirlItems(categoryItems);
            showGirlItems(categoryItems);
        }
    }

    /**
     * Overwrites any earlier "girl_items" value. apply() writes asynchronously.
     */
    private void cacheGirlItems(List<GameItem> items) {
        if (isAdded()) {
            Gson gson = new Gson();
            String jsonItems = gson.toJson(items);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("girl_items", jsonItems);
            editor.apply();
        } else {
            Log.e(logTag, "Fragment is not attached to an activity.");
        }
    }

    private void showGirlItems(List<GameItem> items) {
        if (isAdded()) {
            progressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // A new adapter is built on each call, so cached and fetched lists each fully replace
            // the grid.
            gameAdapter = new ItemGameAdapter(items, requireContext(), this,false);
            recyclerView.setAdapter(gameAdapter);
        } else {
            Log.e(logTag, "Fragment is not attached to an activity.");
        }
    }

    private void loadCachedGirls() {
        if (isAdded()) {
            String cachedItems = prefs.getString("girl_items", null);
            if (cachedItems != null) {
                renderCachedGirls(cachedItems);
            } else {
                Log.e(logTag, "No offline data available.");
            }
        } else {
            Log.e(logTag, "Fragment is not attached to an activity.");
        }
    }

    private void renderCachedGirls(String cachedItems) {
        if (isAdded()) {
            try {
                Gson gson = new Gson();
                // Any parse failure, including a null or malformed string, is caught and printed,
                // and the grid is left unchanged.
                List<GameItem> items = gson.fromJson(cachedItems, new TypeToken<List<GameItem>>() {}.getType());
                showGirlItems(items);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e(logTag, "Fragment is not attached to an activity.");
        }
    }

    /**
     * Once "girl_items" exists, this path never refetches from the network.
     */
    private void loadGirlsOrFetch() {
        if (isAdded()) {
            String cachedItems = prefs.getString("girl_items", null);
            if (cachedItems != null) {
                renderCachedGirls(cachedItems);
            } else {
                fetchGirlData();
            }
        } else {
            Log.e(logTag, "Fragment is not attached to an activity.");
        }
    }

    @Override
    public void onNetworkConnected() {
        Log.d(logTag, "onNetworkConnected: Called");
        if (isNetworkAvailable()) {
            // Reads the "girl_items" key written by cacheGirlItems.
            String cachedCategories = prefs.getString("girl_items", null);
            if (cachedCategories == null) {
                fetchGirlData();
            } else {
                Log.d(logTag, "onNetworkConnected: Offline data already available, not fetching categories.");
                loadCachedGirls();
            }
        }
    }

    @Override
    public void onNetworkDisconnected() {
        Log.d(logTag, "onNetworkDisconnected: loadOfflineData> ");
        String jsonList = prefs.getString("girl_items", null);
        renderCachedGirls(jsonList);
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
        Log.i(logTag, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(logTag, "onResume");

    }

    @Override
    public void onGameClick(GameItem item) {
        // Recent games are saved before any ad is shown, so a click is recorded even if the URL
        // never opens.
        saveRecentGame(item);

        // Show the interstitial ad
        if (itemInterstitial != null) {
            // Kept for the ad's callbacks, which may run after this fragment has been detached
            Context context = requireContext();
            // Shown before its callback is replaced below. The URL opens only once the ad is
            // dismissed or fails to show.
            itemInterstitial.show(requireActivity());
            // Replaces the callback installed in loadItemInterstitial, so this one decides what
            // happens after the ad. itemInterstitial is reassigned when the reloaded ad arrives.
            itemInterstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    Log.d(logTag, "AdMob ad dismissed. Opening URL...");
                    launchCustomTab(context, item.getUrl());  // Open URL after ad is dismissed
                    // Requests the next item ad, so each click can use at most one loaded
                    // interstitial.
                    loadItemAdConfig();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    Log.e(logTag, "AdMob ad failed to show: " + adError.getMessage());
                    launchCustomTab(context, item.getUrl());  // Open URL if ad fails to show
                    loadItemAdConfig();
                }
            });
            // A shown ad can't be shown again, so later clicks wait for a newly loaded one
            itemInterstitial = null;
        } else {
            Log.d(logTag, "No interstitial ad ready. Opening URL directly...");
            launchCustomTab(requireContext(), item.getUrl());
            loadItemAdConfig();

        }
    }

    // Method to show the No Internet Connection dialog
    private void showNoInternetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle("No Internet Connection")
                .setMessage("Please turn on your network connection to continue.")
                .setCancelable(false)
                .setPositiveButton("Turn On", (dialog, which) -> showNetworkChoiceDialog(dialog,which))
                .setNegativeButton("Cancel", (dialog, which) -> dismissDialog(dialog,which));

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {

        dialog.dismiss();  // Dismiss the dialog
    }

    // Method to show the network choice dialog
    private void showNetworkChoiceDialog(DialogInterface dialog, int which) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setCancelable(false);
        String[] options = {"Wi-Fi", "Mobile Network"};

        builder.setTitle("Choose Network")
                .setItems(options, this::onNetworkChoice)
                .setNegativeButton("Cancel", GameListFragment6::dismissNetworkDialog);

        AlertDialog networkDialog = builder.create();
        networkDialog.show();
    }

    /**
     * which is the index into the options array in showNetworkChoiceDialog: 0 is "Wi-Fi", 1 is
     * "Mobile Network". Reordering that array needs this switch reordered too.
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

    private static void dismissNetworkDialog(DialogInterface dialog, int which) {

        dialog.dismiss();  // Dismiss the dialog
    }

    /**
     * Each successful load overwrites homeInterstitial. The dismiss and failure callbacks clear it
     * so a shown ad is not reused.
     */
    private void loadHomeInterstitial(String adUnitId) {
        if (getActivity() == null) {
            Log.e(logTag, "Fragment is not attached to activity.");
            return;
        }
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(getActivity(),adUnitId , adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        Log.i(logTag, "onAdLoaded");

                        homeInterstitial = interstitialAd;

                        // Set the fullscreen content callback to handle when the ad is shown and dismissed
                        homeInterstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                Log.d(logTag, "Ad dismissed fullscreen content.");
                                homeInterstitial = null;  // Reset after showing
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
                        // Rechecked because the load completes asynchronously and getActivity() may have
                        // changed since the request.
                        if (getActivity() != null && homeInterstitial != null) {
                            homeInterstitial.show(getActivity());
                        } // Show ad when loaded
                        // The item interstitial is only requested after a home interstitial loads
                        // successfully.
                        loadItemAdConfig();
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.i(logTag, "onLoadAdError");
                        homeInterstitial = null;
                    }
                });
    }

    /**
     * Loads without showing. onGameClick shows it.
     */
    private void loadItemInterstitial(String adUnitId) {
        if (getActivity() == null) {
            Log.e(logTag, "Fragment is not attached to activity.");
            return;
        }
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(getActivity(),adUnitId , adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        Log.i(logTag, "onAdLoaded");

                        itemInterstitial = interstitialAd;

                        // Set the fullscreen content callback to handle when the ad is shown and dismissed
                        itemInterstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                Log.d(logTag, "Ad dismissed fullscreen content.");
                                itemInterstitial = null;  // Reset after showing
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                Log.e(logTag, "Ad failed to show fullscreen content.");
                                itemInterstitial = null;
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
                        // Cleared on failure so onGameClick falls back to opening the URL
                        // directly.
                        itemInterstitial = null;
                    }
                });
    }

    /**
     * Keeps at most 10 entries, newest first. Example: with 10 stored and a new game clicked, the
     * list grows to 11 and the oldest is dropped.
     */
    private void saveRecentGame(GameItem newItem) {
        List<GameItem> recentGames = loadRecentGames();

        // Remove if already exists
        recentGames.remove(newItem);

        // Add the new game at the beginning (so the most recent game appears first)
        recentGames.add(0, newItem);

        // Keep only the last 10 items
        if (recentGames.size() > 10) {
            // One add can exceed the cap by at most one, so dropping a single tail item is enough.
            recentGames.remove(recentGames.size() - 1);
        }

        saveRecentGames(recentGames);
    }

    private List<GameItem> loadRecentGames() {
        // Defaults to an empty JSON array, so the result is an empty list when nothing has been
        // saved yet.
        String jsonString = prefs.getString(RECENT_GAMES_KEY, "[]");
        Gson gson = new Gson();

        Type type = new TypeToken<List<GameItem>>() {}.getType();
        return gson.fromJson(jsonString, type);

    }

    private void saveRecentGames(List<GameItem> items) {
        Gson gson = new Gson();
        String jsonItems = gson.toJson(items);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(RECENT_GAMES_KEY, jsonItems);
        editor.apply();
    }

    /**
     * Does nothing for a null or empty URL.
     */
    private void launchCustomTab(Context context, String url) {
        // Check if the URL is not null or empty
        if (url == null || url.isEmpty()) {
            return;
        }

        // Create and configure the Custom Tabs intent
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        int toolbarColor;
        // The toolbar color is only resolved and applied on API 23 and above. Older devices get
        // the default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            toolbarColor = ContextCompat.getColor(context, R.color.purple_500);
            builder.setToolbarColor(toolbarColor);
        }

        CustomTabsIntent customTabIntent = builder.build();

        // Set the package explicitly to Chrome
        customTabIntent.intent.setPackage("com.android.chrome");  // Use "com.android.chrome" for Chrome

        try {
            // Add flag to run in a new task
            customTabIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Attempt to launch the URL in Custom Tabs
            customTabIntent.launchUrl(context, Uri.parse(url));
        } catch (ActivityNotFoundException e) {
            // Fallback to external browser if Custom Tabs is not available or supported
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  // Ensure it doesn't replace the current task

            // Check if there is an app available to handle the ACTION_VIEW intent
            if (browserIntent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(browserIntent);
            } else {
                // Show a toast if no browser is available
                Toast.makeText(context, "No browser found to open the URL", Toast.LENGTH_SHORT).show();
            }
        } catch (SecurityException e) {
            // Handle potential security exceptions
            Toast.makeText(context, "Security error while opening the URL", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // Catch any other exceptions
            Toast.makeText(context, "Failed to open the URL", Toast.LENGTH_SHORT).show();
        }
    }
}
