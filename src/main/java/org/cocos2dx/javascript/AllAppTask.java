package org.cocos2dx.javascript;

import android.app.Activity;

import org.cocos2dx.javascript.ad.AdSdkInterfaceManager;

/**
 * 同意隐私协议后才做的初始化
 */
public class AllAppTask {
    public static void InitAdSdkAfterXieyi(Activity activity) {
        AdSdkInterfaceManager.getInstance().init(activity);
    }
}
