package com.sydato.android.app.activity.attendees.connection;

/**
 * Gson body of the DELETE endpoints; it carries nothing.
 */
public class Response {
}
