/*
 * Declares a single callback that receives an Exception to handle.
 */
package com.pelronor;

public interface ExceptionCallback {

    void onError(Exception e);
}
