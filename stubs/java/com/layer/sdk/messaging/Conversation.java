// Stand-in for the Layer chat SDK: a conversation between users, kept on the API server.
package com.layer.sdk.messaging;

import android.net.Uri;

import com.layer.sdk.listeners.LayerTypingIndicatorListener;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

public interface Conversation {

    /**
     * "layer:///conversations/<id>". A conversation made on this device has a local id until its
     * first message creates it on the server.
     */
    Uri getId();

    /**
     * User ids, the authenticated user included.
     */
    List<String> getParticipants();

    /**
     * The server's user profile JSON of each participant, empty before the server knows it.
     */
    List<JSONObject> getParticipantProfiles();

    boolean isDeleted();

    void send(Message message);

    /**
     * Typing state goes nowhere: the API server keeps none.
     */
    void send(LayerTypingIndicatorListener.TypingIndicator typingIndicator);

    /**
     * Deletes the conversation on the server, for all participants.
     */
    void delete();

    Map<String, String> getMetadata();

    /**
     * Merges the values into the metadata, on the server too once the conversation is there.
     */
    void putMetadata(Map<String, String> values);

    /**
     * Null when there are no messages.
     */
    Message getLastMessage();

    /**
     * Marks every message of the conversation read by the authenticated user.
     */
    void markAsRead();
}
