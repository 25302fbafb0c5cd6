package com.sydato.android.controller;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.sydato.android.model.Credentials;
import com.sydato.android.ui.view.Provider;

import oauth.WebSignIn;

/**
 * A provider whose sign-in is the provider's OAuth web page. Nothing is shown or delivered once
 * the activity is destroyed.
 */
public abstract class WebViewBasedProvider implements Provider {
    private final ActivityWrapper wrapper;
    private final String provider;
    private final String title;
    private final int iconColor;

    protected WebViewBasedProvider(ActivityWrapper wrapper, String provider, String title, int iconColor) {
        this.wrapper = wrapper;
        this.provider = provider;
        this.title = title;
        this.iconColor = iconColor;
    }

    @Override
    public String getProvider() {
        return provider;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setIcon(ImageView icon) {
        icon.setImageDrawable(new ColorDrawable(iconColor));
    }

    @Override
    public void getCredentials(final ProviderListener listener) {
        if (wrapper.isDestroyed()) {
            return;
        }
        final String token = WebSignIn.signIn(provider);
        // The page answers after the click that opened it, on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!wrapper.isDestroyed()) {
                    listener.onCredentialsReceived(WebViewBasedProvider.this, new Credentials(provider, token));
                }
            }
        });
    }

    /**
     * The activity hosting the sign-in, gone once it finishes or is flagged destroyed in onDestroy.
     */
    public static class ActivityWrapper {
        private final Activity activity;
        private volatile boolean destroyed;

        public ActivityWrapper(Activity activity) {
            this.activity = activity;
        }

        public void setDestroyed(boolean destroyed) {
            this.destroyed = destroyed;
        }

        public boolean isDestroyed() {
            return destroyed || activity.isFinishing();
        }
    }
}
