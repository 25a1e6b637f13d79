/*
 * Checks connectivity and runs a portal request off the main thread, posting the reply back to it.
 * httpRequest starts a new thread for every call and never sends an Authorization header, since it
 * passes null to ApiRequest.request.
 */
package com.callatra.water.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.callatra.water.interfaces.HttpResponse;

import java.util.Map;

public class NetworkUtil {
    private Context context;

    public NetworkUtil(Context context) {
        this.context = context;
    }

    public boolean availableNetwork() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when there is no network, which counts as unavailable; a
        // network that is still connecting also gives false.
        return info != null && info.isConnected();
    }

    /**
     * Fetches url on a background thread (POST of params when not null) and hands the reply's text
     * to httpResponse on the main thread, errors included as ApiRequest words them.
     */
    public void httpRequest(final String url, final Map<String, ?> params, final HttpResponse httpResponse) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on the new thread, so the blocking connection does not hold up the UI.
                final String text = ApiRequest.request(url, params, null);
                // Posting to the main looper lets the callback update views; callers see failures
                // only as "ApiException:" text, never as exceptions.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        httpResponse.httpResponseSuccess(text);
                    }
                });
            }
        }).start();
    }
}
