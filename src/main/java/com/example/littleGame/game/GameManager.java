/*
 * Manages the files of one mini-game on internal storage, keyed by appId, and launches it inside
 * the hosting AppActivity. Paths follow filesDir/<prefix>/<appId> for the "games", "users" and
 * "caches" prefixes. initGame creates those folders, and runGame downloads the .jet package
 * through a LoadingDialog when it is absent before it starts the game. Each launch also raises a
 * play counter and updates a recent-play list, both kept in LocalStorageHelp under the fixed pair
 * "100000","100000". The Context is held weakly, so the activity must stay alive while methods
 * that call get() without a check (runGame, clearGamePath, clearDir) are running.
 */
package com.example.littleGame.game;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.GameInfo;
import com.example.littleGame.model.GameRealData;
import com.example.littleGame.model.PersistenceData;
import com.example.littleGame.service.DataStatistics;
import com.example.littleGame.ui.LoadingDialog;
import com.example.littleGame.utils.FileInner;
import com.example.littleGame.utils.LocalStorageHelp;
import com.yywl.hlxj3.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxActivity;

public class GameManager {
    private String appId = "";
    private String userId = "100000";
    /**
     * Defaults to true and is then recomputed in the constructor; while it is true, setDownloadUrl
     * rewrites ".zip" to ".jet".
     */
    private boolean isCCGame = true;
    /**
     * Empty means runGame takes the URL from DataManager instead.
     */
    private String downloadUrl = "";

    /**
     * Weak, so this manager does not keep the activity alive; get() returns null once the activity
     * has been collected.
     */
    private WeakReference<Context> mContextReference;

    public GameManager(Context context,String appid){
        setContext(context);
        // Only a Cocos2dxActivity context counts as a CC game here; EnableCCGameTag can force the
        // flag on later.
        isCCGame = context instanceof Cocos2dxActivity;
        appId = appid;
    }

    public void EnableCCGameTag(){
        isCCGame = true;
    }

    public void setContext(Context context){
        // A null context leaves the previous reference unchanged.
        if (context != null)
            mContextReference = new WeakReference<Context>(context);
    }


    public void setDownloadUrl(String url){
        downloadUrl = url;
        if (isCCGame){
            // The flag is checked at call time, so EnableCCGameTag must run first if it is to
            // affect the URL; every ".zip" is replaced, e.g. "x/g.zip" becomes "x/g.jet".
            downloadUrl = downloadUrl.replace(".zip",".jet");
        }
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void clearDir(){
        // Deletes the whole games tree for every appId, but only this appId's caches and users
        // folders, because those paths come from getRealFilePath.
        FileInner.DeleteFile(mContextReference.get().getFilesDir().getPath() + "/games/");
        FileInner.DeleteFile(getRealFilePath("caches"));
        FileInner.DeleteFile(getRealFilePath("users"));
    }

    public void createDirs(String prefix, String appid){
        if(mContextReference.get() == null) return;

        // initGame passes appid "" for "icons", so that path ends in "/icons/" and names one
        // folder shared by all games.
        String subPath = mContextReference.get().getFilesDir().getPath() + "/" + prefix + "/" + appid;
        File f = new File(subPath);
        // mkdirs also creates missing parents; its boolean result is ignored.
        if (!f.exists())
            f.mkdirs();
    }

    public void clearGamePath(String appId){
        // Uses the appId argument rather than the field, so any game's three folders can be
        // cleared.
        String subPath = mContextReference.get().getFilesDir().getPath() + "/games/" + appId;
        String cachePath = mContextReference.get().getFilesDir().getPath() + "/caches/" + appId;
        String userPath = mContextReference.get().getFilesDir().getPath() + "/users/" + appId;
        FileInner.DeleteFile(subPath);
        FileInner.DeleteFile(cachePath);
        FileInner.DeleteFile(userPath);
    }

    public String getRealFilePath(String prefix){
        // An empty result signals that the context is gone; getScreenDir checks for it.
        if (mContextReference.get() == null)return "";

        // E.g. prefix "games" with appId "abc" gives <filesDir>/games/abc.
        return mContextReference.get().getFilesDir().getPath() + "/"+ prefix + "/" + appId;
    }

    public boolean isGameExist(){
        String path = getGameEntryPath();
        File file = new File(path);

        String pathH5 = getGameEntryPathH5();
        File fileH5 = new File(pathH5);
        // Either entry page is enough to count the game as installed.
        return file.exists() || fileH5.exists();
    }

    public String getGameEntryPath(){
        return getRealFilePath("games") + "/test.html";
    }
    public String getGameEntryPathH5(){
        return getRealFilePath("games") + "/index.html";
    }

    /**
     * 通过读取html里面的设置来判断是否为横屏游戏
     * @return 0,横屏，1，竖屏
     */
    public int getScreenDir(){
        // Chooses test.html, or index.html for H5 games (appId ending in "_h5yy"), and looks for
        // "landscape" anywhere in its text. Found gives 0 and not found gives 1. When no game path
        // is available the result is 0.
        String gamePath = getRealFilePath("games");
        if (gamePath.length() == 0)
            return 0;

        if (!isH5Game()){
            String key = "landscape";
            String content = FileInner.ReadFile(gamePath +"/test.html", "utf-8");
            if (content.indexOf(key) >= 0){
                return 0;
            } else {
                return 1;
            }
        } else {
            String key = "landscape";
            String content = FileInner.ReadFile(gamePath +"/index.html", "utf-8");
            if (content.indexOf(key) >= 0){
                return 0;
            } else {
                return 1;
            }
        }

    }

    public boolean isNeedUpdateGame(){
        // The decision is delegated to PersistenceData, using the version DataManager holds for
        // appId.
        String version = DataManager.getInstance().getVersion(appId);
        return PersistenceData.getInstance().isNeedUpdateMinigame(appId,version);
    }

    public void runGame(){
        // Whether <appId>.jet exists here decides between an immediate launch and a download
        // first; the same path is the download target.
        String path = mContextReference.get().getFilesDir().getPath() + "/games/" + appId + "/"+ appId + ".jet";
        if (FileInner.Exists(path)){
            _runGame();
        }else{
            // The cast requires the stored context to be an Activity; the dialog attaches to the
            // view with id loading_parent.
            Activity activity = (Activity)mContextReference.get();

            // A URL set through setDownloadUrl takes precedence; otherwise the catalogue URL is
            // used with ".zip" swapped for ".jet".
            String url = downloadUrl.length() > 0 ? downloadUrl : DataManager.getInstance().getGameUrl(appId).replace(".zip", ".jet");
            final LoadingDialog load = new LoadingDialog(activity, activity.findViewById(R.id.loading_parent));

            load.setDownloadListener(new LoadingDialog.LDownloadListener() {
                @Override
                public void onComplete() {
                    // The game is launched before the dialog is closed.
                    _runGame();
                    load.quit();
                }
            });
            // The listener is registered before loading starts, so the completion callback is
            // already in place.
            load.load(url, path, appId);
        }
    }

    public static boolean isLandscapeGame(String id){
        String horizontalGameIds = " ";
        // Returns false only when id occurs inside horizontalGameIds, which holds a single space.
        return !horizontalGameIds.contains(id);//若id在 这些里面，则为不需要横屏
    }

    public void _runGame(){
        ((AppActivity)mContextReference.get()).change_game(appId, isLandscapeGame(appId));
        updateMiniGamePlayCount();
        updateGamePlayInfo();
    }

    public void runGameTest(){
        _runGame();
    }
    /**
     * 小游戏玩的次数
     */
    private void updateMiniGamePlayCount(){
        LocalStorageHelp mLocalStorageHelp = LocalStorageHelp.getInstance(mContextReference.get(), "100000","100000");
        String playCountStr = mLocalStorageHelp.getItem("GAME_PLAY_COUNT");
        // The counter is stored as text. A missing or empty value starts it at "1".
        // Integer.parseInt throws if the stored text is not numeric.
        if (playCountStr == null || playCountStr.length()==0){
            mLocalStorageHelp.setItem("GAME_PLAY_COUNT","1");
        }else{
            int playCount = Integer.parseInt(playCountStr);
            playCount++;
            // The statistics event fires only on the step from 1 to 2. For example, "1" becomes 2
            // and is pushed, while "2" becomes 3 and is not.
            if (playCount == 2){
                DataStatistics.onPushData(mContextReference.get(),"儿歌主进程","启动二次小游戏");
            }
            mLocalStorageHelp.setItem("GAME_PLAY_COUNT",""+playCount);
        }
    }

    /**
     * 最近玩的游戏信息
     */
    public  void updateGamePlayInfo(){
        LocalStorageHelp mLocalStorageHelp = LocalStorageHelp.getInstance(mContextReference.get(), "100000", "100000");
        // Without storage, no recent-play info is recorded.
        if (mLocalStorageHelp == null) {
            return;
        }
        String playInfo = mLocalStorageHelp.getItem("GAME_PLAY_INFO");

        List<HashMap<String,Object>> list = new ArrayList<>();

        HashMap<String,Object> itemMap = new HashMap<>();
        itemMap.put("gameId", appId);
        // Wall-clock milliseconds of this launch; they are reused as the new time when an entry
        // already exists.
        itemMap.put("playTime",System.currentTimeMillis());

        if (playInfo == null || playInfo.length() == 0){
            list.add(itemMap);
            mLocalStorageHelp.setItem("GAME_PLAY_INFO",JSON.toJSONString(list));
            return;
        }else{
            JSONArray playInfoArray  = (JSONArray)JSON.parse(playInfo);
            boolean isNew = true;
            for (int i = 0; i < playInfoArray.size(); i++) {
                // Each element is re-serialised into a mutable HashMap so its playTime can be
                // changed below; empty objects are dropped.
                HashMap<String,Object> _game = JSONObject.parseObject(JSONObject.toJSONString(playInfoArray.get(i)),HashMap.class);
                if (!_game.isEmpty()) {
                    list.add(_game);
                }
            }

            for (HashMap<String,Object> playInfoMap : list){
                // Entries match on gameId; the first match gets the new playTime instead of a
                // second entry being added.
                if (playInfoMap.get("gameId").equals(appId)){
                    playInfoMap.put("playTime",itemMap.get("playTime"));
                    isNew = false;
                    break;
                }
            }

            if (isNew){
                list.add(itemMap);
            }
            // Sorts ascending by playTime, so the most recent game ends up last; entries without
            // playTime sort first. For example, times 1000 and 2000 give 1000-2000 <= 0, so -1
            // keeps 1000 first. Equal times and parse failures also return -1.
            Collections.sort(list, new Comparator<HashMap<String,Object>>() {
                @Override
                public int compare(HashMap<String, Object> o1, HashMap<String, Object> o2) {
                    if(o1 == null && o2 == null){
                        return 1;
                    }
                    if(o1 != null && o1.containsKey("playTime")){
                    }else{
                        return -1;
                    }
                    if(o2 != null && o2.containsKey("playTime")){
                    }else{
                        return 1;
                    }
                    long p1 = 0L,p2 = 0L;
                    try {
                        p1 = Long.parseLong(o1.get("playTime").toString());
                        p2 = Long.parseLong(o2.get("playTime").toString());
                        return p1-p2 <=0  ? -1 : 1;
                    }catch (Exception e){
                        return -1;
                    }

                }
            });

            mLocalStorageHelp.setItem("GAME_PLAY_INFO",JSON.toJSONString(list));
            list.clear();
        }
    }

    public void setGameVersion(String id, String version){
        LocalStorageHelp mLocalStorageHelp = LocalStorageHelp.getInstance(mContextReference.get(),"100000","100000");
        // The raw game id is used directly as the storage key.
        mLocalStorageHelp.setItem(id, version);
    }

    public void setGameHistory(String id){
        GameInfo gameInfo = DataManager.getInstance().getGameInfo(id);
        // DataManager.getGameInfo returns a placeholder for unknown ids, so unknown ids also pass
        // this check.
        if (gameInfo != null){
            GameRealData mGameRealData = new GameRealData(gameInfo.getId(), gameInfo.getName(), gameInfo.getImgurl(),gameInfo.getDownUrl(),gameInfo.getVersion(), "1");
            LocalStorageHelp mLocalStorageHelp = LocalStorageHelp.getInstance(mContextReference.get(),"100000","100000");
            List<GameRealData> histories = JSONArray.parseArray(mLocalStorageHelp.getItem("history"), GameRealData.class);
            // No stored history yields null, which is replaced by an empty list.
            if (histories == null){
                histories = new ArrayList<>();
            }

            int index = -1;
            // Entries match on game_name and the last match wins; only that one is removed, then
            // the new entry goes to the front. For example, [A,B,C] after playing B becomes
            // [B,A,C].
            for (int i = 0; i < histories.size(); i++) {
                GameRealData _realData = histories.get(i);
                if (!TextUtils.isEmpty(_realData.game_name)){
                    if (_realData.game_name.equals(mGameRealData.game_name)){
                        index = i;
                    }
                }
            }
            if (index != -1){
                histories.remove(index);
            }
            histories.add(0, mGameRealData);
            mLocalStorageHelp.setItem("history", JSON.toJSONString(histories));
        }
    }

    public boolean isH5Game(){
        return appId.length() > 0 && appId.endsWith("_h5yy");
    }

    public String parseRealPath(String filepath){
        if (filepath.startsWith("/data")){
            return filepath;
        }
        if (filepath.startsWith("wx://cache")){
            return filepath.replace("wx://cache",getRealFilePath("caches"));
        }
        if (filepath.startsWith("wx://user")){
            return filepath.replace("wx://user",getRealFilePath("users"));
        }
        return getRealFilePath("games") + "/" + filepath;
    }

    public void initGame(Context actContext){
        mContextReference = new WeakReference<Context>(actContext);
        // The folders are created only when appId is set; userId is fixed at "100000" in this
        // class.
        if ("".equals(appId) || "".equals(userId)){
            return;
        }

        createDirs("games",appId);
        createDirs("users",appId);
        createDirs("caches",appId);
        createDirs("icons","");
    }
}
