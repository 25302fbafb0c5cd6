/*
 * Applies the shared search screen to conversations. A conversations adapter is bound to the base
 * class's list and receives each search term.
 */
package com.sydato.android.app.activity.user_profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sydato.android.R;

/**
 * Searches the user's conversations by participant name.
 */
public class UserProfileMessageSearchActivity extends UserProfileSearchActivity {

    private ConversationsSearchAdapter conversationsAdapter;

    public static void start(Context context) {
        context.startActivity(new Intent(context, UserProfileMessageSearchActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchEditText.setHint(R.string.PROFILE_SEARCH_MESSAGES);
        // The adapter must exist before the helper that wires its click listeners.
        conversationsAdapter = new ConversationsSearchAdapter(this);
        // The helper opens the chat on click and the actions dialog on long click.
        ConversationsListHelper helper = new ConversationsListHelper(this, conversationsAdapter);
        // init runs before setAdapter so the first binding already has the client and provider,
        // and init's reload fills the list at once.
        conversationsAdapter.init(helper.getLayerClient(), helper.getParticipantProvider(), recyclerView);
        recyclerView.setAdapter(conversationsAdapter);
    }

    @Override
    protected void search(String searchTerm) {
        conversationsAdapter.search(searchTerm);
    }
}
