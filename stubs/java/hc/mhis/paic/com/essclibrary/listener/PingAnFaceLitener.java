/*
 * Stand-in for the ESSC SDK (see hc.mhis.paic.com.essclibrary.EsscSDK).
 */
package hc.mhis.paic.com.essclibrary.listener;

import essclib.pingan.ai.request.biap.bean.CheckPhotoReultBean;

public interface PingAnFaceLitener {
    void onResult(CheckPhotoReultBean result);
}
