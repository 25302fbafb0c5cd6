/*
 * Search variant of the conversations adapter. It inflates a search-specific empty layout and
 * shows the empty row whenever filteredConversations is empty, so a search with no matches shows
 * it.
 */
package com.sydato.android.app.activity.user_profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;

public class ConversationsSearchAdapter extends ConversationsAdapter {

    public ConversationsSearchAdapter(Context context) {
        super(context);
    }

    @Override
    protected EmptyViewHolder createEmptyView(ViewGroup viewGroup) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_user_profile_search_empty_messages, viewGroup, false);
        return new EmptyViewHolder(view);
    }

    @Override
    protected boolean shouldShowEmptyView() {
        return filteredConversations.isEmpty();
    }

}
