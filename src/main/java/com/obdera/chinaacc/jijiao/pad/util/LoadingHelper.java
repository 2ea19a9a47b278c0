package com.obdera.chinaacc.jijiao.pad.util;

import android.app.Activity;
import android.content.Context;

import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.chinaacc.jijiao.pad.widget.LoadingDialog;

/**
 * 显示正在处理的dialog提示<br>
 *
 */
public class LoadingHelper {
    /**
     * A single shared dialog. The context must be an Activity, since both methods cast it.
     */
    public static LoadingDialog dialog;

    public static void show(Context context, String msg) {
        if (context == null || ((Activity) context).isFinishing()) {
            return;
        }
        if (dialog == null) {
            dialog = new LoadingDialog(context, R.style.LoadingDialogStyle);
        }

        // A dialog still showing from an earlier call is reused and keeps its first context.
        dialog.show();
        dialog.setMessage(msg);
    }

    public static void dismiss(Context context) {
        if (context == null) {
            return;
        }
        if (dialog == null) {
            return;
        }
        // While the activity is finishing, the dialog is left to close with it; only the static
        // reference is dropped, so the next show creates a dialog for its own activity.
        if (((Activity) context).isFinishing()) {
            dialog = null;
            return;
        }
        dialog.cancel();
        dialog = null;
    }
}
