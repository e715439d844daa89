/*
 * Stand-in for the ESSC SDK (see hc.mhis.paic.com.essclibrary.EsscSDK): the base of its screens,
 * with the colours set on the SDK.
 */
package hc.mhis.paic.com.essclibrary.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import essclib.esscpermission.AndPermission;
import hc.mhis.paic.com.essclibrary.EsscSDK;

public abstract class ESSCBaseActivity extends Activity {
    protected String mTitleColor;
    protected String mTextColor;
    protected String mBackIconColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EsscSDK sdk = EsscSDK.getInstance();
        mTitleColor = sdk.titleColor;
        mTextColor = sdk.textColor;
        mBackIconColor = sdk.backIconColor;
        setContentView(getLayoutId());
        baseInit(savedInstanceState);
    }

    protected abstract int getLayoutId();

    protected abstract void baseInit(Bundle savedInstanceState);

    /**
     * The title bar and the status bar in the title colour; a title colour that isn't bright gets
     * dark status-bar icons.
     */
    protected void setTitleandStateColor(RelativeLayout titleBar) {
        int color = Color.parseColor(mTitleColor);
        titleBar.setBackgroundColor(color);
        getWindow().setStatusBarColor(color);
        if (!EsscSDK.getInstance().titleBright) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    protected void setTextsColor(TextView textView) {
        textView.setTextColor(Color.parseColor(mTextColor));
    }

    protected void setBackIconColor(ImageView icon, int resId) {
        icon.setImageResource(resId);
        icon.setColorFilter(Color.parseColor(mBackIconColor));
    }

    protected void showShortToast(String msg) {
        toast(msg, Toast.LENGTH_SHORT);
    }

    protected void showLongToast(String msg) {
        toast(msg, Toast.LENGTH_LONG);
    }

    private void toast(final String msg, final int duration) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ESSCBaseActivity.this, msg, duration).show();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
