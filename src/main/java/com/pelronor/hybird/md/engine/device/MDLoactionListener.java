/*
 * Receives each location fix that NativeLoaction passes on from the system.
 */
package com.pelronor.hybird.md.engine.device;

import android.location.Location;

public interface MDLoactionListener {
    void onLocationChanged(Location location);
}
