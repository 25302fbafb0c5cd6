package com.sydato.android.app.activity.attendees.connection.invitation;

import com.sydato.android.app.activity.attendees.connection.ConnectionGuide;
import com.sydato.android.app.activity.attendees.connection.UserProfile;

/**
 * Gson model of a connection request from inviter to invitee, made in guide.
 */
public class Invitation {
    public String id;
    public UserProfile inviter;
    public UserProfile invitee;
    public ConnectionGuide guide;
}
