package com.sydato.android.app.activity.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The message notification was dismissed: its stored lines start over.
 */
public class MessagingCancelNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        MessagingNotificationBuilder.clearStoredNotifications();
    }
}
