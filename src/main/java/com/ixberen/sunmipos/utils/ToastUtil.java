/*
 * Shows a short toast from any thread.
 */
package com.ixberen.sunmipos.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {

    /**
     * 短时间提示，非主线程调用时切换到主线程显示
     */
    public static void showShort(final Context context, final String msg) {
        // A toast needs a Looper thread; comparing loopers tells whether the caller is already on
        // the main one, and otherwise the toast is posted there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
