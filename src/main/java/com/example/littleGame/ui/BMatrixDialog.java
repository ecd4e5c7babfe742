/*
 * Builds a dialog whose grid holds one item per entry from DataManager.randomJuzhenData, each
 * showing a name and a Picasso-loaded icon. Tapping an item dismisses the dialog and goes through
 * runGame, which first checks the free-time limit and otherwise starts the game through a new
 * GameManager. The activity must be a BaseActivity because runGame casts it.
 */
package com.example.littleGame.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.littleGame.BaseActivity;
import com.example.littleGame.game.GameManager;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.GameInfo;
import com.example.littleGame.model.PersistenceData;
import com.squareup.picasso.Picasso;
import com.yywl.hlxj3.R;

/**
 * 矩阵弹窗：随机最多 9 个小游戏，点击即运行
 */
public class BMatrixDialog {
    private final Activity mActivity;
    private final Dialog mDialog;

    public BMatrixDialog(Activity activity) {
        mActivity = activity;
        mDialog = new Dialog(activity);
        mDialog.setContentView(R.layout.bmatrix_dialog);
        ViewGroup grid = mDialog.findViewById(R.id.bmatrix_grid);
        for (final GameInfo info : DataManager.getInstance().randomJuzhenData()) {
            // The item is inflated without attaching, so it takes the grid's layout params; it is
            // then added explicitly below.
            View item = LayoutInflater.from(activity).inflate(R.layout.bmatrix_item, grid, false);
            ((TextView) item.findViewById(R.id.bmatrix_name)).setText(info.getName());
            // Entries without an icon URL keep the layout's default image; failed loads fall back
            // to the placeholder as well.
            if (info.getImgurl() != null && info.getImgurl().length() > 0) {
                Picasso.get().load(info.getImgurl()).placeholder(R.drawable.icon_placeholder).error(R.drawable.icon_placeholder).into((ImageView) item.findViewById(R.id.bmatrix_icon));
            }
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    runGame(info.getId());
                }
            });
            grid.addView(item);
        }
        mDialog.findViewById(R.id.bmatrix_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
    }

    private void runGame(String id) {
        // When free-time limits apply and no time is left, the pay guide is shown instead and the
        // game is not started.
        if (((BaseActivity) mActivity).getGameUtil().isNeedShowFreeTime() && PersistenceData.getInstance().getFreeGameTime() <= 0) {
            UIHelper.showGuidePayDialog((BaseActivity) mActivity);
            return;
        }
        // A separate GameManager for the chosen id is used, so the page's own GameUtil app id is
        // left unchanged; the history is recorded before the run.
        GameManager mgr = new GameManager(mActivity, id);
        mgr.setGameHistory(id);
        mgr.runGame();
        UIHelper.playMiniGame = true;
    }

    public void show() {
        mDialog.show();
    }
}
