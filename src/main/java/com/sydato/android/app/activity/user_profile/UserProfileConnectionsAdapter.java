package com.sydato.android.app.activity.user_profile;

import android.content.Context;
import android.view.View;

import com.sydato.android.app.activity.attendees.connectionuser.ConnectionUser;
import com.sydato.android.app.activity.attendees.connectionuser.GetConnectionUsers;

import java.util.List;

/**
 * All of the current user's connections and inbound requests, in every guide.
 */
public class UserProfileConnectionsAdapter extends ConnectionsAdapter {

    public UserProfileConnectionsAdapter(Context context, View.OnClickListener onClickListener) {
        super(context, onClickListener);
    }

    /**
     * Runs from the base constructor, so it uses only base fields.
     */
    @Override
    public void refresh() {
        new GetConnectionUsers(context, false, null) {
            @Override
            protected void onPostExecute(List<ConnectionUser> connectionUsers) {
                setAllPublicUserList(connectionUsers);
            }
        }.execute();
    }
}
