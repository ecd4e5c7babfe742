/*
 * Deletes the path given as the first execute argument on a background thread and reports the
 * Boolean result to the handler on the main thread.
 */
package com.example.littleGame.utils;

import android.os.AsyncTask;

import wendu.dsbridge.CompletionHandler;

/**
 * 异步删除文件或目录
 */
public class DeleteFile extends AsyncTask<String, Void, Boolean> {
    private final CompletionHandler<Boolean> mCpl;

    public DeleteFile(CompletionHandler<Boolean> cpl) {
        mCpl = cpl;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return FileInner.DeleteFile(params[0]);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        mCpl.complete(result);
    }
}
