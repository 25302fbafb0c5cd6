package com.sydato.android.controller.abtesting;

/**
 * A pending variation lookup. The answer may come before or after setCallback, on any thread; it
 * is handed to the callback on the thread that completes the pair.
 */
public class ABTestRequest implements ABTestCallback {
    private ABTestCallback callback;
    private boolean done;
    private ABVariation variation;

    public synchronized void setCallback(ABTestCallback callback) {
        this.callback = callback;
        deliver();
    }

    @Override
    public synchronized void onComplete(ABVariation abVariation) {
        variation = abVariation;
        done = true;
        deliver();
    }

    @Override
    public synchronized void onError() {
        done = true;
        deliver();
    }

    private void deliver() {
        if (done && callback != null) {
            ABTestCallback target = callback;
            callback = null;
            if (variation != null) {
                target.onComplete(variation);
            } else {
                target.onError();
            }
        }
    }
}
