package com.example.littleGame.utils;

import android.os.AsyncTask;

import wendu.dsbridge.CompletionHandler;

/**
 * 异步写文件：execute(path, data, encoding)
 */
public class WriteFile extends AsyncTask<String, Void, Boolean> {
    private final CompletionHandler<Boolean> mCpl;

    public WriteFile(CompletionHandler<Boolean> cpl) {
        mCpl = cpl;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return FileInner.WriteFile(params[0], params[1], params[2]);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        mCpl.complete(result);
    }
}
