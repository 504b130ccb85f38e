/*
 * Keeps a single static loading dialog for the whole app, shown with a message and removed by
 * dismissLoadDialog. A null context is ignored, and exceptions from the dialog are printed rather
 * than thrown.
 */
package io.dcloud.uniplugin.utils;

import android.content.Context;

import io.dcloud.uniplugin.R;
import io.dcloud.uniplugin.view.NetworkRequestDialog;

public class Utils {

    public static NetworkRequestDialog progressDialog;

    public static void showLoadDialog(Context context, String msg) {
        if (context != null) {
            try {
                // The message is set only when the dialog is built, so a second call while one is
                // showing keeps the first message.
                if (progressDialog == null) {
                    progressDialog = new NetworkRequestDialog(context, R.style.dialog);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setMsg(msg);
                    progressDialog.show();
                } else if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Safe to call when no dialog exists; it then does nothing.
     */
    public static void dismissLoadDialog() {
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // A hidden dialog goes too, so the next show builds one with its own message.
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
