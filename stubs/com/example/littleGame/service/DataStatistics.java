// Stand-in for the analytics service (not rebuilt here): events are only logged.
package com.example.littleGame.service;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class DataStatistics {
    private static final String TAG = "DataStatistics";

    public static void onPushData(Context context, String eventId, String label) {
        Log.i(TAG, eventId + ": " + label);
    }

    public static void onPushData(Context context, String eventId, Map<String, String> data) {
        Log.i(TAG, eventId + ": " + data);
    }
}
