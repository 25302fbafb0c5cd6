// Stand-in for the Facebook SDK's login Session: opening a session always signs in, and the
// callback gets (on the main thread) an opened session whose token is "facebook-token-<n>".
package com.facebook;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicInteger;

public class Session {
    public interface StatusCallback {
        void call(Session session, Exception exception);
    }

    private static final AtomicInteger counter = new AtomicInteger();

    private final String accessToken;

    private Session(String accessToken) {
        this.accessToken = accessToken;
    }

    public static void openActiveSession(Activity activity, boolean allowLoginUI, final StatusCallback callback) {
        final Session session = new Session("facebook-token-" + counter.incrementAndGet());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.call(session, null);
            }
        });
    }

    public boolean isOpened() {
        return accessToken != null;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
