package com.example.littleGame.utils;

/**
 * 网络请求结果回调
 */
public interface HttpResponseCall {
    void onResponse(Object response);

    void onError(Exception e);
}
