/*
 * Exposes native actions to JavaScript in a bridge web view. Each @JavascriptInterface method
 * takes a message object, most often cast to a JSONObject. It then triggers an ad, reads device or
 * game state, or forwards data to statistics and storage. Most calls need the constructor's
 * Context to be a BaseActivity: update() takes the GameUtil from it, and the ad calls cast it to
 * run work on the UI thread. Methods that take a CompletionHandler answer JavaScript
 * asynchronously; the others return their value directly.
 */
package com.example.littleGame.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.example.littleGame.BaseActivity;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.GameInfo;
import com.example.littleGame.model.PersistenceData;
import com.example.littleGame.service.DataStatistics;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.javascript.ad.AdSdkInterfaceManager;
import org.cocos2dx.javascript.model.DeviceInfo;
import org.cocos2dx.javascript.utils.DeviceInfoCollect;
import org.json.JSONException;
import org.json.JSONObject;

import wendu.dsbridge.CompletionHandler;

public class AdApi {

    Context mContext;
    GameUtil mGameUtil;

    /**
     * Held per AdApi instance and never decreased here.
     */
    int interstitialAdShowCount = 0;

    public AdApi(Context context, Handler aHandler) {
        mContext = context;
        update();
    }

    /**
     * Call it again when the activity's GameUtil may have changed; a context that is not a
     * BaseActivity leaves mGameUtil as it was.
     */
    public void update() {
        if (mContext instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) mContext;
            mGameUtil = activity.getGameUtil();
        }
    }

    @JavascriptInterface
    public void showVideoAd(Object msg, final CompletionHandler<String> handler) throws JSONException {

        // Outside the online version, JavaScript gets "1" at once and no ad is shown.
        if (!GameUtil.isOnlineVersion()) {
            handler.complete("1");
            return;
        }

        final BaseActivity activity = (BaseActivity) mContext;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The handler is passed on, so completing it is left to the ad manager; this
                // method returns before the ad finishes.
                AdSdkInterfaceManager.getInstance().showRewardVideoAd(activity, handler);
                // The statistics event is sent only once the user agreement is confirmed.
                if (PersistenceData.getInstance().isConfirmUserAgreement()) {
                    DataStatistics.onPushData(activity, "游戏激励视频播放次数", mGameUtil.getGameName());
                }
            }
        });

    }

    @Deprecated
    @JavascriptInterface
    public void loadVideoAd(Object msg) throws JSONException {

    }

    @JavascriptInterface
    public void showInterstitial(Object msg) throws JSONException {
        // When GameUtil reports interstitials as off, nothing is shown and nothing is counted.
        if (mGameUtil.isOpenInterstitialAd()) {
            // only one interstitial per session
            if (interstitialAdShowCount > 0) {
                return;
            }

            // Counted before the UI-thread post, so a second call that arrives before the ad
            // appears is already refused.
            interstitialAdShowCount++;
            final BaseActivity activity = (BaseActivity) mContext;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AdSdkInterfaceManager.getInstance().showInterstitialAd(activity);
                    DataStatistics.onPushData(activity, "游戏插屏次数", mGameUtil.getGameName());
                }
            });
        }
    }

    @Deprecated
    @JavascriptInterface
    public void loadInterstitial(Object msg) throws JSONException {

    }

    @Deprecated
    @JavascriptInterface
    public void showBanner(Object msg) throws JSONException {

    }

    @Deprecated
    @JavascriptInterface
    public void destroyBanner(Object msg) throws JSONException {

    }

    @JavascriptInterface
    public void showBannerWithPosType(Object msg) throws JSONException {

    }

    @JavascriptInterface
    public void showNativeNotificationAd(Object msg) throws JSONException {
        if (mGameUtil.isOpenNativeNotificationAd()) {
            // Called directly on the calling thread, without runOnUiThread, unlike the video and
            // interstitial paths.
            AdSdkInterfaceManager.getInstance().showNativeNotificationAd((Activity) mContext);
        }
    }

    @JavascriptInterface
    public void setPtimatyClip(Object msg) throws JSONException {
        // msg must be a JSONObject with a content key; a missing key makes getString throw a
        // JSONException back to the bridge.
        JSONObject jsonObject = (JSONObject) msg;
        String content = jsonObject.getString("content");
        UUtils.setPrimaryClip(mContext, content);
    }

    @JavascriptInterface
    public String get_android_info(Object msg) throws JSONException {
        JSONObject jsonObject = (JSONObject) msg;
        String isHasOpenId = jsonObject.getString("isHasOpenId");
        // Before the agreement is confirmed, a temporary info string is returned and isHasOpenId
        // is not parsed. After it, isHasOpenId must parse as an int, or a NumberFormatException is
        // thrown.
        if (PersistenceData.getInstance().isConfirmUserAgreement()) {
            return UUtils.get_android_info(mContext, Integer.parseInt(isHasOpenId));
        }
        return UUtils.get_android_info_temp(mContext);
    }

    @JavascriptInterface
    public int saveAlbum(Object msg) throws JSONException {
        JSONObject jsonObject = (JSONObject) msg;
        String path = jsonObject.getString("path");
        return UUtils.saveAlbum(mContext, path);
    }

    @JavascriptInterface
    public void add_userlog_erge(Object msg) throws JSONException {
        JSONObject jsonObject = (JSONObject) msg;
        String content = jsonObject.getString("content");
        // The keys are read exactly as spelled, including evnet_id; a missing key throws a
        // JSONException.
        String eventId = jsonObject.getString("evnet_id");
        String eventLabel = jsonObject.getString("event_label");
        // Spaces are stripped before the label is used as the event name, so "level end" becomes
        // "levelend".
        eventLabel = eventLabel.replace(" ", "");
        // content is itself a JSON object string, parsed with fastjson into the event's parameter
        // map.
        Map<String, String> aMap = (Map<String, String>) JSON.parse(content);
        DataStatistics.onPushData(mContext, eventLabel, aMap);
    }

    @Deprecated
    @JavascriptInterface
    public void add_userlog(Object msg) throws JSONException {

    }

    @JavascriptInterface
    public void setMinigameList(Object msg) throws JSONException {
        JSONObject jsonObject = (JSONObject) msg;
        String data = jsonObject.getString("data");
        // data is a JSON string for one GameInfo; it is stored in DataManager before the mini-game
        // icons are requested.
        GameInfo gameInfo = com.alibaba.fastjson.JSONObject.parseObject(data, GameInfo.class);
        DataManager.getInstance().addGameInfo(gameInfo);
        mGameUtil.downloadMiniGameIcons();
    }

    @JavascriptInterface
    public String getGameInfo(Object msg) throws JSONException {
        // Looks up the entry for the current game's app id and serializes whatever DataManager
        // returns.
        GameInfo gameInfo = DataManager.getInstance().getGameInfo(mGameUtil.getAppId());
        return JSON.toJSONString(gameInfo);
    }

    @JavascriptInterface
    public String getGameInfoFirstGame(Object msg) throws JSONException {
        Map<String, Object> params = new HashMap<>();
        // Both values are fixed here or come from GameUtil; msg is not read.
        params.put("aid", "935");
        params.put("id", mGameUtil.getAppId());
        return JSON.toJSONString(params);
    }

    @JavascriptInterface
    public boolean isNetworkAvailable() {
        return UUtils.isNetworkAvailable(mContext);
    }

    @JavascriptInterface
    public boolean getIsVip(Object msg) {
        // Non-online versions always report true, whatever GameUtil says.
        return mGameUtil.getIsVip() || !GameUtil.isOnlineVersion();
    }

    @JavascriptInterface
    public boolean getEducationVip(Object msg) {
        return mGameUtil.getIsEducationVip();
    }

    @JavascriptInterface
    public void notifyPayResult(Object msg) throws JSONException {
        JSONObject jsonObject = (JSONObject) msg;
        boolean status = jsonObject.getBoolean("status");
        // Sends the status back into the web view's onPayComplete handler with no reply callback.
        mGameUtil.getDWebView().callHandler("onPayComplete", new Object[]{status}, null);
    }

    @JavascriptInterface
    public void setPlatformVersion(Object msg) throws JSONException {
        JSONObject jsonObject = (JSONObject) msg;
        String version = jsonObject.getString("version");
    }

    @JavascriptInterface
    public boolean isApplicationFirstLaunch(Object msg) throws JSONException {
        return mGameUtil.isApplicationFirstLaunch();
    }

    @Deprecated
    @JavascriptInterface
    public String getUserId(Object msg) throws JSONException {
        return "";
    }

    @JavascriptInterface
    public void downLoadApk(Object msg, CompletionHandler<String> handler) throws JSONException {
        JSONObject jsonObject = (JSONObject) msg;
        String url = jsonObject.getString("url");
        // The handler is passed to GameUtil.downLoadApk unchanged, so that call decides when
        // JavaScript is answered.
        GameUtil.downLoadApk(mContext, url, handler);
    }

    @Deprecated
    @JavascriptInterface
    public void showNativeAd(Object msg) throws JSONException {

    }

    @JavascriptInterface
    public String getSystemInfo(Object msg) throws JSONException {
        DisplayMetrics screenInfo = new DisplayMetrics();
        // mContext must be an Activity here to reach its window manager; widths and heights are in
        // pixels.
        Activity activity = (Activity) mContext;
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(screenInfo);
        Map<String, Object> params = new HashMap<>();
        params.put("screenWidth", screenInfo.widthPixels);
        params.put("screenHeight", screenInfo.heightPixels);
        params.put("platform", "android");

        return JSON.toJSONString(params);
    }

    @JavascriptInterface
    public void createNaviteAd(Object object) throws JSONException {
    }

    @JavascriptInterface
    public void updateNaviteAd(Object object) throws JSONException {
    }

    @JavascriptInterface
    public void loadNaviteAd(Object object) throws JSONException {
    }

    @Deprecated
    @JavascriptInterface
    public void destroyNativeAd(Object object) throws JSONException {
    }

    @JavascriptInterface
    public void destoryNativeAd(Object object) throws JSONException {
    }

    @JavascriptInterface
    public void setNaviteAdOnLoad(Object object, final CompletionHandler<String> handler) throws JSONException {
    }

    @JavascriptInterface
    public void setNaviteAdOnError(Object object, final CompletionHandler<String> handler) throws JSONException {
    }

    @JavascriptInterface
    public void nativeAdHide(Object object) throws JSONException {
    }


    @JavascriptInterface
    public void nativeAdShow(Object object) throws JSONException {
    }

    @JavascriptInterface
    public String getApkVersion(Object object) throws JSONException {
        // A fixed string that does not depend on the installed package.
        return "1.0.1";
    }

    @JavascriptInterface
    public void get_android_info_more(Object msg, final CompletionHandler<String> callback) throws JSONException {
        // Without a callback there is nobody to answer, so the method returns at once.
        if (callback == null) {
            return;
        }
        // Before the agreement, a reduced DeviceInfo is sent at once with a temporary id, the user
        // agent and Build.MODEL. Any exception is swallowed, and JavaScript then gets no answer.
        if (!PersistenceData.getInstance().isConfirmUserAgreement()) {
            try {
                DeviceInfo deviceInfo = new DeviceInfo();
                String tempAndroidId = UUtils.getAndroidTempOpenId(mContext);
                deviceInfo.setAndroidid(tempAndroidId);
                String ua = DeviceInfoCollect.getUA(mContext);
                deviceInfo.setUa(ua);
                String model = Build.MODEL;
                deviceInfo.setModel(model);
                String json = JSON.toJSONString(deviceInfo);
                callback.complete(json);
            } catch (Exception e) {

            }
            return;
        }

        // After the agreement, full collection starts on the UI thread and the callback completes
        // from onResult. A context that is not an Activity produces no answer.
        if (mContext != null && mContext instanceof Activity) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DeviceInfoCollect.getDeviceInfo(mContext, new DeviceInfoCollect.DeviceInfoCallback() {
                        @Override
                        public void onResult(DeviceInfo deviceInfo) {
                            String json = JSON.toJSONString(deviceInfo);
                            callback.complete(json);
                        }
                    });
                }
            });
        }
    }
}
