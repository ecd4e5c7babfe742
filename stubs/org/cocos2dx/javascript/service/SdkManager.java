// Stand-in for the vendor sign-in, payment and share SDKs (services that are not rebuilt here):
// sign-in and payment always answer {"status":"fail",...}, share answers false, the mall is not
// available. Nothing here grants VIP or a payment.
package org.cocos2dx.javascript.service;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

import wendu.dsbridge.CompletionHandler;

public class SdkManager {
    private static final String TAG = "SdkManager";
    private static SdkManager instance;

    public static synchronized SdkManager getInstance() {
        if (instance == null) {
            instance = new SdkManager();
        }
        return instance;
    }

    public boolean isXiaomiAd() {
        return false;
    }

    public boolean isGromoreAd() {
        return false;
    }

    static String fail(String msg) {
        Map<String, String> result = new HashMap<>();
        result.put("status", "fail");
        result.put("msg", msg);
        return JSON.toJSONString(result);
    }

    public void login(Activity activity, String platform, CompletionHandler<String> cpl) {
        Log.i(TAG, "no sign-in SDK: " + platform);
        cpl.complete(fail("no sign-in SDK: " + platform));
    }

    public void pay(Activity activity, String channel, String orderInfo, CompletionHandler<String> cpl) {
        Log.i(TAG, "no payment SDK: " + channel);
        cpl.complete(fail("no payment SDK: " + channel));
    }

    public void share(Activity activity, String title, String text, String imgUrl, String pageUrl, CompletionHandler<Boolean> cpl) {
        Log.i(TAG, "no share SDK: " + title);
        cpl.complete(false);
    }

    public void openMall(final Activity activity, String mall) {
        Log.i(TAG, "no mall: " + mall);
        // Called from the Cocos thread and the web view's bridge thread too: toast on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, "商城暂不可用", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
