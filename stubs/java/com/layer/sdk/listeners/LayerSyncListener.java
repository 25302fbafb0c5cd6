// Stand-in for the Layer chat SDK: told on the main thread when a sync with the server ends.
package com.layer.sdk.listeners;

import com.layer.sdk.LayerClient;
import com.layer.sdk.exceptions.LayerException;

import java.util.List;

public interface LayerSyncListener {

    void onSyncError(LayerClient client, List<LayerException> exceptions);

    void onAfterSync(LayerClient client);
}
