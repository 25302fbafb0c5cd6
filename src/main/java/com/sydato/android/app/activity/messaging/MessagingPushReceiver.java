/*
 * Turns new-message push broadcasts into a single notification. enable and disable switch this
 * receiver component on or off through the package manager, and onReceive checks that state again.
 * It then finds the conversation by id, fills the shared participant cache from it so the sender
 * id maps to a name, formats the line and passes it to MessagingNotificationBuilder. Every push
 * posts under the same id, so each one replaces the visible notification rather than adding
 * another.
 */
package com.sydato.android.app.activity.messaging;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.sydato.android.app.activity.messaging.client.ConversationParticipant;
import com.sydato.android.app.activity.messaging.client.ConversationsManager;
import com.sydato.android.app.activity.messaging.client.LayerClientManager;
import com.sydato.android.app.activity.messaging.client.ParticipantProvider;
import com.layer.sdk.LayerClient;

/**
 * Turns a new-message push (extras "layer-conversation-id", "sender" user id, "text") into the
 * grouped message notification. Disabled while a chat room is in front.
 */
public class MessagingPushReceiver extends BroadcastReceiver {

    /**
     * One fixed id for all pushes: notify with an id that is already showing updates that
     * notification in place.
     */
    private static final int NOTIFICATION_ID = 1;

    public static void enable(Context context) {
        setEnabled(context, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
    }

    public static void disable(Context context) {
        setEnabled(context, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
    }

    private static void setEnabled(Context context, int state) {
        // DONT_KILL_APP keeps the running process alive while the component state changes.
        context.getPackageManager().setComponentEnabledSetting(
                new ComponentName(context, MessagingPushReceiver.class), state, PackageManager.DONT_KILL_APP);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Some hosts deliver to a disabled receiver anyway.
        if (context.getPackageManager().getComponentEnabledSetting(new ComponentName(context, MessagingPushReceiver.class))
                == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
            return;
        }
        Uri conversationId = intent.getParcelableExtra("layer-conversation-id");
        LayerClient layerClient = LayerClientManager.getInstance(context).getLayerClient();
        ParticipantProvider participantProvider = new ParticipantProvider(context);
        // For an unknown id getConversationFrom returns null and refresh does nothing, so the
        // sender is found only if the cache already holds that user.
        participantProvider.refresh(new ConversationsManager(context, layerClient).getConversationFrom(conversationId));
        ConversationParticipant sender = participantProvider.getParticipant(intent.getStringExtra("sender"));
        String message = MessagingNotificationBuilder.getFormattedNotificationMessage(
                sender != null ? sender.getName() : "", intent.getStringExtra("text"));

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(NOTIFICATION_ID, new MessagingNotificationBuilder(context, conversationId, message).buildNotification());
    }
}
