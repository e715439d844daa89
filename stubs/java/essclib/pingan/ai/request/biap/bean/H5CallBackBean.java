/*
 * Stand-in for the ESSC SDK (see hc.mhis.paic.com.essclibrary.EsscSDK): what an SDK page asks of
 * the screen.
 */
package essclib.pingan.ai.request.biap.bean;

public class H5CallBackBean {
    private String action;
    private String flag;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
