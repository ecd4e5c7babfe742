/*
 * Base page for the app: it sets up shared persistence and a per-page GameUtil, and exposes login,
 * payment, sharing and mall actions. onCreate initialises PersistenceData before creating
 * GameUtil, and onResume and onPause pass that GameUtil to HttpUtils. CloseGame tears down the
 * mini-game WebView held by GameUtil and clears the current game id. The login, pay, share and
 * mall methods all forward to the SdkManager singleton with this activity and a string key that
 * selects the action. Results come back through the caller's CompletionHandler.
 */
package com.example.littleGame;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.ViewGroup;

import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.PayInfo;
import com.example.littleGame.model.PersistenceData;
import com.example.littleGame.ui.UIHelper;
import com.example.littleGame.utils.HttpUtils;
import com.example.littleGame.utils.TimedTask;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.service.SdkManager;

import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.DWebView;

/**
 * 所有页面的基类：游戏辅助类、登录、支付、分享、商城
 */
public class BaseActivity extends Activity {
    /**
     * Id of the running mini game; CloseGame resets it to empty together with the GameUtil app id.
     */
    public String m_cur_gameid = "";
    protected GameUtil mGameUtil;
    private final TimedTask mTimedTask = new TimedTask();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // PersistenceData.init runs before GameUtil is built because it also loads the cached
        // online-version flag into GameUtil's static state, which GameUtil methods such as
        // isNeedShowFreeTime read.
        super.onCreate(savedInstanceState);
        PersistenceData.getInstance().init(this);
        mGameUtil = new GameUtil(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause, so HttpUtils receives this page's GameUtil on every resume and
        // pause; mGameUtil exists from onCreate onward.
        HttpUtils.onResume(getGameUtil());
    }

    @Override
    protected void onPause() {
        super.onPause();
        HttpUtils.onPause(getGameUtil());
    }

    public GameUtil getGameUtil() {
        return mGameUtil;
    }

    public TimedTask getTimedTask() {
        return mTimedTask;
    }

    /**
     * 关闭正在运行的小游戏，回到主游戏
     */
    public void CloseGame(boolean isShowRaveReviews) {
        // The WebView is removed from its parent before destroy() so the layout no longer holds
        // it; clearing the reference makes a repeated call skip this block.
        DWebView webView = mGameUtil.getDWebView();
        if (webView != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            mGameUtil.setDWebView(null);
        }
        m_cur_gameid = "";
        // setAppId("") also re-initialises the GameManager and clears the sub-game flag, after
        // which isGame() returns false.
        mGameUtil.setAppId("");
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (isShowRaveReviews) {
            UIHelper.showRaveReviewsDialog(this);
        }
    }

    public void backToGameActivity() {
        Intent intent = new Intent(this, AppActivity.class);
        // REORDER_TO_FRONT brings an AppActivity already in the task to the front instead of
        // stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    public void openShareBoard(String title, String content, String imgUrl, String clickUrl, CompletionHandler<Boolean> cpl) {
        SdkManager.getInstance().share(this, title, content, imgUrl, clickUrl, cpl);
    }

    public void getThirdAuth(int platformId, CompletionHandler<String> cpl) {
        // Each login action differs only by its key string; for example, platformId 3 gives the
        // key "third_3".
        SdkManager.getInstance().login(this, "third_" + platformId, cpl);
    }

    public void miLogin(CompletionHandler<String> cpl) {
        SdkManager.getInstance().login(this, "xiaomi", cpl);
    }

    public void huaweiLogin(CompletionHandler<String> cpl) {
        SdkManager.getInstance().login(this, "huawei", cpl);
    }

    public void logout(CompletionHandler<String> cpl) {
        // Logout uses the same login entry point and is selected only by its key.
        SdkManager.getInstance().login(this, "logout", cpl);
    }

    public void oneClickLogin(CompletionHandler<String> cpl) {
        SdkManager.getInstance().login(this, "one_click", cpl);
    }

    public void miAutoLogin(CompletionHandler<String> cpl) {
        SdkManager.getInstance().login(this, "xiaomi_auto", cpl);
    }

    public void xiaomiPay(String orderInfo, CompletionHandler<String> cpl) {
        SdkManager.getInstance().pay(this, "xiaomi", orderInfo, cpl);
    }

    public void wechatPay(PayInfo payInfo, CompletionHandler<String> cpl) {
        // Only order_info is passed on; the PayInfo type field is not read here.
        SdkManager.getInstance().pay(this, "wechat", payInfo.getOrder_info(), cpl);
    }

    public void wechatAppPay(String orderInfo, CompletionHandler<String> cpl) {
        SdkManager.getInstance().pay(this, "wechat_app", orderInfo, cpl);
    }

    public void checkMissOrders(CompletionHandler<String> cpl) {
        // Checking for missed orders has no order of its own, so an empty order string is passed.
        SdkManager.getInstance().pay(this, "check_miss_orders", "", cpl);
    }

    public void notifyOrderOver(String orderInfo, CompletionHandler<String> cpl) {
        SdkManager.getInstance().pay(this, "order_over", orderInfo, cpl);
    }

    public void openCommonMall() {
        // The three mall pages share one SdkManager call and are told apart only by their key.
        SdkManager.getInstance().openMall(this, "common");
    }

    public void openParentCentert() {
        SdkManager.getInstance().openMall(this, "parent_center");
    }

    public void openUnionMall() {
        SdkManager.getInstance().openMall(this, "union");
    }
}
