/*
 * An immutable profile of one chat participant, used both as the app's PublicUser and as the chat
 * UI's Atlas.Participant. It is built either by copying another PublicUser or from a server
 * profile JSON object, and both routes go through one private constructor. getName combines the
 * first and last name through LocaleUtil.
 */
package com.sydato.android.app.activity.messaging.client;

import com.sydato.android.model.PublicUser;
import com.sydato.android.util.LocaleUtil;
import com.layer.atlas.Atlas;

import org.json.JSONObject;

/**
 * The profile of one conversation participant, keyed by user id.
 */
public class ConversationParticipant implements PublicUser, Atlas.Participant {

    private final String id;
    private final String firstName;
    private final String lastName;
    private final String gender;
    private final String status;
    private final String avatarUrl;
    private final String coverUrl;

    /**
     * Copies all seven fields of an existing user, for example one met outside any conversation.
     */
    public ConversationParticipant(PublicUser user) {
        this(user.getId(), user.getFirstName(), user.getLastName(), user.getGender(), user.getStatus(),
                user.getAvatarUrl(), user.getCoverUrl());
    }

    /**
     * From the API server's user profile JSON.
     */
    public ConversationParticipant(JSONObject profile) {
        // guideuser_userId becomes the id, and avatar and cover become the two picture URLs. The
        // other keys map to the field of the same name.
        this(get(profile, "guideuser_userId"), get(profile, "first_name"), get(profile, "last_name"),
                get(profile, "gender"), get(profile, "status"), get(profile, "avatar"), get(profile, "cover"));
    }

    private ConversationParticipant(String id, String firstName, String lastName, String gender,
                                    String status, String avatarUrl, String coverUrl) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.gender = gender;
        this.status = status;
        this.avatarUrl = avatarUrl;
        this.coverUrl = coverUrl;
    }

    private static String get(JSONObject json, String key) {
        // isNull is true both for a missing key and for JSON null, so either case gives Java null
        // instead of an optString result. A number comes back as its text, e.g. 42 as "42".
        return json.isNull(key) ? null : json.optString(key);
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getFirstName() {
        return firstName;
    }

    @Override
    public String getLastName() {
        return lastName;
    }

    @Override
    public String getName() {
        return LocaleUtil.getName(firstName, lastName);
    }

    @Override
    public String getGender() {
        return gender;
    }

    @Override
    public String getStatus() {
        return status;
    }

    @Override
    public String getAvatarUrl() {
        return avatarUrl;
    }

    @Override
    public String getCoverUrl() {
        return coverUrl;
    }
}
