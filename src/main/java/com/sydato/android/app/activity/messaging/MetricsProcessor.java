/*
 * Sends analytics events when the user sends a chat message and keeps guide-id metadata on the
 * conversation through MetadataMediator. If the client is authenticated and the conversation has
 * no messages yet, trackChatSent stores the initial guide id and sends ConversationStarted. It
 * then builds a ChatSent event. If the current guide id is missing from the conversation's
 * metadata, it adds it. If no origin guide was recorded, it records the current one. The origin
 * guide id is added to the event before it is sent.
 */
package com.sydato.android.app.activity.messaging;

import android.content.Context;
import android.text.TextUtils;

import com.sydato.android.app.activity.messaging.client.MetadataMediator;
import com.sydato.android.controller.analytics.TrackerEvent;
import com.sydato.android.controller.analytics.TrackerEventBuilder;
import com.sydato.android.util.AnalyticsTrackerUtil;
import com.layer.sdk.LayerClient;
import com.layer.sdk.messaging.Conversation;
import com.layer.sdk.messaging.Message;
import com.layer.sdk.messaging.MessagePart;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class MetricsProcessor {

    private final Context context;
    private final LayerClient layerClient;
    /**
     * A value of 0 or less means the message was not sent in the context of a guide.
     */
    private final long guideId;

    protected MetricsProcessor(Context context, LayerClient layerClient, long guideId) {
        this.context = context;
        this.layerClient = layerClient;
        this.guideId = guideId;
    }

    protected void trackChatSent(Conversation conversation, Message message, String contextOrigin) {

        MetadataMediator metadataMediator = new MetadataMediator(context);

        if (layerClient.isAuthenticated()) {

            // Only checked when the client is authenticated; otherwise the first-message path is
            // skipped and the origin fallback below records the guide instead.
            List<Message> messagesForConversation = layerClient.getMessages(conversation);

            // first message
            if (messagesForConversation.isEmpty()) {

                // track origin guide (for first message)
                metadataMediator.storeInitialGuideId(conversation, guideId);

                // track conversation started (for first message)
                trackConversationStarted(conversation, guideId, contextOrigin);
            }
        }

        // track message sent

        TrackerEventBuilder eventBuilder = new TrackerEventBuilder();

        // guide_id is sent as -1 when there is no guide.
        TrackerEvent trackerEvent = eventBuilder
                .setEvent("ChatSent")
                .addProperty("target_user_id", getTargetUserId(conversation))
                .addProperty("layer_conversation_id", conversation.getId().getLastPathSegment())
                .addProperty("chat_length",  getMessageLength(message))
                .addProperty("guide_id", guideId > 0 ? guideId : -1)
                .addProperty("context", contextOrigin)
                .build();

        // handle out of sync edge case
        MetadataMediator.ConversationMetadata convMetadata = metadataMediator.retrieveConversationData(conversation);
        // When the current guide id is missing from the conversation's stored guide ids,
        // storeConversationData is called with it; no guide (0 or less) is never stored.
        Set<String> guideIds = convMetadata.getGuideIds();
        if (guideId > 0 && !guideIds.contains(String.valueOf(guideId))) {
            metadataMediator.storeConversationData(conversation, guideId);
        } // end edge case

        long originGuideId = 0;

        try {
            // An empty or non-numeric stored value leaves originGuideId at 0.
            originGuideId = TextUtils.isEmpty(convMetadata.guideIdInitiated) ? 0 : Long.valueOf(convMetadata.guideIdInitiated);
        } catch (NumberFormatException e) {

        }

        // edge case: we missed the first message
        if (originGuideId <= 0) {
            // Example: stored origin "" and guideId 42 give origin 42, which is stored and then
            // tracked. If guideId is also 0, the origin stays 0 and no origin_guide_id is added.
            originGuideId = guideId;
            metadataMediator.storeInitialGuideId(conversation, guideId);
        } // end edge case

        // lastly track the origin guide id
        if (originGuideId > 0) {
            // The property is added after build, so the event must still accept properties at this
            // point.
            trackerEvent.addProperty("origin_guide_id", originGuideId);
        }

        AnalyticsTrackerUtil.trackEvent(trackerEvent);
    }

    private void trackConversationStarted(Conversation conversation, long guideId, String contextOrigin) {
        TrackerEventBuilder eventBuilder = new TrackerEventBuilder();

        TrackerEvent trackerEvent = eventBuilder
                .setEvent("ConversationStarted")
                .addProperty("target_user_id", getTargetUserId(conversation))
                .addProperty("layer_conversation_id", conversation.getId().getLastPathSegment())
                .addProperty("context", contextOrigin)
                .build();

        // Unlike ChatSent, which sends -1, this event leaves guide_id out when there is no guide.
        if (guideId > 0) {
            trackerEvent.addProperty("guide_id", guideId);
        }

        AnalyticsTrackerUtil.trackEvent(trackerEvent);
    }

    /**
     * Counts the characters of all text/plain parts, decoded with the platform default charset;
     * other parts are ignored. For example, a "hi" text part plus an image part gives 2.
     */
    private int getMessageLength(Message message) {
        StringBuilder builder = new StringBuilder();
        for (MessagePart part : message.getMessageParts()) {
            if ("text/plain".equals(part.getMimeType())) {
                builder.append(new String(part.getData()));
            }
        }
        return builder.length();
    }

    private String getTargetUserId(Conversation conversation) {

        // Removing the authenticated user's id from a copy leaves the other participants; the
        // first of them is returned, or "" when the user is the only participant.
        List<String> participantsCopy = new ArrayList<>(conversation.getParticipants());
        participantsCopy.remove(layerClient.getAuthenticatedUserId());

        return !participantsCopy.isEmpty() ? participantsCopy.get(0) : "";
    }
}
