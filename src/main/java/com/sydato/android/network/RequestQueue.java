package com.sydato.android.network;

import com.sydato.android.network.requestqueue.Request;

/**
 * Runs requests off the main thread; their callbacks come back on the main thread.
 */
public class RequestQueue {
    private static final RequestQueue INSTANCE = new RequestQueue();

    public static RequestQueue getInstance() {
        return INSTANCE;
    }

    /**
     * Called on the main thread: onPreExecute runs at once, the request on a background thread.
     */
    public void queue(final Request<?, ?> request) {
        request.onPreExecute();
        new Task<Runnable>() {
            @Override
            protected Runnable execute() {
                return request.run();
            }

            @Override
            protected void onPostExecute() {
                getResult().run();
            }
        }.queue();
    }
}
