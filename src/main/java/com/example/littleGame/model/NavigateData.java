/*
 * Plain data holder for one navigation entry that DataManager builds with JSON.parseObject from
 * the login payload's navigate_list. Fields the JSON omits keep their defaults: 0, empty strings
 * and a fixed icon URL.
 */
package com.example.littleGame.model;

/**
 * 导航游戏
 */
public class NavigateData {
    /**
     * The fields are package-private, so JSON mapping goes through the getters and setters, whose
     * names give the keys id, game_name, real_name, package_name and pic_url.
     */
    int id = 0;
    //游戏名称
    String game_name = "";

    //真实游戏名称
    String real_name = "";

    //包名
    String package_name = "";

    //应用图标
    String pic_url = "https://cdn.example/shareImg/happy_hospital3/icon_144.png";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getGame_name() {
        return game_name;
    }

    public void setGame_name(String game_name) {
        this.game_name = game_name;
    }

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public String getPic_url() {
        return pic_url;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }
}
