package com.example.littleGame.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.example.littleGame.model.PersistenceData;
import com.yywl.hlxj3.R;

import java.lang.ref.WeakReference;

public class RaveReviewsDialog {
    WeakReference<Activity> activityWeakReference;
    View curView;
    ViewGroup layout = null;

    public RaveReviewsDialog(Activity activity) {
        this.activityWeakReference = new WeakReference<>(activity);
        curView = LayoutInflater.from(activity).inflate(R.layout.rave_reviews, null);
        // Consuming every touch stops taps from reaching the game views beneath the overlay.
        curView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        layout = activity.findViewById(R.id.main);
        layout.removeView(curView);
        layout.addView(curView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        curView.findViewById(R.id.go_rave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Uri uri = Uri.parse("market://details?id=" + activityWeakReference.get().getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activityWeakReference.get().startActivity(intent);
                    // The rated status is saved only after startActivity returns. Any exception,
                    // including no app able to handle the URI, skips this save, so isRaveReviews
                    // stays false.
                    PersistenceData.getInstance().saveRaveReviewsStatus();
                } catch (Exception e) {
                    Log.d("DIALOG", "onClick: 3");
                }
                // Runs whether or not the store launch succeeded, so the overlay always goes away
                // after a tap.
                close();
            }
        });

        curView.findViewById(R.id.no_rave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    void close() {
        layout.removeView(curView);
    }
}
