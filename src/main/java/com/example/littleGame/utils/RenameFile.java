package com.example.littleGame.utils;

import android.os.AsyncTask;

import java.io.File;

import wendu.dsbridge.CompletionHandler;

/**
 * 异步移动文件：execute(src, dest)，结果 "true"/"false"
 */
public class RenameFile extends AsyncTask<String, Void, String> {
    private final CompletionHandler<String> mCpl;

    public RenameFile(CompletionHandler<String> cpl) {
        mCpl = cpl;
    }

    @Override
    protected String doInBackground(String... params) {
        File dest = new File(params[1]);
        File parent = dest.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        return String.valueOf(new File(params[0]).renameTo(dest));
    }

    @Override
    protected void onPostExecute(String result) {
        mCpl.complete(result);
    }
}
