package com.example.littleGame.utils;

import android.content.Context;
import android.os.AsyncTask;

import wendu.dsbridge.CompletionHandler;

/**
 * 异步读文件：/data 开头读文件，否则读 assets
 */
public class ReadFile extends AsyncTask<String, Void, String> {
    private final CompletionHandler<String> mCpl;
    private final Context mContext;

    public ReadFile(CompletionHandler<String> cpl, Context ctx) {
        mCpl = cpl;
        mContext = ctx;
    }

    @Override
    protected String doInBackground(String... params) {
        String path = params[0];
        if (path.startsWith("/data")) {
            return FileInner.ReadFile(path, "utf-8");
        }
        return FileInner.readAssetFile(mContext, path);
    }

    @Override
    protected void onPostExecute(String result) {
        mCpl.complete(result);
    }
}
