package com.sydato.android.app.activity.messaging.client;

import android.content.Context;

import com.sydato.android.model.PublicUser;
import com.layer.atlas.Atlas;
import com.layer.sdk.messaging.Conversation;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Names and pictures of conversation participants, from the profiles the server sends with each
 * conversation. The cache is shared by all instances (main thread only).
 */
public class ParticipantProvider implements Atlas.ParticipantProvider {

    private static final Map<String, ConversationParticipant> participants = new HashMap<>();

    public ParticipantProvider(Context context) {
    }

    /**
     * Null-safe.
     */
    public void refresh(Conversation conversation) {
        if (conversation != null) {
            for (JSONObject profile : conversation.getParticipantProfiles()) {
                ConversationParticipant participant = new ConversationParticipant(profile);
                participants.put(participant.getId(), participant);
            }
        }
    }

    public void refresh(List<Conversation> conversations) {
        for (Conversation conversation : conversations) {
            refresh(conversation);
        }
    }

    /**
     * For a user met outside a conversation (a chat opened from a profile), until the server
     * sends the profile.
     */
    static void remember(PublicUser user) {
        if (!participants.containsKey(user.getId())) {
            participants.put(user.getId(), new ConversationParticipant(user));
        }
    }

    /**
     * Null for an unknown user.
     */
    @Override
    public ConversationParticipant getParticipant(String userId) {
        return participants.get(userId);
    }
}
