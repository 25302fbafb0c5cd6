/*
 * Exercises chat end to end through the app's own activities: users sign in, open a chat from the
 * guide screen, send a message, and the other user reads it back from their conversation list.
 * signInAndConnect signs out, signs in, then waits until the chat client reports that user's id.
 * chatWith and openConversationList both start from the guide screen and return the activity it
 * starts, built by startNext. Conversations created by one user are still there after another user
 * signs in within the same test, so several tests switch users mid-way. Every wait is a condition
 * on live views or on the client, not a fixed delay.
 */
package com.sydato.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.layer.sdk.LayerClient;
import com.sydato.android.app.activity.guide.GuideActivity;
import com.sydato.android.app.activity.messaging.ChatRoomActivity;
import com.sydato.android.app.activity.messaging.ChatRoomView;
import com.sydato.android.app.activity.messaging.MessagingActivity;
import com.sydato.android.app.activity.messaging.SendMessageRequest;
import com.sydato.android.app.activity.messaging.client.LayerClientManager;
import com.sydato.android.app.activity.registration.LoginActivity;
import com.sydato.android.util.AccountUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MessagingTest extends AppTest {

    /**
     * Looked up on every call rather than kept in a field, so each check after a re-sign-in asks
     * whichever client the manager holds at that moment.
     */
    private LayerClient client() {
        return LayerClientManager.getInstance(app).getLayerClient();
    }

    /** Signs in and waits for the chat client to authenticate as that user. */
    private void signInAndConnect(String email, String password, String userId) throws Exception {
        // Signing out first gives every call the same starting point, so one test can switch from
        // one user to another. The wait on the authenticated id then holds until the client has
        // moved to the new user, not the previous one.
        AccountUtil.setUserSignedOut(app);
        signIn(email, password);
        waitFor("the chat client as " + userId, () -> userId.equals(client().getAuthenticatedUserId()));
    }

    /** The guide screen's Chat item, once its attendees are loaded. */
    private MessagingActivity openConversationList() {
        GuideActivity guide = openGuide();
        RecyclerView attendees = guide.findViewById(R.id.attendeesList);
        // The menu is only used once all three attendees are listed, so the guide has finished
        // loading before it navigates away.
        waitFor("the attendees", () -> attendees.getAdapter().getItemCount() == 3);
        // Triggers the menu item with identifier 2 as a tap would; startNext then builds the
        // activity that this starts.
        actionBarMenu(guide).performIdentifierAction(2, 0);
        return startNext(guide, MessagingActivity.class);
    }

    private static String title(ChatRoomActivity chat) {
        // Tests compare this title with the other party's full name, for example "Bob Baker".
        return chat.getSupportActionBar().getTitle().toString();
    }

    private ChatRoomActivity chatWith(String id, String first, String last) {
        GuideActivity guide = openGuide();
        // Opens the chat straight from the guide with an attendee built from the id and names,
        // skipping the attendee list.
        ChatRoomActivity.start(guide, attendee(id, first, last), GUIDE_ID);
        return startNext(guide, ChatRoomActivity.class);
    }

    private static void send(ChatRoomActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.composerText)).setText(text);
        // The text is set before the click, so the send button has something to send.
        chat.findViewById(R.id.composerSend).performClick();
    }

    @Test
    public void messageFromAShowsInBsConversationListAndChat() throws Exception {
        signInAndConnect("alice@example.com", "alice123", "101");
        ChatRoomActivity chat = chatWith("102", "Bob", "Baker");
        assertEquals("Bob Baker", title(chat));
        send(chat, "hello");
        // One conversation on the client means Alice's message got through before signInAndConnect
        // moves the client to Bob.
        waitFor("the conversation on the server", () -> client().getConversations().size() == 1);

        signInAndConnect("bob@example.com", "bob123", "102");
        MessagingActivity list = openConversationList();
        RecyclerView conversations = list.findViewById(R.id.conversation_list);
        // texts() collects the visible strings in order. Bob's single row shows the sender's name
        // followed by the last message.
        waitFor("A's conversation", () -> texts(conversations).equals(Arrays.asList("Alice Adams", "hello")));
        conversations.getChildAt(0).performClick();
        ChatRoomActivity bobsChat = startNext(list, ChatRoomActivity.class);
        assertEquals("Alice Adams", title(bobsChat));
        View messages = bobsChat.findViewById(R.id.messagesView);
        // A message row reads "sender: text", so Bob sees Alice's full name before her message.
        waitFor("the message", () -> texts(messages).equals(Arrays.asList("Alice Adams: hello")));
    }

    @Test
    public void aRecreatedChatKeepsItsUserAndALocationOpensTheMapAtItsCoordinates() throws Exception {
        signInAndConnect("alice@example.com", "alice123", "101");
        GuideActivity guide = openGuide();
        ChatRoomActivity.start(guide, attendee("102", "Bob", "Baker"), GUIDE_ID);
        // The chat is built from the intent the guide started, and the controller is kept so that
        // recreate can be called on it.
        ActivityController<ChatRoomActivity> chat =
            Robolectric.buildActivity(ChatRoomActivity.class, shadowOf(guide).getNextStartedActivity()).setup();
        // After the activity is rebuilt, the title must still name Bob, so the chat keeps its user
        // across recreation.
        chat.recreate();
        assertEquals("Bob Baker", title(chat.get()));

        // The content root is the ChatRoomView. The location message goes straight to its send
        // handler, bypassing the composer, because it is not a text part.
        ChatRoomView view = (ChatRoomView) ((ViewGroup) chat.get().findViewById(android.R.id.content)).getChildAt(0);
        // One part with type location/coordinate and a UTF-8 JSON body holding lat 52.52 and lon
        // 13.405.
        view.onMessageSend(client().newMessage(client().newMessagePart("location/coordinate",
            "{\"lat\":52.52,\"lon\":13.405}".getBytes(StandardCharsets.UTF_8))));
        ListView messages = chat.get().findViewById(R.id.atlas_messages_list);
        waitFor("the location message", () -> messages.getCount() == 1);
        Locale locale = Locale.getDefault();
        // In the German locale the decimal separator is a comma. The expected URI therefore shows
        // that the coordinates are formatted independently of the locale: 52.52 must come out as
        // 52.520000, not 52,520000. The finally block restores the old default so later tests are
        // unaffected.
        Locale.setDefault(Locale.GERMANY);
        try {
            messages.performItemClick(null, 0, 0);
        } finally {
            Locale.setDefault(locale);
        }
        // Each coordinate has six decimals. The q parameter repeats them with the separating comma
        // URL-encoded as %2C, and z=18 is the geo URI zoom.
        assertEquals("geo:52.520000,13.405000?z=18&q=52.520000%2C13.405000",
            shadowOf(chat.get()).getNextStartedActivity().getDataString());
    }

    @Test
    public void withoutAGuideLoggingInOpensTheChatAtOnce() throws Exception {
        AccountUtil.setUserSignedOut(app);
        GuideActivity guide = openGuide();
        // Built with 0 where the chat helpers pass GUIDE_ID. Once logged in, the test still
        // expects the chat to open.
        SendMessageRequest request = new SendMessageRequest(guide, 0);
        request.setUser(attendee("102", "Bob", "Baker"));
        request.executeAction();
        // While signed out the request shows a popup instead of a chat, and its primary action
        // starts the login screen.
        shownPopup(guide).findViewById(R.id.primaryAction).performClick();
        Intent login = shadowOf(guide).getNextStartedActivity();
        signIn("alice@example.com", "alice123");
        // Robolectric does not run the started LoginActivity, so signIn stores the session and the
        // OK result is delivered by hand. The guide then carries on with the pending chat.
        shadowOf(guide).receiveResult(login, Activity.RESULT_OK, null);
        // peekNextStartedActivity does not consume the intent, so startNext can still take it.
        waitFor("the chat", () -> shadowOf(guide).peekNextStartedActivity() != null);
        assertEquals("Bob Baker", title(startNext(guide, ChatRoomActivity.class)));
    }

    @Test
    public void signedOutTheEmptyListSuggestsAttendeesAndATapChatsAfterLogin() throws Exception {
        AccountUtil.setUserSignedOut(app);
        MessagingActivity list = openConversationList();
        // The empty state has its own attendees list, so it is looked up inside emptyStateView.
        RecyclerView suggested = list.findViewById(R.id.emptyStateView).findViewById(R.id.attendeesList);
        waitFor("the suggestions", () -> texts(suggested).equals(Arrays.asList("Alice Adams", "Bob Baker", "Carol Clark")));
        assertEquals(View.GONE, list.findViewById(R.id.conversation_list).getVisibility());

        // Child 1 is Bob Baker in the suggested order checked just above.
        suggested.getChildAt(1).performClick();
        shownPopup(list).findViewById(R.id.primaryAction).performClick();
        Intent login = shadowOf(list).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        signIn("alice@example.com", "alice123");
        shadowOf(list).receiveResult(login, Activity.RESULT_OK, null);
        waitFor("the chat", () -> shadowOf(list).peekNextStartedActivity() != null);
        assertEquals("Bob Baker", title(startNext(list, ChatRoomActivity.class)));
    }

    @Test
    public void longPressDeletesForThisUserOnlyAndSigningOutEmptiesTheList() throws Exception {
        signInAndConnect("alice@example.com", "alice123", "101");
        send(chatWith("102", "Bob", "Baker"), "hi Bob");
        // Each send waits for its conversation before the next one starts, so Bob's conversation
        // is always older than Carol's; the newest-first check depends on this.
        waitFor("the first conversation", () -> client().getConversations().size() == 1);
        send(chatWith("103", "Carol", "Clark"), "hi Carol");
        waitFor("the second conversation", () -> client().getConversations().size() == 2);

        MessagingActivity list = openConversationList();
        RecyclerView conversations = list.findViewById(R.id.conversation_list);
        waitFor("newest first", () -> texts(conversations).equals(Arrays.asList("Carol Clark", "hi Carol", "Bob Baker", "hi Bob")));
        // A long press opens an action dialog titled with that row's other party.
        conversations.getChildAt(0).performLongClick();
        waitFor("the actions", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Carol Clark", shadowOf(dialog).getTitle().toString());
        // Item 0 removes Carol's conversation, leaving only Bob's row.
        shadowOf(dialog).clickOnItem(0);
        waitFor("the rest", () -> texts(conversations).equals(Arrays.asList("Bob Baker", "hi Bob")));

        // Signing out while the list is open switches it to the empty state with suggested
        // attendees.
        AccountUtil.setUserSignedOut(app);
        RecyclerView suggested = list.findViewById(R.id.emptyStateView).findViewById(R.id.attendeesList);
        waitFor("the suggestions", () -> texts(suggested).equals(Arrays.asList("Alice Adams", "Bob Baker", "Carol Clark")));
        assertEquals(View.GONE, conversations.getVisibility());

        signInAndConnect("alice@example.com", "alice123", "101");
        // Signed back in, Alice still has one conversation, so the delete was kept for her account
        // and not only hidden on screen.
        assertEquals(1, client().getConversations().size());
        signInAndConnect("carol@example.com", "carol123", "103");
        // Carol still has her conversation with Alice, so the delete applied only to the user who
        // made it.
        assertEquals(1, client().getConversations().size());
    }
}
