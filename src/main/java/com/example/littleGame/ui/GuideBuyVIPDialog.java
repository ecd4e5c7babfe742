/*
 * Builds and shows the VIP purchase dialog as soon as it is constructed. The price line is filled
 * only when DataManager asks for it. The buy button opens the common mall without dismissing the
 * dialog. The dismiss listener clears UIHelper.isDialogShowing, so any way of closing the dialog
 * resets that flag.
 */
package com.example.littleGame.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.example.littleGame.BaseActivity;
import com.example.littleGame.model.DataManager;
import com.yywl.hlxj3.R;

/**
 * 免费时长用完时引导购买 vip
 */
public class GuideBuyVIPDialog {
    public GuideBuyVIPDialog(final BaseActivity activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.vip_guide_dialog);
        if (DataManager.getInstance().isNeedShowVipGuideDialog()) {
            // randomRechargeIndex must return 0 or 1: 0 passes 7 and 1 passes 30 as the first
            // format argument, with the goods price at that index as the second.
            int index = DataManager.getInstance().randomRechargeIndex();
            String price = DataManager.getInstance().getGoodsPrice(index);
            ((TextView) dialog.findViewById(R.id.vip_price)).setText(activity.getString(R.string.vip_price, new int[]{7, 30}[index], price));
        }
        dialog.findViewById(R.id.vip_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.openCommonMall();
            }
        });
        dialog.findViewById(R.id.vip_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Runs for the close button and any other dismissal, so the shared flag cannot
                // stay set after the dialog is gone.
                UIHelper.isDialogShowing = false;
            }
        });
        dialog.show();
    }
}
