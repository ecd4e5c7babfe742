package org.cocos2dx.javascript.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.webkit.WebSettings;

import org.cocos2dx.javascript.model.DeviceInfo;

/**
 * 收集设备信息：androidid、UA、机型
 */
public class DeviceInfoCollect {

    public interface DeviceInfoCallback {
        void onResult(DeviceInfo info);
    }

    public static String getUA(Context context) {
        try {
            return WebSettings.getDefaultUserAgent(context);
        } catch (Exception e) {
            return System.getProperty("http.agent");
        }
    }

    public static void getDeviceInfo(Context context, DeviceInfoCallback callback) {
        DeviceInfo info = new DeviceInfo();
        info.setAndroidid(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        info.setUa(getUA(context));
        info.setModel(Build.MODEL);
        callback.onResult(info);
    }
}
