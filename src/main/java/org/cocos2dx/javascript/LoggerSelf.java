package org.cocos2dx.javascript;

import android.util.Log;

/**
 * 记录启动流程中的步骤
 */
public class LoggerSelf {
    public static void LogStep(String step) {
        Log.i("LoggerSelf", "step: " + step);
    }
}
