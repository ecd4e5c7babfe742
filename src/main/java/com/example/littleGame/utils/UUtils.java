package com.example.littleGame.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;

import com.alibaba.fastjson.JSONObject;
import com.example.littleGame.model.PersistenceData;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * 杂项工具：打开应用、剪贴板、相册、网络、设备信息
 */
public class UUtils {
    public static String _openid;

    // 打开应用，未安装则打开应用市场
    public static void openAppOrMarket(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void openOtherApp(Activity activity, String packageName) {
        openAppOrMarket(activity, packageName);
    }

    public static boolean isInstallApp(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void setPrimaryClip(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    // 图片存入相册：成功 1，失败 0
    public static int saveAlbum(Context context, String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, path.toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg");
        try {
            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return 0;
            }
            try (InputStream in = new FileInputStream(file); OutputStream out = context.getContentResolver().openOutputStream(uri)) {
                out.write(FileInner.readAll(in));
            }
            return 1;
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String get_android_info(Context ctx, int isHasOpenId) {
        _openid = PersistenceData.getInstance().getOpenId();
        JSONObject json = deviceJson(ctx);
        json.put("androidid", Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID));
        if (isHasOpenId == 1) {
            json.put("openid", _openid);
        }
        return json.toJSONString();
    }

    public static String get_android_info(Context ctx) {
        return get_android_info(ctx, 1);
    }

    // 同意协议前使用：不含设备 id
    public static String get_android_info_temp(Context ctx) {
        JSONObject json = deviceJson(ctx);
        json.put("openid", getAndroidTempOpenId(ctx));
        return json.toJSONString();
    }

    // 随机生成一次并保存的临时 id
    public static String getAndroidTempOpenId(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences("uutils", Context.MODE_PRIVATE);
        String id = sp.getString("temp_openid", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("temp_openid", id).apply();
        }
        return id;
    }

    private static JSONObject deviceJson(Context ctx) {
        JSONObject json = new JSONObject(true);
        json.put("model", Build.MODEL);
        json.put("brand", Build.BRAND);
        json.put("os_version", Build.VERSION.RELEASE);
        json.put("package", ctx.getPackageName());
        return json;
    }
}
