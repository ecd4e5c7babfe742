package com.example.littleGame.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.example.littleGame.BaseActivity;
import com.example.littleGame.StartGameActivity;
import com.example.littleGame.game.GameManager;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.GameInfo;
import com.example.littleGame.model.PayInfo;
import com.example.littleGame.model.PersistenceData;
import com.example.littleGame.ui.ShowDialog;
import com.example.littleGame.ui.UIHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.javascript.AllAppTask;
import org.cocos2dx.javascript.LoggerSelf;
import org.cocos2dx.javascript.ProtocolWebViewActivity;
import org.cocos2dx.javascript.service.SdkManager;
import org.cocos2dx.javascript.utils.ReflectionCallUtil;
import org.json.JSONException;
import org.json.JSONObject;

import wendu.dsbridge.CompletionHandler;

public class JsApi {
    /**
     * The activity's GameUtil, used for path mapping, app id, version codes and game-state flags;
     * it stays null unless update() finds a BaseActivity context.
     */
    GameUtil mGameUtil; //  帮助辅助类
    /**
     * Hosting context that many bridge methods cast to BaseActivity, Activity or
     * StartGameActivity, so the caller must pass an activity of the type each call expects.
     */
    Context mContext;
    /**
     * Time of the last accepted runMiniGame call; it starts at construction time, so a launch
     * request within 2 seconds of creating the bridge is dropped.
     */
    private long preOpenTime = System.currentTimeMillis();

    /**
     * Re-reads the GameUtil from the context; the field keeps whatever instance was current at the
     * last call, so call this again if the activity replaces its GameUtil.
     */
    public void update() {
        if(mContext instanceof BaseActivity) {
            mGameUtil = ((BaseActivity) mContext).getGameUtil();
        }
    }

    /**
     * Stores the context and pulls its GameUtil right away so the bridge methods can use it from
     * the first call.
     */
    public JsApi(Context context) {
        mContext = context;
        update();
    }

    /**
     *  同步调用 直接返回
     */
    @JavascriptInterface
    public String testSyn(Object msg) {
        // Synchronous echo: returns the argument's string form with a fixed suffix, so "hi" comes
        // back as "hi［syn call］" directly as the JS return value.
        return msg + "［syn call］";
    }

    /**
     * 异步调用
     * 对手机发起，需要底层返回结果。
     *
     */
    @JavascriptInterface
    public void testAsyn(Object msg, final CompletionHandler<String> handler) {
        // Async echo: completes the handler at once with the argument plus a suffix, so JS gets
        // the result in its callback and not as a return value.
        handler.complete(msg + " [ asyn call]");
    }

    /**
     * 无参异步调用
     */
    @JavascriptInterface
    public void testNoArgAsyn(Object msg, final CompletionHandler<String> handler) {
        handler.complete("testNoArgAsyn   called [ asyn call]");
    }

    /**
     * 无参同步调用
     */
    @JavascriptInterface
    public String testNoArgSyn(Object msg) throws JSONException {
        return "testNoArgSyn called [ syn call]";
    }

    /**
     * never call
     */
    public String testNever(Object msg) throws JSONException {
        // Unlike the bridge methods around it, this one carries no @JavascriptInterface
        // annotation; it expects a JSONObject with a "msg" key, and getString throws JSONException
        // when that key is absent.
        return ((JSONObject) msg).getString("msg") + "[ never call]";
    }

    /**
     * 每秒向前端回报一次倒计时进度，结束后完成回调。
     */
    @JavascriptInterface
    public void callProgress(Object args, final CompletionHandler<Integer> handler) {

        // An 11-second timer ticking every second: each onTick sends the next value of the counter
        // (10, then 9, then 8 and so on) as progress data, and onFinish completes the call with 0,
        // which ends it on the JS side.
        new CountDownTimer(11000, 1000) {
            // Counter shared across ticks; the post-decrement sends the current value first and
            // then lowers it.
            int index = 10;

            @Override
            public void onTick(long millisUntilFinished) {
                handler.setProgressData(index--);
            }

            @Override
            public void onFinish() {
                handler.complete(0);
            }
        }.start();
    }

    /**
     * js同步调用原生函数readFileSync
     *
     * @param params 参数
     * @return 同步返回字符串
     * @throws JSONException JSON错误
     */
    @JavascriptInterface
    public String readFileSync(Object params) throws JSONException, IOException {
        // "name" is required; getString throws JSONException when it is missing.
        String name = ((JSONObject) params).getString("name");
        String filePath =  mGameUtil.parseRealPath(name);
        Log.w("READFILE", "readFileSync  name: " + filePath);
        String result;
        // The mapped path picks the source. Paths under /data are app-internal files read straight
        // from disk as UTF-8. Anything else counts as a packaged asset and is first rewritten with
        // createAssetsReadPath. For example, "/data/.../a.json" is read from disk, while
        // "src/a.json" is read through the AssetManager.
        if (filePath.startsWith("/data")) {
            result = FileInner.ReadFile(filePath, "utf-8");
        } else {
            filePath = mGameUtil.createAssetsReadPath(filePath);
            result = FileInner.readAssetFile(mContext, filePath);
        }
        return result;
    }

    /**
     * js异步调用原生函数readFile
     *
     * @param params  参数
     * @param cpl     回调
     */
    @JavascriptInterface
    public void readFile(Object params, final CompletionHandler<String> cpl) throws JSONException {
        String name = ((JSONObject) params).getString("name");
        String filePath = mGameUtil.parseRealPath(name);
        if(!filePath.startsWith("/data")) {
            filePath = mGameUtil.createAssetsReadPath(filePath);
        }
        // Applies the same /data-or-asset rule as readFileSync, but the read happens in the
        // ReadFile task. That task gets the handler to report to and the context it needs to open
        // assets.
        new ReadFile(cpl, mContext).execute(filePath);
    }

    /**
     * 下载文件
     */
    @JavascriptInterface
    public void downloadFile(Object params, final CompletionHandler<String> cpl) throws JSONException {
        JSONObject json = (JSONObject) params;


        // Both "url" and "path" are required keys; an empty path is still accepted and replaced
        // below.
        String url = json.getString("url");
        String pathInJs = json.getString("path");
        if(pathInJs.equals("")) {
            pathInJs = "wx://cache";
        }
        String localPath = mGameUtil.parseRealPath(pathInJs);
        boolean isCache = true;
        // A zip URL keeps isCache true. For other URLs, the last segment of the local path is
        // checked for an extension, meaning a dot after the final slash that is not the last
        // character. "img/a.png" has one, so isCache becomes false and a version query is added.
        // "dir" and "dir." have none, so they stay cached.
        if(url.indexOf(".zip") == -1) {
            // 不是压缩包
            int dotIndex = localPath.indexOf(".", localPath.lastIndexOf("/") + 1);
            if(dotIndex != -1 && dotIndex != localPath.length() - 1) {
                // 存在文件扩展名，并且不是目录.
                isCache = false;
                // Appends the app version code with "&" when the URL already has a query and "?"
                // otherwise. With version 12, "a.png?x=1" becomes "a.png?x=1&v=12", so the URL
                // changes whenever the stored version code changes.
                url += (url.contains("?") ? "&" : "?") + "v=" + mGameUtil.getAppVersionCode();
            }
        }

        // Queues the download with its target path, handler and cache flag; Downloader reports
        // through cpl.
        Downloader.addLoadTask(localPath, url, cpl, isCache);
    }

    /**
     * 下载游戏时 回调游戏下载进度
     */
    @JavascriptInterface
    public void downloadGameFile(Object progress) throws JSONException {

        // Valid only when the bridge was built with a StartGameActivity; the progress object from
        // JS goes to the loading view unchanged.
        StartGameActivity startGameActivity = (StartGameActivity) mContext;
        startGameActivity.showLoadingView(progress);

    }


    /**
     * saveFile
     */
    @JavascriptInterface
    public void saveFile(Object params, final CompletionHandler<String> cpl) throws JSONException, IOException {

        JSONObject json = (JSONObject) params;

        // saveFile and copyFile read the same keys and both go through RenameFile. saveFile uses
        // the one-argument constructor, and copyFile passes true as a second argument.
        String src = json.getString("srcPath");
        String localDest = json.getString("destPath");

        String srcPath = mGameUtil.parseRealPath(src);
        String destPath = mGameUtil.parseRealPath(localDest);
        new RenameFile(cpl).execute(srcPath, destPath);
    }

    /**
     * copyFile
     */
    @JavascriptInterface
    public void copyFile(Object params, final CompletionHandler<String> cpl) throws JSONException, IOException {

        JSONObject json = (JSONObject) params;

        String src = json.getString("srcPath");
        String localDest = json.getString("destPath");

        String srcPath = mGameUtil.parseRealPath(src);
        String destPath = mGameUtil.parseRealPath(localDest);
        // Same mapping as saveFile; the extra true argument is the only difference in how
        // RenameFile is built.
        new RenameFile(cpl, true).execute(srcPath, destPath);
    }

    /**
     * fileExists
     */
    @JavascriptInterface
    public boolean fileExists(Object params) throws JSONException {
        String fileName = ((JSONObject) params).getString("fileName");
        // Looks only under <filesDir>/users/<appId>/ and does not go through parseRealPath. With
        // appId 935, fileName "save.dat" is checked at <filesDir>/users/935/save.dat.
        String usersHistoryFile = mContext.getFilesDir().getPath() + "/users/" + mGameUtil.getAppId();
        return FileInner.Exists(usersHistoryFile + "/" + fileName);
    }


    /**
     * 写文件 异步
     */
    @JavascriptInterface
    public void writeFile(Object params, final CompletionHandler<Boolean> cpl) throws JSONException, IOException {

        JSONObject json = (JSONObject) params;

        // "path", "data" and "encoding" are all required; the encoding string is passed through to
        // the writer as given.
        String jsPath = json.getString("path");
        String data = json.getString("data");
        String encoding = json.getString("encoding");

        String path = mGameUtil.parseRealPath(jsPath);
        // The write runs in the WriteFile task, which reports a Boolean through cpl.
        new WriteFile(cpl).execute(path, data, encoding);
    }

    /**
     * 写文件 同步
     */
    @JavascriptInterface
    public Boolean writeFileSync(Object params) throws JSONException {

        JSONObject json = (JSONObject) params;

        String jsPath = json.getString("path");
        String data = json.getString("data");
        String encoding = json.getString("encoding");

        String path = mGameUtil.parseRealPath(jsPath);
        // Synchronous variant: writes on the calling bridge thread and returns FileInner's result
        // straight to JS.
        return FileInner.WriteFile(path, data, encoding);
    }

    /**
     * 删除文件
     */
    @JavascriptInterface
    public void deleteFile(Object params, final CompletionHandler<Boolean> cpl) throws JSONException {
        String fileName = ((JSONObject) params).getString("name");
        // The "name" value is mapped through parseRealPath before deletion, so JS passes a virtual
        // path.
        new DeleteFile(cpl).execute(mGameUtil.parseRealPath(fileName));
    }

    /**
     * getFileSizes : 获取文件夹内所有文件的大小
     * 目前是计算此app内部存储 files/games 目录的大小
     */
    @JavascriptInterface
    public void getFileSizes(Object params, final CompletionHandler<Long> cpl) throws JSONException {
        // Ignores params and measures the fixed <filesDir>/games directory; GetFileSizes reports
        // the total as a Long.
        String path = mContext.getFilesDir().getPath() + "/games";
        new GetFileSizes(cpl).execute(path);
    }

    /**
     * 删除此账号下的内存数据: 目前是 包名/game下的目录 ,重新下载
     */
    @JavascriptInterface
    public void delMemorys(Object params, final CompletionHandler<Boolean> cpl) throws JSONException {
        // Deletes the whole games directory, so every downloaded game has to be fetched again;
        // params are ignored.
        String gamePath = mContext.getFilesDir().getPath() + "/games"; // 当前account game 目录
        new DeleteFile(cpl).execute(gamePath);

    }
    /**
     * 创建目录
     */
    @JavascriptInterface
    public boolean makeDir(Object params) throws JSONException {
        String jsPath = ((JSONObject) params).getString("path");
        String path = mGameUtil.parseRealPath(jsPath);
        // The mapped path goes to FileInner.MakeDir, whose Boolean is returned to JS.
        return FileInner.MakeDir(path);
    }

    /**
     * 判断游戏文件是否存在
     */
    @JavascriptInterface
    public boolean exists(Object params) throws JSONException {
        String name = ((JSONObject) params).getString("name");
        // The raw name goes to GameUtil without parseRealPath, so its meaning is whatever
        // existGameFile expects.
        return  mGameUtil.existGameFile(name);
    }

    /**
     * 解压文件
     */
    @JavascriptInterface
    public void unzip(Object params, final CompletionHandler<String> cpl) throws JSONException {
        JSONObject json = (JSONObject) params;

        String zipFile = json.getString("srcPath");
        String localDest = json.getString("destPath");
        String srcPath = mGameUtil.parseRealPath(zipFile);
        String destPath = mGameUtil.parseRealPath(localDest);
        // Both paths are mapped first; Unzip gets the archive and target directory and reports
        // through cpl.
        new Unzip(cpl).execute(srcPath, destPath);
    }

    /**
     * 获取wx路径的真实可读写路径
     */
    @JavascriptInterface
    public String getRealPath(Object params) throws JSONException {
        String jsPath = ((JSONObject) params).getString("path");
        return mGameUtil.parseRealPath(jsPath);
    }

    /**
     * run minigame
     */
    @JavascriptInterface
    public void runMiniGame(Object params) throws JSONException {

        //防止多次点击
        if(System.currentTimeMillis() - preOpenTime > 2000) {
            // Reached only when more than 2000 ms have passed since preOpenTime; calls inside that
            // window do nothing at all and are not even parsed.
            final String id = ((JSONObject) params).getString("gameid");
            // When GameUtil says free time applies and no free time is left, a pay dialog replaces
            // the launch. This return also skips updating preOpenTime, so the next tap is not
            // throttled.
            if(mGameUtil.isNeedShowFreeTime() && PersistenceData.getInstance().getFreeGameTime() <= 0) {
                BaseActivity activity = (BaseActivity) mContext;
                UIHelper.showGuidePayDialog(activity);
                return;
            }
            // Bridge methods run off the main thread, so the GameManager work is posted to the UI
            // thread; a finishing activity gets nothing posted.
            if(mContext instanceof Activity) {
                Activity activity = (Activity) mContext;
                if(!activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Records the game in history before running it, then sets
                            // UIHelper.playMiniGame to mark that a mini game is playing.
                            GameManager mgr = new GameManager(activity, id);
                            mgr.setGameHistory(id);
                            mgr.runGame();
                            UIHelper.playMiniGame = true;
                        }
                    });
                }
            }
            // Updated even when the context was not an Activity or was finishing, so the 2-second
            // window starts anyway.
            preOpenTime = System.currentTimeMillis();
        }
    }

    /**
     * isGameExist
     */
    @JavascriptInterface
    public boolean isGameExist(Object params) throws JSONException {
        String gameid = ((JSONObject) params).getString("gameid");
        // Compares the locally stored version against the one in DataManager's game list;
        // DataManager must hold an entry for this gameid.
        String version = mGameUtil.getGameVersion(gameid);
        GameInfo gameInfo = DataManager.getInstance().getGameInfo(gameid);
        String newVersion = gameInfo.getVersion();
        // A missing, empty or different local version clears the game's path and reports false so
        // JS downloads it again. For example, local "1.2" against listed "1.3" gives false.
        if(version == null || version.length() == 0 || !version.equals(newVersion)) {
            // 重新下载游戏：清空游戏版本
            mGameUtil.clearGamePath(gameid);
            return false;
        } else {
            String localGameDirectoryPath = mContext.getFilesDir().getPath() + "/games/" + gameid;
            // When the versions match, the game counts as present only if its test.html file
            // exists under <filesDir>/games/<gameid>.
            return FileInner.Exists(localGameDirectoryPath + "/test.html");
        }
    }

    /**
     * run minigame
     */
    @JavascriptInterface
    public void navigateTo(Object params,final CompletionHandler<Boolean> cpl) throws JSONException {
        JSONObject json = (JSONObject) params;
        // Cast from get(), so "gameid" must be a JSON string; a numeric id would fail the cast.
        final String id = (String) json.get("gameid");
        String jsonArray = json.getString("list");
        // "list" holds a JSON array string of GameInfo entries, parsed with fastjson. It replaces
        // DataManager's game info list before the dialog appears.
        List<GameInfo> gameList = JSONArray.parseArray(jsonArray, GameInfo.class);
        DataManager.getInstance().setGameInfoList(gameList);
        //弹出是否进入游戏对话框
        ShowDialog dialog = new ShowDialog();
        // The JS callback stays pending until the user chooses: confirming launches the game and
        // completes true, and cancelling completes false.
        dialog.show(mContext,"是否跳转到新的游戏" , new ShowDialog.OnBottomClickListener() {
            @Override
            public void positive() {
                GameManager mgr = new GameManager(mContext, id);
                mgr.setGameHistory(id);
                mgr.runGame();
                cpl.complete(true);
            }
            @Override
            public void negative() {
                //无操作
                cpl.complete(false);

            }
        });
    }

    /**
     * 退出应用
     */
    @JavascriptInterface
    public void quitApp(Object params) {
        mGameUtil.quitApp();
    }

    /*
     *是否启用了三方分享
     */
    @JavascriptInterface
    public boolean isOpenShare(Object params) {
        // Reports GameUtil's static IS_INIT_UM flag, the same flag share() checks.
        return GameUtil.IS_INIT_UM;
    }

    /**
     * 打开友盟分享框
     */
    @JavascriptInterface
    public void share(Object params, final CompletionHandler<Boolean> cpl) throws JSONException {
        // Without that flag, the call completes false at once and opens nothing.
        if(!GameUtil.IS_INIT_UM) {
            cpl.complete(false);
            return;
        }
        JSONObject json = (JSONObject) params;
        // "title", "text" and "imgUrl" are required string values; "pageUrl" is optional and
        // defaults to an empty string.
        String title = (String)json.get("title");
        String content = (String)json.get("text");
        String imgUrl = (String)json.get("imgUrl");
        String clickUrl = "";
        if(json.has("pageUrl")) {
            clickUrl = (String) json.get("pageUrl");
        }
        BaseActivity activity = (BaseActivity) mContext;
        // The handler is passed to openShareBoard, which produces the Boolean result.
        activity.openShareBoard(title, content, imgUrl, clickUrl, cpl);
    }

    /**
     * 第三方登录
     */
    @JavascriptInterface
    public void getAuth(Object params, final CompletionHandler<String> cpl) throws JSONException {
        // "platformId" must unbox to int. Values below 3 go to getThirdAuth, 4 to miLogin and 5 to
        // huaweiLogin. Anything else (3, or 6 and above) completes at once with a fail JSON of the
        // form {"status":"fail","msg":...}.
        int platformId = (int)((JSONObject) params).get("platformId");
        BaseActivity activity = (BaseActivity) mContext;
        if(platformId < 3) {
            activity.getThirdAuth(platformId, cpl);
        } else if(platformId == 4) {
            //小米登录
            activity.miLogin(cpl);
        } else if(platformId == 5) {
            //华为登录
            activity.huaweiLogin(cpl);
        } else {
            Map<String, String> authInfo = new HashMap<String, String>();
            authInfo.put("status", "fail");
            authInfo.put("msg", "undefined login platfrom!!!");
            cpl.complete(JSON.toJSONString(authInfo));
        }
    }

    /**
     * 注销
     */
    @JavascriptInterface
    public void logout(Object params, final CompletionHandler<String> cpl) {
        ((BaseActivity) mContext).logout(cpl);
    }

    /**
     * 一键登录
     */
    @JavascriptInterface
    public void oneClickLogin(Object params, final CompletionHandler<String> cpl) throws JSONException {
        ((BaseActivity) mContext).oneClickLogin(cpl);
    }

    /**
     * 小米登录
     */
    @JavascriptInterface
    public void miLogin(Object params, final CompletionHandler<String> cpl) throws JSONException {
        ((BaseActivity) mContext).miLogin(cpl);
    }

    /**
     * 小米自动登录
     */
    @JavascriptInterface
    public void miAutoLogin(Object params, final CompletionHandler<String> cpl) throws JSONException {
        ((BaseActivity) mContext).miAutoLogin(cpl);
    }
    /**
     * 静默登录
     */
    @JavascriptInterface
    public void silentLogin(Object params, final CompletionHandler<String> cpl) throws JSONException {
    }

    /**
     * 发起小米支付
     *
     */
    @JavascriptInterface
    public void xiaomiPay(Object params, final CompletionHandler<String> cpl) throws JSONException {
        // The "order_info" string is passed to xiaomiPay unparsed.
        String orderInfo = ((JSONObject) params).getString("order_info");
        ((BaseActivity) mContext).xiaomiPay(orderInfo, cpl);
    }

    /**
     * 发起支付
     *
     */
    @JavascriptInterface
    public void pay(Object params, final CompletionHandler<String> cpl) throws JSONException {
        // Here "order_info" is itself a JSON string, parsed into PayInfo below.
        String orderInfo =  ((JSONObject) params).getString("order_info");
        // 发起支付时，回调订单状态
        if(GameUtil.isOnlineVersion()) {
            // Payment starts only in online builds; GameUtil.isOnlineVersion decides this.
            PayInfo payInfo = JSON.parseObject(orderInfo, PayInfo.class);
            // Type "1" routes to the alipay path via ReflectionCallUtil with the nested
            // order_info. Any other type goes to wechatPay with the whole PayInfo.
            if(payInfo.getType().equals("1")) {
                //支付宝支付
                ReflectionCallUtil.alipay((BaseActivity) mContext, payInfo.getOrder_info(), cpl);
            } else {
                //微信支付 到游戏支付
                ((BaseActivity) mContext).wechatPay(payInfo, cpl);
            }
        }
    }

    /**
     * 发起微信小程序支付
     */
    @JavascriptInterface
    public void payWechatApp(Object params, final CompletionHandler<String> cpl) throws JSONException {
        // Passed on as the raw string, unlike pay(), which parses it.
        String orderInfo =  ((JSONObject) params).getString("order_info");
        ((BaseActivity) mContext).wechatAppPay(orderInfo, cpl);
    }
    /**
     * 检查曾经丢失的订单。
     */

    @JavascriptInterface
    public void checkMissOrders(Object params, final CompletionHandler<String> cpl) throws JSONException {
        ((BaseActivity) mContext).checkMissOrders(cpl);
    }

    /**
     * 通知订单完成
     */

    @JavascriptInterface
    public void notifyOrderOver(Object params, final CompletionHandler<String> cpl) throws JSONException {
        // Raw "order_info" string handed to the activity together with the handler.
        String orderInfo = ((JSONObject) params).getString("order_info");
        ((BaseActivity) mContext).notifyOrderOver(orderInfo, cpl);
    }

    /**
     * 获取push token
     *
     */

    @JavascriptInterface
    public String getPushToken(Object params) {
        // Returns whatever token DataManager holds at the moment and writes it to the error log.
        String pushToken = DataManager.getInstance().getPushToken();
        Log.e("PUSH", "getPushToken: " + pushToken);
        return pushToken;
    }

    /**
     * 打开商城
     *
     */

    @JavascriptInterface
    public void openMall(Object params) throws JSONException {
        //打开商城入口设置获取弹窗数据标识
        LocalStorageHelp storageHelp = LocalStorageHelp.getInstance(mContext, "100000", mGameUtil.getUserId());
        // The storage is keyed by "100000" and the current user id. Both updateTime and noticeTime
        // are set to the current time in whole seconds (milliseconds divided by 1000) before the
        // mall opens.
        storageHelp.setItem("updateTime", String.valueOf((new Date().getTime() / 1000)));
        //清除通知栏时间戳
        storageHelp.setItem("noticeTime", String.valueOf((new Date().getTime() / 1000)));
        ((BaseActivity) mContext).openCommonMall();
    }
    /**
     * 打开商城
     *
     */
    @JavascriptInterface
    public void openMall2(Object params) throws JSONException {
        ((BaseActivity) mContext).openCommonMall();
    }

    /**
     * 打开家长中心
     *
     */
    @JavascriptInterface
    public void openParentCentert(Object params) throws JSONException {
        ((BaseActivity) mContext).openParentCentert();
    }
    /**
     * 打开联盟商城
     *
     */
    @JavascriptInterface
    public void openUinonMall(Object params) throws JSONException {
        ((BaseActivity) mContext).openUnionMall();
    }

    /**
     * 打开mini game 平台
     *
     */
    @JavascriptInterface
    public void openMiniGamePlatform(Object params) throws JSONException {
        // Starts StartGameActivity on the UI thread; any exception there is printed and swallowed,
        // so JS sees no error.
        BaseActivity activity = (BaseActivity) mContext;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = new Intent(activity, StartGameActivity.class);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 回到加载小游戏的activity
     */
    @JavascriptInterface
    public void backToGameActivity(Object params) throws JSONException {
        BaseActivity activity = (BaseActivity) mContext;
        // Delegates to the activity, which decides how to return to the game activity.
        activity.backToGameActivity();
    }

    /**
     * 添加导航游戏
     *
     */
    @JavascriptInterface
    public void setNavigateList(Object params) throws JSONException {
        // Each element of "datas" is turned back into a string and re-parsed by fastjson as a map.
        List<Map<String, String>> gameList = new ArrayList<>();
        org.json.JSONArray jsonArray = ((JSONObject) params).getJSONArray("datas");
        for(int i = 0; i < jsonArray.length(); i++) {
            Map<String, String> item = (Map<String, String>) JSON.parse(jsonArray.get(i).toString());
            // 任一项缺少 type 时放弃整个列表
            if(item.containsKey("type")) {
                gameList.add(item);
            } else {
                return;
            }
        }
        // An empty "datas" array leaves DataManager's current list untouched.
        if(gameList.size() > 0) {
            DataManager.getInstance().setGameList(gameList);
        }
    }

    /**
     * 通知支付结果
     *
     */
    @JavascriptInterface
    public void payResultNotification(Object params) throws JSONException {
        // All seven keys are required; they are forwarded in this order to
        // ReflectionCallUtil.onEventPurchase.
        JSONObject json = (JSONObject) params;
        String scoreTypeId = json.getString("type");
        String scoreTypeName = json.getString("name");
        String orderId = json.getString("id");
        int buyAmount = json.getInt("count");
        String payChannel = json.getString("channel");
        Boolean isSuccess = json.getBoolean("status");
        int payAmount = json.getInt("price");
        ReflectionCallUtil.onEventPurchase(scoreTypeId, scoreTypeName, orderId, buyAmount, payChannel, isSuccess, payAmount);
    }

    /**
     * 更新appcode
     *
     */
    @JavascriptInterface
    public void updateAppVersionCode(Object params) throws JSONException {
        // Stored in GameUtil; downloadFile appends this value as the "v" query parameter for files
        // that have an extension.
        int versionCode = ((JSONObject) params).getInt("version_code");
        mGameUtil.setAppVersionCode(versionCode);
    }

    /**
     * 获取版本信息
     *
     */
    @JavascriptInterface
    public String getAppInfo(Object params) throws JSONException {
        // Fixed values serialized to JSON, for example
        // {"appId":"935","appVersion":"1.0.1","isTest":false}.
        Map<String, Object> appInfo = new HashMap<String, Object>();
        appInfo.put("appId", "935");
        appInfo.put("appVersion", "1.0.1");
        appInfo.put("isTest", false);
        return JSON.toJSONString(appInfo);
    }

    //退出游戏中心
    @JavascriptInterface
    public void finishActivity(Object params) throws JSONException {
        BaseActivity activity = (BaseActivity) mContext;
        // Ends the activity and removes its task from the recents list.
        activity.finishAndRemoveTask();
    }

    //判断是否是网络连接状态
    @JavascriptInterface
    public boolean isMobileConnected(Object params) throws JSONException {
        // Both connectivity checks delegate to GameUtil and return its Boolean unchanged.
        return mGameUtil.isMobileConnected();
    }

    //判断是否是wifi连接状态
    @JavascriptInterface
    public boolean isWifi(Object params) throws JSONException {
        return mGameUtil.isWifi();
    }

    //webgl 丢失
    @JavascriptInterface
    public void setWebGlLost(Object params) throws JSONException {
        // Only ever sets the flag to true; nothing in this bridge sets it back.
        mGameUtil.setWebGlLost(true);
    }

    //展示用户协议或者关于我们等
    @JavascriptInterface
    public void showProtocol(Object params) throws JSONException {
        // "index" is passed as the "protocolType" extra and selects which page
        // ProtocolWebViewActivity shows.
        final int protocolType = ((JSONObject) params).getInt("index");
        final BaseActivity ba = (BaseActivity) mContext;
        // Does nothing if the activity is finishing; failures to start the activity are ignored.
        if(ba != null && !ba.isFinishing()){
            ba.runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    try {
                        Intent intent = new Intent(ba, ProtocolWebViewActivity.class);
                        intent.putExtra("protocolType",protocolType);
                        ba.startActivity(intent);
                    } catch (Exception e) {

                    }
                }
            });
        }
    }

    //判断是否在主游戏执行
    @JavascriptInterface
    public boolean isMainGameLaunch(Object params) throws JSONException {
        Activity activity = (Activity) mContext;
        // Matches when the activity's class name, relative to the package, contains
        // "MainGameActivity".
        return activity.getLocalClassName().indexOf("MainGameActivity") >= 0;
    }

    //准备预下载的游戏
    @JavascriptInterface
    public void runPreMiniGame(Object params) throws JSONException {
    }

    //快速下载的游戏
    @JavascriptInterface
    public void quietDownload(Object params) throws JSONException {

    }

    /**
     * 处理用户协议的同意结果
     */
    @JavascriptInterface
    public void requestPermissions(Object params, final CompletionHandler<String> cpl) throws JSONException {
        // Contexts that are not an Activity return before the handler is completed.
        if(mContext == null || !(mContext instanceof Activity)) {
            return;
        }
        String agreeStatus = ((JSONObject) params).getString("agree");
        // "1" means the user agreed: the step is logged, the agreement is saved, and the ad SDK is
        // initialised with the activity. Any other value logs the refusal and, when the server
        // config dc_Privacy equals 1, kills the app's own process.
        if(agreeStatus.compareTo("1") == 0) {
            //隐私协议同意
            LoggerSelf.LogStep("agree_xieyi");
            PersistenceData.getInstance().saveUserAgreementStatus();
            //初始化广告
            AllAppTask.InitAdSdkAfterXieyi((Activity)mContext);

        } else {
            //隐私协议不同意
            LoggerSelf.LogStep("disagree_xieyi");
            try {
                if(DataManager.getInstance().getServerAdConfig("dc_Privacy") == 1) {
                    android.os.Process.killProcess(android.os.Process.myPid());
                }

            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
        // Reached for either answer unless the process was killed above.
        cpl.complete("true");

    }

    @JavascriptInterface
    public String getProtocolConfig(Object params) throws JSONException {
        // Returns a JSON object with three protocol page addresses under the keys "user", "yinsi"
        // and "contact".
        Map<String, String> config = new HashMap<String, String>();
        config.put("user", "http://www.app-protocol.example/service.html");
        config.put("yinsi", "http://www.app-protocol.example/privacy.html");
        config.put("contact", "http://www.app-protocol.example/contact.html");
        return JSON.toJSONString(config);
    }

    /**
     * Fixed flags that feed getParentCenterMode; each returns false.
     */
    public boolean isOPPOGameVersion() {
        return false;
    }

    public boolean isBBGVersion() {
        return false;
    }

    public boolean isMomoyuVersion() {
        return false;
    }

    @JavascriptInterface
    public boolean isOnlineVersion(Object params) throws JSONException {
        return GameUtil.isOnlineVersion();
    }
    public boolean isOnlineAndOPPOGameVersion() {
        // True only for an online build whose server config dc_a_gamecenter equals 1.
        return GameUtil.isOnlineVersion() && (DataManager.getInstance().getServerAdConfig("dc_a_gamecenter") == 1);
    }
    @JavascriptInterface
    public boolean isErgeVersion(Object params) throws JSONException {
        return false;
    }
    @JavascriptInterface
    public int getParentCenterMode(Object params) throws JSONException {
        // Checked in order: a non-online build or isXiaomiAd gives 1, the Momoyu/OPPO flags give
        // 2, and the BBG flag gives 3. Since those flag methods return false, other online builds
        // get 0.
        if(!GameUtil.isOnlineVersion() || SdkManager.getInstance().isXiaomiAd()) {
            //局域网或小米广告平台
            return 1;
        }
        if(isMomoyuVersion() || isOPPOGameVersion()) {
            return 2;
        }
        if(isBBGVersion()) {
            return 3;
        }
        //默认
        return 0;
    }

    @JavascriptInterface
    public  String runExtraInfo(Object params) throws JSONException {
        // Matches when this app's id equals the pending next-game name set by
        // runOtherMiniGameByScene. It then marks the game as a sub game and returns
        // {"scene":...,"extra":...}. The pending info is cleared afterwards, so later calls return
        // "".
        if(mGameUtil.getAppId().compareTo(GoToOtherGameManager.getInstance().getNextGameName()) == 0) {
            mGameUtil.setSubGame(true);
            JSONObject jsonObject = new JSONObject();
            jsonObject.putOpt("scene", GoToOtherGameManager.getInstance().getNextGameScene());
            jsonObject.putOpt("extra", GoToOtherGameManager.getInstance().getNextGameExtra());
            String res = jsonObject.toString();
            GoToOtherGameManager.getInstance().clearNextGameInfo();
            return res;
        }
        return "";
    }

    @JavascriptInterface
    public void runOtherMiniGameByScene(Object params, CompletionHandler<String> cpl) throws JSONException {
        JSONObject jsonObject = ((JSONObject) params);
        String gameName = jsonObject.getString("gameName");
        String scene = jsonObject.getString("scene");
        String extra = jsonObject.getString("extra");
        // Stores the pending scene and extra before any launch, so runExtraInfo in the launched
        // game can read them.
        GoToOtherGameManager.getInstance().setNextGameInfo(gameName, scene, extra);
        String key = jsonObject.optString("game_name");
        // The direct path needs all five of game_name, real_name, pic_url, down_url and version to
        // be non-empty. If any is missing, the game data is fetched by gameName instead.
        if(key.isEmpty() || jsonObject.optString("real_name").isEmpty() ||
                jsonObject.optString("pic_url").isEmpty() || jsonObject.optString("down_url").isEmpty() ||
                jsonObject.optString("version").isEmpty()) {
            //传来的数据不全。获取游戏信息
            GoToOtherGameManager.getInstance().getGameData(gameName, new HttpResponseCall() {
                @Override
                public void onResponse(Object response) {

                    if(mContext instanceof Activity) {
                        Activity activity = (Activity) mContext;
                        if(!activity.isFinishing()) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Completes with "1" and then launches on the UI thread; this
                                    // happens only while the activity is not finishing.
                                    cpl.complete("1");
                                    GameManager mgr = new GameManager(activity, gameName);
                                    mgr.setGameHistory(gameName);
                                    mgr.runGame();
                                }
                            });
                        }
                    }
                }

                @Override
                public void onError(Exception ex) {
                    // Any fetch failure completes with "0", and nothing is launched.
                    cpl.complete("0");
                }
            });
        } else {
            //传来的数据足够，直接执行
            String downloadUrl = jsonObject.getString("down_url");
            // Builds the game data from the fields JS supplied; the launch below also passes
            // down_url to GameManager.
            GoToOtherGameManager.getInstance().getGameDataLocal(jsonObject.optString("game_name"), jsonObject.optString("real_name"), jsonObject.optString("pic_url"), jsonObject.optString("down_url"), jsonObject.optString("version"), new HttpResponseCall() {
                @Override
                public void onResponse(Object response) {
                    if(mContext instanceof Activity) {
                        Activity activity = (Activity) mContext;
                        if(!activity.isFinishing()) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    cpl.complete("1");
                                    GameManager mgr = new GameManager(activity, gameName);
                                    mgr.setDownloadUrl(downloadUrl);
                                    mgr.setGameHistory(gameName);
                                    mgr.runGame();
                                }
                            });
                        }
                    }
                }

                @Override
                public void onError(Exception ex) {
                    // Failure completes with "0" here too.
                    cpl.complete("0");
                }
            });
        }
    }

    @JavascriptInterface
    public boolean isSubGame(Object params) throws JSONException {
        // Reads the flag that runExtraInfo sets when this app was started as the pending next
        // game.
        return  mGameUtil.isSubGame();
    }

    @JavascriptInterface
    public void backToMainGame(Object params) throws JSONException {
        Activity context = (Activity)(mContext);
        // finishAndRemoveTask exists from API 21, so older devices only finish the activity.
        if (Build.VERSION.SDK_INT >= 21) {
            context.finishAndRemoveTask();
        } else {
            context.finish();
        }
    }

    @JavascriptInterface
    public void setRandomGameButtonVisible(Object params) throws JSONException {
        boolean visible = ((JSONObject) params).getBoolean("visible");
    }

    @JavascriptInterface
    public void setGameCenterButtonVisible(Object params) throws JSONException {
        boolean visible = ((JSONObject) params).getBoolean("visible");
    }

    @JavascriptInterface
    public boolean isConfirmUserAgreement(Object params) throws JSONException {
        return PersistenceData.getInstance().isConfirmUserAgreement();
    }

    @JavascriptInterface
    public boolean isAllowUseTiktok(Object params) throws JSONException {
        // True only for an online build whose SdkManager reports isGromoreAd.
        return GameUtil.isOnlineVersion() && SdkManager.getInstance().isGromoreAd();
    }

    @JavascriptInterface
    public void openTikTok(Object params) throws JSONException {
        if (mContext instanceof BaseActivity) {
            // Only BaseActivity contexts open the video activity; other contexts ignore the call.
            ReflectionCallUtil.openTiktokVideoActivity((BaseActivity) mContext);
        }
    }

    @JavascriptInterface
    public int getDcPrivacy(Object params) throws JSONException {
        return DataManager.getInstance().getServerAdConfig("dc_Privacy");
    }


    @JavascriptInterface
    public void openOtherApp(Object params) throws JSONException {
        JSONObject json = (JSONObject) params;
        String packageName = json.getString("package_name");
        // Logs the click first, with v = 2 if the package is installed and 1 if not; "id" is
        // required. Then it asks UUtils to open the package.
        boolean isInstalled = UUtils.isInstallApp(mContext, packageName);
        int v = isInstalled ? 2 : 1;
        int id = json.getInt("id");

        HttpUtils.addDownloadMatrixClick(id, v);

        UUtils.openOtherApp((Activity)(mContext), packageName);
    }

    @JavascriptInterface
    public String getApplicationId(Object params) throws JSONException {
        // Fixed id; the same value getAppInfo reports as appId.
        return "935";
    }

    @JavascriptInterface
    public String getCurPlatform(Object params) throws JSONException {
        return "huawei";
    }

    @JavascriptInterface
    public String getUserDataPath(Object params){
        return "wx://user";
    }

    @JavascriptInterface
    public boolean isAndroidGame(Object params) throws JSONException {
        return true;
    }
}
