/*
 * Implements each LayerAuthenticationListener callback as an empty method, so a subclass overrides
 * only the ones it needs.
 */
package com.sydato.android.app.activity.messaging.client;

import com.layer.sdk.LayerClient;
import com.layer.sdk.exceptions.LayerException;
import com.layer.sdk.listeners.LayerAuthenticationListener;

/**
 * No-op base, so listeners override only the callbacks they need.
 */
public class EmptyLayerAuthenticationListener implements LayerAuthenticationListener {

    @Override
    public void onAuthenticated(LayerClient client, String userId) {
    }

    @Override
    public void onDeauthenticated(LayerClient client) {
    }

    /**
     * Unless a subclass overrides this, authentication errors are ignored without any trace.
     */
    @Override
    public void onAuthenticationError(LayerClient client, LayerException e) {
    }
}
