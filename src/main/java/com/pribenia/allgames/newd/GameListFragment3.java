/*
 * Shows the recently played games saved in shared preferences as a three-column grid, with a
 * bottom banner ad and interstitial ads driven by a remote JSON config. onCreateView builds the
 * views, fills the list, starts the banner and requests the config. handleHomeAdConfig loads a
 * home interstitial, which is shown as soon as it loads and then starts fetchItemAdConfig to
 * preload a second interstitial kept for game clicks. onGameClick shows that preloaded ad when one
 * is ready and opens the game's URL in a Custom Tab once the ad closes or fails; otherwise it
 * opens the URL at once and restarts the chain from the home config. The Volley queue is created
 * in onAttach and stopped in onDestroy, so the fetches depend on the fragment's attached lifetime.
 */
package com.pribenia.allgames.newd;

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

import androidx.annotation.NonNull;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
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
import com.google.firebase.analytics.FirebaseAnalytics;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import model.GameItem;

import com.pribenia.allgames.activity.MainActivity;

import ads.AdUnitIds;

/**
 * The fragment passes itself to ItemGameAdapter as the click listener, so taps on grid items
 * arrive in onGameClick.
 */
public class GameListFragment3 extends Fragment  implements ItemGameAdapter.OnGameClickListener{
    public View rootView;
    public static final String TAG = GameListFragment3.class.getSimpleName();
    /**
     * Preference key whose value is a JSON array of GameItem, read by loadRecentGames; a missing
     * value is treated as "[]".
     */
    public static final String KEY = "recent_games";

    public NativeAd nativeAd;
    public RecyclerView recyclerView;
    public ItemGameAdapter itemGameAdapter;
    public ProgressBar progressBar;
    public SharedPreferences prefs;
    public LinearLayoutManager layoutManager;
    public FirebaseAnalytics mFirebaseAnalytics;
    public WeakReference<Activity> currentActivity;
    public static final int RC_VIEW_CUSTOM_TABS = 1001;

    public InterstitialAd mInterstitialAd;
    /**
     * Holds the preloaded click interstitial, or null when none is ready; onGameClick branches on
     * this null check.
     */
    public InterstitialAd mInterstitialAdItems;
public AdView mAdView;
    public FrameLayout adContainerView;
    public RequestQueue requestQueue;
    public boolean isReturningFromWebPage = false;

    public GameListFragment3() {
    }



    public static GameListFragment3 newInstance() {
        GameListFragment3 fragment = new GameListFragment3();

        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // One queue per attach, shared by both config fetches and stopped in onDestroy.
        requestQueue = Volley.newRequestQueue(context);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // rootView must be set before initViews and loadRecycler run, since both look up views
        // through it.
        rootView=inflater.inflate(R.layout.in_game_activity, container, false);
        Activity activity = getActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).showLayout(activity);
        }

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(requireContext());
        // initViews has to run before loadRecycler, which reads prefs and progressBar that
        // initViews assigns.
        initViews();
        loadRecycler();
        // The callback only logs, and the banner below is requested without waiting for
        // initialization to finish.
        MobileAds.initialize(getContext(), GameListFragment3::onMobileAdsInitialized);
        adContainerView = rootView.findViewById(R.id.ad_bottom);
        mAdView = new AdView(requireContext());
        mAdView.setAdUnitId(AdUnitIds.BANNER_AD_UNIT_ID);
        mAdView.setAdSize(AdSize.BANNER);
        // The banner is built in code and placed inside the ad_bottom container; onDestroyView
        // destroys it.
        adContainerView.addView(mAdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);


        // Starts the chain: home config, home interstitial shown, item config, click interstitial
        // preloaded.
        fetchHomeAdConfig();





        return rootView;
    }
    /**
     * Fetches the remote ad config and hands the "interstitialAdHome" entry to handleHomeAdConfig.
     * Errors are only logged.
     */
    private void fetchHomeAdConfig() {
        // Ensure the fragment is attached to an activity
        if (getContext() == null || getActivity() == null) {
            Log.e(TAG, "Fragment is not attached to activity or context.");
            return;
        }
        String url = "https://adconfig.example/app/collection/ad.json";
        // Volley delivers both the response and the error callback on the main thread, so the
        // handlers may touch fragment state directly.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                this::handleHomeAdConfig,
                this::handleError);

        // Add the request to the fragment's request queue
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Same endpoint as fetchHomeAdConfig, but it reads the "interstitialAditem" entry
     * through handleItemAdConfig.
     */
    private void fetchItemAdConfig() {
        // Ensure the fragment is attached to an activity
        if (getContext() == null || getActivity() == null) {
            Log.e(TAG, "Fragment is not attached to activity or context.");
            return;
        }
        String url = "https://adconfig.example/app/collection/ad.json";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                this::handleItemAdConfig,
                this::handleError);

        // Add the request to the fragment's request queue
        requestQueue.add(jsonObjectRequest);
    }
private void handleItemAdConfig(JSONObject response) {
    try {
        // getJSONObject, getBoolean and getString throw JSONException when a key is missing or has
        // the wrong type; that is caught below, so a bad config just means no click ad. For
        // example {"interstitialAditem":{"enabled":false,"adUnitId":"x"}} logs an error and loads
        // nothing.
        JSONObject interstitialAd = response.getJSONObject("interstitialAditem");
        boolean enabled = interstitialAd.getBoolean("enabled");
        String adUnitId = interstitialAd.getString("adUnitId");

        if (enabled && adUnitId != null && !adUnitId.isEmpty()) {
            loadItemInterstitial(adUnitId); // Only proceed if all conditions are met
        } else {
            Log.e(TAG, "Interstitial ad unit ID is null or empty.");
        }
    } catch (JSONException e) {
        e.printStackTrace();
    }
}

    private void handleHomeAdConfig(JSONObject response) {
        try {
            // Same parsing as handleItemAdConfig but for the "interstitialAdHome" key; a missing
            // key or an enabled value of false means no home ad is loaded, and the item fetch in
            // loadHomeInterstitial never starts.
            JSONObject interstitialAd = response.getJSONObject("interstitialAdHome");
            boolean enabled = interstitialAd.getBoolean("enabled");
            String adUnitId = interstitialAd.getString("adUnitId");

            if (enabled && adUnitId != null && !adUnitId.isEmpty()) {
                loadHomeInterstitial(adUnitId); // Only proceed if all conditions are met
            } else {
                Log.e(TAG, "Interstitial ad unit ID is null or empty.");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }



    }

    /**
     * Shared by both fetches; it only logs, so a failed fetch is not retried here.
     */
    private void handleError(VolleyError error) {
        Log.e(TAG, "Error fetching ad config: " + error.getMessage());
    }

    /**
     * Loads the click ad without showing it; onGameClick shows it later.
     */
    private void loadItemInterstitial(String adUnitId) {

        // Ensure the fragment is attached to an activity before loading the ad
        if (getActivity() == null) {
            Log.e(TAG, "Fragment is not attached to activity.");
            return;
        }

        AdRequest adRequest = new AdRequest.Builder().build();
        // The load runs asynchronously; its callbacks may arrive after the fragment has detached.
        InterstitialAd.load(getActivity(), adUnitId, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        Log.i(TAG, "onAdLoaded");
                        // This callback set here is replaced in onGameClick when the ad is shown.
                        mInterstitialAdItems = interstitialAd;
                        mInterstitialAdItems.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                Log.d(TAG, "Ad dismissed fullscreen content.");
                                // Clearing the field makes the next click take the direct-open
                                // path.
                                mInterstitialAdItems = null;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                Log.e(TAG, "Ad failed to show fullscreen content.");
                                mInterstitialAdItems = null;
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
                        // With no click ad stored, the next click opens the URL directly and calls
                        // fetchHomeAdConfig.
                        mInterstitialAdItems = null;
                    }
                });

    }

    /**
     * Unlike loadItemInterstitial, this shows the ad as soon as it loads.
     */
    private void loadHomeInterstitial(String adUnitId) {

        // Ensure the fragment is attached to an activity before loading the ad
        if (getActivity() == null) {
            Log.e(TAG, "Fragment is not attached to activity.");
            return;
        }

        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(getActivity(), adUnitId, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        Log.i(TAG, "onAdLoaded");
                        // Stored so the dismiss and failure handlers below can clear it.
                        mInterstitialAd = interstitialAd;
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                Log.d(TAG, "Ad dismissed fullscreen content.");
                                mInterstitialAd = null;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                Log.e(TAG, "Ad failed to show fullscreen content.");
                                mInterstitialAd = null;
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
                        // Checked again because the fragment can detach while the ad loads.
                        if (getActivity() != null && mInterstitialAd != null) {
                            mInterstitialAd.show(getActivity());
                        }
                        // Preload the ad shown on game clicks
                        fetchItemAdConfig();
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.i(TAG, "onLoadAdError");
                        mInterstitialAd = null;
                    }
                });




    }
/**
 * Static, so the method reference passed to MobileAds.initialize holds no reference to the
 * fragment.
 */
private static void onMobileAdsInitialized(InitializationStatus initializationStatus) {
    Log.d(TAG, "Mobile Ads SDK initialized.");
}
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each view teardown destroys the banner; onCreateView makes a new one for the next view.
        mAdView.destroy();
    }

    @Override
    public void onDestroy() {
        if (nativeAd != null) nativeAd.destroy();
        super.onDestroy();
        // Stops the queue's dispatch threads, so requests still pending are not delivered.
        requestQueue.stop();
    }

    private List<GameItem> loadRecentGames() {
        // With nothing stored, the default "[]" parses to an empty list; a stored literal "null"
        // parses to null, which loadRecycler also handles.
        String history = prefs.getString(KEY, "[]");
        Gson gson = new Gson();
        return gson.fromJson(history, new TypeToken<List<GameItem>>() {
        }.getType());
    }

    public final void setupRecyclerView(List<GameItem> gameList) {
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        // A new adapter is built on each call, replacing whatever the list showed before.
        itemGameAdapter = new ItemGameAdapter(gameList, requireContext(),this,false);

        recyclerView.setAdapter(itemGameAdapter);
    }

    public final void initViews() {
        progressBar = rootView.findViewById(R.id.progress_bar);

        recyclerView = rootView.findViewById(R.id.recyclerViewgames);


        // Three columns; the field is typed LinearLayoutManager, which GridLayoutManager extends.
        layoutManager = new GridLayoutManager(requireContext(), 3);
        recyclerView.setLayoutManager(layoutManager);
        prefs = requireActivity().getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE);
    }


    public final void loadRecycler() {

        List<GameItem> recentGames = loadRecentGames();
        // With no saved games only the spinner is hidden; the list keeps the visibility it has in
        // the layout.
        if (recentGames == null || recentGames.isEmpty()) {
            progressBar.setVisibility(View.GONE);
        } else {
            setupRecyclerView(recentGames);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onGameClick(GameItem gameItem) {
        // A preloaded ad is ready: show it and open the page from its callbacks.
        if (mInterstitialAdItems != null) {
            // Kept for the ad's callbacks, which may run after this fragment has been detached
            Context context = requireContext();
            mInterstitialAdItems.show(requireActivity());
            // This replaces the callback set in loadItemInterstitial, so its handlers no longer
            // run for this ad.
            mInterstitialAdItems.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    Log.d(TAG, "AdMob ad dismissed. Opening URL...");
                    // Open the URL after the ad is dismissed
                    openLinkInCustomTab(context, gameItem.getUrl());
                    // Requests a fresh click ad for the next tap, on both dismissal and failure.
                    fetchItemAdConfig();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    Log.e(TAG, "AdMob ad failed to show: " + adError.getMessage());
                    // If the ad fails, still open the URL
                    openLinkInCustomTab(context, gameItem.getUrl());
                    fetchItemAdConfig();
                }
            });
            // A shown ad can't be shown again, so later clicks wait for a newly loaded one
            mInterstitialAdItems = null;
        } else {
            // If no ads are ready, open the link
            Log.d(TAG, "No interstitial ad ready. Opening URL directly...");
            // requireContext throws IllegalStateException if the fragment is no longer attached.
            openLinkInCustomTab(requireContext(), gameItem.getUrl());
            // Restarts from the home config, so once the page opens a home interstitial may load
            // and be shown straight away.
            fetchHomeAdConfig();
        }
    }

    private void openLinkInCustomTab(Context context, String url) {
        isReturningFromWebPage=true;
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The toolbar colour is only set on API 23 and above.
            builder.setToolbarColor(ContextCompat.getColor(requireContext(), R.color.purple_500));
        }
        CustomTabsIntent customTabsIntent = builder.build();
        try {
            // launchUrl throws ActivityNotFoundException when nothing can handle the intent; the
            // fallback tries a plain VIEW intent and does nothing if resolveActivity finds no
            // handler.
            customTabsIntent.launchUrl(context, Uri.parse(url));
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            }
        }
    }
}
