/*
 * Wraps LocationManager for page modules. The setters configure autoStop, the distance filter and
 * the Criteria accuracy. startLocation removes any earlier registration, picks a provider and
 * registers systemListener, which forwards each fix to the MDLoactionListener. stopLocation
 * removes that registration again.
 */
package com.pelronor.hybird.md.engine.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.pelronor.hybird.md.engine.bridge.MDModule;

/**
 * Location fixes from the system's LocationManager: the best enabled provider for the accuracy
 * (Criteria.ACCURACY_FINE or ACCURACY_COARSE), a fix only after moving filter meters, and after
 * the first fix no more when autoStop is on.
 */
public class NativeLoaction {
    private final MDLoactionListener listener;
    private boolean autoStop = true;
    private float filter;
    private int accuracy = Criteria.ACCURACY_FINE;
    private LocationManager locationManager;

    /**
     * One listener instance serves every request, so removeUpdates(systemListener) cancels
     * whichever provider startLocation registered.
     */
    private final LocationListener systemListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            listener.onLocationChanged(location);
            // With autoStop on, which is the default, updates are removed right after the first
            // fix is passed on, so startLocation becomes a one-shot request.
            if (autoStop) {
                stopLocation();
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public NativeLoaction(MDLoactionListener listener) {
        this.listener = listener;
    }

    public void setAudoStop(boolean autoStop) {
        this.autoStop = autoStop;
    }

    public void setFilter(float filter) {
        this.filter = filter;
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    /**
     * When no provider is enabled, the page's callback gets the error {"msg":...}.
     */
    @SuppressLint("MissingPermission")
    public void startLocation(Context context, MDModule module, String callbackId) {
        stopLocation();
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(accuracy);
        // With the second argument true, only enabled providers are considered, so null means no
        // usable provider is on.
        String provider = locationManager.getBestProvider(criteria, true);
        if (provider == null) {
            // The data argument is null and the error goes back as JSON text, so the page sees a
            // failure rather than a fix.
            module.excuteCallback(callbackId, null, "{\"msg\":\"定位服务未开启\"}");
            return;
        }
        // A minTime of 0 asks for fixes as often as the provider gives them, limited only by
        // distance: filter 10 means a new fix only after moving 10 m, and the default 0 lets every
        // fix through. The main looper delivers the fixes on the UI thread.
        locationManager.requestLocationUpdates(provider, 0, filter, systemListener, Looper.getMainLooper());
    }

    public void stopLocation() {
        // Before the first startLocation there is no manager, so stopping does nothing.
        if (locationManager != null) {
            locationManager.removeUpdates(systemListener);
        }
    }
}
