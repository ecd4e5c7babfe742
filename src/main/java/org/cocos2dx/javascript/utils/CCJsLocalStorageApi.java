/*
 * Keeps string key/value pairs per scope for script code. Each method resolves the scope to a
 * LocalStorageHelp with the fixed second argument "default" and passes the work on to it. params
 * must be an org.json JSONObject carrying "key", plus "value" for setItem; clear and getLength
 * ignore it.
 */
package org.cocos2dx.javascript.utils;

import android.content.Context;

import com.example.littleGame.utils.LocalStorageHelp;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class CCJsLocalStorageApi {

    /**
     * Weak so this object does not keep the context alive.
     */
    WeakReference<Context> mContextReference;

    public CCJsLocalStorageApi(Context context){
        mContextReference = new WeakReference<>(context);
    }

    public LocalStorageHelp getStorage(String scope){
        return LocalStorageHelp.getInstance(mContextReference.get(),scope,"default");
    }


    public void setItem(String scope, Object params) throws JSONException {

        // A params value that is not an org.json JSONObject throws ClassCastException; a missing
        // key or value throws JSONException.
        JSONObject param0 = (JSONObject) params;
        String key = param0.getString("key");
        String value = param0.getString("value");

        getStorage(scope).setItem(key,value);
    }

    public String getItem(String scope, Object params) throws JSONException {

        JSONObject param0 = (JSONObject) params;
        String key = param0.getString("key");

        return getStorage(scope).getItem(key);
    }

    public void removeItem(String scope, Object params) throws JSONException {

        JSONObject param0 = (JSONObject) params;
        String key = param0.getString("key");

        getStorage(scope).removeItem(key);
    }

    public void clear(String scope, Object params) {

        getStorage(scope).clear();
    }

    //获得对应的key
    public String key(String scope, Object params) throws JSONException {
        JSONObject param0 = (JSONObject) params;
        // Here "key" is an integer position, and the method returns the name of the key stored at
        // that position.
        int key = param0.getInt("key");
        return getStorage(scope).getKey(key);
    }

    public int getLength(String scope, Object params) {
        return getStorage(scope).getLength();
    }
}
