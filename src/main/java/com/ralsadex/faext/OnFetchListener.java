/*
 * A callback that receives a fetch's outcome as a single boolean.
 */
package com.ralsadex.faext;

public interface OnFetchListener {
    void onResult(boolean result);
}
