/*
 * Serves as the Java side of a bridge that script code in the Cocos2d-x JS engine calls by
 * function name. Each callJavaMethod* entry point takes an object name, a function name and a
 * params string (usually JSON), and dispatches on the function name through an if/else chain. The
 * suffix of each entry point names its return type: V void, Int, Z boolean, none String. init must
 * run first, because every branch that touches the activity reads the static weak reference it
 * sets. Asynchronous work reports back through callJsCallback and callJsProgressCallback, which
 * evaluate a global JS function on the GL thread with funcName as the key.
 */
package org.cocos2dx.javascript.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.littleGame.game.GameManager;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.GameInfo;
import com.example.littleGame.utils.Downloader;
import com.example.littleGame.utils.FileInner;
import com.example.littleGame.utils.GoToOtherGameManager;
import com.example.littleGame.utils.LocalStorageHelp;
import com.example.littleGame.utils.UUtils;
import com.example.littleGame.utils.Unzip;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.ProtocolWebViewActivity;
import org.cocos2dx.javascript.ad.AdSdkInterfaceManager;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;

import wendu.dsbridge.CompletionHandler;

public  class CCJsApi {

    /**
     * Weak so this static field does not keep the activity alive; get() returns null once the
     * activity has been collected.
     */
    static WeakReference<Cocos2dxActivity> mActivityWeakReference;
    static CCJsLocalStorageApi  jsLocalStorageApi;
    static String TAG = "jswrapper-Java";
    /**
     * Time in milliseconds of the last interstitial request (or of init), which
     * ad.showInterstitial uses to keep a 30-second gap.
     */
    static long lastShowInsertAdTime = 0;
    /**
     * Must be called before any callJavaMethod* entry point. Setting lastShowInsertAdTime to now
     * means no interstitial can show in the first 30 seconds after init.
     */
    static public void init(Cocos2dxActivity activity){
        mActivityWeakReference = new WeakReference<Cocos2dxActivity>(activity);
        jsLocalStorageApi = new CCJsLocalStorageApi(activity);

        lastShowInsertAdTime = System.currentTimeMillis();
    }

    /**
     * Void entry point. An empty or null funcName returns at once, unknown names do nothing, and
     * several names such as runMiniGame or reload have empty branches that just accept the call.
     */
    static public void callJavaMethodV(String objectName, String funcName, String params) throws JSONException {
        Log.d(TAG, "callJavaMethodV: " + objectName);
        if (TextUtils.isEmpty(funcName)) return;

        if(funcName.equals("downloadGameFile")){
            // The whole parsed params object goes to the activity's loading view, which needs the
            // activity to be an AppActivity.
            JSONObject obj = JSON.parseObject(params);
            ((AppActivity)mActivityWeakReference.get()).showLoadingView(obj);
        } else if(funcName.equals("runMiniGame")){


        }  else if(funcName.equals("quitApp")){
            mActivityWeakReference.get().finishAndRemoveTask();
        }  else if(funcName.equals("openMall")){
            LocalStorageHelp _storage = LocalStorageHelp.getInstance(mActivityWeakReference.get(), "100000", "");
            // Both times are stored as whole seconds (milliseconds divided by 1000) under scope
            // "100000" before the mall opens; for example 12,345 ms is stored as "12".
            _storage.setItem("updateTime" , String.valueOf((new Date().getTime())/1000));
            _storage.setItem("noticeTime" , String.valueOf((new Date().getTime())/1000));
            mActivityWeakReference.get().openCommonMall();
        } else if(funcName.equals("openMiniGamePlatform")){

        } else if(funcName.equals("backToMainGame")){

            // CloseGame is posted to the UI thread because this bridge call may arrive on another
            // thread.
            mActivityWeakReference.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mActivityWeakReference.get().CloseGame(true);
                }
            });

        }  else if(funcName.equals("setNavigateList")){

            List<Map<String, String>> listdata = new ArrayList<>();

            // params must look like {"datas":[{...},...]}; each element is parsed again into a
            // string map.
            JSONArray arr = JSON.parseObject(params).getJSONArray("datas");

            for(int i = 0; i < arr.size(); i++){
                Map<String,String> dic = (Map)JSON.parse(arr.get(i).toString());
                // An entry without a "type" key aborts the whole update, so the game list is left
                // unchanged rather than partly replaced.
                if(!dic.containsKey("type")){
                    return;
                }
                listdata.add(dic);
            }

            //设置列表
            DataManager.getInstance().setGameList(listdata);

        }  else if(funcName.equals("payResultNotification")){

        }
        else if(funcName.equals("updateAppVersionCode")){

        } else if(funcName.equals("showProtocol")){
            // "index" must be a whole number; it reaches ProtocolWebViewActivity as the
            // protocolType extra.
            final int protocolType = (int)JSON.parseObject(params).get("index");

            //show Pro
            final Activity activity = mActivityWeakReference.get();
            // Skipped when the activity is gone or finishing, since no new screen can be started
            // from it then.
            if(activity != null && !activity.isFinishing()){
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {

                        // Any failure to start the protocol screen is swallowed so it cannot crash
                        // the UI thread.
                        try{
                            Intent intent = new Intent(activity, ProtocolWebViewActivity.class);
                            intent.putExtra("protocolType" , protocolType);
                            activity.startActivity(intent);
                        }catch (Exception e){
                            return;
                        }
                    }
                });
            }
        } else if(funcName.equals("requestPermissions")){

        }
        else if(funcName.equals("writeGameListCache")){
            JSONObject obj = JSON.parseObject(params);
            String data = obj.getString("data");
            String encoding = obj.getString("encoding");

            // The list goes to caches/gamelist.json under the app's files directory, written with
            // the encoding given in params.
            FileInner.WriteFile(mActivityWeakReference.get().getFilesDir().getPath()+ "/" + "caches/gamelist.json" , data , encoding);

        } else if(funcName.equals("reload")){


        } else if(funcName.equals("ad.showInterstitial")){
            // An ad is requested only when interstitials are enabled and more than 30,000 ms have
            // passed since the last request. A call 29,999 ms later is ignored, and the timestamp
            // moves only when an ad is requested.
            if(mActivityWeakReference.get().getGameUtil().isOpenInterstitialAd()){
                long curtime = System.currentTimeMillis();
                if(curtime - lastShowInsertAdTime > 30*1000){
                    lastShowInsertAdTime = curtime;
                    mActivityWeakReference.get().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AdSdkInterfaceManager.getInstance().showInterstitialAd(mActivityWeakReference.get());
                        }
                    });
                }
            }
        } else if(funcName.equals("ad.setPtimatyClip")){
            JSONObject obj = JSON.parseObject(params);
            String data = obj.getString("content");

            UUtils.setPrimaryClip(mActivityWeakReference.get() , data);
        } else if(funcName.equals("ad.setMinigameList")){
            JSONObject obj = JSON.parseObject(params);
            String data = obj.getString("data");

            // The "data" string is itself JSON and is mapped onto a GameInfo before it is added to
            // DataManager.
            GameInfo gameInfo = JSONObject.parseObject(data , GameInfo.class);

            DataManager.getInstance().addGameInfo(gameInfo);
        } else if(funcName.equals("ad.showBanner")||funcName.equals("ad.showBannerWithPosType")){

        }else if(funcName.equals("ad.showNativeNotificationAd")){
            AdSdkInterfaceManager.getInstance().showNativeNotificationAd(mActivityWeakReference.get());
        }

    }

    public static void updateVipEndTime(int i) {
    }

    /**
     * Integer entry point; it returns 0 for an empty funcName, for any unknown name and for
     * offline parent-center mode.
     */
    static public int callJavaMethodInt(String objectName, String funcName, String params) {
        Log.d(TAG, "callJavaMethodInt: " + objectName);
        if (TextUtils.isEmpty(funcName)) return 0;
        // The plain and the ad.-prefixed name both give 1 when GameUtil reports the online
        // version, else 0.
        if(funcName.equals("getParentCenterMode")) {
            return GameUtil.isOnlineVersion() ? 1 : 0;
        } else if(funcName.equals("ad.getParentCenterMode")) {
            return GameUtil.isOnlineVersion() ? 1 : 0;
        } else if(funcName.equals("ad.saveAlbum")){

            JSONObject obj = JSON.parseObject(params);
            String path = obj.getString("path");

            // Returns whatever UUtils.saveAlbum reports for the file at "path".
            return UUtils.saveAlbum(mActivityWeakReference.get() , path);
        }
        return 0;
    }

    /**
     * Boolean entry point; unknown names return false and isNeedShowCloseBtn is always true.
     */
    static public boolean callJavaMethodZ(String objectName, String funcName, String params) {
        Log.d(TAG, "callJavaMethodZ: " + objectName + " func name  " + funcName);
        if(funcName.equals("ad.getIsVip")){
            return mActivityWeakReference.get().getGameUtil().getIsVip();
        } else if("isSubGame".equals(funcName)){
            return mActivityWeakReference.get().getGameUtil().isSubGame();
        } else if("isNeedShowCloseBtn".equals(funcName)){
            return true;
        } else if("isOnlineVersion".equals(funcName)){
            return GameUtil.isOnlineVersion();
        }

        return false;
    }

    /**
     * String entry point; an empty funcName and unknown names return the empty string.
     */
    static public String callJavaMethod(String objectName, String funcName, String params) throws JSONException {

        Log.d(TAG, "callJavaMethod: " + objectName);
        if (TextUtils.isEmpty(funcName)) return "";

        if(funcName.equals("getCurPlatform")){
            return "huawei";
        } else if(funcName.equals("getUserDataPath")){
            // Absolute path of the app's internal files directory, the same root under which
            // caches/gamelist.json is written.
            return mActivityWeakReference.get().getFilesDir().getPath();
        } else if(funcName.equals("getProtocolConfig")){
            Map<String, String> dic = new HashMap<>();
            dic.put("user" , "http://www.protocol-host.example/service.html");
            dic.put("yinsi" , "http://www.protocol-host.example/privacy.html");
            dic.put("contact" , "http://www.protocol-host.example/contact.html");
            return  JSON.toJSONString(dic);
        } else if(funcName.equals("getAppInfo")) {
            Map<String, Object> dic = new HashMap<>();
            dic.put("appId" , "935");
            dic.put("appVersion" , "1.0.1");
            dic.put("isTest" , false);
            // isTest is serialised as a JSON boolean, not a string.
            return  JSON.toJSONString(dic);
        } else if(funcName.equals("getLocalLanguage")) {
            // Locale.toString gives forms such as en_US: language and country joined by an
            // underscore.
            return Locale.getDefault().toString();
        }else if(funcName.equals("ad.get_android_info")) {
            return UUtils.get_android_info(mActivityWeakReference.get(),1);
        } else if(funcName.equals("getGameInfo")){
            // objectName carries the game id used to look up the GameInfo here.
            return JSON.toJSONString(DataManager.getInstance().getGameInfo(objectName));
        } else if(funcName.equals("getGameInfoFirstGame")){
            Map<String, String> dic = new HashMap<>();
            dic.put("aid" , "935");
            // objectName again carries the game id, returned under "id" beside the fixed "aid".
            dic.put("id" , objectName);

            return  JSON.toJSONString(dic);
        } else if(funcName.equals("getApkVersion")){

            return "1.0.1";
        }
        else if(funcName.equals("getSystemInfo")){

            DisplayMetrics dm = new DisplayMetrics();
            // Width and height are the default display's size in pixels, as DisplayMetrics reports
            // it.
            mActivityWeakReference.get().getWindowManager().getDefaultDisplay().getMetrics(dm);

            Map<String, Object> dic = new HashMap<>();
            dic.put("screenWidth" , dm.widthPixels);
            dic.put("screenHeight" , dm.heightPixels);
            dic.put("platform" , "android");

            return JSON.toJSONString(dic);
        } else if(funcName.equals("ad.getGameInfo")){

            return JSON.toJSONString(DataManager.getInstance().getGameInfo(objectName));
        } else if(funcName.equals("ad.getSystemInfo")){

            // Same result as getSystemInfo, under the ad.-prefixed name.
            DisplayMetrics dm = new DisplayMetrics();
            mActivityWeakReference.get().getWindowManager().getDefaultDisplay().getMetrics(dm);

            Map<String, Object> dic = new HashMap<>();
            dic.put("screenWidth" , dm.widthPixels);
            dic.put("screenHeight" , dm.heightPixels);
            dic.put("platform" , "android");

            return JSON.toJSONString(dic);
        } else if(funcName.equals("runExtraInfo")){

            //检测有无需要运行的
            if(mActivityWeakReference.get().getGameUtil().isGame() && mActivityWeakReference.get().getGameUtil().getAppId().equals(GoToOtherGameManager.getInstance().getNextGameName())) {
                // The current game becomes a sub-game and receives the pending scene and extra
                // only when it is a game whose app id matches the next game stored in
                // GoToOtherGameManager. Otherwise the result is "{}".
                mActivityWeakReference.get().getGameUtil().setSubGame(true);

                // org.json's putOpt skips null values, so a missing scene or extra is left out
                // instead of written as null.
                org.json.JSONObject js = new org.json.JSONObject();
                js.putOpt("scene",GoToOtherGameManager.getInstance().getNextGameScene());
                js.putOpt("extra",GoToOtherGameManager.getInstance().getNextGameExtra());

                // The result is built before the pending info is cleared, so this call consumes
                // the handoff.
                String result = js.toString();

                //清楚数据
                GoToOtherGameManager.getInstance().clearNextGameInfo();

                return result;
            }
            return "{}";
        } else if(funcName.equals("getHejiCofg")){
            // Returns the raw text of the bundled asset heji.json.
            return FileInner.readAssetFile(mActivityWeakReference.get(), "heji.json");
        }

        return "";
    }

    /**
     * Entry point for asynchronous work. It always returns 0 at once, and the real result reaches
     * JS later through callJsCallback under funcName, plus callJsProgressCallback for downloads.
     */
    static public int callJavaMethodNeedCallback(final String objectName, final String funcName, String params) {
        Log.d(TAG, "callJavaMethodNeedCallback: " + objectName + " func name  " + funcName);

        if ("ad.showVideoAd".equals(funcName)) {

            // Outside the online version no ad is shown, and JS gets "1" as the result straight
            // away.
            if(!GameUtil.isOnlineVersion()){
                callJsCallback(funcName , "1");
                return 0;
            }

            AdSdkInterfaceManager.getInstance().showRewardVideoAd(mActivityWeakReference.get(), new CompletionHandler<String>() {
                @Override
                public void complete() {
                }

                @Override
                public void complete(String ok) {//结束
                    // The ad SDK's completion string is passed through unchanged as the callback
                    // value.
                    callJsCallback(funcName, ok);
                }

                @Override
                public void setProgressData(String s) {//进度
                }
            });

        } else if ("runOtherMiniGameByScene".equals(funcName)) {
            // Expects params like {"data":{"gameName":..,"scene":..,"extra":..}}.
            JSONObject obj = JSON.parseObject(params).getJSONObject("data");
            String gameName = obj.getString("gameName");
            String scene = obj.getString("scene");
            String extra = obj.getString("extra");

            // Storing the pending game first lets runExtraInfo, called from the launched game,
            // find its scene and extra.
            GoToOtherGameManager.getInstance().setNextGameInfo(gameName,scene,extra);
            Log.e(TAG, "callJavaMethodNeedCallback: " + gameName + "scene name = " + scene);

            // The launch is queued on the activity's timed task under key "a" rather than run now.
            // When it runs, the activity is fetched again and the launch is dropped if it is gone
            // (instanceof fails on null) or finishing.
            mActivityWeakReference.get().getTimedTask().AddEvent("a", new Runnable() {
                @Override
                public void run() {

                    if(!(mActivityWeakReference.get() instanceof Activity)) return;
                    final Activity activity = mActivityWeakReference.get();
                    if(activity.isFinishing()) return;

                    //緩存歷史
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // JS is told "1" before GameManager records the history entry and
                            // starts the game.
                            callJsCallback(funcName, "1");//運行遊戲
                            GameManager gameManager = new GameManager(activity,gameName);

                            gameManager.setGameHistory(gameName);
                            gameManager._runGame();//運行

                        }
                    });

                    Log.d("23333333333", "run: 111111111111111111111");
                }
            });
        } else if("pay".equals(funcName)){
            JSONObject obj = JSON.parseObject(params).getJSONObject("data");
            String orderinfo = obj.getString("order_info");

            JSONObject objectinfo = JSON.parseObject(orderinfo);

        }
        else if (funcName.equals("downloadFile")) {

            JSONObject obj = JSON.parseObject(params).getJSONObject("data");
            String url = obj.getString("url");
            String path = obj.getString("path");
            if(path.equals("")){
                path = "wx://cache";
            }
            GameUtil gameUtil = mActivityWeakReference.get().getGameUtil();
            String real_path = gameUtil.parseRealPath(path);

            Boolean need_add_time = true;
            // Non-zip URLs whose target file name has an extension get a version query and
            // need_add_time false. Zip URLs and names without an extension keep need_add_time
            // true.
            if(url.indexOf(".zip") == -1){//不是zip

                // Searches for a dot only after the last slash, that is in the file name; a
                // trailing dot does not count. For "cache/img.png" i is 9 and the length is 13, so
                // the version is added.
                int i = real_path.indexOf(".", real_path.lastIndexOf("/") + 1);
                // The separator is & when the URL already has a query and ? otherwise; with
                // version code 12, a.png becomes a.png?v=12 and a.png?x=1 becomes a.png?x=1&v=12.
                if(i != -1 && i != real_path.length() - 1){
                    //判断文件名是否有"."
                    url += (url.contains("?") ? "&" : "?") + "v=" + gameUtil.getAppVersionCode();
                    need_add_time = false;
                }
            }

            Downloader.addLoadTask(real_path, url, new CompletionHandler<String>() {
                @Override
                public void complete() {

                }

                @Override
                public void complete(String ok) {//结束
                    callJsCallback(funcName, ok);
                }

                @Override
                public void setProgressData(String s) {    //进度
                    // Progress goes through javaToJsCallBack2 so JS can tell it apart from the
                    // final result.
                    callJsProgressCallback(funcName, s);
                }
            }, need_add_time);

        } else if (funcName.equals("unzip")) {

            JSONObject obj = JSON.parseObject(params).getJSONObject("data");
            String srcPath = obj.getString("srcPath");
            String destPath = obj.getString("destPath");

            GameUtil gameUtil = mActivityWeakReference.get().getGameUtil();


            // The last three characters of destPath are dropped and games/<current game id>/res
            // appended, so destPath needs at least three characters. With game id 7, "root/xyz"
            // becomes "root/games/7/res".
            destPath = destPath.substring(0,destPath.length() - 3) + "games/" + mActivityWeakReference.get().m_cur_gameid +"/res";
            String real_path = gameUtil.parseRealPath(srcPath);

            CompletionHandler callback = new CompletionHandler<String>() {
                @Override
                public void complete() {

                }

                @Override
                public void complete(String ok) {//结束
                    callJsCallback(funcName, ok);
                }

                @Override
                public void setProgressData(String s) { //进度
                }
            };

            // The unzip result string reaches JS under "unzip" through the callback.
            Unzip unzip = new Unzip(callback);

            unzip.execute(real_path, destPath);

        }

        return 0;
    }


    /**
     * Evaluated on the GL thread, where the JS engine runs. Both arguments are escaped so quotes,
     * backslashes and newlines stay inside the single-quoted literals.
     */
    static void callJsCallback(String funcName, String value) {
        mActivityWeakReference.get().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(String.format("window.javaToJsCallBack('%s', '%s')", escapeJs(funcName), escapeJs(value)));
            }
        });
    }

    /**
     * Same as callJsCallback but calls window.javaToJsCallBack2, which carries progress updates.
     */
    static void callJsProgressCallback(String funcName, String value) {
        mActivityWeakReference.get().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(String.format("window.javaToJsCallBack2('%s', '%s')", escapeJs(funcName), escapeJs(value)));
            }
        });
    }

    // Escapes a value for use inside a single-quoted JS string literal
    static String escapeJs(String value) {
        if (value == null) return null;
        // Backslashes are escaped first so the ones added for quotes and newlines are not doubled:
        // it's becomes it\'s. A null value stays null, and String.format writes it as the text
        // null.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }
}
