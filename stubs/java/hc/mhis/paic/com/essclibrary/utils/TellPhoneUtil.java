/*
 * Stand-in for the ESSC SDK (see hc.mhis.paic.com.essclibrary.EsscSDK).
 */
package hc.mhis.paic.com.essclibrary.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class TellPhoneUtil {

    /**
     * type "1" calls at once; anything else shows the number in the dialer.
     */
    public static void toTell(Activity activity, String phone, String type) {
        String action = "1".equals(type) ? Intent.ACTION_CALL : Intent.ACTION_DIAL;
        activity.startActivity(new Intent(action, Uri.parse("tel:" + phone)));
    }
}
