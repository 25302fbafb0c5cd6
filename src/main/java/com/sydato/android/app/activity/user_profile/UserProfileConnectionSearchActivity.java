/*
 * Search screen for the user's connections, built on the search field and recycler view of
 * UserProfileSearchActivity. The connections arrive through the intent as a parcelable ArrayList,
 * are loaded into a search adapter, and are filtered by each search call from the base class.
 * Between onCreate and onDestroy it listens on the default EventBus for ConnectionChangedEvent and
 * asks the adapter to refresh. Tapping a row opens that user's public profile.
 */
package com.sydato.android.app.activity.user_profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sydato.android.R;
import com.sydato.android.app.activity.attendees.connectionuser.ConnectionUser;
import com.sydato.android.app.activity.attendees.publicprofile.PublicProfileActivity;
import com.sydato.android.model.PublicUser;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class UserProfileConnectionSearchActivity extends UserProfileSearchActivity {

    public static final String CONNECTION_USERS = "connectionUsers";
    private UserProfileSearchConnectionsAdapter connectionsAdapter;

    public static void start(Context context, List<ConnectionUser> connectionUsers) {
        Intent intent = new Intent(context, UserProfileConnectionSearchActivity.class);
        intent.putParcelableArrayListExtra(CONNECTION_USERS, convertToArrayList(connectionUsers));
        context.startActivity(intent);
    }

    /**
     * An ArrayList is passed through as is and any other list is copied, because the intent extra
     * requires an ArrayList.
     */
    private static ArrayList<ConnectionUser> convertToArrayList(List<ConnectionUser> connectionUsers) {
        return ( connectionUsers instanceof ArrayList) ? (ArrayList<ConnectionUser>)connectionUsers : new ArrayList<>(connectionUsers);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchEditText.setHint(R.string.SEARCH_CONNECTIONS);
        connectionsAdapter = new UserProfileSearchConnectionsAdapter(this, connectionClickListener);
        // Holds whatever start parcelled. A missing extra gives null, which setAllPublicUserList
        // turns into an empty list.
        List<ConnectionUser> connectionUsers = getIntent().getParcelableArrayListExtra(CONNECTION_USERS);
        connectionsAdapter.setAllPublicUserList(connectionUsers);
        recyclerView.setAdapter(connectionsAdapter);
        recyclerView.addItemDecoration(connectionsAdapter.getHeaderDecor());

        // Refresh the list when connections change
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(ConnectionChangedEvent event) {
        connectionsAdapter.refresh();
    }

    // When user clicks on item, start public profile activity
    private View.OnClickListener connectionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The position comes from this screen's recycler view and indexes the adapter's
            // filtered results.
            int itemPosition = recyclerView.getChildAdapterPosition(v);
            PublicUser selectedUser = connectionsAdapter.getItem(itemPosition);
            PublicProfileActivity.start(UserProfileConnectionSearchActivity.this, selectedUser, 0L);
        }
    };

    @Override
    protected void search(String searchTerm) {
        connectionsAdapter.search(searchTerm);
    }

}
