package com.example.littleGame.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * 在 UI 线程上稍后执行一次任务
 */
public class TimedTask {
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public void AddEvent(String key, Runnable runnable) {
        mHandler.post(runnable);
    }
}
