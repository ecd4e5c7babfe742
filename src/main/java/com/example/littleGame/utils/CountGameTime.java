/*
 * Eager singleton that adds playtime per appId to the private "game_time" preferences; it needs
 * PersistenceData.init to have run first so that a context exists.
 */
package com.example.littleGame.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.littleGame.model.PersistenceData;

/**
 * 累计每个游戏的游玩时长（秒），key 为 appId
 */
public class CountGameTime {
    private static final CountGameTime sInstance = new CountGameTime();

    public static CountGameTime getInstance() {
        return sInstance;
    }

    /**
     * synchronized keeps two threads' read-add-write on the same key from overlapping; adding 30
     * and then 45 seconds stores 75.
     */
    public synchronized void AddGameTime(String appId, long seconds) {
        SharedPreferences sp = PersistenceData.getInstance().getContext().getSharedPreferences("game_time", Context.MODE_PRIVATE);
        sp.edit().putLong(appId, sp.getLong(appId, 0) + seconds).apply();
    }
}
