package com.sydato.android.app.activity.user_profile;

/**
 * Posted (sticky) on EventBus when a connection or invitation of the current user changed.
 */
public class ConnectionChangedEvent {
}
