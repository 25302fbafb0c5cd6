/*
 * Builds one grouped, inbox-style summary notification for incoming chat messages. A static map
 * keyed by conversation URI keeps the latest message per conversation across builder instances.
 * Each buildNotification call stores the current message first and then lists every stored message
 * as one line, so the title and the tap target depend on how many conversations are stored.
 * Messages are expected in the "sender: text" form that getFormattedNotificationMessage produces,
 * and the sender and body are split back out of that string. The delete intent goes to
 * MessagingCancelNotificationReceiver. The clear methods drop stored entries.
 */
package com.sydato.android.app.activity.messaging;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.sydato.android.R;
import com.sydato.android.controller.Build;
import com.sydato.android.util.ApiLevel;

import java.util.HashMap;
import java.util.Map;

public class MessagingNotificationBuilder {
    private static final String GROUP_KEY_MESSAGING = "group_key_messaging";
    private static final String PATTERN_SENDER_MESSAGE_SEPARATOR = ":";

    /**
     * Holds one entry per conversation: a second message in the same conversation replaces the
     * first. It is shared by all instances for the life of the process, and HashMap does not keep
     * insertion order, so the inbox lines can appear in any order.
     */
    private static Map<Uri,String> messagingNotifications = new HashMap<>();

    public static void clearStoredNotifications() {
        messagingNotifications.clear();
    }

    public static void clearStoredNotification(Uri conversationId) {
        messagingNotifications.remove(conversationId);
    }

    public static String getFormattedNotificationMessage(String sender, String message){
        // Example: ("Ann", "hi") gives "Ann: hi", which getSender and getContentText later split
        // back into "Ann" and "hi".
        return sender+PATTERN_SENDER_MESSAGE_SEPARATOR+" "+message;
    }

    private final Context context;
    private final Uri currentConversationId;
    private final String currentMessage;

    public MessagingNotificationBuilder(Context context, Uri conversationId, String message){
        this.currentConversationId = conversationId;
        this.currentMessage = message;
        this.context = context;
    }

    @SuppressLint("NewApi")
    public Notification buildNotification() {
        // This must come first, because the big title and the content intent both read the map's
        // size.
        messagingNotifications.put(currentConversationId, currentMessage);

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.setBigContentTitle(getBigTitleText());

        for(String message : messagingNotifications.values()){
            inboxStyle.addLine(message);
        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setSmallIcon(Build.isNormal(context) ? R.drawable.ic_statusbar_g : R.drawable.ic_statusbar_generic)
                .setColor(context.getResources().getColor(R.color.button_primary_bgd))
                .setCategory(Notification.CATEGORY_MESSAGE)
                .setTicker(currentMessage)
                .setContentTitle(getTitleText())
                .setContentText(getContentText(currentMessage))
                .setStyle(inboxStyle)
                .setGroup(GROUP_KEY_MESSAGING)
                .setGroupSummary(true)
                .setAutoCancel(true)
                .setDeleteIntent(getDeleteIntent())
                .setContentIntent(createIntentAction(currentConversationId));

        // High priority and an empty vibration pattern are set only on API level 16 and above.
        if(ApiLevel.aboveEq(android.os.Build.VERSION_CODES.JELLY_BEAN)) {
            mBuilder.setPriority(Notification.PRIORITY_HIGH);
            mBuilder.setVibrate(new long[0]);
        }

        return mBuilder.build();
    }

    /**
     * One stored conversation uses the current message's sender, or the UNKNOWN string if that is
     * empty. Two or more use the new-messages string with the count; for example, 3 conversations
     * give that string formatted with 3.
     */
    private String getBigTitleText(){
        final String bigTitleText;

        final int numNotifications = messagingNotifications.size();
        if(numNotifications == 1){
            String sender = getSender(currentMessage);
            if (TextUtils.isEmpty(sender)) sender = context.getString(R.string.UNKNOWN);
            bigTitleText = sender;
        }else if(numNotifications > 1){
           bigTitleText = context.getString(R.string.MESSAGING_NOTIFICATION_NEW_MESSAGES, messagingNotifications.size());
        }else{
            bigTitleText = context.getString(R.string.UNKNOWN);
        }

        return bigTitleText;
    }

    private String getTitleText(){
        String sender = getSender(currentMessage);
        if (TextUtils.isEmpty(sender)) sender = context.getString(R.string.UNKNOWN);
        return sender;
    }

    /**
     * split with a limit of 2 keeps any later colons in the body: "Ann: see you 10:30" gives "see
     * you 10:30". Text without a colon is returned unchanged, and null input hits the caught
     * NullPointerException and comes back as null.
     */
    private String getContentText(String messageText){
        try {
            String[] result = messageText.split(PATTERN_SENDER_MESSAGE_SEPARATOR, 2);
            if(result.length > 1){
                messageText = result[1].trim();
            }
        } catch (NullPointerException e){
        }

        return messageText;
    }

    /**
     * Splits at every colon and keeps the first piece, trimmed: "Ann: hi" gives "Ann". Text with
     * no colon is taken whole as the sender, and null input gives "".
     */
    private String getSender(String messageText){
        String name = "";

        try {
            String[] result =messageText.split(PATTERN_SENDER_MESSAGE_SEPARATOR);
            if(result.length > 0){
                name = result[0].trim();
            }
        } catch (NullPointerException e){
        }

        return name;
    }

    private PendingIntent createIntentAction(Uri conversationId) {
        final Intent resultIntent;

        // With a single stored conversation, a tap opens that chat room and marks the origin as
        // "notification". With several, a tap opens MessagingActivity instead.
        if (messagingNotifications.size() == 1) {
            resultIntent = new Intent(context, ChatRoomActivity.class);
            resultIntent.putExtra("layer-conversation-id", conversationId);
            resultIntent.putExtra("context-origin", "notification");
        } else {
            resultIntent = new Intent(context, MessagingActivity.class);
        }

        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The current time cast to int serves as the request code, so successive builds usually
        // get separate PendingIntents rather than replacing one another.
        return PendingIntent.getActivity(context, (int) System.currentTimeMillis(), resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    private PendingIntent getDeleteIntent() {
        final Intent intent = new Intent(context, MessagingCancelNotificationReceiver.class);
        intent.setAction("com.sydato.android.MESSAGING_NOTIFICATION_CANCELLED");
        intent.addCategory(context.getPackageName());

        // The request code and action are fixed, so each build cancels and replaces the previous
        // delete intent.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }
}
