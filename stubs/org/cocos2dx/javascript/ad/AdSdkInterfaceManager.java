// Stand-in for the ad SDKs (not rebuilt here): no ad network is present, so a reward video
// completes "0" (no ad, no reward) and the other ads are only logged.
package org.cocos2dx.javascript.ad;

import android.app.Activity;
import android.util.Log;

import wendu.dsbridge.CompletionHandler;

public class AdSdkInterfaceManager {
    private static final String TAG = "AdSdkInterfaceManager";
    private static AdSdkInterfaceManager instance;

    public static synchronized AdSdkInterfaceManager getInstance() {
        if (instance == null) {
            instance = new AdSdkInterfaceManager();
        }
        return instance;
    }

    public void init(Activity activity) {
        Log.i(TAG, "init: no ad network present");
    }

    public void showRewardVideoAd(Activity activity, CompletionHandler<String> handler) {
        Log.i(TAG, "showRewardVideoAd: no ad network present");
        handler.complete("0");
    }

    public void showInterstitialAd(Activity activity) {
        Log.i(TAG, "showInterstitialAd: no ad network present");
    }

    public void showNativeNotificationAd(Activity activity) {
        Log.i(TAG, "showNativeNotificationAd: no ad network present");
    }
}
