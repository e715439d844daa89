/*
 * Callback that receives a single integer result from a submit action.
 */
package com.pelronor;

public interface SubmitCallback {
    void submit(int ret);
}
