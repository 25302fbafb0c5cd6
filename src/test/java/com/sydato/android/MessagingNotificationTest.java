/*
 * Checks how new chat messages turn into notifications: another user's messages are posted
 * straight to the test API server, the chat client is synced, and the notification manager's
 * shadow is inspected. syncedNotification clears what is shown, syncs and waits for a single
 * notification, so each check sees only what that sync produced. One waiting conversation gives a
 * notification that opens its chat, two give a grouped one that opens the conversation list,
 * dismissing starts the grouping over, and a chat in front suppresses notifications until it is
 * paused.
 */
package com.sydato.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.layer.sdk.LayerClient;
import com.sydato.android.app.activity.messaging.ChatRoomActivity;
import com.sydato.android.app.activity.messaging.MessagingActivity;
import com.sydato.android.app.activity.messaging.client.LayerClientManager;
import com.sydato.android.util.AccountUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** New messages found by a sync become one grouped notification. */
public class MessagingNotificationTest extends AppTest {

    private LayerClient client() {
        return LayerClientManager.getInstance(app).getLayerClient();
    }

    /** Another user's message, straight to the API stand-in; returns its conversation id. */
    private String sendAs(String email, String password, String to, String text) throws Exception {
        // A conversation with the recipient as its participant is created first, and the id from
        // that response forms the messages path.
        String id = new JSONObject(postAs(email, password, "api/conversations/",
            "{\"participants\":[\"" + to + "\"]}")).getString("id");
        // Message parts carry their data Base64-encoded, so the text is turned into UTF-8 bytes
        // and encoded first.
        String data = Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
        postAs(email, password, "api/conversations/" + id + "/messages/",
            "{\"parts\":[{\"mime_type\":\"text/plain\",\"data\":\"" + data + "\"}]}");
        return id;
    }

    /** The shown notifications, after clearing them when asked. */
    private ShadowNotificationManager notifications(boolean clear) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        if (clear) {
            // Cancelling everything makes the later size count only notifications posted after
            // this point.
            manager.cancelAll();
        }
        return shadowOf(manager);
    }

    /** Syncs the client and returns the notification the new message gave. */
    private Notification syncedNotification() {
        ShadowNotificationManager manager = notifications(true);
        client().sync();
        // The notification is posted after the sync, so the test waits for it rather than reading
        // the manager at once.
        waitFor("the notification", () -> manager.size() == 1);
        return manager.getAllNotifications().get(0);
    }

    private static Intent opened(Notification notification) {
        // The content intent is a PendingIntent; its shadow exposes the intent it would start.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void oneConversationOpensItsChatSeveralOpenTheListUntilDismissedOrRead() throws Exception {
        AccountUtil.setUserSignedOut(app);
        signIn("bob@example.com", "bob123");
        // Waits until the chat client is authenticated as 102, the id that the messages are
        // addressed to, before any sync.
        waitFor("the chat client", () -> "102".equals(client().getAuthenticatedUserId()));

        Uri alice = Uri.parse("layer:///conversations/" + sendAs("alice@example.com", "alice123", "102", "hi Bob"));
        Notification first = syncedNotification();
        assertEquals("Alice Adams", first.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("hi Bob", first.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(ChatRoomActivity.class.getName(), opened(first).getComponent().getClassName());
        // The conversation is passed as a layer URI extra built from the id that the server
        // returned.
        assertEquals(alice, opened(first).getParcelableExtra("layer-conversation-id"));

        sendAs("carol@example.com", "carol123", "102", "hey");
        Notification both = syncedNotification();
        assertEquals("Carol Clark", both.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.MESSAGING_NOTIFICATION_NEW_MESSAGES, 2),
            both.extras.getString(Notification.EXTRA_TITLE_BIG));
        // With more than one conversation waiting, the notification opens the list instead of a
        // single chat.
        assertEquals(MessagingActivity.class.getName(), opened(both).getComponent().getClassName());

        // Dismissing it starts the lines over.
        app.sendBroadcast(shadowOf(both.deleteIntent).getSavedIntent());
        sendAs("alice@example.com", "alice123", "102", "still there?");
        Notification again = syncedNotification();
        assertEquals("still there?", again.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(ChatRoomActivity.class.getName(), opened(again).getComponent().getClassName());

        // Nothing while the chat is in front; it shows the message instead, and reading it drops its line.
        ActivityController<ChatRoomActivity> controller = Robolectric.buildActivity(ChatRoomActivity.class, opened(again)).setup();
        ChatRoomActivity chat = controller.get();
        // Cleared after the chat is set up, so only what the next message causes is counted.
        notifications(true);
        sendAs("alice@example.com", "alice123", "102", "bye");
        client().sync();
        waitFor("the message in the chat", () -> texts(chat.findViewById(R.id.messagesView)).contains("Alice Adams: bye"));
        // With the chat resumed on that conversation, the message appears in it and no
        // notification is posted.
        assertEquals(0, notifications(false).size());

        // Pausing takes the chat out of the front, so a message in another conversation notifies
        // again, and its intent points at that conversation.
        controller.pause();
        Uri carol = Uri.parse("layer:///conversations/" + sendAs("carol@example.com", "carol123", "102", "ping"));
        assertEquals(carol, opened(syncedNotification()).getParcelableExtra("layer-conversation-id"));
    }
}
