// Stand-in for the vendor SDKs that the app reaches by reflection (purchase statistics, Alipay,
// the TikTok video page): none is present, so purchases are only logged and Alipay never pays.
package org.cocos2dx.javascript.utils;

import android.util.Log;

import com.example.littleGame.BaseActivity;

import org.cocos2dx.javascript.service.SdkManager;

import wendu.dsbridge.CompletionHandler;

public class ReflectionCallUtil {
    private static final String TAG = "ReflectionCallUtil";

    public static void onEventPurchase(String scoreTypeId, String scoreTypeName, String orderId, int buyAmount, String payChannel, Boolean isSuccess, int payAmount) {
        Log.i(TAG, "onEventPurchase: " + scoreTypeName + " " + orderId + " " + payChannel + " " + isSuccess + " " + payAmount);
    }

    public static void alipay(BaseActivity activity, String orderInfo, CompletionHandler<String> cpl) {
        SdkManager.getInstance().pay(activity, "alipay", orderInfo, cpl);
    }

    public static void openTiktokVideoActivity(BaseActivity activity) {
        Log.i(TAG, "openTiktokVideoActivity: no TikTok SDK present");
    }
}
