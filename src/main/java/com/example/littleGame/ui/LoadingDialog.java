/*
 * Inline progress view for fetching a mini game. The constructor adds the view to the given parent
 * at 0%. load downloads the archive, unzips it into the archive's own directory, records the game
 * version and notifies the listener. On failure, fail() removes the view and shows a toast. On
 * success the view stays in place until the caller calls quit().
 */
package com.example.littleGame.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.littleGame.game.GameManager;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.utils.Downloader;
import com.example.littleGame.utils.Unzip;
import com.yywl.hlxj3.R;

import java.io.File;

import wendu.dsbridge.CompletionHandler;

/**
 * 小游戏下载进度界面：下载、解压、记录版本
 */
public class LoadingDialog {
    public interface LDownloadListener {
        void onComplete();
    }

    private final Activity mActivity;
    private final ViewGroup mParent;
    private final View mView;
    private final ProgressBar mProgressBar;
    private final TextView mText;
    private LDownloadListener mListener;

    public LoadingDialog(Activity activity, ViewGroup parent) {
        mActivity = activity;
        mParent = parent;
        mView = LayoutInflater.from(activity).inflate(R.layout.loading_view, parent, false);
        mProgressBar = mView.findViewById(R.id.loading_progress);
        mText = mView.findViewById(R.id.loading_text);
        parent.addView(mView);
        setProgress(0);
    }

    public void setDownloadListener(LDownloadListener listener) {
        mListener = listener;
    }

    public void setProgress(int progress) {
        mProgressBar.setProgress(progress);
        mText.setText(mActivity.getString(R.string.loading_progress, progress));
    }

    public void load(String url, String path, final String appId) {
        // The archive's parent directory is where it is unzipped, so the game files end up next to
        // it.
        final String gameDir = new File(path).getParent();
        Downloader.addLoadTask(path, url, new CompletionHandler<String>() {
            @Override
            public void complete(String savedPath) {
                // Downloader reports failure as an empty path, which ends the load here before any
                // unzip starts.
                if (savedPath.length() == 0) {
                    fail();
                    return;
                }
                new Unzip(new CompletionHandler<String>() {
                    @Override
                    public void complete(String ok) {
                        // The unzip result is the string "true" on success; on any other value the
                        // archive is deleted and the load is treated as failed.
                        if (!"true".equals(ok)) {
                            new File(savedPath).delete();
                            fail();
                            return;
                        }
                        // The version comes from DataManager, and it is stored only after a
                        // successful unzip; a failed load leaves the old version entry in place.
                        new GameManager(mActivity, appId).setGameVersion(appId, DataManager.getInstance().getVersion(appId));
                        if (mListener != null) {
                            mListener.onComplete();
                        }
                    }

                    @Override
                    public void complete() {
                    }

                    @Override
                    public void setProgressData(String value) {
                    }
                }).execute(savedPath, gameDir);
            }

            @Override
            public void complete() {
            }

            @Override
            public void setProgressData(String value) {
                // Downloader posts "0" to "100" on the main thread, so parsing the value and
                // updating the views here is safe.
                setProgress(Integer.parseInt(value));
            }
        }, false);
    }

    private void fail() {
        quit();
        Toast.makeText(mActivity, R.string.download_failed, Toast.LENGTH_SHORT).show();
    }

    public void quit() {
        mParent.removeView(mView);
    }
}
