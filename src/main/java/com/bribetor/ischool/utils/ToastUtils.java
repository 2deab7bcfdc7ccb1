/*
 * Shows centered toast messages for one context and can cancel the last one shown. A null context
 * makes show do nothing.
 */
package com.bribetor.ischool.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {
    private Context context;
    private Toast toast;

    public ToastUtils(Context context) {
        if (context != null) {
            this.context = context;
        }
    }

    public void stop() {
        try {
            // toast is still null if show never ran, and the empty catch swallows that.
            toast.cancel();
        } catch (Exception e) {
        }
    }

    public void show(String msg, int duration) {
        if (context != null) {
            toast = Toast.makeText(context, msg, duration);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }
}
