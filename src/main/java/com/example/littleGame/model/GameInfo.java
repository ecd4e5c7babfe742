/*
 * Data holder for one mini-game list entry, with id, name, icon URL, download URL, version and
 * aid. It is filled field by field, through the five-argument constructor, or copied from another
 * instance with setGameInfo. BMatrixDialog and GameUtil read its name, icon URL and id.
 */
package com.example.littleGame.model;

/**
 * 小游戏信息
 */
public class GameInfo {
    private String id;
    private String name;
    private String imgurl;
    private String downUrl;
    private String version;
    private String aid;

    public GameInfo() {
    }

    /**
     * aid is not set here and stays null until setAid or setGameInfo assigns it.
     */
    public GameInfo(String id, String name, String imgurl, String downUrl, String version) {
        this.id = id;
        this.name = name;
        this.imgurl = imgurl;
        this.downUrl = downUrl;
        this.version = version;
    }

    /**
     * Copies all six fields, including aid, so this object mirrors the other one; the strings are
     * shared, not duplicated.
     */
    public void setGameInfo(GameInfo info) {
        id = info.id;
        name = info.name;
        imgurl = info.imgurl;
        downUrl = info.downUrl;
        version = info.version;
        aid = info.aid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }
}
