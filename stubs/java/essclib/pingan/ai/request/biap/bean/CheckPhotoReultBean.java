/*
 * Stand-in for the ESSC SDK (see hc.mhis.paic.com.essclibrary.EsscSDK): a face check's result.
 */
package essclib.pingan.ai.request.biap.bean;

public class CheckPhotoReultBean {
    private final String code;
    private final String msg;

    public CheckPhotoReultBean(boolean passed) {
        code = passed ? "0" : "1";
        msg = passed ? "人脸识别通过" : "人脸识别未通过";
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
