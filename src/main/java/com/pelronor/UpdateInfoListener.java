/*
 * Declares a callback that receives a parsed UpdateInfo.
 */
package com.pelronor;

public interface UpdateInfoListener {

    void onUpdateInfo(UpdateInfo updateInfo);
}
