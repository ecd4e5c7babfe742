package com.example.littleGame.utils;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import wendu.dsbridge.CompletionHandler;

/**
 * 异步解压：execute(zipPath, destDir)，结果 "true"/"false"
 */
public class Unzip extends AsyncTask<String, Void, String> {
    private final CompletionHandler<String> mCpl;

    public Unzip(CompletionHandler<String> cpl) {
        mCpl = cpl;
    }

    @Override
    protected String doInBackground(String... params) {
        try (ZipFile zip = new ZipFile(params[0])) {
            File destDir = new File(params[1]);
            destDir.mkdirs();
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(destDir, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        os.write(buf, 0, n);
                    }
                }
            }
            return "true";
        } catch (Exception e) {
            return "false";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        mCpl.complete(result);
    }
}
