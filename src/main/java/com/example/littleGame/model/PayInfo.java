/*
 * Payment data holder; BaseActivity.wechatPay reads only order_info from it.
 */
package com.example.littleGame.model;

/**
 * 支付信息：type 1 支付宝，其它为微信
 */
public class PayInfo {
    private String type;
    private String order_info;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOrder_info() {
        return order_info;
    }

    public void setOrder_info(String order_info) {
        this.order_info = order_info;
    }
}
