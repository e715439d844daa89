/*
 * Stand-in for the e-social-security-card (ESSC) SDK (hc.mhis.paic.com.essclibrary, essclib),
 * which no registry serves; its servers are not rebuilt. Only what the app calls. startSdk and
 * pullCashierDesk open the SDK's screen (ESSCMainActivity) at a page of the environment given to
 * init (Biap's URLs); closeSDK finishes the SDK's screens. The face check and the code scanner are
 * devices: the face check is a dialog that answers the screen's listener, the scanner an activity
 * whose result (extra "scanresult") the screen gets.
 */
package hc.mhis.paic.com.essclibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.DownloadListener;

import java.util.ArrayList;
import java.util.List;

import essclib.pingan.ai.request.biap.Biap;
import essclib.pingan.ai.request.biap.bean.CheckPhotoReultBean;
import hc.mhis.paic.com.essclibrary.activity.ESSCMainActivity;
import hc.mhis.paic.com.essclibrary.listener.ESSCCallBack;
import hc.mhis.paic.com.essclibrary.listener.PayCallBack;
import hc.mhis.paic.com.essclibrary.listener.PingAnFaceLitener;

public class EsscSDK {
    /**
     * What the scanner stand-in answers to (for a result, request code 1).
     */
    public static final String ACTION_SCAN = "hc.mhis.paic.com.essclibrary.action.SCAN";
    private static final EsscSDK instance = new EsscSDK();
    private static final List<Activity> screens = new ArrayList<>();

    public String titleColor;
    public boolean titleBright;
    public String textColor;
    public String backIconColor;
    private DownloadListener downloadListener;
    private PayCallBack payCallBack;

    public static EsscSDK getInstance() {
        return instance;
    }

    public static void init(Application application, String baseUrl) {
        Biap.getInstance().setBaseUrl(baseUrl);
    }

    public void setTitleColor(String color, boolean bright) {
        titleColor = color;
        titleBright = bright;
    }

    public void setTextColor(String color) {
        textColor = color;
    }

    public void setBackIconColor(String color) {
        backIconColor = color;
    }

    public void startSdk(Context context, String url, ESSCCallBack callBack) {
        ESSCMainActivity.start(context, url, callBack);
    }

    /**
     * An SDK screen that is open loads the cashier page; else a new one opens at it.
     */
    public void pullCashierDesk(Context context, String url, ESSCCallBack callBack) {
        if (payCallBack != null) {
            payCallBack.onpulldesk(url);
        } else {
            ESSCMainActivity.start(context, url, callBack);
        }
    }

    public static void addDestoryActivity(Activity activity, String tag) {
        screens.add(activity);
    }

    public void closeSDK() {
        for (Activity screen : new ArrayList<>(screens)) {
            screen.finish();
        }
        screens.clear();
    }

    public boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public void setmPayCallBack(PayCallBack payCallBack) {
        this.payCallBack = payCallBack;
    }

    public void setWebViewDownLoadListener(DownloadListener listener) {
        downloadListener = listener;
    }

    public DownloadListener getWebViewDownLoadListener() {
        return downloadListener;
    }

    public void startScanCode(Activity activity) {
        activity.startActivityForResult(new Intent(ACTION_SCAN), 1);
    }

    /**
     * The face check: the user passes it or not.
     */
    public void startPaFace(Activity activity, final String param, final PingAnFaceLitener listener) {
        DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onResult(new CheckPhotoReultBean(which == DialogInterface.BUTTON_POSITIVE));
            }
        };
        new AlertDialog.Builder(activity).setTitle("人脸识别")
                .setPositiveButton("通过", answer)
                .setNegativeButton("未通过", answer)
                .setCancelable(false)
                .show();
    }
}
