/*
 * Stand-in for the ESSC SDK (see hc.mhis.paic.com.essclibrary.EsscSDK).
 */
package hc.mhis.paic.com.essclibrary.utils;

import android.app.Activity;
import android.view.WindowManager;

public class ScreenUtil {

    /**
     * action "1": full brightness (to show a code); anything else: the system's.
     */
    public static void setActivityBrightness(String action, Activity activity) {
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        attributes.screenBrightness = "1".equals(action) ? 1f : WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        activity.getWindow().setAttributes(attributes);
    }
}
