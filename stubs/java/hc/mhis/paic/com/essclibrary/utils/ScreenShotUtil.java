/*
 * Stand-in for the ESSC SDK (see hc.mhis.paic.com.essclibrary.EsscSDK).
 */
package hc.mhis.paic.com.essclibrary.utils;

import android.app.Activity;
import android.view.WindowManager;

public class ScreenShotUtil {

    /**
     * action "1" forbids screenshots, anything else allows them.
     */
    public static void NotorAllowSceenShot(Activity activity, String action) {
        if ("1".equals(action)) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }
}
