package org.cocos2dx.javascript;

import android.content.ContentProviderClient;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.example.littleGame.game.GameManager;
import com.example.littleGame.model.PersistenceData;
import com.example.littleGame.ui.LoadingDialog;
import com.example.littleGame.ui.UIHelper;
import com.example.littleGame.utils.AdApi;
import com.example.littleGame.utils.EventCommon;
import com.example.littleGame.utils.HttpUtils;
import com.example.littleGame.utils.JsApi;
import com.yywl.hlxj3.R;

import org.cocos2dx.javascript.utils.CCJsApi;
import org.cocos2dx.lib.Cocos2dxActivity;

import wendu.dsbridge.DWebView;

/**
 * 启动页：Cocos 大厅，小游戏在 DWebView 里运行
 */
public class AppActivity extends Cocos2dxActivity {
    private ViewGroup mMainLayout;
    private LoadingDialog mLoadingView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    // 登录数据到达后显示抽屉矩阵和矩阵弹窗
    private final EventCommon.OnEventListener mLoginListener = new EventCommon.OnEventListener() {
        @Override
        public void onEvent(int id, Object data) {
            UIHelper.ShowDrawerMatrixApp(AppActivity.this, mMainLayout);
            UIHelper.ShowBMatrixDialog(AppActivity.this);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mMainLayout = findViewById(R.id.main);
        // 确保 Picasso 的 provider 已创建
        ContentProviderClient picasso = getContentResolver().acquireContentProviderClient(getPackageName() + ".com.squareup.picasso");
        if (picasso != null) {
            picasso.close();
        }
        CCJsApi.init(this);
        EventCommon.getInstance().addListener(18, mLoginListener);
        HttpUtils.androidLogin(null);
        HttpUtils.allYYGamedata(null);
        if (PersistenceData.getInstance().isConfirmUserAgreement()) {
            AllAppTask.InitAdSdkAfterXieyi(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        DWebView webView = mGameUtil.getDWebView();
        if (mGameUtil.isWebGlLost() && webView != null) {
            mGameUtil.setWebGlLost(false);
            webView.reload();
        }
    }

    @Override
    protected void onDestroy() {
        EventCommon.getInstance().removeListener(18, mLoginListener);
        super.onDestroy();
    }

    /**
     * 在 DWebView 里运行小游戏
     */
    public void change_game(String id, boolean isLandscape) {
        m_cur_gameid = id;
        mGameUtil.setAppId(id);
        setRequestedOrientation(isLandscape ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        DWebView old = mGameUtil.getDWebView();
        if (old != null) {
            mMainLayout.removeView(old);
            old.destroy();
        }
        DWebView webView = new DWebView(this);
        webView.addJavascriptObject(new JsApi(this), null);
        webView.addJavascriptObject(new AdApi(this, mHandler), "ad");
        mGameUtil.setDWebView(webView);
        mMainLayout.addView(webView, mMainLayout.indexOfChild(findViewById(R.id.loading_parent)));
        GameManager manager = new GameManager(this, id);
        webView.loadUrl("file://" + (manager.isH5Game() ? manager.getGameEntryPathH5() : manager.getGameEntryPath()));
    }

    /**
     * 显示大厅下载游戏的进度，100 时关闭
     */
    public void showLoadingView(Object progress) {
        final int value = JSON.parseObject(progress.toString()).getIntValue("progress");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mLoadingView == null) {
                    mLoadingView = new LoadingDialog(AppActivity.this, findViewById(R.id.loading_parent));
                }
                mLoadingView.setProgress(value);
                if (value >= 100) {
                    mLoadingView.quit();
                    mLoadingView = null;
                }
            }
        });
    }
}
