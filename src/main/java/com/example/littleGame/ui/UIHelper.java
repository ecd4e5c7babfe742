/*
 * Static entry points that decide whether to show in-game overlays and, for most of them, switch
 * to the UI thread before building views. The overlays are a matrix dialog, a drawer of other
 * apps, a rating prompt and a VIP purchase prompt. Shared static flags link them: playMiniGame
 * must be true before the rating prompt can appear, and isDialogShowing, set when the VIP prompt
 * opens, blocks it. One static DrawerMatrixApp is reused while its owning activity is alive and is
 * rebuilt otherwise. The class also converts between dp and pixels.
 */
package com.example.littleGame.ui;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.example.littleGame.BaseActivity;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.NavigateData;
import com.example.littleGame.model.PersistenceData;
import com.example.littleGame.ui.view.DrawerMatrixApp;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;

public class UIHelper {
    /**
     * showRaveReviewsDialog resets this to false when it acts, so each setting to true allows at
     * most one prompt.
     */
    public static boolean playMiniGame = false;
    public static boolean isDialogShowing = false;
    static DrawerMatrixApp drawerMatrixApp;

    public static void ShowTopMatrix(Activity activity, ViewGroup view)
    {

    }

    public static void ShowDownloadMatrix(Activity activity)
    {

    }

    public static void ShowBMatrixDialog(final Activity activity)
    {
        if(!PersistenceData.getInstance().getIsOnlineVersionCache()) {
            return;
        }
        if (PersistenceData.getInstance().isShowBMatrixDialog()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new BMatrixDialog(activity).show();
                }
            });
        }
        // The daily flag is updated whether or not the dialog was shown, but not when the
        // online-version check returned early.
        PersistenceData.getInstance().updateDayTimeFlag();
    }

    public static void ShowDrawerMatrix(final Activity activity, ViewGroup layout)
    {
        if(!PersistenceData.getInstance().getIsOnlineVersionCache()) {
            return;
        }
    }

    public static void ShowDrawerMatrixApp(final Activity activity, ViewGroup layout)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<NavigateData> navigateDatas = DataManager.getInstance().getRandomAppNavigateList();
                if(navigateDatas == null) {
                    return;
                }
                if(activity instanceof Cocos2dxActivity && DataManager.getInstance().getServerAdConfig("dc_locker") == 1) {
                    // The drawer's touch layout was created with the activity passed to
                    // DrawerMatrixApp, so its context identifies that owner. A finished or
                    // destroyed owner means its views are gone, so a new drawer is built on the
                    // given layout.
                    Activity owner = drawerMatrixApp == null ? null : (Activity) drawerMatrixApp.touchLayout.getContext();
                    if (owner == null || owner.isFinishing() || owner.isDestroyed()) {
                        drawerMatrixApp = new DrawerMatrixApp(activity, layout);
                        drawerMatrixApp.setNavigateDatas(navigateDatas);
                    } else {
                        // For the same live activity only the icons are replaced, so no second
                        // drawer is stacked on the screen.
                        drawerMatrixApp.update(navigateDatas);
                    }
                }
            }
        });
    }

    public static void showRaveReviewsDialog(final Activity activity) {
        if(playMiniGame && !PersistenceData.getInstance().isRaveReviews() && !isDialogShowing) {
            // Cleared before the prompt is built, so a repeated call does nothing until
            // playMiniGame is set true again.
            UIHelper.playMiniGame = false;
            new RaveReviewsDialog(activity);
        }
    }

    public static void showGuidePayDialog(final BaseActivity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Set on the UI thread just before the VIP prompt is built. While it is true,
                // showRaveReviewsDialog returns without acting.
                isDialogShowing = true;
                new GuideBuyVIPDialog(activity);
            }
        });
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 +
     * 0.5, which truncates to 28 px.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * The inverse of dip2px with the same rounding: 28 px at density 2.75 gives 10.18 + 0.5, which
     * truncates to 10 dp.
     */
    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
}
