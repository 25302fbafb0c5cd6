package com.sydato.android.app.activity.attendees.connection;

/**
 * Gson model of the guide a connection or invitation was made in.
 */
public class ConnectionGuide {
    public String id;
    public String name;
}
