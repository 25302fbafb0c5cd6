package com.sydato.android.network.requestqueue;

/**
 * A request run by RequestQueue: execute() runs on a background thread, then onSuccess or onError
 * runs on the main thread.
 */
public abstract class Request<T, E> {

    public void onPreExecute() {
    }

    public void onSuccess(T data) {
    }

    public void onError(E error) {
    }

    /**
     * The work itself, on a background thread.
     */
    protected abstract T execute() throws Exception;

    /**
     * Turns what execute() threw into the error handed to onError.
     */
    protected abstract E toError(Exception e);

    /**
     * Runs execute() on the calling thread and returns the callback to run on the main thread.
     */
    public final Runnable run() {
        try {
            final T data = execute();
            return () -> onSuccess(data);
        } catch (Exception e) {
            final E error = toError(e);
            return () -> onError(error);
        }
    }
}
