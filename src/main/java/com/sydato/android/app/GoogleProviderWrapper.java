package com.sydato.android.app;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.ImageView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.sydato.android.controller.ProviderListener;
import com.sydato.android.controller.WebViewBasedProvider;
import com.sydato.android.ui.view.Provider;

/**
 * Google sign-in: native through Play services when the build asks for it and they are present,
 * else the Google web sign-in. Native sign-in is not part of this build, so the web one is used.
 */
public class GoogleProviderWrapper implements Provider {
    private final Provider provider;

    public GoogleProviderWrapper(boolean nativeGooglePlusLogin, Activity activity, WebViewBasedProvider.ActivityWrapper wrapper) {
        if (nativeGooglePlusLogin && GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity) != ConnectionResult.SUCCESS) {
            Log.w("GoogleProviderWrapper", "Play services unavailable, using web sign-in");
        }
        provider = new GoogleWebProvider(wrapper);
    }

    /**
     * Native sign-in answers through activity results; the web sign-in does not.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public String getProvider() {
        return provider.getProvider();
    }

    @Override
    public String getTitle() {
        return provider.getTitle();
    }

    @Override
    public void setIcon(ImageView icon) {
        provider.setIcon(icon);
    }

    @Override
    public void getCredentials(ProviderListener listener) {
        provider.getCredentials(listener);
    }

    private static class GoogleWebProvider extends WebViewBasedProvider {
        GoogleWebProvider(ActivityWrapper wrapper) {
            super(wrapper, "google", "Google", 0xFFDB4437);
        }
    }
}
