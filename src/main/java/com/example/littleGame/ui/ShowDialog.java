/*
 * Shows a yes/no confirmation dialog and passes the tapped button to an OnBottomClickListener.
 */
package com.example.littleGame.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.yywl.hlxj3.R;

/**
 * 是/否 两个按钮的确认框
 */
public class ShowDialog {
    public interface OnBottomClickListener {
        void positive();

        void negative();
    }

    public void show(final Context context, final String message, final OnBottomClickListener listener) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(context)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                listener.positive();
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                listener.negative();
                            }
                        })
                        .show();
            }
        });
    }
}
