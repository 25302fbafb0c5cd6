// Stand-in for the Layer chat SDK: typing state. The API server relays none, so no listener is
// ever called; only the states a composer sends exist.
package com.layer.sdk.listeners;

public interface LayerTypingIndicatorListener {

    enum TypingIndicator { STARTED, FINISHED }
}
