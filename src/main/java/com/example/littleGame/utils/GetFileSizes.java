package com.example.littleGame.utils;

import android.os.AsyncTask;

import java.io.File;

import wendu.dsbridge.CompletionHandler;

/**
 * 异步统计目录下所有文件的字节数
 */
public class GetFileSizes extends AsyncTask<String, Void, Long> {
    private final CompletionHandler<Long> mCpl;

    public GetFileSizes(CompletionHandler<Long> cpl) {
        mCpl = cpl;
    }

    @Override
    protected Long doInBackground(String... params) {
        return size(new File(params[0]));
    }

    private static long size(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.isFile() ? file.length() : 0;
        }
        long total = 0;
        for (File child : children) {
            total += size(child);
        }
        return total;
    }

    @Override
    protected void onPostExecute(Long result) {
        mCpl.complete(result);
    }
}
