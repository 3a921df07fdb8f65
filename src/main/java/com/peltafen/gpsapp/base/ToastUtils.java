/*
 * Shows one custom, centered, long toast at a time from a shared layout, cancelling any earlier
 * toast and its timer first. A nonzero color resource sets the text background and switches the
 * text to a dark color. A nonzero longTime keeps showing the toast again for six seconds.
 */
package com.peltafen.gpsapp.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.peltafen.gpsapp.R;

public class ToastUtils {
    /**
     * Six seconds; the repeat timer ticks every third of it.
     */
    public static final int TOAST_COMMAND_TIME = 6 * 1000;
    private static Toast mToast;
    private static CountDownTimer mTimer;

    public static void hideToast() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mToast != null) {
            mToast.cancel();
        }
    }

    public static <T> void showToast(Context context, T message, int color, int longTime) {
        hideToast();
        @SuppressLint("InflateParams")
        View view = View.inflate(context, R.layout.toast_custom_layout, null);
        TextView text = view.findViewById(R.id.message);
        if (color != 0) {
            text.setBackgroundResource(color);
            text.setTextColor(ContextCompat.getColor(context, R.color.dark_main));
        }

        // An Integer is read as a string resource id, so a number to print must be passed as a
        // String; any other object is shown through toString.
        if (message instanceof Integer) {
            text.setText((int) message);
        } else {
            text.setText(message.toString());
        }

        mToast = new Toast(context);
        mToast.setView(view);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.setDuration(Toast.LENGTH_LONG);
        mToast.show();

        if (longTime != 0) {
            // Ticks every 6000 / 3 = 2000 ms show the toast again to keep it on screen, and
            // onFinish cancels it at 6000 ms; only whether longTime is zero matters.
            mTimer = new CountDownTimer(TOAST_COMMAND_TIME,
                    TOAST_COMMAND_TIME / 3) {
                @Override
                public void onTick(long l) {
                    mToast.show();
                }

                @Override
                public void onFinish() {
                    mToast.cancel();
                }
            }.start();
        }
    }

    public static <T> void showToast(Context context, T message, int color) {
        showToast(context, message, color, 0);
    }

    public static <T> void showToastWhite(Context context, T message) {
        showToast(context, message, 0, 0);
    }

    public static <T> void showToast(Context context, T message) {
        showToast(context, message, 0, 0);
    }

    public static  <T> void showDebugToast(Context context, T message) {
        showToast(context, message);
    }
}
