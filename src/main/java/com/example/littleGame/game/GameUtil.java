/*
 * Holds one page's mini-game state: the current app id, its WebView, the version code and the
 * WebGL-lost and sub-game flags. Path and game work go to a GameManager that is kept in step
 * through setAppId. Login, VIP and ad switches are read from DataManager, and ids and the
 * first-launch state come from PersistenceData. The online-version flag is static and shared by
 * all instances. Network checks go through ConnectivityManager, and quitApp expects the context to
 * be an Activity.
 */
package com.example.littleGame.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSONObject;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.GameInfo;
import com.example.littleGame.model.PersistenceData;
import com.example.littleGame.utils.Downloader;
import com.example.littleGame.utils.FileInner;
import com.example.littleGame.utils.LocalStorageHelp;

import java.io.File;

import org.cocos2dx.javascript.AppActivity;

import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.DWebView;

/**
 * 每个 activity 一个，包装当前小游戏 id 的 GameManager
 */
public class GameUtil {
    // 没有接入友盟分享
    public static boolean IS_INIT_UM = false;
    /**
     * Shared by every instance; PersistenceData.init seeds it from the cached value, and
     * isNeedShowFreeTime reads it.
     */
    private static boolean isOnlineVersion = false;

    private final Context mContext;
    private final GameManager mGameManager;
    private String appId = "";
    private DWebView mDWebView;
    private int appVersionCode = 1;
    private boolean isWebGlLost = false;
    private boolean isSubGame = false;

    public GameUtil(Context context) {
        mContext = context;
        // The field initialiser has already run, so the GameManager starts with an empty app id
        // until setAppId is called.
        mGameManager = new GameManager(context, appId);
    }

    public static void setOnlineVersion(boolean online) {
        isOnlineVersion = online;
    }

    public static boolean isOnlineVersion() {
        return isOnlineVersion;
    }

    /**
     * 下载 apk，完成后打开安装界面
     */
    public static void downLoadApk(final Context context, String url, final CompletionHandler<String> handler) {
        // The target is a directory, so Downloader names the file after the last segment of the
        // URL.
        String dir = context.getFilesDir().getPath() + "/apk";
        Downloader.addLoadTask(dir, url, new CompletionHandler<String>() {
            @Override
            public void complete(String path) {
                // An empty path is how Downloader reports failure; in that case no installer is
                // opened, but the handler still receives "".
                if (path.length() > 0) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // file:// 不能交给安装器（SDK 24 起），经 FileProvider 给出 content://
                    Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    // NEW_TASK is needed because the context may not be an Activity; the read
                    // grant lets the installer open the content URI.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(intent);
                }
                handler.complete(path);
            }

            @Override
            public void complete() {
                handler.complete();
            }

            @Override
            public void setProgressData(String value) {
                handler.setProgressData(value);
            }
        }, false);
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
        // The GameManager must get the new id before initGame so that it initialises the game that
        // was just chosen.
        mGameManager.setAppId(appId);
        mGameManager.initGame(mContext);
        isSubGame = false;
    }

    public String getGameName() {
        return DataManager.getInstance().getGameName(appId);
    }

    public boolean isOpenInterstitialAd() {
        // The ad is on only when the cached server value is exactly 1; any other value turns it
        // off.
        return DataManager.getInstance().getServerAdConfigCache(DataManager.DC_IN) == 1;
    }

    public boolean isOpenNativeNotificationAd() {
        return DataManager.getInstance().getServerAdConfigCache(DataManager.DC_NATIVE) == 1;
    }

    /**
     * 把列表里每个游戏的图标下载到 files/icons/
     */
    public void downloadMiniGameIcons() {
        // "icons" has no dot, so Downloader saves each icon as icons/<last URL segment>; the empty
        // handlers make this fire-and-forget.
        String dir = mContext.getFilesDir().getPath() + "/icons";
        for (GameInfo info : DataManager.getInstance().getGameList()) {
            if (info.getImgurl() != null && info.getImgurl().length() > 0) {
                Downloader.addLoadTask(dir, info.getImgurl(), new CompletionHandler<String>() {
                    @Override
                    public void complete(String retValue) {
                    }

                    @Override
                    public void complete() {
                    }

                    @Override
                    public void setProgressData(String value) {
                    }
                }, false);
            }
        }
    }

    private JSONObject getLoginPayload() {
        // The stored login data is cast to JSONObject, and the flags live under its "data" object;
        // when there is no login data, null is returned.
        JSONObject login = (JSONObject) DataManager.getInstance().getAndroidLoginData();
        return login == null ? null : login.getJSONObject("data");
    }

    public boolean getIsVip() {
        JSONObject data = getLoginPayload();
        // getBooleanValue yields false for a missing key, so VIP is false both without login data
        // and without the field.
        return data != null && data.getBooleanValue("is_vip");
    }

    public boolean getIsEducationVip() {
        JSONObject data = getLoginPayload();
        return data != null && data.getBooleanValue("is_education_vip");
    }

    public DWebView getDWebView() {
        return mDWebView;
    }

    public void setDWebView(DWebView webView) {
        mDWebView = webView;
    }

    public boolean isApplicationFirstLaunch() {
        return PersistenceData.getInstance().isApplicationFirstLaunch();
    }

    public String parseRealPath(String path) {
        return mGameManager.parseRealPath(path);
    }

    public void clearGamePath(String id) {
        mGameManager.clearGamePath(id);
    }

    public boolean isH5Game() {
        return mGameManager.isH5Game();
    }

    /**
     * 同一路径相对于 assets 的写法
     */
    public String createAssetsReadPath(String path) {
        // The files-dir prefix is stripped and then every leading slash, so "<files>/games/a.js"
        // becomes "games/a.js" and "//x" becomes "x".
        String base = mContext.getFilesDir().getPath();
        if (path.startsWith(base)) {
            path = path.substring(base.length());
        }
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        return path;
    }

    public int getAppVersionCode() {
        return appVersionCode;
    }

    public void setAppVersionCode(int versionCode) {
        appVersionCode = versionCode;
    }

    public boolean existGameFile(String name) {
        return FileInner.Exists(parseRealPath(name));
    }

    public String getGameVersion(String id) {
        // Uses the same LocalStorageHelp arguments as PersistenceData.isNeedUpdateMinigame, so
        // both read the same per-id version entries.
        return LocalStorageHelp.getInstance(mContext, "100000", "100000").getItem(id);
    }

    /**
     * 正式版且不是 vip 时计算免费时长
     */
    public boolean isNeedShowFreeTime() {
        // True only on the online version for a non-VIP user; callers such as BMatrixDialog then
        // compare the remaining free time.
        return isOnlineVersion() && !getIsVip();
    }

    public String getUserId() {
        return PersistenceData.getInstance().getOpenId();
    }

    /**
     * Expects mContext to be an Activity; BaseActivity passes itself.
     */
    public void quitApp() {
        ((Activity) mContext).finishAndRemoveTask();
    }

    private NetworkInfo getActiveNetwork() {
        ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo can return null when there is no network, which is why both callers
        // check for null.
        return manager.getActiveNetworkInfo();
    }

    public boolean isMobileConnected() {
        NetworkInfo info = getActiveNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public boolean isWifi() {
        NetworkInfo info = getActiveNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public void setWebGlLost(boolean lost) {
        isWebGlLost = lost;
    }

    public boolean isWebGlLost() {
        return isWebGlLost;
    }

    public void setSubGame(boolean subGame) {
        isSubGame = subGame;
    }

    public boolean isSubGame() {
        return isSubGame;
    }

    public boolean isGame() {
        // A non-empty app id marks a running game; CloseGame clears it to "".
        return appId.length() > 0;
    }

    public boolean isGameAndAndroidMainPage() {
        // This compares the exact class, so a subclass such as StartGameActivity returns false.
        return isGame() && mContext.getClass() == AppActivity.class;
    }
}
