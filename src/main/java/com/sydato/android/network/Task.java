package com.sydato.android.network;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background work with a main-thread completion: queue() runs execute() on a background thread,
 * keeps its result and then posts onPostExecute() to the main thread. A Cancelled execute() skips
 * onPostExecute().
 */
public abstract class Task<T> {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "Task");
        thread.setDaemon(true);
        return thread;
    });

    private volatile T result;

    protected abstract T execute() throws Cancelled;

    protected void onPostExecute() {
    }

    protected T getResult() {
        return result;
    }

    public void queue() {
        EXECUTOR.execute(() -> {
            try {
                result = execute();
            } catch (Cancelled cancelled) {
                return;
            }
            new Handler(Looper.getMainLooper()).post(this::onPostExecute);
        });
    }

    public static class Cancelled extends Exception {
    }
}
