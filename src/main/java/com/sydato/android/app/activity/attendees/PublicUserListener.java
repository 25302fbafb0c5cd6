package com.sydato.android.app.activity.attendees;

import com.sydato.android.model.PublicUser;

/**
 * Told when an action changed a user's connection status.
 */
public interface PublicUserListener {
    void onPublicUserUpdated(PublicUser user);
}
