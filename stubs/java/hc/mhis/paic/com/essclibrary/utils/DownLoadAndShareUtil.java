/*
 * Stand-in for the ESSC SDK (see hc.mhis.paic.com.essclibrary.EsscSDK).
 */
package hc.mhis.paic.com.essclibrary.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import essclib.pingan.ai.request.biap.net.OkHttpUtils;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a file an SDK page offers and shares it.
 */
public class DownLoadAndShareUtil {

    public static void downLoadAndShareFile(String url, WebView webView, final Handler handler, final Activity activity) {
        final File file = new File(activity.getExternalCacheDir(), Uri.parse(url).getLastPathSegment());
        OkHttpUtils.getInstance().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                tell(handler, activity, "下载失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    tell(handler, activity, "下载失败");
                    return;
                }
                InputStream in = response.body().byteStream();
                OutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                out.close();
                response.close();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", file);
                        Intent share = new Intent(Intent.ACTION_SEND).setType("application/pdf")
                                .putExtra(Intent.EXTRA_STREAM, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        activity.startActivity(Intent.createChooser(share, null));
                    }
                });
            }
        });
    }

    private static void tell(Handler handler, final Activity activity, final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
