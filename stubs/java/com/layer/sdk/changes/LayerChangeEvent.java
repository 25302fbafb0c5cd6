// Stand-in for the Layer chat SDK: the changes of one sync or local action, given to event listeners.
package com.layer.sdk.changes;

import com.layer.sdk.LayerClient;

import java.util.List;

public class LayerChangeEvent {

    private final LayerClient client;
    private final List<LayerChange> changes;

    public LayerChangeEvent(LayerClient client, List<LayerChange> changes) {
        this.client = client;
        this.changes = changes;
    }

    public LayerClient getClient() {
        return client;
    }

    public List<LayerChange> getChanges() {
        return changes;
    }
}
