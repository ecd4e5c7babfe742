package com.example.littleGame.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 小游戏的 localStorage，每个 (scope, user) 一个 SharedPreferences
 */
public class LocalStorageHelp {
    private final SharedPreferences mPrefs;

    private LocalStorageHelp(SharedPreferences prefs) {
        mPrefs = prefs;
    }

    public static LocalStorageHelp getInstance(Context ctx, String scope, String user) {
        return new LocalStorageHelp(ctx.getSharedPreferences("localstorage_" + scope + "_" + user, Context.MODE_PRIVATE));
    }

    public String getItem(String key) {
        return mPrefs.getString(key, null);
    }

    public void setItem(String key, String value) {
        mPrefs.edit().putString(key, value).apply();
    }

    public void removeItem(String key) {
        mPrefs.edit().remove(key).apply();
    }

    public void clear() {
        mPrefs.edit().clear().apply();
    }

    // 按排序后的第 index 个 key
    public String getKey(int index) {
        List<String> keys = new ArrayList<>(mPrefs.getAll().keySet());
        Collections.sort(keys);
        return index >= 0 && index < keys.size() ? keys.get(index) : null;
    }

    public int getLength() {
        return mPrefs.getAll().size();
    }
}
