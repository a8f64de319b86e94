/*
 * Shows a three-column grid of games and opens the tapped game in the browser. The game list comes
 * from a JSON copy cached in shared preferences; when there is no copy, it is fetched from two
 * remote sources, merged, cached and shown. A connectivity receiver, registered for the lifetime
 * of the view, redraws or fetches the list when the network changes. Each tap puts the game at the
 * front of a recent list of at most ten, then opens its URL in a Custom Tab, after an item
 * interstitial if one is loaded. A remote ad config decides whether a home interstitial is shown
 * on open and whether an item interstitial is preloaded for the next tap, beside a fixed banner.
 */
package app.games;

import androidx.browser.customtabs.CustomTabsIntent;

import com.google.gson.reflect.TypeToken;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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
 * Receives connectivity callbacks from the NetworkChangeReceiver built with this fragment and tap
 * callbacks from the ItemGameAdapter built in showGames.
 */
public class GameListFragment3 extends Fragment implements NetworkChangeReceiver.NetworkChangeListener, ItemGameAdapter.OnGameClickListener {
    public final String logTag = GameListFragment3.class.getSimpleName();

    public View rootView;
    public ProgressBar progressBar;
    /**
     * The private "MyAppPrefs" store, set in initViews; it holds the game list as JSON under
     * "puz_items" and the recent games under RECENT_GAMES_KEY, so any method reading it must run
     * after initViews.
     */
    public SharedPreferences prefs;
    // Ad Units
    public AdView bannerAd;
    public FrameLayout bannerContainer;

    public WeakReference<Activity> activityRef;
    public WebView webView;

    public RecyclerView recyclerView;
    public ItemGameAdapter gameAdapter;
    public NativeAd nativeAd;
    public final int timeoutMillis = 30000;
    public AdView placeholderBannerAd;
    public Handler handler = new Handler();
    /**
     * Shown as soon as it loads, and set back to null when it is dismissed, fails to show or fails
     * to load.
     */
    public InterstitialAd homeInterstitialAd;
    /**
     * Preloaded for the next game tap; it is non-null only while an ad is loaded and not yet
     * shown, which is the test onGameClick makes.
     */
    public InterstitialAd itemInterstitialAd;
    public NetworkChangeReceiver networkReceiver;
    /**
     * Created in onAttach and stopped in onDestroy; it carries the game list requests and both ad
     * config requests.
     */
    public RequestQueue requestQueue;
    public static int initialPageIndex = 1;
    /**
     * Preferences key for the recent games list, kept apart from the "puz_items" game list.
     */
    public static final String RECENT_GAMES_KEY = "recent_games";

    public GameListFragment3() {
        // Required empty public constructor
    }

    /**
     * Builds the fragment with no arguments bundle; all its state is later loaded from preferences
     * and the network.
     */
    public static GameListFragment3 newInstance() {
        GameListFragment3 fragment = new GameListFragment3();
        return fragment;
    }

    /**
     * The dialog can't be cancelled; its positive button leads on to the network choice dialog and
     * its negative button only closes it.
     */
    private void showNoInternetDialog() {
        // Create an AlertDialog.Builder
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        // Set the message and title
        builder.setTitle("No Internet Connection")
                .setMessage("Please turn on your network connection to continue.")
                .setCancelable(false)  // Prevent canceling the dialog
                .setPositiveButton("Turn On", this::showNetworkChoiceDialog)
                .setNegativeButton("Cancel",GameListFragment3::dismissDialog);

        // Show the dialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The queue is made here, before the view exists, so it is ready when loadGamesOrFetch and
        // loadHomeAdConfig enqueue requests from onCreateView.
        requestQueue = Volley.newRequestQueue(context);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_item_list_game, container, false);
        if(getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showLayout(getActivity());
        }

        // initViews must run first: it sets prefs and recyclerView, which loadGamesOrFetch and the
        // later showGames call rely on.
        initViews();

        loadGamesOrFetch();

        // A receiver is registered for each created view and unregistered in onDestroyView, so
        // each registration is paired with one removal.
        networkReceiver = new NetworkChangeReceiver(this);
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        requireContext().registerReceiver(networkReceiver, filter);

        // Initialisation is started without waiting for it; the banner load and the ad config
        // request below are issued whether or not this callback has run yet.
        MobileAds.initialize(getContext(), this::onAdsInitialized);

        bannerContainer = rootView.findViewById(R.id.main_banner_container);
        // The banner view is built in code and put in the layout's container, using the unit id
        // from AdUnitIds and the standard banner size.
        bannerAd = new AdView(requireContext());
        bannerAd.setAdUnitId(AdUnitIds.BANNER_AD_UNIT_ID);
        bannerAd.setAdSize(AdSize.BANNER);
        bannerContainer.addView(bannerAd);

        // Load the banner ad
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAd.loadAd(adRequest);


        // Starts the chain that may show the home interstitial and then preload the item
        // interstitial; see onHomeAdConfigLoaded.
        loadHomeAdConfig();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the receiver made in the latest onCreateView.
        requireContext().unregisterReceiver(networkReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the dispatchers of the queue made in onAttach, ending its network work along with
        // the fragment.
        requestQueue.stop();
    }


    @Override
    public void onGameClick(GameItem gameItem) {
        // The recent list is updated before any ad or browser opens, so the tap is recorded even
        // if opening the URL fails.
        addRecentGame(gameItem);
        if (itemInterstitialAd != null) {
            // Kept for the ad's callbacks, which may run after this fragment has been detached
            Context context = requireContext();
            itemInterstitialAd.show(requireActivity());
            // This callback replaces the one set in loadItemInterstitial, so the end of the ad now
            // opens the game and requests the next ad instead of only clearing the field.
            itemInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    Log.d(logTag, "AdMob ad dismissed. Opening URL...");
                    openUrl(context, gameItem.getGameUrl()); // Open URL after ad
                    loadItemAdConfig();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    Log.e(logTag, "AdMob ad failed to show: " + adError.getMessage());
                    openUrl(context, gameItem.getGameUrl()); // Open URL even if the ad fails
                    loadItemAdConfig();
                }
            });
            // A shown ad can't be shown again, so later clicks wait for a newly loaded one
            itemInterstitialAd = null;
        } else {
            Log.d(logTag, "No interstitial ad ready. Opening URL directly...");
            // With no ad loaded, the game opens at once and a new ad config request starts, so a
            // later tap may find an ad ready.
            openUrl(requireContext(), gameItem.getGameUrl()); // Open URL directly
            loadItemAdConfig();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(logTag, "onResume");

    }
    @Override
    public void onCreate(@NonNull Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onNetworkConnected() {
        Log.d(logTag,"onNetworkConnected: Called");
        // Guards against a broadcast that arrives after the fragment is detached, since
        // isNetworkAvailable returns false then.
        if(isNetworkAvailable()){
            String allCategories = prefs.getString("puz_items", null);
            // Only an empty cache triggers a download; once "puz_items" has been saved,
            // reconnecting just redraws the cached list.
            if (allCategories == null) {
                fetchGameData();
            } else {
                Log.d(logTag, "onNetworkConnected: Offline data already available, not fetching categories.");
                loadOfflineGames();
            }
        }
    }

    @Override
    public void onNetworkDisconnected() {
        Log.d(logTag,"onNetworkDisconnected: loadOfflineData> ");
        parseCachedGames(prefs.getString("puz_items", null));
    }

    private boolean isNetworkAvailable() {
        if (!isAdded()) {
            return false;
        }
        ConnectivityManager connectivityManager = ((ConnectivityManager) requireContext().getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network, as in airplane mode, counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(logTag, "onPause");
    }

    private void initViews() {
        if (!isAdded()) {
            Log.e(logTag, "Fragment is not attached to an activity.");
            return;
        }

        recyclerView = rootView.findViewById(R.id.recycler_view31);
        progressBar = rootView.findViewById(R.id.progressBar);

        // Three games per row.
        recyclerView.setLayoutManager(new GridLayoutManager(requireContext(), 3));
        // Every read and write of games and recent games in this class goes through this one
        // preferences file.
        prefs = requireContext().getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE);
    }

    private void loadGamesOrFetch() {
        if (!isAdded()) {
            Log.e(logTag, "Fragment is not attached to an activity.");
            return;
        }

        String json = prefs.getString("puz_items", null);

        // The cached data wins over a fresh fetch: once a list has been stored, this path never
        // goes to the network.
        if (json != null) {
            parseCachedGames(json);
        } else {
            fetchGameData();
        }
    }

    private void fetchGameData() {
        if (!isAdded()) {
            Log.e(logTag, "Fragment is not attached to an activity.");
            return;
        }

        // Both sources are requested at the same time; their games are merged into one list in the
        // order the responses arrive.
        List<String> urls = Arrays.asList(
                "https://games-config.example/app/catalog/gamedata.json",
                "https://www.jsonkeeper.com/b/5EI4"
        );

        List<GameItem> popItems = new ArrayList<>();

        // The sources still to answer; the list is saved and shown once none is left.
        List<String> pending = new ArrayList<>(urls);
        for (String url : urls) {
            // Each callback carries its own url so onSourceAnswered can strike it from pending;
            // Volley delivers responses on the main thread, so the shared lists are only touched
            // from that thread.
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                    response -> onGameDataLoaded(popItems, url, pending, response),
                    error -> onGameDataError(popItems, url, pending, error));

            requestQueue.add(request);
        }
    }

    private void loadOfflineGames() {
        if (!isAdded()) {
            Log.e(logTag, "Fragment is not attached to an activity.");
            return;
        }

        String cachedCategories = prefs.getString("puz_items", null);

        if (cachedCategories != null) {
            parseCachedGames(cachedCategories);
        } else {
            Log.e(logTag, "No offline data available.");
        }
    }

    private void parseCachedGames(String json) {
        if (!isAdded()) {
            Log.e(logTag, "Fragment is not attached to an activity.");
            return;
        }

        try {
            Gson gson = new Gson();
            // The type token keeps the element type so Gson builds GameItem objects; a malformed
            // string throws, is only printed, and leaves the grid as it was.
            List<GameItem> items = gson.fromJson(json, new TypeToken<List<GameItem>>() {}.getType());
            showGames(items);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showGames(List<GameItem> popItems) {
        if (!isAdded()) {
            Log.e(logTag, "Fragment is not attached to an activity.");
            return;
        }
        // Hides the spinner and shows the grid; each call builds a new adapter, replacing whatever
        // list was shown before.
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        gameAdapter = new ItemGameAdapter(popItems, requireContext(),this, false);
        recyclerView.setAdapter(gameAdapter);
    }

    /**
     * Writes the merged list under "puz_items", the key that loadGamesOrFetch and
     * onNetworkConnected read first; apply updates the in-memory preferences at once and writes to
     * disk in the background.
     */
    private void saveCachedPuzzles(List<GameItem> popItems) {
        if (!isAdded()) {
            Log.e(logTag, "Fragment is not attached to an activity.");
            return;
        }

        Gson gson = new Gson();
        String json = gson.toJson(popItems);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("puz_items", json);
        editor.apply();
    }

    /**
     * Reads a response with a "Puzzle" array of objects, each holding an "items" array, and
     * appends one GameItem per item with its name, logo and URL.
     */
    private void onGameDataLoaded(List<GameItem> popItems, String url, List<String> pending, JSONObject response) {
        try {
            JSONArray puzzles = response.getJSONArray("Puzzle");
            for (int i = 0; i < puzzles.length(); i++) {
                JSONArray items = puzzles.getJSONObject(i).getJSONArray("items");
                for (int j = 0; j < items.length(); j++) {
                    JSONObject item = items.getJSONObject(j);
                    GameItem popItem = new GameItem();
                    popItem.setGameName(item.getString("game_name"));
                    popItem.setGameLogo(item.getString("gameLogo"));
                    popItem.setGameUrl(item.getString("gUrl"));
                    popItems.add(popItem);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached on success and on a parse failure alike, so one bad response can't hold back the
        // other; games added before a missing key stay in the list.
        onSourceAnswered(popItems, url, pending);
    }

    private void onGameDataError(List<GameItem> popItems, String url, List<String> pending, VolleyError error) {
        // A network error counts as an answer with no games: if the first source gives 12 games
        // and the second fails, those 12 are saved and shown once this call runs.
        Log.e(logTag, "Error fetching popular items from " + url + ": " + error.getMessage());
        onSourceAnswered(popItems, url, pending);
    }

    /**
     * Saves and shows the games once every source has answered, whatever their order; a failed
     * source adds none, and when no source gave any games nothing is saved or shown.
     */
    private void onSourceAnswered(List<GameItem> popItems, String url, List<String> pending) {
        pending.remove(url);
        // With two sources, the first answer leaves one url pending and does nothing; the second
        // empties pending and, if either source added games, saves and shows them all.
        if (pending.isEmpty() && !popItems.isEmpty()) {
            saveCachedPuzzles(popItems);
            showGames(popItems);
        }
    }


    private void addRecentGame(GameItem gameItem) {
        // Gson builds an ArrayList for a List type, so the result can be edited in place below.
        List<GameItem> recentGames = loadRecentGames();

        // Check if the game is already in the list
        recentGames.remove(gameItem); // Remove if exists to avoid duplication

        // Add the game to the front of the list
        recentGames.add(0, gameItem);

        // Trim the list to the most recent 10 games
        if (recentGames.size() > 10) {
            // Only one entry is dropped per call: ten stored games plus a new one make eleven,
            // trimmed back to ten; tapping a stored game again goes from 10 to 9 to 10 with no
            // trim. The duplicate check uses GameItem's equals.
            recentGames.remove(recentGames.size() - 1); // Remove the oldest game
        }

        // Save the updated list to SharedPreferences
        saveRecentGames(recentGames);
    }

    /**
     * Overwrites the whole list stored under RECENT_GAMES_KEY.
     */
    private void saveRecentGames(List<GameItem> recentGames) {
        Gson gson = new Gson();
        String json = gson.toJson(recentGames);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(RECENT_GAMES_KEY, json);
        editor.apply();
    }

    private List<GameItem> loadRecentGames() {
        // The "[]" default makes a first run give an empty list rather than null.
        String json = prefs.getString(RECENT_GAMES_KEY, "[]");
        Gson gson = new Gson();
        Type type = new TypeToken<List<GameItem>>() {}.getType();
        return gson.fromJson(json, type);
    }

    /**
     * Only logs; nothing waits for this callback.
     */
    private void onAdsInitialized(InitializationStatus initializationStatus) {
        Log.d(logTag, "Mobile Ads SDK initialized.");
    }

    private void loadHomeAdConfig() {
        if (getActivity() == null || getContext() == null) {
            Log.e(logTag, "Fragment is not attached to activity or context.");
            return;
        }

        String adConfigUrl = "https://games-config.example/app/catalog/ad.json";

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, adConfigUrl, null,
                this::onHomeAdConfigLoaded,
                this::onHomeAdConfigError);

        requestQueue.add(request);
    }

    private void onHomeAdConfigLoaded(JSONObject response) {
        try {
            // Both ad kinds read the same config document under different keys; a missing key or a
            // non-boolean "enabled" throws, and this interstitial is then not loaded.
            JSONObject interstitialData = response.getJSONObject("interstitialAdHome");
            boolean enabled = interstitialData.getBoolean("enabled");
            String adUnitId = interstitialData.getString("adUnitId");
            // A disabled entry or an empty id skips the home ad; the item ad config is then
            // requested only after the first game tap.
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
     * Fetches the same config as loadHomeAdConfig but hands it to the item handlers; it is called
     * after the home ad loads and after each game tap.
     */
    private void loadItemAdConfig() {
        if (getActivity() == null || getContext() == null) {
            Log.e(logTag, "Fragment is not attached to activity or context.");
            return;
        }

        String adConfigUrl = "https://games-config.example/app/catalog/ad.json";

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, adConfigUrl, null,
                this::onItemAdConfigLoaded,
                this::onItemAdConfigError);

        requestQueue.add(request);
    }

    private void onItemAdConfigLoaded(JSONObject response) {
        try {
            JSONObject interstitialData = response.getJSONObject("interstitialAditem");
            boolean enabled = interstitialData.getBoolean("enabled");
            String adUnitId = interstitialData.getString("adUnitId");
            // Only an enabled entry with a non-empty id leads to loading; otherwise the next tap
            // opens the game with no ad.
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
        Log.e(logTag, "Error fetching ad config: " + error.getMessage());
    }

    /**
     * Loads an interstitial with the given unit id, shows it as soon as it loads, and then starts
     * the item ad chain.
     */
    private void loadHomeInterstitial(String adUnitId) {
        if (getActivity() == null) {
            Log.e(logTag, "Fragment is not attached to activity.");
            return;
        }

        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(getActivity(), adUnitId, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        Log.i(logTag, "onAdLoaded");
                        homeInterstitialAd = interstitialAd;

                        // This callback drops the reference once the ad is over, since a shown
                        // interstitial can't be shown again.
                        homeInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                Log.d(logTag, "Ad dismissed fullscreen content.");
                                homeInterstitialAd = null;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                Log.e(logTag, "Ad failed to show fullscreen content.");
                                homeInterstitialAd = null;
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

                        // If the activity went away during the load, the ad is kept in the field
                        // but not shown.
                        if (getActivity() != null && homeInterstitialAd != null) {
                            homeInterstitialAd.show(getActivity());
                        }
                        // Preloading of the item ad starts here only once a home ad has loaded.
                        loadItemAdConfig();
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.i(logTag, "onLoadAdError");
                        homeInterstitialAd = null;
                    }
                });
    }

    /**
     * Unlike the home ad, this one is stored without being shown; onGameClick shows it and
     * installs its own callback.
     */
    private void loadItemInterstitial(String adUnitId) {
        if (getActivity() == null) {
            Log.e(logTag, "Fragment is not attached to activity.");
            return;
        }

        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(getActivity(), adUnitId, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        Log.i(logTag, "onAdLoaded");
                        itemInterstitialAd = interstitialAd;

                        // These callbacks only clear the field; onGameClick replaces them when it
                        // shows the ad.
                        itemInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                Log.d(logTag, "Ad dismissed fullscreen content.");
                                itemInterstitialAd = null;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                Log.e(logTag, "Ad failed to show fullscreen content.");
                                itemInterstitialAd = null;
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
                        itemInterstitialAd = null;
                    }
                });
    }

    /**
     * Opens the URL in a Chrome Custom Tab, falls back to any app that handles a plain view
     * intent, and shows a toast if nothing can open it.
     */
    private void openUrl(Context context, String url) {
        // A null or empty URL does nothing, so tapping a game with no link only updates the recent
        // list and the ad.
        if (url == null || url.isEmpty()) return;

        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();

        // The toolbar colour is set only from API 23 up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            builder.setToolbarColor(ContextCompat.getColor(context, R.color.teal_700));
        }
        CustomTabsIntent customTabIntent = builder.build();

        // Specify the package to launch Chrome
        customTabIntent.intent.setPackage("com.android.chrome");

        try {
            // The new-task flag lets the launch work from a context that is not an Activity.
            customTabIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            customTabIntent.launchUrl(context, Uri.parse(url));
        } catch (ActivityNotFoundException e) {
            // Reached when Chrome is not installed: a generic view intent goes to any browser that
            // resolves it.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PackageManager packageManager = context.getPackageManager();
            if (intent.resolveActivity(packageManager) != null) {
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

    private static void dismissDialog(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    private static void cancelDialog(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    /**
     * Second step of the no-internet dialog: it offers Wi-Fi or mobile settings, in the index
     * order that openNetworkSettings expects.
     */
    private void showNetworkChoiceDialog(DialogInterface dialog, int id) {
        // Create a new AlertDialog to allow the user to choose the network type
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());

        builder.setCancelable(false);
        // Set the title and items for the network selection
        builder.setTitle("Choose Network")
                .setItems(new String[]{"Wi-Fi", "Mobile Network"}, this::openNetworkSettings)
                .setNegativeButton("Cancel", GameListFragment3::cancelDialog);

        // Show the network choice dialog
        AlertDialog choiceDialog = builder.create();
        choiceDialog.show();
    }

    private void openNetworkSettings(DialogInterface dialog, int which) {
        // The indices follow the items array in showNetworkChoiceDialog, 0 for Wi-Fi and 1 for
        // mobile; any other value does nothing.
        switch (which) {
            case 0: // Wi-Fi
                Intent wifiIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(wifiIntent);
                break;
            case 1: // Mobile Network
                Intent mobileIntent = new Intent(Settings.ACTION_NETWORK_OPERATOR_SETTINGS);
                startActivity(mobileIntent);
                break;
        }
    }

}
