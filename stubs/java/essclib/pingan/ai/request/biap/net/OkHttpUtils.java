/*
 * Stand-in for the ESSC SDK (see hc.mhis.paic.com.essclibrary.EsscSDK): its HTTP client.
 */
package essclib.pingan.ai.request.biap.net;

import okhttp3.OkHttpClient;

public class OkHttpUtils {
    private static final OkHttpClient client = new OkHttpClient();

    public static OkHttpClient getInstance() {
        return client;
    }
}
