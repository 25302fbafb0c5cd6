/*
 * Opens a chat screen for either an existing conversation, given as a Uri, or a single user, and
 * inflates a ChatRoomView for it. The Uri travels in the Intent, but the user is handed over as a
 * sticky EventBus event wrapped in the private container class, which onCreate takes back and
 * onSaveInstanceState posts again. onCreate prefers the Uri when both are present. While the
 * screen is in the foreground the messaging push receiver is turned off, and the up button closes
 * the screen.
 */
package com.sydato.android.app.activity.messaging;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.model.PublicUser;

import de.greenrobot.event.EventBus;

public class ChatRoomActivity extends ObservableActivity {

    /**
     * Private key for the conversation Uri; only the Uri overload of start writes it.
     */
    private static final String CONVERSATION_ID = "layer-conversation-id";
    /**
     * Public because ChatRoomView reads it from the same Intent to learn which screen opened the
     * chat.
     */
    public static final String CONTEXT_ORIGIN = "context-origin";

    private PublicUserDataContainer publicUserContainer;

    /**
     * Opening for a user always sets the origin to "attendance". The user is posted before
     * startActivity so the new activity finds the sticky event in onCreate.
     */
    public static void start(Context context, PublicUser publicUser, long guideId) {
        Intent intent = new Intent(context, ChatRoomActivity.class);
        if (publicUser != null) {
            // Wrapping the user in the private container gives the sticky event a type that only
            // this class posts, so removeStickyEvent by that class cannot pick up some other
            // PublicUser.
            EventBus.getDefault().postSticky(new PublicUserDataContainer(publicUser));
        }
        if (guideId > 0) {
            // Only positive ids are stored, as an int under "guideId"; zero or a negative id
            // leaves the extra out.
            intent.putExtra("guideId", (int) guideId);
        }
        intent.putExtra(CONTEXT_ORIGIN, "attendance");
        context.startActivity(intent);
    }

    public static void start(Context context, Uri conversationId, long guideId) {
        Intent intent = new Intent(context, ChatRoomActivity.class);
        if (conversationId != null) {
            intent.putExtra(CONVERSATION_ID, conversationId);
        }
        if (guideId > 0) {
            intent.putExtra("guideId", (int) guideId);
        }
        // The origin follows the guide id: 12 gives "messages", 0 gives "global".
        intent.putExtra(CONTEXT_ORIGIN, guideId > 0 ? "messages" : "global" );
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Uri conversationId = getIntent().getParcelableExtra(CONVERSATION_ID);
        // removeStickyEvent reads and clears in one step. The user is removed even when the Uri is
        // used, so it never carries over to the next launch. onSaveInstanceState posts it again
        // for a recreated screen.
        publicUserContainer = EventBus.getDefault().
                removeStickyEvent(PublicUserDataContainer.class);

        View chatRoomView = null;

        // The Uri wins over the user when both are present.
        if (conversationId != null) {
            chatRoomView = ChatRoomView.inflate(this, conversationId);
        } else if (publicUserContainer != null) {
            chatRoomView = ChatRoomView.inflate(this, publicUserContainer);
        }

        setContentView(chatRoomView);

        // Only the "Messages" title is set here; ChatRoomView replaces it with the participant's
        // name when it refreshes after attaching.
        setActionBar();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Posts the user again so a recreated activity's onCreate can take it back with
        // removeStickyEvent.
        if (publicUserContainer != null) {
            EventBus.getDefault().postSticky(publicUserContainer);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Paired with enable in onPause, so pushes are off only while the chat is in the
        // foreground.
        MessagingPushReceiver.disable(getApplicationContext());
    }

    @Override
    protected void onPause() {
        MessagingPushReceiver.enable(getApplicationContext());

        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            // The home/up button only closes this screen; every other item goes to the superclass
            // and its result is returned.
            case android.R.id.home: {
                finish();
                break;
            }
            default: {
                handled = super.onOptionsItemSelected(item);
                break;
            }
        }

        return handled;
    }

    private void setActionBar() {
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(R.string.MESSAGES);
    }

    /**
     * Delegates every getter to the wrapped user. It exists to give the sticky event its own
     * class.
     */
    private static class PublicUserDataContainer implements PublicUser {

        private final PublicUser publicUser;

        private PublicUserDataContainer(PublicUser publicUser) {
            this.publicUser = publicUser;
        }

        @Override
        public String getId() {
            return publicUser.getId();
        }

        @Override
        public String getFirstName() {
            return publicUser.getFirstName();
        }

        @Override
        public String getLastName() {
            return publicUser.getLastName();
        }

        @Override
        public String getName() {
            return publicUser.getName();
        }

        @Override
        public String getGender() {
            return publicUser.getGender();
        }

        @Override
        public String getStatus() {
            return publicUser.getStatus();
        }

        @Override
        public String getAvatarUrl() {
            return publicUser.getAvatarUrl();
        }

        @Override
        public String getCoverUrl() {
            return publicUser.getCoverUrl();
        }
    }
}
