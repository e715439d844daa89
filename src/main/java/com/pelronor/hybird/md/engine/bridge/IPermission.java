package com.pelronor.hybird.md.engine.bridge;

/**
 * Told that the permissions a module asked for were granted.
 */
public interface IPermission {
    /**
     * There is no callback for refusal here. Only the granted case is reported.
     */
    void onPermissionGranted();
}
