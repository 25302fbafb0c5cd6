package com.sydato.android.app.activity.messaging.client;

import com.layer.sdk.LayerClient;
import com.layer.sdk.exceptions.LayerException;
import com.layer.sdk.listeners.LayerSyncListener;

import java.util.List;

/**
 * No-op base, so listeners override only the callbacks they need.
 */
public class EmptyLayerSyncListener implements LayerSyncListener {

    @Override
    public void onSyncError(LayerClient client, List<LayerException> exceptions) {
    }

    @Override
    public void onAfterSync(LayerClient client) {
    }
}
