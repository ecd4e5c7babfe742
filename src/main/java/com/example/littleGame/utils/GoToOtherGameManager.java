package com.example.littleGame.utils;

import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.GameInfo;

/**
 * 跳转到其它小游戏：保存下一个游戏的信息，并确保 DataManager 中有该游戏
 */
public class GoToOtherGameManager {
    private static final GoToOtherGameManager sInstance = new GoToOtherGameManager();
    private String mNextGameName = "";
    private String mNextGameScene = "";
    private String mNextGameExtra = "";

    public static GoToOtherGameManager getInstance() {
        return sInstance;
    }

    public void setNextGameInfo(String name, String scene, String extra) {
        mNextGameName = name == null ? "" : name;
        mNextGameScene = scene == null ? "" : scene;
        mNextGameExtra = extra == null ? "" : extra;
    }

    public String getNextGameName() {
        return mNextGameName;
    }

    public String getNextGameScene() {
        return mNextGameScene;
    }

    public String getNextGameExtra() {
        return mNextGameExtra;
    }

    public void clearNextGameInfo() {
        setNextGameInfo("", "", "");
    }

    public void getGameData(final String name, final HttpResponseCall cb) {
        if (DataManager.getInstance().getGameUrl(name) != null) {
            cb.onResponse(DataManager.getInstance().getGameInfo(name));
            return;
        }
        // 本地没有，先拉取游戏列表再查
        HttpUtils.allYYGamedata(new HttpResponseCall() {
            @Override
            public void onResponse(Object response) {
                if (DataManager.getInstance().getGameUrl(name) != null) {
                    cb.onResponse(DataManager.getInstance().getGameInfo(name));
                } else {
                    cb.onError(new Exception("game not found: " + name));
                }
            }

            @Override
            public void onError(Exception e) {
                cb.onError(e);
            }
        });
    }

    public void getGameDataLocal(String game_name, String real_name, String pic_url, String down_url, String version, HttpResponseCall cb) {
        GameInfo info = new GameInfo(game_name, real_name, pic_url, down_url, version);
        DataManager.getInstance().addGameInfo(info);
        cb.onResponse(info);
    }
}
