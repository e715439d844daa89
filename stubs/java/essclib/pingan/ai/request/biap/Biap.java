/*
 * Stand-in for the ESSC SDK (see hc.mhis.paic.com.essclibrary.EsscSDK): the SDK's page URLs for
 * the environment given to EsscSDK.init. Its server is not rebuilt, so postPublicKey sends
 * nothing.
 */
package essclib.pingan.ai.request.biap;

public class Biap {
    private static final Biap instance = new Biap();
    private String baseUrl;

    public static Biap getInstance() {
        return instance;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    private String page(String path) {
        return baseUrl == null ? null : baseUrl + path;
    }

    public String getMainUrl() {
        return page("/mobile/index.html");
    }

    public String getPwdValidate() {
        return page("/mobile/password.html");
    }

    public String getSmsValidate() {
        return page("/mobile/sms.html");
    }

    public String getFaceValidate() {
        return page("/mobile/face.html");
    }

    public String getQrCode() {
        return page("/mobile/qrcode.html");
    }

    public String getPayCode() {
        return page("/mobile/paycode.html");
    }

    public String getWorkerValidate() {
        return page("/mobile/worker.html");
    }

    public String getSign() {
        return page("/portal/token/sign");
    }

    public void postPublicKey() {
    }
}
