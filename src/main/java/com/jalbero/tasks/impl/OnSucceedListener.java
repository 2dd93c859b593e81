/*
 * Callback pair: onSucceed on success, onError with a message on failure.
 */
package com.jalbero.tasks.impl;

public interface OnSucceedListener {
    void onSucceed();

    void onError(String msg);
}
