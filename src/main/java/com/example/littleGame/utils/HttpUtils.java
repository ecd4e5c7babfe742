/*
 * Builds JSON request bodies and posts them as strings to a host taken from the "littlegame.host"
 * system property, using OkHttpUtils, and passes each response body string to an optional
 * HttpResponseCall. The requests cover foreground and background timing logs, click and collection
 * logs, device login, the game list and shop recharge info; the game list and recharge info are
 * cached in DataManager. onResume and onPause share one timer (sendTime and value), so each
 * reports the seconds since whichever of them ran last. Listeners queued by registerLoginCallback
 * stay in callBacks until androidLogin finishes and dispatchedRegisterCallback hands them the
 * result.
 */
package com.example.littleGame.utils;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.GameInfo;
import com.example.littleGame.model.PersistenceData;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class HttpUtils {

    private final static String TAG = "HttpUtils";

    /**
     * 域名
     */
    private final static String hosturl = System.getProperty("littlegame.host", "https://api.littlegame.example");

    /**
     * Milliseconds of the last getStayorleaveSecond call; 0 means it has not run yet.
     */
    private static long sendTime;

    /**
     * Login listeners waiting for a result; registerLoginCallback adds to it and
     * dispatchedRegisterCallback empties it.
     */
    static List<HttpUtilsDataCallBack> callBacks = new ArrayList<>();

    /**
     * post请求
     *
     * @param api     接口地址
     * @param data    数据
     * @param callback 回调
     */
    public static void post(final String api, final String data, HttpResponseCall callback) {
        // Exceptions thrown while the request is built or queued are only logged here and the
        // callback is not called; network failures arrive in onError instead.
        try {
            // Plain concatenation with no separator, so each api passed in begins with "/", e.g.
            // host + "/api.php?act=add_navigate_click".
            String url = hosturl + api;

            OkHttpUtils.postString().url(url)
                    .content(data)//
                    .build()
                    .execute(new Callback() {

                        @Override
                        public Object parseNetworkResponse(Response response, int id) throws Exception {
                            // The whole body is read as a String, and onResponse receives this
                            // object, so callers get the raw JSON text from toString().
                            return response.body().string();
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Log.e(TAG, api + " onError: " + id, e);
                            // The callback is optional; the logging calls pass null and ignore the
                            // result.
                            if (callback != null) {
                                callback.onError(e);
                            }


                        }

                        @Override
                        public void onResponse(Object response, int id) {
                            Log.d(TAG, "api: " + api + " onResponse: " + id + response.toString());
                            if (callback != null) {
                                callback.onResponse(response);
                            }
                        }
                    });

        } catch (Exception e) {
            Log.e(TAG, "post: api:" + api, e);
        }

    }

    /**
     * Receives login data from registerLoginCallback or a dispatch, and receives null when the
     * login request failed.
     */
    public interface HttpUtilsDataCallBack {
        void onData(Object res);
    }


    /**
     * Sends a type 5 log entry naming a game, with no callback.
     */
    public static void sendCollectInfo(String yy_game_name) {
        Map<String, Object> map = new HashMap<>();

        map.put("app_id", "935");
        map.put("version", VERSION);
        map.put("userid", UUtils._openid);
        map.put("type", 5);
        map.put("yy_game_name", yy_game_name);
        HttpUtils.post("/erge_api.php?act=add_log", JSON.toJSONString(map), null);
    }


    /**
     * Last computed elapsed seconds; it keeps its old value across calls, so the very first call
     * returns 0.
     */
    private static int value;

    /**
     * Example: the first call at 1000 ms only stores the time and returns 0; a call at 6500 ms
     * returns (6500-1000)/1000 = 5, because integer division drops the 0.5. onPause therefore
     * measures time in the foreground and onResume time in the background.
     */
    private static int getStayorleaveSecond() {

        // 计算距上次调用经过的秒数，首次调用只记录时间
        if (sendTime == 0) {
            sendTime = System.currentTimeMillis();
        } else {
            long now = System.currentTimeMillis();
            value = (int) ((now - sendTime) / 1000);
            sendTime = now;
        }

        return value;
    }


    /**
     * App-form payload (app_type 1); content is "onshow" or "onhide", and addtime is the install
     * time stored for this app id.
     */
    private static String getOnShowHideData(String content, int value, GameUtil util) {

        HashMap jsonObject = new HashMap();
        jsonObject.put("app_type", 1);
        jsonObject.put("app_id", "935");
        jsonObject.put("version", VERSION);
        jsonObject.put("userid", UUtils._openid);

        jsonObject.put("content", content);  // onhide 进入后台  onshow 退出后台

        jsonObject.put("addtime", PersistenceData.getInstance().getMiniGameInstallTime(util.getAppId()));

        jsonObject.put("stayorleave_second", value);

        jsonObject.put("device_token", DataManager.getInstance().getPushTokenOnce());

        return JSON.toJSONString(jsonObject);
    }

    /**
     * Game-form payload (app_type 3): gameName holds the app id, version holds the game's own
     * version and the app VERSION moves to android_version; aaid comes from the game's GameInfo in
     * DataManager.
     */
    private static String getOnShowHideGameData(String content, GameUtil util,int value) {



        GameInfo info = DataManager.getInstance().getGameInfo(util.getAppId());

        HashMap jsonObject = new HashMap();
        jsonObject.put("app_type", 3);
        jsonObject.put("gameName", util.getAppId());
        jsonObject.put("userid", UUtils._openid);

        jsonObject.put("content", content);  // onhide 进入后台  onshow 退出后台

        jsonObject.put("addtime", PersistenceData.getInstance().getMiniGameInstallTime(util.getAppId()));

        jsonObject.put("stayorleave_second", value);

        jsonObject.put("aaid", info.getAid());
        jsonObject.put("android_version", VERSION);

        jsonObject.put("version", util.getGameVersion(util.getAppId()));

        return JSON.toJSONString(jsonObject);
    }

    /**
     * 小游戏切换到前台
     */
    public static void onResume(GameUtil util) {
        // With a null util nothing is sent and the timer is not advanced, so the next call
        // measures from the earlier one.
        if (util == null) {
            return;
        }


        // Seconds since the previous pause, i.e. time spent in the background.
        int value  = getStayorleaveSecond();

        // Game pages send the game-form record and other pages the app-form one.
        if (util.isH5Game() || util.isGame()) {
            String content = getOnShowHideGameData("onshow",util,value);
            post("/api.php?act=add_userkey_log", content, null);
        } else {
            String content = getOnShowHideData("onshow",value,util);
            post("/api.php?act=add_userkey_log", content, null);
        }


        // A page that is both a game and the Android main page also gets an app-form record, so
        // two posts go out for one resume.
        if (util.isGameAndAndroidMainPage()) {

            String content = getOnShowHideData("onshow",value,util);
            post("/api.php?act=add_userkey_log", content, null);
        }

        // 应用切换到前台
        PersistenceData.getInstance().updateAppUseTime(value);
    }


    /**
     * 小游戏切换到后台
     *
     */
    public static void onPause(GameUtil util) {
        if (util == null) {
            return;
        }

        // Read once and reused, because a second call would reset the timer and return about 0.
        int value  = getStayorleaveSecond();
        // Built in app form first because its stayorleave_second is read back below, whichever
        // form is posted.
        String content = getOnShowHideData("onhide",value,util);

        // 累加当前游戏的时长
        long stayorleave_second = JSON.parseObject(content).getLongValue("stayorleave_second");
        // Parsing the payload back yields the same number as value, and it is added to this app
        // id's running total.
        String appId = util.getAppId();
        CountGameTime.getInstance().AddGameTime(appId, stayorleave_second);

        // Same choice of form as in onResume.
        if (util.isH5Game() || util.isGame()) {
            String content_new = getOnShowHideGameData("onhide",util,value);
            post("/api.php?act=add_userkey_log", content_new, null);

        } else {
            post("/api.php?act=add_userkey_log", content, null);
        }


        // As in onResume, such a page posts the app-form record a second time.
        if (util.isGameAndAndroidMainPage()) {
            post("/api.php?act=add_userkey_log", content, null);
        }

        // 应用切换到后台
        PersistenceData.getInstance().updateAppUseTime(value);
    }


    /**
     * 底盘登录
     *
     * @param call 登录结果回调
     */
    public static void androidLogin(final HttpResponseCall call) {
        // When already logged in, the cached data answers at once and no request is sent; queued
        // listeners are dispatched only if call is non-null here.
        if (DataManager.getInstance().isAndroidLogin()) {
            if (call != null) {
                call.onResponse(DataManager.getInstance().getAndroidLoginData());
                // 分发数据
                dispatchedRegisterCallback("android_login", DataManager.getInstance().getAndroidLoginData());
            }
        } else {
            // The replace renames every "openid" substring in the raw JSON text to "userid" before
            // parsing, keys and values alike. Shop info is requested only on this network path.
            String data = UUtils.get_android_info(PersistenceData.getInstance().getContext());
            JSONObject dataObj = JSONObject.parseObject(data.replace("openid", "userid"));
            dataObj.put("version", VERSION);
            dataObj.put("api_version", 1);
            Log.d(TAG, "androidLogin: " + dataObj.toString());
            // On success the caller's callback runs first, then the data is saved, then queued
            // listeners receive it.
            post("/api.php?act=yykj_login_android", dataObj.toString(), new HttpResponseCall() {
                @Override
                public void onResponse(Object response) {
                    if (call != null) {
                        call.onResponse(response);
                    }
                    // 保存数据
                    DataManager.getInstance().setLoginData(response);
                    // 分发数据
                    dispatchedRegisterCallback("android_login", response);
                }

                @Override
                public void onError(Exception e) {
                    if (call != null) {
                        call.onError(e);
                    }
                    // Queued listeners get null on failure and are removed, so they must handle
                    // null.
                    dispatchedRegisterCallback("android_login", null);
                }
            });

            // 兑换比例
            requestShopInfo();

        }
    }

    /**
     * Sent as "version" in most payloads here; allYYGamedata sends its own literal instead.
     */
    private static final String VERSION = "1.0.1";

    /**
     * Returns the first non-empty item of a comma list, or "0" if none: ",3,5" gives "3" and ""
     * gives "0". A null argument throws; in cacheGameList the try catches it and the list is not
     * saved.
     */
    static String getType(String fatherGameTypes) {
        String t = "0";
        List<String> arr = Arrays.asList(fatherGameTypes.split(","));
        for (String v : arr) {
            if (!TextUtils.isEmpty(v)) {
                t = v;
                break;
            }
        }
        return t;
    }


    /**
     * Acts only on errcode 0; the CDN domain is saved before the list is built, so an exception
     * while building leaves the new domain saved but the old list in place.
     */
    static void cacheGameList(String data){

        try {
            List<Map<String,String>> mArr = new ArrayList<>();

            JSONObject res = JSON.parseObject(data);
            int errcode = res.getIntValue("errcode");
            if ( errcode == 0){
                // 请求成功
                String cdn_domain =  res.getJSONObject("data").getString("cdn_domain");
                // 保存域名
                DataManager.getInstance().saveCdnDomain(cdn_domain);
                JSONArray array = res.getJSONObject("data").getJSONArray("game_list");
                for (int i = 0; i < array.size(); i++){

                    // 当前数据
                    JSONObject obj = array.getJSONObject(i);

                    // 游戏名称
                    String gameName = obj.getString("game_name");
                    // 版本号
                    String version = obj.getString("version");
                    // 父级类型
                    String fatherGameType = obj.getString("game_category");

                    // 下载地址
                    String url = String.format("%serge/%s/%s/%s.zip",cdn_domain,gameName,version,version);

                    // Each game becomes a string map whose id is game_name; type is the first
                    // category from getType.
                    Map<String,String> map = new HashMap<>();
                    map.put("id",gameName);
                    map.put("name",obj.getString("real_name"));
                    map.put("imgurl",obj.getString("pic_url"));
                    map.put("downUrl",url);
                    map.put("version",version);

                    map.put("type",getType(fatherGameType));

                    mArr.add(map);
                }

                // 保存数据
                DataManager.getInstance().setGameList(mArr);
            }
        } catch (Exception e){
            Log.e("HttpUtils.allYYGamedata", "ERROR : ",e);
        }
    }

    /**
     * The list is cached before the caller's callback runs, so the callback can read it from
     * DataManager.
     */
    public static void allYYGamedata(final HttpResponseCall callback) {
        Map<String, Object> dataObj = new HashMap<>();
        dataObj.put("type", 1);
        dataObj.put("app_id", 485);
        dataObj.put("c_type", 1);
        dataObj.put("oepnid",PersistenceData.getInstance().getOpenId());
        dataObj.put("version","1.2.10");


        post("/erge_api.php?act=get_all_yy_game_data", JSON.toJSONString(dataObj), new HttpResponseCall() {
            @Override
            public void onResponse(Object response) {
                try {
                    // cacheGameList catches its own errors, so the caller's callback still runs
                    // when parsing fails; an exception thrown by the callback itself is printed by
                    // this try.
                    cacheGameList(response.toString());

                    if (callback != null) {
                        callback.onResponse(response);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * 获取登录数据
     *
     * @param callBack 登录数据回调
     */
    public static void registerLoginCallback(HttpUtilsDataCallBack callBack) {
        // callBack must be non-null: it is called at once when logged in, or else queued and
        // called at the next dispatch.
        if (DataManager.getInstance().isAndroidLogin()) {
            // 已登录，直接返回登录数据
            callBack.onData(DataManager.getInstance().getAndroidLoginData());
        } else {
            // 数据缓存进来
            callBacks.add(callBack);
        }
    }

    /**
     * 分发登录数据
     *
     * @param key  数据类型
     * @param data 登录数据
     */
    static void dispatchedRegisterCallback(String key, Object data) {
        // Only the "android_login" key is handled; any other key does nothing. The list is cleared
        // before delivery, so a later login reaches only callbacks registered from this point on.
        if ("android_login".equals(key)) {
            // Copying before clearing means a listener added during onData goes into the emptied
            // list for the next dispatch, not into the list being iterated.
            if (callBacks.size() > 0) {
                List<HttpUtilsDataCallBack> waiting = new ArrayList<>(callBacks);
                // 清空数据
                callBacks.clear();
                for (HttpUtilsDataCallBack c : waiting) {
                    c.onData(data);
                }
            }
        }
    }


    /**
     * 跳转到其他小程序下载页的点击量
     *
     * @param icon_name 图标名称
     */
    public static void addNavigateClick(String icon_name) {
        // Records a click on a named icon; the response is only logged.
        Map<String, Object> dataObj = new HashMap<>();
        dataObj.put("app_type", 1);
        dataObj.put("app_id", "935");
        dataObj.put("userid", UUtils._openid);
        dataObj.put("test_icon_name", icon_name);
        dataObj.put("version", VERSION);


        post("/api.php?act=add_navigate_click", JSON.toJSONString(dataObj), new HttpResponseCall() {
            @Override
            public void onResponse(Object response) {
                Log.d(TAG, "onResponse: " + response);
            }

            @Override
            public void onError(Exception e) {
                Log.w(TAG, "onError: " + e.getMessage());
            }
        });
    }


    /**
     * 添加下载点击量
     *
     * @param to_appid     目标应用id
     * @param navigateType 跳转类型
     */
    public static void addDownloadMatrixClick(int to_appid, int navigateType) {
        // Posts to the same endpoint as addNavigateClick but identifies a target app and
        // navigation type, with show_type 0 and the user id taken from PersistenceData.
        JSONObject dataObj = new JSONObject();
        dataObj.put("app_type", 1);
        dataObj.put("app_id", "935");
        dataObj.put("userid", PersistenceData.getInstance().getOpenId());
        dataObj.put("version", VERSION);
        dataObj.put("to_appid", to_appid);
        dataObj.put("navigateType", navigateType);
        dataObj.put("show_type", 0);

        post("/api.php?act=add_navigate_click", JSONObject.toJSONString(dataObj), new HttpResponseCall() {
            @Override
            public void onResponse(Object response) {
                Log.d(TAG, "onResponse: " + response);
            }

            @Override
            public void onError(Exception e) {
                Log.w(TAG, "onError: " + e.getMessage());
            }
        });
    }

    /**
     * 获取商城充值信息并缓存
     */
    public static void requestShopInfo() {
        // The recharge list is cached only when errcode is 0 and data holds "recharge"; in every
        // other case, failures included, the existing cache is left unchanged.
        JSONObject dataObj = new JSONObject();
        dataObj.put("app_type", 1);
        dataObj.put("version", VERSION);
        dataObj.put("app_id", "935");
        dataObj.put("mydata_version", 100);

        post("/erge_api.php?act=get_shop_info", JSONObject.toJSONString(dataObj), new HttpResponseCall() {
            @Override
            public void onResponse(Object response) {
                try {
                    JSONObject res = JSONObject.parseObject(response.toString());
                    int errcode = res.getIntValue("errcode");
                    if (errcode == 0) {
                        //请求成功
                        JSONObject dataObj = res.getJSONObject("data");
                        if (dataObj!=null && dataObj.containsKey("recharge")) {
                            JSONArray recharge = dataObj.getJSONArray("recharge");
                            DataManager.getInstance().cacheRechargeList(recharge);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
            }
        });
    }
}
