// Stand-in for the Layer chat SDK: a message, kept on the API server once sent.
package com.layer.sdk.messaging;

import java.util.Date;
import java.util.List;

public interface Message {

    List<MessagePart> getMessageParts();

    /**
     * Null until the message is sent.
     */
    Conversation getConversation();

    /**
     * The sender's user id.
     */
    String getSenderId();

    Date getSentAt();

    /**
     * True for another user's message that the authenticated user has not read.
     */
    boolean isUnread();
}
