package com.sydato.android.model;

/**
 * A user as other users see it: attendees, connections and chat participants.
 */
public interface PublicUser {

    String getId();

    String getFirstName();

    String getLastName();

    String getName();

    String getGender();

    /**
     * "inbound", "outbound", "active", or empty/null when there is no connection.
     */
    String getStatus();

    String getAvatarUrl();

    String getCoverUrl();
}
