/*
 * Stand-in for PermissionX's ForwardToSettingsCallback (see com.permissionx.guolindev.PermissionX).
 */
package com.permissionx.guolindev.callback;

import com.permissionx.guolindev.request.ForwardScope;

import java.util.List;

/**
 * PermissionBuilder here never calls this.
 */
public interface ForwardToSettingsCallback {
    void onForwardToSettings(ForwardScope scope, List<String> deniedList);
}
