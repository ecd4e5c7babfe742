/*
 * Process-wide singleton over the private SharedPreferences file "persistence_data". init must run
 * first, because every preference call goes through mContext. Date-keyed entries use the device's
 * local date as yyyyMMdd, so daily counters and the once-a-day dialog flag reset when the date
 * changes. Some methods also read DataManager ad settings or LocalStorageHelp version entries.
 */
package com.example.littleGame.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.utils.LocalStorageHelp;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * 持久化数据，保存在 SharedPreferences 里
 */
public class PersistenceData {
    private static PersistenceData instance;
    private Context mContext;
    private boolean isFirstLaunch = false;

    public static synchronized PersistenceData getInstance() {
        if (instance == null) {
            instance = new PersistenceData();
        }
        return instance;
    }

    public void init(Context context) {
        Context app = context.getApplicationContext();
        // Every activity calls init from onCreate; comparing application contexts makes later
        // calls no-ops, so the first-launch check runs once per process.
        if (app == mContext) {
            return;
        }
        mContext = app;
        // 每次进程启动只判断一次首次启动
        isFirstLaunch = !prefs().getBoolean("launched", false);
        prefs().edit().putBoolean("launched", true).apply();
        // 启动时沿用上次登录得到的正式版标记，登录返回后再更新
        GameUtil.setOnlineVersion(getIsOnlineVersionCache());
    }

    public Context getContext() {
        return mContext;
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences("persistence_data", Context.MODE_PRIVATE);
    }

    private static String today() {
        // Locale.US keeps the digits ASCII whatever the device language, so keys such as
        // "use_time_" plus the date stay stable.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    public boolean isApplicationFirstLaunch() {
        return isFirstLaunch;
    }

    public void cacheDynamicConfig(JSONObject config) {
        prefs().edit().putString("dynamic_config", config.toJSONString()).apply();
    }

    public Map<String, Object> getDynamicConfig() {
        String config = prefs().getString("dynamic_config", null);
        // Returns null when nothing has been cached; otherwise the stored JSON text is parsed back
        // into a fastjson object, which is a Map.
        return config == null ? null : JSON.parseObject(config);
    }

    public void saveIsOnlineVersionCache(boolean isOnline) {
        prefs().edit().putBoolean("is_online_version", isOnline).apply();
    }

    public boolean getIsOnlineVersionCache() {
        return prefs().getBoolean("is_online_version", false);
    }

    public boolean isNeedUpdateMinigame(String id, String version) {
        String local = LocalStorageHelp.getInstance(mContext, "100000", "100000").getItem(id);
        // An update is needed when no version is stored for the id or when the stored string
        // differs from the given one.
        return local == null || !local.equals(version);
    }

    public void saveRaveReviewsStatus() {
        prefs().edit().putBoolean("rave_reviews", true).apply();
    }

    public boolean isRaveReviews() {
        return prefs().getBoolean("rave_reviews", false);
    }

    /**
     * 今天还没有弹过矩阵弹窗
     */
    public boolean isShowBMatrixDialog() {
        // The empty default never equals a date, so this is true until updateDayTimeFlag runs and
        // becomes true again the next day.
        return !today().equals(prefs().getString("day_time_flag", ""));
    }

    public void updateDayTimeFlag() {
        prefs().edit().putString("day_time_flag", today()).apply();
    }

    /**
     * 累加今天的使用时长（秒）
     */
    public void updateAppUseTime(int seconds) {
        String key = "use_time_" + today();
        // The key carries the date, so the count restarts each day; adding 120 and then 60 on the
        // same day stores 180.
        prefs().edit().putInt(key, prefs().getInt(key, 0) + seconds).apply();
    }

    /**
     * 今天剩余的免费游戏时长（秒）
     */
    public int getFreeGameTime() {
        int free = DataManager.getInstance().getServerAdConfigCache(DataManager.DC_FREE_SECOND);
        // This can be negative: a server allowance of 1800 with 2000 seconds used gives -200, and
        // BMatrixDialog treats anything at or below 0 as used up.
        return free - prefs().getInt("use_time_" + today(), 0);
    }

    public String getOpenId() {
        String openId = prefs().getString("open_id", null);
        if (openId == null) {
            // The id is created once and then persisted: a random UUID without its four dashes,
            // which leaves 32 hex characters.
            openId = UUID.randomUUID().toString().replace("-", "");
            prefs().edit().putString("open_id", openId).apply();
        }
        return openId;
    }

    /**
     * 小游戏第一次被问到的时间（秒）
     */
    public long getMiniGameInstallTime(String id) {
        String key = "install_time_" + id;
        long time = prefs().getLong(key, 0);
        // 0 means no time has been stored yet; the first call records the current epoch seconds,
        // and later calls return that same value.
        if (time == 0) {
            time = System.currentTimeMillis() / 1000;
            prefs().edit().putLong(key, time).apply();
        }
        return time;
    }

    public boolean isConfirmUserAgreement() {
        return prefs().getBoolean("user_agreement", false);
    }

    public void saveUserAgreementStatus() {
        prefs().edit().putBoolean("user_agreement", true).apply();
    }
}
