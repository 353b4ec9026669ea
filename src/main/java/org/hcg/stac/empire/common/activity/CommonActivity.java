package org.hcg.stac.empire.common.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.hcg.IF.IF;
import org.hcg.stac.empire.publish.IPublishChannel;

/**
 * Base of the game's activity for each publishing channel.
 */
public abstract class CommonActivity extends IF {
    public boolean facebookEnabled = true;
    public boolean googleplayEnabled = true;

    public abstract IPublishChannel getPublishImpl();

    /**
     * Shows, on the UI thread, a dialog that only its buttons close: OK calls onOk, and a cancel
     * button, shown only when onCancel is given, calls onCancel.
     */
    public void showDialogWithListener(final String title, final String message, final DialogInterface.OnClickListener onOk, final DialogInterface.OnClickListener onCancel) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(CommonActivity.this).setTitle(title).setMessage(message).setCancelable(false).setPositiveButton("确定", onOk);
                if (onCancel != null) {
                    builder.setNegativeButton("取消", onCancel);
                }
                builder.show();
            }
        });
    }
}
