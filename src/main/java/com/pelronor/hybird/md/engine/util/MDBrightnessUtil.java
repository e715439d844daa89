/*
 * Reads the system-wide brightness and sets a brightness for one activity's window only, leaving
 * the system setting as it is.
 */
package com.pelronor.hybird.md.engine.util;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.WindowManager;

public class MDBrightnessUtil {

    /**
     * The system brightness, 0-255.
     */
    public static int getScreenBrightness(Context context) {
        // Falls back to 255, the top of the range, when the setting can't be found.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
    }

    /**
     * The activity's own brightness, 0-1.
     */
    public static void setScreenBrightness(Activity activity, float brightness) {
        // The attributes only reach the window through setAttributes below.
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        attributes.screenBrightness = brightness;
        activity.getWindow().setAttributes(attributes);
    }
}
