// Stand-in for the Layer chat SDK: receives change events on the main thread.
package com.layer.sdk.listeners;

import com.layer.sdk.changes.LayerChangeEvent;

public interface LayerChangeEventListener {

    void onEventMainThread(LayerChangeEvent event);
}
