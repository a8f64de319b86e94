/*
 * Shows the user's saved favorite games in a three-column grid and opens a tapped game's URL in a
 * Chrome custom tab, falling back to any browser. The list is read from shared preferences as a
 * JSON array through Gson, and refreshFavorites rebuilds the grid after a reload. Ads run as a
 * chain: onCreateView loads a banner and fetches a remote JSON config, and an enabled home
 * interstitial is shown as soon as it loads, which then triggers a fetch of the item interstitial
 * config. Each game click uses up the loaded item interstitial, opens the URL after it closes or
 * fails, and fetches the config again so a later click can get a fresh ad. The Volley queue is
 * created in onAttach and stopped in onDestroy.
 */
package com.pribenia.allgames.newd;

import androidx.browser.customtabs.CustomTabsIntent;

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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

import androidx.core.content.ContextCompat;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.Gson;

import model.GameItem;

import com.pribenia.allgames.activity.MainActivity;

import ads.AdUnitIds;

import com.google.gson.reflect.TypeToken;

/**
 * The grid's adapter receives this fragment as its click listener, so every tap on a game cell
 * ends in onGameClick.
 */
public class FavoritesFragment extends Fragment implements ItemGameAdapter.OnGameClickListener {
    public View rootView;
    public RequestQueue requestQueue;
    public String param1;
    public String param2;
    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    /**
     * Name of the preferences file whose "favorite_items" entry holds the favorites as a JSON
     * array.
     */
    public static final String PREFS_NAME = "MyAppPrefs";
    public SharedPreferences sharedPreferences;
    public ItemGameAdapter adapter;
    /**
     * loadFavorites replaces this reference instead of filling the old list, so an adapter built
     * on the previous list must be recreated to show a reload.
     */
    public List<GameItem> favoriteGames;
    public WeakReference<Activity> activityRef;
    public static final String TAG = FavoritesFragment.class.getSimpleName();
    public static int counter = 1;
    /**
     * Set when a load succeeds and set back to null when the ad is dismissed or fails to show, so
     * a non-null value means an ad is loaded and not yet used.
     */
    public InterstitialAd homeInterstitialAd;
    public InterstitialAd itemInterstitialAd;
    public AdView adView;
    public FrameLayout adContainer;
    public boolean isLoading = false;
    public int clickCount = 0;

    /**
     * One endpoint serves both ad configs; the home and item handlers read different keys from the
     * same response.
     */
    private static final String API_URL = "https://ads-config.example/app/config/ad.json";


    public static FavoritesFragment newInstance() {
        FavoritesFragment fragment = new FavoritesFragment();
        return fragment;
    }
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Created here rather than in onCreateView so that fetchHomeAdConfig, called at the end of
        // onCreateView, finds a queue ready; onDestroy stops it.
        requestQueue = Volley.newRequestQueue(context);
    }


    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.rootView = layoutInflater.inflate(R.layout.fragment_your_favourites, viewGroup, false);

        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).toggleLayoutVisibility(activity);
        }
        this.rootView.findViewById(R.id.browse_free_btn).setOnClickListener(view -> onBrowseClick(view));

        this.recyclerView = this.rootView.findViewById(R.id.gamesRecyclerView);
        this.progressBar = this.rootView.findViewById(R.id.progress_bar);
        // Must be assigned before loadFavorites, which reads from it.
        sharedPreferences = requireActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        loadFavorites();
        // With no stored entry the default "[]" gives an empty list; the toast appears but the
        // grid is still built, with no cells.
        if (favoriteGames.isEmpty()) {

            Toast.makeText(requireContext(), "No Favorite games to display - Please Add Favorite.", Toast.LENGTH_SHORT).show();

        }

        GridLayoutManager gridLayoutManager = new GridLayoutManager(requireContext(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new ItemGameAdapter(favoriteGames, requireContext(), this, true);
        recyclerView.setAdapter(adapter);
        // The completion callback does nothing, and the banner load below does not wait for
        // initialization to finish.
        MobileAds.initialize(requireContext(), initializationStatus -> onAdsInitialized(initializationStatus));
        this.adContainer = this.rootView.findViewById(R.id.ad_view_container);
        this.adView = new AdView(requireContext());
        this.adView.setAdUnitId(AdUnitIds.BANNER_AD_UNIT_ID);
        this.adView.setAdSize(AdSize.BANNER);
        this.adContainer.addView(this.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        this.adView.loadAd(adRequest);

        // Starts the interstitial chain: config, then home ad, then item config, then item ad.
        fetchHomeAdConfig();

        return this.rootView;
    }

    private void fetchHomeAdConfig() {

        // When detached, the request is skipped and only logged; nothing retries it later.
        if (getActivity() != null && getContext() != null) {
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.GET,
                    API_URL,
                    null,
                    this::handleHomeAdConfig,
                    FavoritesFragment::logHomeConfigError);
            // Both responses are handled on the main thread by Volley.
            requestQueue.add(jsonObjectRequest);

        } else {
            Log.e(TAG, "Fragment is not attached to activity or context.");
        }
    }

    /**
     * Same URL as the home fetch but routed to handleItemAdConfig; it runs after the home ad loads
     * and again after each game click.
     */
    private void fetchItemAdConfig() {

        if (getActivity() != null && getContext() != null) {
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.GET,
                    API_URL,
                    null,
                    this::handleItemAdConfig,
                    FavoritesFragment::logItemConfigError);
            requestQueue.add(jsonObjectRequest);

        } else {
            Log.e(TAG, "Fragment is not attached to activity or context.");
        }
    }


    /**
     * Static, so the method reference passed to Volley holds no fragment. Both error loggers print
     * the same message, so the log does not say which config failed.
     */
    public static void logHomeConfigError(VolleyError error) {
        Log.e(TAG, "Error fetching ad config: " + error.getMessage());
    }


    public static void logItemConfigError(VolleyError error) {
        Log.e(TAG, "Error fetching ad config: " + error.getMessage());
    }

    public static void onAdsInitialized(InitializationStatus initializationStatus) {
    }

    /**
     * Loads with the activity, stores the ad, installs a callback that clears the field once the
     * ad closes or fails, shows it at once, then fetches the item config. If this load fails or
     * the home config is disabled, no item ad is requested until the first click calls
     * fetchItemAdConfig.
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

                // The fragment may have detached while the ad was loading; in that case it is not
                // shown here.
                if ((getActivity() != null) && (homeInterstitialAd != null)) {
                    homeInterstitialAd.show(getActivity());
                }

                // Chained here, so the item ad is requested only after a home ad has loaded.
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
     * Unlike the home ad, this one is only stored; onGameClick shows it on the next tap.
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
                // onGameClick installs its own callback when it shows the ad, replacing this one.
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
     * Expects {"interstitialAdHome": {"enabled": true, "adUnitId": "..."}}. A missing key or wrong
     * type throws JSONException, which is printed, and no ad loads. With enabled true but an empty
     * adUnitId, the else branch only logs.
     */
    public final void handleHomeAdConfig(JSONObject response) {
        try {
            JSONObject interstitialAdItemHome = response.getJSONObject("interstitialAdHome");
            boolean enabled = interstitialAdItemHome.getBoolean("enabled");
            String adUnitId = interstitialAdItemHome.getString("adUnitId");

            if (enabled && (adUnitId != null && !adUnitId.isEmpty())) {
                loadHomeInterstitial(adUnitId);
            } else {
                Log.e(TAG, "Interstitial ad unit ID is null or empty.");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads the key "interstitialAditem", spelled as written, in the same shape as the home
     * config.
     */
    public final void handleItemAdConfig(JSONObject response) {
        try {
            JSONObject interstitialAdItem = response.getJSONObject("interstitialAditem");
            boolean enabled = interstitialAdItem.getBoolean("enabled");
            String adUnitId = interstitialAdItem.getString("adUnitId");

            if (enabled && (adUnitId != null && !adUnitId.isEmpty())) {
                loadItemInterstitial(adUnitId);
            } else {
                Log.e(TAG, "Interstitial ad unit ID is null or empty.");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    /**
     * Pops the back stack, returning to the fragment shown before this one.
     */
    public final void onBrowseClick(View v) {
        requireActivity().getSupportFragmentManager().popBackStack();
    }

    public final void loadFavorites() {
        String favoritesJson = this.sharedPreferences.getString("favorite_items", "[]");
        Gson gson = new Gson();
        // The anonymous subclass keeps the generic type ArrayList<GameItem> so that Gson builds
        // GameItem objects rather than maps.
        Type listType = new TypeToken<ArrayList<GameItem>>() {
        }.getType();
        favoriteGames = gson.fromJson(favoritesJson, listType);
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * loadFavorites assigns a new list, so the grid gets a new adapter over it.
     */
    public void refreshFavorites() {
        // Needs onCreateView to have run, since sharedPreferences and recyclerView are set there,
        // and the fragment must be attached or requireContext throws.
        loadFavorites();
        adapter = new ItemGameAdapter(favoriteGames, requireContext(), this, true);
        recyclerView.setAdapter(adapter);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle bundle) {

        super.onSaveInstanceState(bundle);
    }

    /**
     * Pairs with the toggleLayoutVisibility call in onCreateView. Both act only when the host is
     * MainActivity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the dispatchers of the queue created in onAttach, so no further config requests
        // are sent from this fragment.
        requestQueue.stop();
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).showLayout(activity);
        }
    }


    @Override
    public void onGameClick(GameItem game) {
        // Counts taps; only incremented in this class.
        this.clickCount++;

        if (itemInterstitialAd != null) {
            // Kept for the ad's callbacks, which may run after this fragment has been detached
            Context context = requireContext();
            // The callback is set after show and replaces the one from loadItemInterstitial, so
            // that one no longer clears the field; the assignment below clears it right away
            // instead.
            itemInterstitialAd.show(requireActivity());
            itemInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    Log.d(TAG, "AdMob ad dismissed. Opening URL...");
                    // Opening the URL only after dismissal keeps the ad from covering the browser;
                    // the refetch then loads an ad for the next click.
                    openUrl(context, game.getUrl());

                    fetchItemAdConfig();

                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    Log.e(TAG, "AdMob ad failed to show: " + adError.getMessage());
                    // A failed show still opens the game, so a broken ad never blocks the tap.
                    openUrl(context, game.getUrl());
                    fetchItemAdConfig();

                }
            });
            // A shown ad can't be shown again, so later clicks wait for a newly loaded one
            itemInterstitialAd = null;

        } else {
            // No loaded ad, for example on a first tap after the home ad failed: the URL opens at
            // once and an item ad is requested for later taps.
            Log.d(TAG, "No interstitial ad ready. Opening URL directly...");
            openUrl(requireContext(), game.getUrl());
            fetchItemAdConfig();
        }
    }

    /**
     * Does nothing for a null or empty URL. The intent is pinned to Chrome; if Chrome is absent
     * launchUrl throws ActivityNotFoundException, and a plain ACTION_VIEW intent is tried, ending
     * in a toast when no app can handle it.
     */
    private void openUrl(Context ctx, String url) {

        if (url != null && !url.isEmpty()) {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            // The toolbar color is applied only from API 23 (M) upward; older devices get the
            // default toolbar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                builder.setToolbarColor(ContextCompat.getColor(ctx, R.color.black));
            }

            CustomTabsIntent customTabsIntent = builder.build();
            customTabsIntent.intent.setPackage("com.android.chrome");

            try {
                // NEW_TASK lets the launch work even when ctx is not an Activity, since the
                // captured context may outlive the fragment.
                customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                customTabsIntent.launchUrl(ctx, Uri.parse(url));
            } catch (ActivityNotFoundException e) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // resolveActivity checks that some app handles the URL before starting it, so
                // startActivity does not throw for a device with no browser.
                if (intent.resolveActivity(ctx.getPackageManager()) != null) {
                    ctx.startActivity(intent);
                } else {
                    Toast.makeText(ctx, "No browser found to open the URL", Toast.LENGTH_SHORT).show();


                }
            } catch (SecurityException e) {
                Toast.makeText(ctx, "Security error while opening the URL", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                // Any other failure from launching ends in a toast rather than a crash.
                Toast.makeText(ctx, "Failed to open the URL", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
