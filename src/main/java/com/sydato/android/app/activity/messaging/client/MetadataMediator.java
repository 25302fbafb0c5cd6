/*
 * Reads and writes two metadata keys on a conversation. guide_ids holds a comma-joined list of
 * every guide the chat was used in, and guide_id_initiated holds the first guide.
 * storeConversationData reads the current list through retrieveConversationData, adds the guide
 * and writes the whole list back.
 */
package com.sydato.android.app.activity.messaging.client;

import android.content.Context;
import android.text.TextUtils;

import com.layer.sdk.messaging.Conversation;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Keeps in a conversation's (server-side) metadata the guides it was used in and the guide it
 * started in.
 */
public class MetadataMediator {

    private static final String GUIDE_IDS = "guide_ids";
    private static final String GUIDE_ID_INITIATED = "guide_id_initiated";

    public MetadataMediator(Context context) {
    }

    /**
     * Ignores guide id 0 (no guide).
     */
    public void storeInitialGuideId(Conversation conversation, long guideId) {
        if (guideId > 0) {
            conversation.putMetadata(Collections.singletonMap(GUIDE_ID_INITIATED, String.valueOf(guideId)));
        }
    }

    /**
     * Adds the guide to the conversation's guide ids.
     */
    public void storeConversationData(Conversation conversation, long guideId) {
        // Unlike storeInitialGuideId, this method does not check the id, so 0 is stored as well.
        Set<String> guideIds = retrieveConversationData(conversation).getGuideIds();
        // The set keeps insertion order and drops duplicates. Storing guide 7 into "3,7" writes
        // "3,7" again, while guide 9 gives "3,7,9".
        guideIds.add(String.valueOf(guideId));
        Map<String, String> values = new HashMap<>();
        values.put(GUIDE_IDS, TextUtils.join(",", guideIds));
        conversation.putMetadata(values);
    }

    public ConversationMetadata retrieveConversationData(Conversation conversation) {
        Map<String, String> metadata = conversation.getMetadata();
        ConversationMetadata data = new ConversationMetadata();
        data.guideIdInitiated = metadata.get(GUIDE_ID_INITIATED);
        String guideIds = metadata.get(GUIDE_IDS);
        // An empty or absent value leaves the set empty, where split would otherwise add one empty
        // string.
        if (!TextUtils.isEmpty(guideIds)) {
            Collections.addAll(data.guideIds, guideIds.split(","));
        }
        return data;
    }

    public static class ConversationMetadata {
        /**
         * Null when unknown.
         */
        public String guideIdInitiated;
        /**
         * getGuideIds returns this set itself, so callers can add to it before joining, as
         * storeConversationData does.
         */
        private final Set<String> guideIds = new LinkedHashSet<>();

        public Set<String> getGuideIds() {
            return guideIds;
        }
    }
}
