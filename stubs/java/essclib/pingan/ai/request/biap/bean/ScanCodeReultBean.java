/*
 * Stand-in for the ESSC SDK (see hc.mhis.paic.com.essclibrary.EsscSDK): what the scanner read.
 */
package essclib.pingan.ai.request.biap.bean;

import java.io.Serializable;

public class ScanCodeReultBean implements Serializable {
    private String result;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
