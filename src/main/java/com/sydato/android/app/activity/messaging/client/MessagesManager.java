/*
 * A thin wrapper over the chat client for reading one conversation's messages. Its read-marking
 * step also clears each affected conversation's stored notification lines through
 * MessagingNotificationBuilder.
 */
package com.sydato.android.app.activity.messaging.client;

import android.content.Context;

import com.sydato.android.app.activity.messaging.MessagingNotificationBuilder;
import com.layer.sdk.LayerClient;
import com.layer.sdk.messaging.Conversation;
import com.layer.sdk.messaging.Message;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads a conversation's messages and marks them read.
 */
public class MessagesManager {

    private final LayerClient layerClient;

    public MessagesManager(Context context, LayerClient layerClient) {
        this.layerClient = layerClient;
    }

    public boolean hasMessages(Conversation conversation) {
        // A null conversation counts as having no messages, and getMessages is never called with
        // null here.
        return conversation != null && !layerClient.getMessages(conversation).isEmpty();
    }

    /**
     * Oldest first; never null.
     */
    public List<Message> getConversationMessages(Conversation conversation) {
        return layerClient.getMessages(conversation);
    }

    /**
     * Marks the conversations of the unread messages read, and drops their notification lines.
     */
    public void markMessagesAsRead(List<Message> messages) {
        // The LinkedHashSet collapses many unread messages from one conversation into a single
        // markAsRead call, in first-seen order. For example, three unread messages in A and one in
        // B give two calls, A then B.
        Set<Conversation> conversations = new LinkedHashSet<>();
        for (Message message : messages) {
            if (message.isUnread()) {
                conversations.add(message.getConversation());
            }
        }
        for (Conversation conversation : conversations) {
            conversation.markAsRead();
            MessagingNotificationBuilder.clearStoredNotification(conversation.getId());
        }
    }
}
