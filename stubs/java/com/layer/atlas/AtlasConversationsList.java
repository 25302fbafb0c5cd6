// Stand-in for the Layer Atlas UI library: the conversation list's click listeners (the app
// lists conversations with its own RecyclerView adapter).
package com.layer.atlas;

import com.layer.sdk.messaging.Conversation;

public final class AtlasConversationsList {

    private AtlasConversationsList() {
    }

    public interface ConversationClickListener {
        void onItemClick(Conversation conversation);
    }

    public interface ConversationLongClickListener {
        void onItemLongClick(Conversation conversation);
    }
}
