/*
 * Stand-in for the ESSC SDK (see hc.mhis.paic.com.essclibrary.EsscSDK).
 */
package hc.mhis.paic.com.essclibrary.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;

public class MapUtil {
    private static final String[] MAP_APPS = {"com.baidu.BaiduMap", "com.autonavi.minimap", "com.tencent.map"};

    /**
     * The map apps installed.
     */
    public static ArrayList<String> mapAppList(Context context) {
        ArrayList<String> installed = new ArrayList<>();
        for (String app : MAP_APPS) {
            try {
                context.getPackageManager().getPackageInfo(app, 0);
                installed.add(app);
            } catch (PackageManager.NameNotFoundException notInstalled) {
                // next
            }
        }
        return installed;
    }
}
