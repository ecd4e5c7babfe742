package org.cocos2dx.javascript;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.cocos2dx.javascript.utils.CCJsApi;
import org.json.JSONException;

/**
 * 显示用户协议、隐私政策、联系我们
 */
public class ProtocolWebViewActivity extends Activity {
    private static final String[] KEYS = {"user", "yinsi", "contact"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        int type = getIntent().getIntExtra("protocolType", 0);
        try {
            JSONObject config = JSON.parseObject(CCJsApi.callJavaMethod(null, "getProtocolConfig", null));
            webView.loadUrl(config.getString(KEYS[type]));
        } catch (JSONException e) {
            finish();
        }
    }
}
