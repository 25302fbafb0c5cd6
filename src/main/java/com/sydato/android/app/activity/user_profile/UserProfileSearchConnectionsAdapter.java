package com.sydato.android.app.activity.user_profile;

import android.content.Context;
import android.view.View;

/**
 * Connections filtered by a search term; a search without matches shows the empty row.
 */
public class UserProfileSearchConnectionsAdapter extends UserProfileConnectionsAdapter {

    public UserProfileSearchConnectionsAdapter(Context context, View.OnClickListener onClickListener) {
        super(context, onClickListener);
    }

    @Override
    protected boolean shouldShowEmptyView() {
        return filteredUserList.isEmpty();
    }
}
