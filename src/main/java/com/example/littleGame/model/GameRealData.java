/*
 * Plain data holder for a game in the history, whose public field names match the server keys so
 * they map one-to-one; it has no logic.
 */
package com.example.littleGame.model;

/**
 * 历史记录里的游戏数据，字段名与服务器一致
 */
public class GameRealData {
    public String game_name;
    public String real_name;
    public String pic_url;
    public String down_url;
    public String version;
    public String type;

    public GameRealData() {
    }

    public GameRealData(String game_name, String real_name, String pic_url, String down_url, String version, String type) {
        this.game_name = game_name;
        this.real_name = real_name;
        this.pic_url = pic_url;
        this.down_url = down_url;
        this.version = version;
        this.type = type;
    }
}
