/*
 * Drives AdUnitFetcher against the data StandIn serves and turns its asynchronous callbacks into
 * return values. Each fetch blocks until one listener call has added an AdUnitInfo or the marker
 * "failed" to results. It then removes that entry, so a test can run several fetches in a row. The
 * consent manager is checked for a shared instance and a single callback.
 */
package com.pribenia.allgames;

import static com.pribenia.allgames.StandIn.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.pribenia.allgames.newd.WebServerAds.AdUnitFetcher;
import com.pribenia.allgames.newd.WebServerAds.GoogleMobileAdsConsentManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdUnitFetcherTest {
    private static final String AD_UNITS = "adconfig.example/app/collection/adunit.json";
    private FragmentActivity activity;
    /**
     * Synchronized because the fetcher's callbacks may add to the list from another thread while
     * waitUntil reads it.
     */
    private final List<Object> results = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        StandIn.serveSampleData();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /**
     * Runs after every test and serves the sample data again, since one test stops the server.
     */
    @After
    public void restartServer() throws Exception {
        StandIn.serveSampleData();
    }

    private Object fetch() throws InterruptedException {
        return fetch(activity);
    }

    private Object fetch(Context context) throws InterruptedException {
        new AdUnitFetcher(context).fetchAdUnits(new AdUnitFetcher.AdUnitFetchListener() {
            @Override
            public void onAdUnitFetched(AdUnitFetcher.AdUnitInfo adUnitInfo) {
                results.add(adUnitInfo);
            }

            @Override
            public void onFetchFailed() {
                // The string "failed" marks a failure, so a caller tells the two outcomes apart by
                // type or by comparing against it.
                results.add("failed");
            }
        });
        waitUntil(() -> !results.isEmpty());
        // Removing the result leaves the list empty, so the next fetch waits for its own callback.
        return results.remove(0);
    }

    @Test
    public void deliversTheFiveAdUnitIds() throws Exception {
        AdUnitFetcher.AdUnitInfo ids = (AdUnitFetcher.AdUnitInfo) fetch();
        assertEquals("ca-app-pub-3940256099942544/1033173712", ids.interstitialAdUnitId);
        assertEquals("ca-app-pub-3940256099942544/6300978111", ids.bannerAdUnitId);
        assertEquals("ca-app-pub-3940256099942544/2247696110", ids.nativeAdUnitId);
        assertEquals("ca-app-pub-3940256099942544/5224354917", ids.rewardedAdUnitId);
        assertEquals("ca-app-pub-3940256099942544/9257395921", ids.appOpenAdUnitId);

        // A second fetch that uses the Application rather than an activity as context must yield
        // the same banner id.
        AdUnitFetcher.AdUnitInfo fromApplication = (AdUnitFetcher.AdUnitInfo) fetch(RuntimeEnvironment.getApplication());
        assertEquals(ids.bannerAdUnitId, fromApplication.bannerAdUnitId);
    }

    @Test
    public void anHtmlPageAMissingFileOrADownServerFails() throws Exception {
        // An HTML page in place of JSON, then null for the path, then no server at all must each
        // end in onFetchFailed.
        StandIn.serve(AD_UNITS, "<html><body>checking your browser</body></html>");
        assertEquals("failed", fetch());
        StandIn.serve(AD_UNITS, null);
        assertEquals("failed", fetch());
        StandIn.stopServer();
        assertEquals("failed", fetch());
    }

    @Test
    public void theConsentManagerIsSharedAndGathersConsentOnce() {
        GoogleMobileAdsConsentManager manager = GoogleMobileAdsConsentManager.getInstance(activity);
        assertSame(manager, GoogleMobileAdsConsentManager.getInstance(activity));
        manager.gatherConsent(activity, error -> results.add(error));
        // The callback has already run, exactly once and with a null error, by the time
        // gatherConsent returns.
        assertEquals(1, results.size());
        assertNull(results.get(0));
    }
}
