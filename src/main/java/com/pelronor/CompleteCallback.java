/*
 * Single-method callback signalling that an operation has finished.
 */
package com.pelronor;

public interface CompleteCallback {


    public void onComplete();
}
