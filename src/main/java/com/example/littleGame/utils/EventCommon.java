package com.example.littleGame.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 简单事件中心：按 id 分发给监听者
 */
public class EventCommon {
    private static final EventCommon sInstance = new EventCommon();
    private final Map<Integer, List<OnEventListener>> mListeners = new HashMap<>();

    public interface OnEventListener {
        void onEvent(int id, Object data);
    }

    public static EventCommon getInstance() {
        return sInstance;
    }

    public synchronized void addListener(int id, OnEventListener l) {
        List<OnEventListener> list = mListeners.get(id);
        if (list == null) {
            list = new ArrayList<>();
            mListeners.put(id, list);
        }
        list.add(l);
    }

    public synchronized void removeListener(int id, OnEventListener l) {
        List<OnEventListener> list = mListeners.get(id);
        if (list != null) {
            list.remove(l);
        }
    }

    public static void send(int id, Object data, EventCommon hub) {
        List<OnEventListener> copy;
        synchronized (hub) {
            List<OnEventListener> list = hub.mListeners.get(id);
            if (list == null) {
                return;
            }
            copy = new ArrayList<>(list);
        }
        for (OnEventListener l : copy) {
            l.onEvent(id, data);
        }
    }
}
