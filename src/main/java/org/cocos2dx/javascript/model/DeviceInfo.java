package org.cocos2dx.javascript.model;

/**
 * 设备信息（fastjson 序列化）
 */
public class DeviceInfo {
    private String androidid;
    private String ua;
    private String model;

    public String getAndroidid() {
        return androidid;
    }

    public void setAndroidid(String androidid) {
        this.androidid = androidid;
    }

    public String getUa() {
        return ua;
    }

    public void setUa(String ua) {
        this.ua = ua;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }
}
