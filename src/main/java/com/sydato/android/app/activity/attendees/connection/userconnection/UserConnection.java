package com.sydato.android.app.activity.attendees.connection.userconnection;

import com.sydato.android.app.activity.attendees.connection.ConnectionGuide;
import com.sydato.android.app.activity.attendees.connection.UserProfile;

/**
 * Gson model of an established connection between user1 and user2, made in guide.
 */
public class UserConnection {
    public String id;
    public UserProfile user1;
    public UserProfile user2;
    public ConnectionGuide guide;
}
