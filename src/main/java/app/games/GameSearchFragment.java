/*
 * Shows a searchable three-column grid of games, opens a tapped game's URL in a Custom Tab, and
 * places banner and interstitial ads around this. On creation the list comes from a JSON string
 * cached in SharedPreferences if one exists, otherwise from a network feed whose parsed items are
 * then cached; showGames copies them into both the full list and the filtered list that backs the
 * adapter. Typing in the search view rebuilds the filtered list in place. Ads run as a chain: a
 * remote config enables the home interstitial, which is shown as soon as it loads and then starts
 * loading the item interstitial, and that ad is shown on a game tap and requested again after each
 * tap. Each tap also moves the game to the front of a recent-games list of at most ten entries,
 * also stored in SharedPreferences.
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
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pribenia.allgames.R;
import com.pribenia.allgames.newd.ItemGameAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import androidx.core.content.ContextCompat;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.Gson;

import model.GameItem;

import ads.AdUnitIds;

/**
 * Acts as its own query listener and as the adapter's click listener, so search input and game
 * taps both arrive as calls on this instance.
 */
public class GameSearchFragment extends Fragment implements SearchView.OnQueryTextListener, ItemGameAdapter.OnGameClickListener {

    public static final String TAG = GameSearchFragment.class.getSimpleName();

    public RecyclerView recyclerView;
    public ItemGameAdapter adapter;
    /**
     * filteredGames is the same list object the adapter was given, so it is only ever changed in
     * place; reassigning it would leave the grid showing the old list.
     */
    public ArrayList<GameItem> allGames, filteredGames;
    public SharedPreferences prefs;
    public View rootView;
    public ProgressBar progressBar;
    public SearchView searchView;
    public WeakReference<Activity> activityRef;
    public static final String RECENT_GAMES_KEY = "recent_games";
    /**
     * Each is set when its ad loads and cleared when it is dismissed, fails to show or fails to
     * load; the item ad is also cleared when a tap takes it. Null means no ad is ready.
     */
    public InterstitialAd homeInterstitialAd;
    public InterstitialAd itemInterstitialAd;
    public AdView bannerAdView;
    public FrameLayout bannerContainer;
    public RequestQueue requestQueue;
    public boolean adsInitialized = false;

    public int clickCount = 0;

    public static GameSearchFragment newInstance() {
        return new GameSearchFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.search, container, false);
        // The queue must exist before initSearchItems runs, because a cache miss sends the feed
        // request straight away.
        requestQueue = Volley.newRequestQueue(requireContext());
        initViews();
        initSearchItems();

        // The banner load below does not wait for this callback, and the callback does nothing.
        MobileAds.initialize(requireContext(), GameSearchFragment::onAdsInitialized);
        bannerContainer = rootView.findViewById(R.id.banner);
        bannerAdView = new AdView(requireContext());
        bannerAdView.setAdUnitId(AdUnitIds.BANNER_AD_UNIT_ID);
        bannerAdView.setAdSize(AdSize.BANNER);
        bannerContainer.addView(bannerAdView);

        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAdView.loadAd(adRequest);

        // Starts the interstitial chain described in handleHomeAdConfig and loadHomeInterstitial.
        fetchHomeAdConfig();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops dispatch of queued feed and config requests once the view is gone, and destroys
        // the banner together with the container it was added to.
        requestQueue.stop();
        bannerAdView.destroy();
    }

    private void initViews() {
        recyclerView = rootView.findViewById(R.id.gameRecyclerView);
        progressBar = rootView.findViewById(R.id.progressBar);
        searchView = rootView.findViewById(R.id.searchView);

        allGames = new ArrayList<>();
        filteredGames = new ArrayList<>();
        recyclerView.setLayoutManager(new GridLayoutManager(requireContext(), 3));
        adapter = new ItemGameAdapter(filteredGames, requireContext(), this,false);
        recyclerView.setAdapter(adapter);

        // The same preferences file holds both the cached game list and the recent-games list.
        prefs = requireContext().getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE);
        searchView.setOnQueryTextListener(this);
    }

    public final void initSearchItems() {
        // Any saved string is used as it is, even an empty array. The network is only asked when
        // the key has never been written, so the cached list is not refreshed while it exists.
        String savedItems = prefs.getString("search_items", null);
        if (savedItems != null) {
            restoreSearchItems(savedItems);
        } else {
            fetchSearchItems();
        }
    }

    private void restoreSearchItems(String savedItems) {
        // The TypeToken carries the element type, so Gson builds GameItem objects rather than
        // generic maps.
        List<GameItem> games = new Gson().fromJson(savedItems, new TypeToken<List<GameItem>>() {}.getType());
        showGames(games);
    }

    public final void fetchSearchItems() {
        // Each URL gets its own request, and every response appends to the one shared list below.
        // With several URLs, each response would re-save and re-show all the items received so
        // far.
        List<String> urls = Arrays.asList(
                "https://apps.example/app/game-list/search.json"

        );

        // This local list, not the field of the same name, collects the responses; showGames later
        // copies it into the field.
        List<GameItem> allGames = new ArrayList<>();

        for (String url : urls) {
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                    response -> handleSearchItems(allGames, response),
                    GameSearchFragment::onSearchItemsError);
            requestQueue.add(request);
        }
    }

    public final void handleSearchItems(List<GameItem> allGames, JSONObject response) {
        try {
            // parseGameItems throws on any missing key before addAll runs, so nothing from that
            // response is added, saved or shown.
            allGames.addAll(parseGameItems(response));
            saveSearchItems(allGames);
            showGames(allGames);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onSearchItemsError(VolleyError error) {
        Log.e(TAG, "Error fetching search items: " + error.getMessage());
    }

    public final void saveSearchItems(List<GameItem> allGames) {
        String jsonString = new Gson().toJson(allGames);
        prefs.edit().putString("search_items", jsonString).apply();
    }

    private void showGames(List<GameItem> games) {
        // Runs for both the cached path and the network path, so the spinner is hidden either way.
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        // Both lists are refilled in place and the filter starts out showing everything; any text
        // already typed in the search view is not applied again until it changes.
        allGames.clear();
        allGames.addAll(games);
        filteredGames.clear();
        filteredGames.addAll(allGames);
        adapter.notifyDataSetChanged();
    }

    private static void onAdsInitialized(InitializationStatus initializationStatus) {
    }

    private void fetchHomeAdConfig() {

        // A request is only queued while the fragment is attached; otherwise the chain stops here
        // and no interstitial loads.
        if (getActivity() != null && getContext() != null) {
            JsonObjectRequest request = new JsonObjectRequest(
                    Request.Method.GET,
                    "https://apps.example/app/game-list/ad.json",
                    null,
                    this::handleHomeAdConfig,
                    GameSearchFragment::onHomeAdConfigError
            );

            requestQueue.add(request);
        } else {
            Log.e(TAG, "Fragment is not attached to activity or context.");
        }
    }

    private void handleHomeAdConfig(JSONObject response) {
        try {
            // Expects an interstitialAdHome object holding enabled and adUnitId. A missing key or
            // wrong type throws JSONException, which is only printed, so no home ad loads. For
            // example, enabled set to false logs an error and loads nothing.
            JSONObject interstitialAd = response.getJSONObject("interstitialAdHome");
            boolean enabled = interstitialAd.getBoolean("enabled");
            String adUnitId = interstitialAd.getString("adUnitId");

            if (enabled && adUnitId != null && !adUnitId.isEmpty()) {
                loadHomeInterstitial(adUnitId);
            } else {
                Log.e(TAG, "Interstitial ad unit ID is null or empty.");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void onHomeAdConfigError(VolleyError error) {
        Log.e(TAG, "Error fetching ad config: " + error.getMessage());
    }

    private void fetchItemAdConfig() {

        // Called after a home ad loads and after every game tap, so the same config URL is fetched
        // again each time.
        if (getActivity() != null && getContext() != null) {
            JsonObjectRequest request = new JsonObjectRequest(
                    Request.Method.GET,
                    "https://apps.example/app/game-list/ad.json",
                    null,
                    this::handleItemAdConfig,
                    GameSearchFragment::onItemAdConfigError
            );

            requestQueue.add(request);
        } else {
            Log.e(TAG, "Fragment is not attached to activity or context.");
        }
    }

    private void handleItemAdConfig(JSONObject response) {
        try {
            // This key is spelled with a lowercase "item", unlike the home key's casing, and must
            // match the config exactly.
            JSONObject interstitialAd = response.getJSONObject("interstitialAditem");
            boolean enabled = interstitialAd.getBoolean("enabled");
            String adUnitId = interstitialAd.getString("adUnitId");

            if (enabled && adUnitId != null && !adUnitId.isEmpty()) {
                loadItemInterstitial(adUnitId);
            } else {
                Log.e(TAG, "Interstitial ad unit ID is null or empty.");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void onItemAdConfigError(VolleyError error) {
        Log.e(TAG, "Error fetching ad config: " + error.getMessage());
    }

    private void loadHomeInterstitial(String interstitialAdUnitId) {

        // InterstitialAd.load needs an Activity, so a detached fragment logs an error and loads
        // nothing.
        if (getActivity() == null) {
            Log.e(TAG, "Fragment is not attached to activity.");
            return;
        }

        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(
                getActivity(),
                interstitialAdUnitId,
                adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        Log.i(TAG, "onAdLoaded");
                        GameSearchFragment.this.homeInterstitialAd = interstitialAd;

                        GameSearchFragment.this.homeInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                Log.d(TAG, "Ad dismissed fullscreen content.");
                                // Cleared so that a used ad is never shown twice.
                                GameSearchFragment.this.homeInterstitialAd = null;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                Log.e(TAG, "Ad failed to show fullscreen content.");
                                GameSearchFragment.this.homeInterstitialAd = null;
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

                        // The home ad is shown as soon as it loads, with no user action. The check
                        // covers a fragment that detached while the ad was loading.
                        if (getActivity() != null && homeInterstitialAd != null) {
                            homeInterstitialAd.show(getActivity());
                        }

                        // The item config is fetched only after a successful home load. If the
                        // home ad is disabled or fails, no item ad loads until a tap that finds no
                        // ad calls fetchItemAdConfig.
                        fetchItemAdConfig();
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.i(TAG, "onLoadAdError");
                        GameSearchFragment.this.homeInterstitialAd = null;
                    }
                });
    }

    private void loadItemInterstitial(String interstitialAdUnitId) {

        if (getActivity() == null) {
            Log.e(TAG, "Fragment is not attached to activity.");
            return;
        }

        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(
                getActivity(),
                interstitialAdUnitId,
                adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        Log.i(TAG, "onAdLoaded");
                        // The item ad is only stored here. onGameClick shows it and then installs
                        // its own callback in place of this one.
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

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submission to the SearchView's default handling, since filtering
        // already happens on every change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Filtering is a case-insensitive substring match on the name. For example, typing "Ka"
        // keeps "Space Kart", because "space kart" contains "ka". Empty text restores the full
        // list.
        filteredGames.clear();
        if (newText.isEmpty()) {
            filteredGames.addAll(allGames);
        } else {
            for (GameItem game : allGames) {
                if (game.getName().toLowerCase().contains(newText.toLowerCase())) {
                    filteredGames.add(game);
                }
            }
        }
        adapter.notifyDataSetChanged();
        // Returning true marks the text change as handled.
        return true;
    }

    @Override
    public void onGameClick(GameItem gameItem) {
        // The game is recorded before any ad or browser opens, so the tap counts even if opening
        // the URL later fails.
        recordRecentGame(gameItem);

        if (itemInterstitialAd != null) {
            // Kept for the ad's callbacks, which may run after this fragment has been detached
            Context context = requireContext();
            itemInterstitialAd.show(requireActivity());
            // Both outcomes open the game and request the next item ad, so the URL opens once the
            // ad closes or fails to show.
            itemInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    Log.d(TAG, "AdMob ad dismissed. Opening URL...");
                    openInCustomTab(context, gameItem.getUrl());
                    fetchItemAdConfig();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    Log.e(TAG, "AdMob ad failed to show: " + adError.getMessage());
                    openInCustomTab(context, gameItem.getUrl());
                    fetchItemAdConfig();
                }
            });
            // A shown ad can't be shown again, so later clicks wait for a newly loaded one
            itemInterstitialAd = null;
        } else {
            Log.d(TAG, "No interstitial ad ready. Opening URL directly...");
            // With no ad ready, the URL opens at once and a new item ad is requested, so a later
            // tap may get one.
            openInCustomTab(requireContext(), gameItem.getUrl());
            fetchItemAdConfig();
        }
    }

    private void recordRecentGame(GameItem game) {
        List<GameItem> recentGames = loadRecentGames();

        // loadRecentGames always builds new objects, so remove finds an earlier entry only through
        // GameItem.equals. When it matches, the game moves to the front instead of appearing
        // twice.
        recentGames.remove(game);
        recentGames.add(0, game);

        // For example, with 10 stored entries and a new game, the list grows to 11 and the oldest
        // entry, now last, is dropped. One removal is enough because each call adds at most one
        // game.
        int maxRecentGames = 10;
        if (recentGames.size() > maxRecentGames) {
            recentGames.remove(recentGames.size() - 1);
        }

        saveRecentGames(recentGames);
    }

    private void saveRecentGames(List<GameItem> recentGames) {
        String jsonString = new Gson().toJson(recentGames);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(RECENT_GAMES_KEY, jsonString);
        editor.apply();
    }

    private List<GameItem> loadRecentGames() {
        // The "[]" default makes the first call return an empty list rather than null, so
        // recordRecentGame can add to it directly.
        String jsonString = prefs.getString(RECENT_GAMES_KEY, "[]");

        return new Gson().fromJson(jsonString, new TypeToken<List<GameItem>>() {}.getType());
    }

    /**
     * Expects every top-level value to be an array of category objects, each holding an items
     * array of games. For example,
     * {"action":[{"items":[{"game_name":"A","gameLogo":"l","gUrl":"u"}]}]} yields one GameItem.
     * Category names are not kept, and the order follows the JSONObject key iterator.
     */
    public final List<GameItem> parseGameItems(JSONObject jsonObject) throws JSONException {
        List<GameItem> gameItems = new ArrayList<>();
        Iterator<String> keys = jsonObject.keys();

        while (keys.hasNext()) {
            String key = keys.next();
            // getJSONArray throws if any top-level value is not an array, which discards the whole
            // response.
            JSONArray categoryArray = jsonObject.getJSONArray(key);

            for (int i = 0; i < categoryArray.length(); i++) {
                JSONObject categoryObject = categoryArray.getJSONObject(i);
                JSONArray gamesArray = categoryObject.getJSONArray("items");

                for (int j = 0; j < gamesArray.length(); j++) {
                    JSONObject gameObject = gamesArray.getJSONObject(j);
                    GameItem gameItem = new GameItem();
                    gameItem.setName(gameObject.getString("game_name"));
                    gameItem.setLogoUrl(gameObject.getString("gameLogo"));
                    gameItem.setUrl(gameObject.getString("gUrl"));
                    gameItems.add(gameItem);
                }
            }
        }
        return gameItems;
    }

    private void openInCustomTab(Context context, String url) {
        // A null or empty URL is ignored silently, with no toast.
        if (url == null || url.isEmpty()) {
            return;
        }

        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        // The toolbar colour is only set on API level 23 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            builder.setToolbarColor(ContextCompat.getColor(context, R.color.primary));
        }

        CustomTabsIntent customTabIntent = builder.build();
        // The intent is pinned to one browser package. If that package is absent, launchUrl throws
        // ActivityNotFoundException and the plain VIEW intent below is tried instead.
        customTabIntent.intent.setPackage("com.android.chrome");

        try {
            // NEW_TASK lets a non-Activity context start the browser, such as the context that
            // onGameClick captures for ad callbacks.
            customTabIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            customTabIntent.launchUrl(context, Uri.parse(url));
        } catch (ActivityNotFoundException e) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // The fallback is started only when some app resolves it, which avoids a second
            // ActivityNotFoundException; otherwise a toast is shown.
            if (browserIntent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(browserIntent);
            } else {
                Toast.makeText(context, "No browser found to open the URL", Toast.LENGTH_SHORT).show();
            }
        } catch (SecurityException e) {
            Toast.makeText(context, "Security error while opening the URL", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // Any other failure while launching is caught here, so opening a URL never crashes the
            // click path.
            Toast.makeText(context, "Failed to open the URL", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
