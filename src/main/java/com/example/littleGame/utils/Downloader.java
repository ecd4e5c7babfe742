/*
 * Downloads files asynchronously through one shared OkHttpClient. addLoadTask builds the request
 * and picks the target file, then enqueues the call. The response body is streamed to disk while
 * progress is reported only when the whole percentage changes. Every progress and completion
 * callback is posted to the main looper. Failures, including a bad URL, a non-2xx status and I/O
 * errors, end with complete(""); a stream error also deletes the partial file.
 */
package com.example.littleGame.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import wendu.dsbridge.CompletionHandler;

/**
 * 文件下载：进度 setProgressData("0".."100")，成功 complete(保存路径)，失败 complete("")
 */
public class Downloader {
    private static final OkHttpClient sClient = new OkHttpClient();

    public static void addLoadTask(String localPath, final String url, final CompletionHandler<String> cpl, boolean addTime) {
        // When addTime is set, a timestamp parameter is appended: "a.zip" becomes
        // "a.zip?t=<millis>" and "a.zip?v=2" becomes "a.zip?v=2&t=<millis>".
        final String fullUrl = addTime ? url + (url.contains("?") ? "&" : "?") + "t=" + System.currentTimeMillis() : url;
        final Request request;
        try {
            request = new Request.Builder().url(fullUrl).build();
        } catch (Exception e) {
            // A malformed URL makes the builder throw; this is reported as "" through the main
            // looper, like any other failure.
            complete(cpl, "");
            return;
        }
        // 目录（或最后一段没有扩展名）时用 URL 的文件名
        File target = new File(localPath);
        // A directory, or a last segment without a dot, gets the URL's file name appended, so
        // "<files>/icons" with ".../img/a.png" becomes "<files>/icons/a.png"; a path whose name
        // has a dot is used as given.
        if (target.isDirectory() || !target.getName().contains(".")) {
            List<String> segments = request.url().pathSegments();
            target = new File(localPath, segments.get(segments.size() - 1));
        }
        final File file = target;
        sClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                complete(cpl, "");
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        // A non-2xx status becomes an IOException, which the outer catch turns
                        // into complete("").
                        throw new IOException("HTTP " + response.code());
                    }
                    file.getParentFile().mkdirs();
                    // contentLength is -1 when the server gives no length; then no intermediate
                    // progress is sent, only the final "100".
                    long total = body.contentLength();
                    long done = 0;
                    int lastPercent = -1;
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                            done += n;
                            if (total > 0) {
                                // For example, total 20000 and done 8192 gives 40; the lastPercent
                                // check sends each value only once.
                                int percent = (int) (done * 100 / total);
                                if (percent != lastPercent) {
                                    lastPercent = percent;
                                    progress(cpl, String.valueOf(percent));
                                }
                            }
                        }
                    } catch (IOException e) {
                        // 中断的下载不留下半个文件
                        file.delete();
                        throw e;
                    }
                    // Makes sure "100" is sent exactly once before completion, including downloads
                    // of unknown length.
                    if (lastPercent != 100) {
                        progress(cpl, "100");
                    }
                    complete(cpl, file.getPath());
                } catch (Exception e) {
                    complete(cpl, "");
                }
            }
        });
    }

    private static void progress(final CompletionHandler<String> cpl, final String percent) {
        // Progress and completion are posted to the same main-thread queue in order, so every
        // progress value arrives before the final complete.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                cpl.setProgressData(percent);
            }
        });
    }

    private static void complete(final CompletionHandler<String> cpl, final String result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                cpl.complete(result);
            }
        });
    }
}
