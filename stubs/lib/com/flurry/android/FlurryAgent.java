// Stands in for the Flurry analytics SDK's FlurryAgent; it only logs.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    public static void onStartSession(Context context, String apiKey) {
        Log.d(TAG, "start session");
    }

    public static void onEndSession(Context context) {
        Log.d(TAG, "end session");
    }

    public static void onEvent(String event, Map<String, String> params) {
        Log.d(TAG, event + " " + params);
    }
}
