/*
 * Downloads a small JSON document of ad unit IDs with OkHttp and hands the parsed result to a
 * listener. fetchAdUnits builds a client with full body logging and an interceptor that replaces
 * the User-Agent and Accept-Language headers, then enqueueRequest runs the call asynchronously and
 * enqueues it again after an I/O failure. Every outcome ends in notifyAdUnitFetched or
 * notifyFetchFailed. These post to the UI thread when the weakly held context is a
 * FragmentActivity, and otherwise call the listener directly on OkHttp's callback thread.
 */
package com.pribenia.allgames.newd.WebServerAds;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Callback;
import okhttp3.Call;
import okhttp3.Interceptor;

import android.content.Context;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import okhttp3.logging.HttpLoggingInterceptor;

import java.io.IOException;
import java.lang.ref.WeakReference;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

public class AdUnitFetcher {
    public static final String LOG_TAG = "AdUnitFetcher";
    public static final String AD_UNIT_URL = "https://adconfig.example/app/collection/adunit.json";
    /**
     * The attempt count starts at 0 and a retry happens while attempt < 3, so attempts 0, 1 and 2
     * retry and attempt 3 fails, giving at most four calls.
     */
    public static final int MAX_RETRIES = 3;

    /**
     * Held weakly so a pending request does not keep an activity alive; once it is cleared the
     * listener is still called, only off the UI thread.
     */
    public final WeakReference<Context> contextRef;

    public interface AdUnitFetchListener {
        void onAdUnitFetched(AdUnitInfo adUnitInfo);
        void onFetchFailed();
    }

    /**
     * Gson maps the single-letter JSON keys onto these fields; a missing key leaves its field
     * null.
     */
    public static class AdUnitInfo {
        @SerializedName("a")
        public String interstitialAdUnitId;
        @SerializedName("b")
        public String bannerAdUnitId;
        @SerializedName("c")
        public String nativeAdUnitId;
        @SerializedName("d")
        public String rewardedAdUnitId;
        @SerializedName("e")
        public String appOpenAdUnitId;
    }

    public AdUnitFetcher(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    public void fetchAdUnits(AdUnitFetchListener listener) {
        // A new client is built on every fetchAdUnits call, and BODY level logs full request and
        // response bodies.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .addInterceptor(chain -> proceedWithBrowserHeaders(chain))
                .retryOnConnectionFailure(true)
                .build();

        Request request = new Request.Builder()
                .url(AD_UNIT_URL)
                .build();

        enqueueRequest(client, request, listener, 0);
    }

    public static Response proceedWithBrowserHeaders(Interceptor.Chain chain) throws IOException {
        Request browserRequest = chain.request().newBuilder()
                .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/58.0.3029.110 Safari/537.3")
                .header("Accept-Language", "en-US,en;q=0.9")
                .build();
        // header() replaces any existing value of the same name instead of adding a second one.
        return chain.proceed(browserRequest);
    }

    public final void enqueueRequest(OkHttpClient client, Request request, AdUnitFetchListener listener, int attempt) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The logged attempt number is 1-based, so the first failure logs "attempt 1".
                Log.e(LOG_TAG, "Failed to fetch ad units, attempt " + (attempt + 1), e);
                if (attempt < MAX_RETRIES) {
                    // Retries immediately with no delay, reusing the same client and Request for a
                    // new call.
                    enqueueRequest(client, request, listener, attempt + 1);
                } else {
                    notifyFetchFailed(listener);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Non-2xx replies and missing bodies fail at once; only onFailure retries.
                if (!response.isSuccessful() || response.body() == null) {
                    Log.e(LOG_TAG, "Failed to fetch ad units, response not successful");
                    response.close();
                    notifyFetchFailed(listener);
                    return;
                }

                // string() reads and closes the body, so the body can be read only once. A
                // connection lost while reading is reported as a failure.
                String jsonResponse;
                try {
                    jsonResponse = response.body().string();
                } catch (IOException e) {
                    Log.e(LOG_TAG, "Failed to read ad units", e);
                    notifyFetchFailed(listener);
                    return;
                }
                // Only this exact lowercase prefix is caught here; other non-JSON text goes on to
                // the parse step.
                if (jsonResponse.startsWith("<html>")) {
                    Log.e(LOG_TAG, "Received HTML response instead of JSON, possible bot detection triggered.");
                    notifyFetchFailed(listener);
                    return;
                }

                try {
                    Gson gson = new Gson();
                    // An empty body makes Gson return null, and that null reaches onAdUnitFetched.
                    AdUnitInfo adUnitInfo = gson.fromJson(jsonResponse, AdUnitInfo.class);
                    notifyAdUnitFetched(listener, adUnitInfo);
                } catch (JsonSyntaxException e) {
                    Log.e(LOG_TAG, "Failed to parse JSON response", e);
                    notifyFetchFailed(listener);
                }
            }
        });
    }

    public final void notifyFetchFailed(AdUnitFetchListener listener) {
        Context context = contextRef.get();
        if (context != null) {
            if (context instanceof FragmentActivity) {
                // Run on UI thread
                ((FragmentActivity) context).runOnUiThread(listener::onFetchFailed);
            } else {
                // Log an error if context is not a FragmentActivity
                Log.e(LOG_TAG, "Context is not an instance of FragmentActivity, cannot update UI");
                // Called directly on OkHttp's background thread in this branch.
                listener.onFetchFailed();
            }
        } else {
            // Log an error if context is null
            Log.e(LOG_TAG, "Context is null, cannot update UI");
            listener.onFetchFailed();
        }
    }

    public final void notifyAdUnitFetched(AdUnitFetchListener listener, AdUnitInfo adUnitInfo) {
        Context context = contextRef.get();
        if (context != null) {
            if (context instanceof FragmentActivity) {
                // Run on UI thread
                ((FragmentActivity) context).runOnUiThread(() -> listener.onAdUnitFetched(adUnitInfo));
            } else {
                // Log an error if context is not a FragmentActivity
                Log.e(LOG_TAG, "Context is not an instance of FragmentActivity, cannot update UI");
                listener.onAdUnitFetched(adUnitInfo);
            }
        } else {
            // Log an error if context is null
            Log.e(LOG_TAG, "Context is null, cannot update UI");
            listener.onAdUnitFetched(adUnitInfo);
        }
    }
}
