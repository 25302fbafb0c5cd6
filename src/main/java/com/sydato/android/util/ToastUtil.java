/*
 * Shows short toasts either centred on screen or near the bottom edge.
 */
package com.sydato.android.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {
    public static void showToastCenter(Context context, int stringRes) {
        Toast toast = Toast.makeText(context, stringRes, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showToastBottom(Context context, String text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        // Raised 64 dp above the bottom, which is 128 px at density 2.
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, DisplayUtil.dpToPx(context, 64));
        toast.show();
    }
}
