// Stand-in for the Layer Atlas UI library: the "... is typing" line. The API server relays no
// typing state, so it stays hidden.
package com.layer.atlas;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.layer.sdk.listeners.LayerTypingIndicatorListener;
import com.layer.sdk.messaging.Conversation;

public class AtlasTypingIndicator extends TextView implements LayerTypingIndicatorListener {

    public AtlasTypingIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public AtlasTypingIndicator init(Conversation conversation, DefaultTypingIndicatorCallback callback) {
        return this;
    }

    /**
     * Hides the line; returns this view, the listener to (un)register with the client.
     */
    public AtlasTypingIndicator clear() {
        setText(null);
        setVisibility(GONE);
        return this;
    }

    /**
     * Names typists through the participant provider.
     */
    public static class DefaultTypingIndicatorCallback {

        public DefaultTypingIndicatorCallback(Atlas.ParticipantProvider participantProvider) {
        }
    }
}
