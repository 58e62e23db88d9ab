/*
 * Callback that receives a result as one string of parameters.
 */
package com.dramevan.hlmodel.view;

public interface ResultCallback {
    void onResult(String params);
}
