/*
 * Callback through which components report that a shared loading indicator should be shown or
 * hidden.
 */
package com.sydato.android.app.activity.messaging;

public interface Loading {
    void onLoading(boolean load);
}
