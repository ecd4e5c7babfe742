/*
 * Process-wide singleton that holds the game catalogue, the server login payload and ad and
 * feature settings. setLoginData parses the payload, records the online flag, appends the
 * navigation list, hands dynamic_cfg to PersistenceData and then sends event 18. Config getters
 * read data.cfg.dynamic_cfg from the payload when it is present; otherwise they use the
 * DYNAMIC_CONFIG defaults, and getServerAdConfigCache checks the PersistenceData cache first. The
 * class also keeps native ad offsets delivered through a bridge callback, and a filtered recharge
 * list used for VIP prices. Only some methods are synchronized; getGameList and the lookups read
 * gameList without locking.
 */
package com.example.littleGame.model;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.utils.EventCommon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wendu.dsbridge.CompletionHandler;

public class DataManager {
    public static final String DC_BANNER = "dc_banner";
    public static final String DC_SPLASH = "dc_splash";
    public static final String DC_IN = "dc_in";
    public static final String DC_NATIVE = "dc_native";
    public static final String DC_BANNERTIME = "dc_bannertime";
    public static final String DC_GAMECENTER = "dc_a_gamecenter";
    public static final String DC_PB = "dc_pb_store_and_juzhen";
    public static final String AD_TIME_OVER_5MIN = "ad_time_over_5min";
    public static final String AD_TIME_LOW_3MIN = "ad_time_low_3min";
    public static final String DC_OPEN_USERLOG = "dc_open_userlog";
    public static final String DC_OCEANENGINE = "dc_oceanengine";
    public static final String DC_SWITCH = "dc_switch";
    public static final String DC_AD_STRATEGY = "dc_ad_strategy";
    public static final String DC_VIVO_OPPO_ADINIT = "dc_vivo_oppo_adinit";
    public static final String DC_PRIVACY = "dc_Privacy";
    public static final String DC_FREE_SECOND = "dc_free_second";
    public static final String DC_FREE_TIMES = "dc_free_times";
    public static final String DC_YYAD = "dc_yyad";
    public static final String DC_LOCKER = "dc_locker";

    /**
     * Seconds since the epoch, set once when the singleton is first created.
     */
    public static int APP_OPEN_TIME = 0;

    // 默认动态配置，服务器未下发对应项时使用
    public Map<String,Object> DYNAMIC_CONFIG = new HashMap<String,Object>() {{
        // Values are boxed Integers that callers read with (int) casts, except DC_FREE_TIMES,
        // which is a list read through getServerAdConfigArray.
        put(DC_BANNER,2);
        put(DC_SPLASH,1);
        put(DC_IN,0);
        put(DC_NATIVE,0);
        put(DC_BANNERTIME,20);
        put(DC_GAMECENTER,0);
        put(DC_PB,0);
        put(AD_TIME_OVER_5MIN,1);
        put(AD_TIME_LOW_3MIN,1);
        put(DC_OCEANENGINE, 100);
        put(DC_OPEN_USERLOG,0);
        put(DC_SWITCH,0);
        put(DC_AD_STRATEGY,0);
        put(DC_VIVO_OPPO_ADINIT,1);
        put(DC_PRIVACY,1);
        // 8 * 60 gives 480.
        put(DC_FREE_SECOND,8 * 60);
        // The resulting list is [-1, 20, 10, 3].
        put(DC_FREE_TIMES,new ArrayList<Integer>(){{
            add(-1);
            add(5 * 4);
            add(2 * 5);
            add(3);
        }});
        put(DC_YYAD,0);
        put(DC_LOCKER,0);
    }};

    private static DataManager instance;

    /**
     * setGameInfoList replaces this list wholesale, while addGameInfo merges into it.
     */
    private List<GameInfo> gameList = new ArrayList<>();

    /**
     * 导航列表
     */
    protected List<NavigateData>  appNavigateDataList = new ArrayList<>();

    private String mPushToken = "Deprecated";
    /**
     * getPushTokenOnce sets this, so only its first call returns the token and later calls return
     * "".
     */
    private boolean isPushTokenTaken = false;
    private Map<String,Integer> nativeConfig= new HashMap<>();

    public String cdnDomain = "";

    protected JSONObject mAndroidLoginData;

    /**
     * Lazy creation under the class lock; the integer division by 1000 already truncates to whole
     * seconds before floor.
     */
    public static synchronized  DataManager getInstance() {
        if (instance == null) {
            instance = new DataManager();
            APP_OPEN_TIME = (int)Math.floor(System.currentTimeMillis()/1000);
        }
        return instance;
    }

    public List<NavigateData> getRandomAppNavigateList(){
        if (appNavigateDataList.size() == 0){
            return null;
        }
        // Shuffles the stored list in place and returns that same list, so every holder sees the
        // new order; with no entries the result is null, not an empty list.
        Collections.shuffle(appNavigateDataList);

        return appNavigateDataList;
    }


    public synchronized void setGameInfoList(List<GameInfo> gameList) {
        // Keeps the caller's list itself, so later additions go into that list.
        this.gameList = gameList;
    }


    public void setGameList(List<Map<String, String>> gameList){
        // Null or empty input is ignored; each map goes through addGameInfo(Map).
        if (gameList != null && gameList.size() != 0){
            for (Map<String, String> _gameinfo : gameList){
                addGameInfo(_gameinfo);
            }
        }
    }

    public synchronized void addGameInfo(GameInfo gameInfo){
        if (gameInfo != null){
            boolean isAdd = false;
            for (GameInfo _info: gameList){
                // Merges by id. An existing entry is updated in place, otherwise the new one is
                // appended, so entries added here stay unique by id.
                if (_info.getId().equals(gameInfo.getId())) {
                    isAdd = true;
                    _info.setGameInfo(gameInfo);
                    break;
                }
            }
            if (!isAdd){
                gameList.add(gameInfo);
            }
        }
    }
    public void addGameInfo(Map<String, String> gameInfo){
        // Reads the keys id, name, imgurl, downUrl and version; a missing key gives a null field.
        addGameInfo(new GameInfo(gameInfo.get("id"),gameInfo.get("name"),gameInfo.get("imgurl"),gameInfo.get("downUrl"),gameInfo.get("version")));
    }

    public List<GameInfo> getGameList() {
        return gameList;
    }

    public synchronized void savePushToken(String token) {
        mPushToken = token;
    }

    public synchronized String getPushToken() {
       return mPushToken;
    }

    public  String getPushTokenOnce() {
        if(isPushTokenTaken){
            return "";
        }
        isPushTokenTaken = true;
        return mPushToken;
    }

    public String getGameName(String id){
        // getGameInfo never returns null, so for an unknown id this and the two getters below
        // return the placeholder's values.
        GameInfo gameInfo = getGameInfo(id);
        return gameInfo != null ? gameInfo.getName() : null;
    }

    public String getGameUrl(String id){
        GameInfo gameInfo = getGameInfo(id);
        return gameInfo != null ? gameInfo.getDownUrl() : null;
    }

    public String getVersion(String id){
        GameInfo gameInfo = getGameInfo(id);
        return gameInfo != null ? gameInfo.getVersion() : null;
    }

    public GameInfo getGameInfo(String id){
        for (GameInfo _info :  gameList){
            // Entries with a null id are skipped.
            if (_info.getId() != null) {
                if (_info.getId().equals(id)) {
                    return _info;
                }
            }
        }
        // An unknown id yields a fresh placeholder carrying that id; it is not added to gameList.
        GameInfo ret = new GameInfo();
        ret.setAid("baby_house3_yy");
        ret.setId(id);
        ret.setAid("935");
        return ret;
    }

    /**
     * Reverse lookup by exact download URL; returns null when nothing matches.
     */
    public String getAppId(String url){
        for (GameInfo _info :  gameList){
            if (_info.getDownUrl() != null) {
                if (_info.getDownUrl().equals(url)) {
                    return _info.getId();
                }
            }
        }
        return null;
    }
    /**
     * 解析动态配置
     */
    private void  cacheDynamicConfig(){
        // data.is_show is read before the containsKey check, so a missing data or is_show throws.
        // setLoginData catches that, and then skips the rest of caching and event 18.
        if(mAndroidLoginData.getJSONObject("data").getBoolean("is_show")) {
            GameUtil.setOnlineVersion(true);
            PersistenceData.getInstance().saveIsOnlineVersionCache(true);
        }else {
            GameUtil.setOnlineVersion(false);
            PersistenceData.getInstance().saveIsOnlineVersionCache(false);
        }

        if(mAndroidLoginData.containsKey("data")) {

            JSONObject data = mAndroidLoginData.getJSONObject("data");
            if(data.containsKey("navigate_list")){
                JSONArray navigateData = data.getJSONArray("navigate_list");
                for (int i = 0;i < navigateData.size();i++) {
                    JSONObject object = navigateData.getJSONObject(i);
                    NavigateData navigateItem = JSON.parseObject(object.toString(), NavigateData.class);
                    // Entries are appended, not replaced, so each setLoginData call adds the
                    // navigation list again.
                    appNavigateDataList.add(navigateItem);
                }
            }
            // Only the cfg part is guarded here; a failure in it is logged and the navigation
            // entries are kept.
            try {
                if (data.containsKey("cfg")) {
                    JSONObject cfgData = data.getJSONObject("cfg");
                    if (cfgData.containsKey("dynamic_cfg")) {
                        JSONObject dynamic_cfg = cfgData.getJSONObject("dynamic_cfg");
                        // 新的配置都走持久化存储
                            PersistenceData.getInstance().cacheDynamicConfig(dynamic_cfg);

                    }
                }
            }catch (Exception e){
                Log.d("data", "cacheDynamicConfig: " + e);
            }
        }
    }

    public void setLoginData(Object loginData){
        try {
            // mAndroidLoginData is set before caching, so isAndroidLogin turns true even if
            // cacheDynamicConfig then fails.
            mAndroidLoginData = JSON.parseObject(loginData.toString());
            cacheDynamicConfig();
            EventCommon.send(18,null,EventCommon.getInstance());
        }catch (Exception e){
            Log.d("DataManager", "setLoginData: ", e);
        }
    }

    public Object getAndroidLoginData(){
        return mAndroidLoginData;
    }

    public boolean isAndroidLogin(){
        return mAndroidLoginData != null;
    }


    public int getServerAdConfigCache(String configKey){
        // Without a login payload it looks in the PersistenceData cache and then in the defaults;
        // with a payload it defers to getServerAdConfig. A key absent from every source throws on
        // the unboxing cast.
        if (!isAndroidLogin()){
            Map<String,Object> dc = PersistenceData.getInstance().getDynamicConfig();
            if(dc != null && dc.containsKey(configKey)){
                return (int) dc.get(configKey);
            }
            return (int)DYNAMIC_CONFIG.get(configKey);
        }
        return getServerAdConfig(configKey);
    }

    public ArrayList<Object> getServerAdConfigArray(String configKey){
        if (mAndroidLoginData == null){
            // This fallback returns the default list itself, so changes made by the caller alter
            // DYNAMIC_CONFIG.
            return (ArrayList<Object>) DYNAMIC_CONFIG.get(configKey);
        }

        if (mAndroidLoginData.containsKey("data")){
            JSONObject data = mAndroidLoginData.getJSONObject("data");
            if (data.containsKey("cfg")){
                JSONObject cfgData = data.getJSONObject("cfg");
                if (cfgData.containsKey("dynamic_cfg")){
                    JSONObject dynamic_cfg = cfgData.getJSONObject("dynamic_cfg");
                    if (dynamic_cfg.containsKey(configKey)){

                        // The server array is copied into a new ArrayList, element by element.
                        JSONArray arr = dynamic_cfg.getJSONArray(configKey);
                        ArrayList<Object> ret = new ArrayList<>();
                        for (int i = 0; i < arr.size(); i++) {
                            ret.add(arr.get(i));
                        }
                        return ret;
                    }
                }
            }
        }
        return (ArrayList<Object>) DYNAMIC_CONFIG.get(configKey);
    }

    public int getServerAdConfig(String configKey){
        if (mAndroidLoginData == null){
            return (int)DYNAMIC_CONFIG.get(configKey);
        }

        // Walks data.cfg.dynamic_cfg and falls back to the defaults at whichever level is missing;
        // getIntValue converts the server value to int.
        if (mAndroidLoginData.containsKey("data")){
            JSONObject data = mAndroidLoginData.getJSONObject("data");
            if (data.containsKey("cfg")){
                JSONObject cfgData = data.getJSONObject("cfg");
                if (cfgData.containsKey("dynamic_cfg")){
                    JSONObject dynamic_cfg = cfgData.getJSONObject("dynamic_cfg");
                    if (dynamic_cfg.containsKey(configKey)){
                        return dynamic_cfg.getIntValue(configKey);
                    }
                }
            }
        }

        return (int)DYNAMIC_CONFIG.get(configKey);
    }

    public int getNativeAdXOffset(String gamecode){
        // For example, gamecode "g1" looks up "g1_ad_nx"; the fixed value 0x9999 is returned when
        // no such key was saved.
        String k =String.format("%s_ad_nx",gamecode);
        if (nativeConfig.containsKey(k)){
            return nativeConfig.get(k);
        }
        return 0x9999;
    }
    public int getNativeAdYOffset(String gamecode){
        String k =String.format("%s_ad_ny",gamecode);
        if (nativeConfig.containsKey(k)){
            return nativeConfig.get(k);
        }
        return 0x9999;
    }

    private void nativeAdConfigSave(String jsonStr){
        try {
            // Keys from the parsed object overwrite same-named entries in nativeConfig; a parse
            // failure is logged and changes nothing.
            Map<String,Integer> cfg =(Map<String,Integer>) JSON.parse(jsonStr);
            nativeConfig.putAll(cfg);

        }catch (Exception e){
            Log.d("DataManager", "nativeAdConfigSave: ",e);
        }
    }

    public CompletionHandler<String> getNativeAdConfigSaveHandler(){
        return new CompletionHandler<String>() {
            @Override
            public void complete(String retValue) {

                // Only this overload acts; the other two callbacks do nothing.
                nativeAdConfigSave(retValue);
            }

            @Override
            public void complete() {

            }

            @Override
            public void setProgressData(String value) {

            }
        };
    }

    /**
     * 生成随机9个游戏
     */
    public List<GameInfo> randomJuzhenData ()
    {

        List<GameInfo> infoList = new ArrayList<>();
        // Works on a copy, so gameList itself is never shortened.
        for (GameInfo _info : gameList){
            infoList.add(_info);
        }
        if (infoList.size() <= 9){
            return infoList;
        }

        // Removes random entries until 9 remain; for example, 12 games lose 3.
        while (infoList.size() > 9){
            int idx = (int)Math.floor(Math.random() * infoList.size());
            infoList.remove(idx);
        }

        return infoList;
    }

    public void saveCdnDomain(String cdn){
        cdnDomain = cdn;
    }

    /**
     * Stays null until cacheRechargeList runs; getGoodsPrice and isNeedShowVipGuideDialog treat
     * null as having no plans.
     */
    JSONArray rechargeList = null;
    public void cacheRechargeList(JSONArray list){
        ArrayList<Integer> target = new ArrayList<Integer>(){{
            add(7);
            add(30);
        }};
        JSONArray retList = new JSONArray();
        for (int i = 0;i < list.size();i++) {
            JSONObject object = list.getJSONObject(i);
            int day = object.getIntValue("day");
            int status = object.getIntValue("status");
            String rname = object.getString("name");
            // Keeps only 7- or 30-day plans with status 2 whose name does not contain "测试"; each
            // call replaces the previous list.
            if (target.indexOf(day) >  -1 && status == 2 && rname.indexOf("测试")== -1){
                retList.add(object);
            }
        }
        rechargeList = retList;
    }

    public String getGoodsPrice(int idx){
        // Index 0 means 7 days and 1 means 30 days; any other index throws
        // ArrayIndexOutOfBoundsException.
        int day = new int[]{7,30}[idx];
        String ret = "0";
        if (rechargeList != null){
            for (int i = 0;i < rechargeList.size();i++) {
                JSONObject object = rechargeList.getJSONObject(i);
                int d = object.getIntValue("day");
                int status = object.getIntValue("status");
                String rname = object.getString("name");
                if (day == d && status == 2 && rname.indexOf("测试") == -1){
                    // Takes the first plan matching the same filter; without a match the price
                    // stays "0".
                    ret = String.valueOf(object.get("price"));
                    break;
                }
            }
        }
        return ret;
    }

    public boolean isNeedShowVipGuideDialog(){
        if (rechargeList != null && rechargeList.size()>0){
            return true;
        }
        return false;
    }

    /**
     * 随机多少天的vip
     */
    public int randomRechargeIndex(){
        // Requires cacheRechargeList to have run. It picks a random plan and returns 0 for a 7-day
        // plan and 1 otherwise, matching getGoodsPrice's index; an empty list gives 0.
        int len = rechargeList.size();

        int ret = 0;
        if (len >0){
            int idx = (int)Math.floor(Math.random() * rechargeList.size());
            if (rechargeList.getJSONObject(idx).getIntValue("day") == 7){
                ret = 0;
            }else{
                ret = 1;
            }
        }
        return ret;
    }


}
