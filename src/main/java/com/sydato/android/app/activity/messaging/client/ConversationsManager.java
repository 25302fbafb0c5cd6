package com.sydato.android.app.activity.messaging.client;

import android.content.Context;
import android.net.Uri;

import com.sydato.android.model.PublicUser;
import com.layer.sdk.LayerClient;
import com.layer.sdk.messaging.Conversation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Finds, creates and cleans up the client's conversations.
 */
public class ConversationsManager {

    private final LayerClient layerClient;

    public ConversationsManager(Context context, LayerClient layerClient) {
        this.layerClient = layerClient;
    }

    /**
     * The first participant other than the current user, or null when unknown to the provider.
     */
    public ConversationParticipant getParticipant(Conversation conversation, ParticipantProvider participantProvider) {
        if (conversation != null) {
            for (String id : conversation.getParticipants()) {
                if (!id.equals(layerClient.getAuthenticatedUserId())) {
                    return participantProvider.getParticipant(id);
                }
            }
        }
        return null;
    }

    /**
     * The conversation with exactly these users (keyed by user id) and the current user, new if
     * there is none. Null with no users or when the client is not authenticated.
     */
    public Conversation getConversationFrom(Map<String, PublicUser> users) {
        if (users.isEmpty() || !layerClient.isAuthenticated()) {
            return null;
        }
        for (PublicUser user : users.values()) {
            ParticipantProvider.remember(user);
        }
        HashSet<String> participants = new HashSet<>(users.keySet());
        participants.add(layerClient.getAuthenticatedUserId());
        for (Conversation conversation : layerClient.getConversations()) {
            if (!conversation.isDeleted() && participants.equals(new HashSet<>(conversation.getParticipants()))) {
                return conversation;
            }
        }
        return layerClient.newConversation(new ArrayList<>(users.keySet()));
    }

    /**
     * Null when the client does not know the conversation.
     */
    public Conversation getConversationFrom(Uri conversationId) {
        for (Conversation conversation : layerClient.getConversations()) {
            if (conversation.getId().equals(conversationId)) {
                return conversation;
            }
        }
        return null;
    }

    public boolean sameParticipants(Conversation a, Conversation b) {
        return a != null && b != null
                && new HashSet<>(a.getParticipants()).equals(new HashSet<>(b.getParticipants()));
    }

    /**
     * Deletes conversations in which the current user is the only participant left.
     */
    public void workaroundCleanupConversationsYourselfOnlyParticipant(List<Conversation> conversations) {
        String userId = layerClient.getAuthenticatedUserId();
        for (Conversation conversation : conversations) {
            List<String> others = new ArrayList<>(conversation.getParticipants());
            others.remove(userId);
            if (others.isEmpty() && !conversation.isDeleted()) {
                conversation.delete();
            }
        }
    }

    /**
     * Empty when the client is not authenticated.
     */
    public List<Conversation> getAllConversations() {
        return layerClient.getConversations();
    }
}
