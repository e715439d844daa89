/*
 * Shows toasts on the application context from MDApplication, from either a plain message or a
 * page's UIToastParam.
 */
package com.pelronor;

import android.widget.Toast;

import com.pelronor.hybird.md.engine.context.MDApplication;
import com.pelronor.hybird.md.engine.entity.UIToastParam;

public class ToastHelper {

    public static void show(String msg) {
        Toast.makeText(MDApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * A duration over 2000 ms shows the toast long. Nothing shows without a message.
     */
    public static void show(UIToastParam param) {
        if (param == null || param.msg == null) {
            return;
        }
        // Exactly 2000 ms still gives LENGTH_SHORT, and 2001 ms gives LENGTH_LONG.
        Toast.makeText(MDApplication.getContext(), param.msg,
                param.duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
