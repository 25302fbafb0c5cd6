// Stand-in for the Layer chat SDK: told on the main thread when the client's user changes.
package com.layer.sdk.listeners;

import com.layer.sdk.LayerClient;
import com.layer.sdk.exceptions.LayerException;

public interface LayerAuthenticationListener {

    void onAuthenticated(LayerClient client, String userId);

    void onDeauthenticated(LayerClient client);

    void onAuthenticationError(LayerClient client, LayerException e);
}
