/*
 * Declares what a host screen exposes: finishing, toggling a loading state, and handing out its
 * Activity.
 */
package com.pelronor;

import android.app.Activity;

public interface ActivityHost {

    void finish();

    void setLoading(boolean isLoading);

    Activity getActivity();
}
