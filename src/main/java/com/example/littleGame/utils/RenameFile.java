package com.example.littleGame.utils;

import android.os.AsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import wendu.dsbridge.CompletionHandler;

/**
 * 异步移动（或复制）文件：execute(src, dest)，结果 "true"/"false"
 */
public class RenameFile extends AsyncTask<String, Void, String> {
    private final CompletionHandler<String> mCpl;
    private final boolean mCopy;

    public RenameFile(CompletionHandler<String> cpl) {
        this(cpl, false);
    }

    public RenameFile(CompletionHandler<String> cpl, boolean copy) {
        mCpl = cpl;
        mCopy = copy;
    }

    @Override
    protected String doInBackground(String... params) {
        File dest = new File(params[1]);
        File parent = dest.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        if (mCopy) {
            try {
                Files.copy(new File(params[0]).toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
                return "true";
            } catch (Exception e) {
                return "false";
            }
        }
        return String.valueOf(new File(params[0]).renameTo(dest));
    }

    @Override
    protected void onPostExecute(String result) {
        mCpl.complete(result);
    }
}
