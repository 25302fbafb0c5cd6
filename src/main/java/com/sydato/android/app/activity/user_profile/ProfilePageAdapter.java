/*
 * Supplies the two pages of the profile pager: messages at position 0 and connections at position
 * 1, each a RecyclerView. Each page view and its adapter are built on the first instantiateItem
 * for that page and then cached, so later instantiations reuse the same view. The messages page
 * wires a ConversationsAdapter to a ConversationsListHelper, which registers with the Layer client
 * and the activity lifecycle. The connections page uses a UserProfileConnectionsAdapter whose row
 * clicks open a public profile. The connection accessors return null or do nothing until the
 * connections page has been created.
 */
package com.sydato.android.app.activity.user_profile;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;
import com.sydato.android.app.activity.attendees.connectionuser.ConnectionUser;
import com.sydato.android.app.activity.attendees.publicprofile.PublicProfileActivity;
import com.sydato.android.model.PublicUser;

import java.util.List;

public class ProfilePageAdapter extends PagerAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Cached after the first build; destroyItem removes the view from the container but this
     * reference is kept.
     */
    private RecyclerView messagesView;
    private RecyclerView connectionsView;
    private ConversationsAdapter messagesAdapter;
    private UserProfileConnectionsAdapter connectionsAdapter;

    public static final int PAGE_MESSAGES = 0;
    public static final int PAGE_CONNECTIONS = 1;

    public ProfilePageAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This works because instantiateItem returns the page view itself as the key object.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view, so the cached page can be added again on the next
        // instantiateItem.
        container.removeView((View) object);
    }

    /**
     * Any position other than PAGE_MESSAGES gets the connections title, matching the branch in
     * instantiateItem.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        if (position == PAGE_MESSAGES) {
            return context.getString(R.string.MESSAGES);
        } else {
            return context.getString(R.string.CONNECTIONS);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View pageView;
        if (position == PAGE_MESSAGES) {
            pageView = getViewForMessages(container);
        } else {
            pageView = getViewForConnections(container);
        }
        // The cached view was detached in destroyItem, so adding it again gives it only one
        // parent.
        container.addView(pageView);
        return pageView;
    }

    private View getViewForMessages(ViewGroup container) {
        if (messagesView == null) {
            messagesView = (RecyclerView) inflater.inflate(R.layout.profile_message_page, container, false);
            messagesAdapter = new ConversationsAdapter(context);
            // Creating the helper registers it with the Layer client and the activity, and the
            // null check limits this to once per pager adapter.
            ConversationsListHelper conversationsListHelper = new ConversationsListHelper(context, messagesAdapter);
            // The helper has to exist first, since it supplies the connected client and the seeded
            // participant provider.
            messagesAdapter.init(conversationsListHelper.getLayerClient(), conversationsListHelper.getParticipantProvider(), messagesView);
            messagesAdapter.setClickListener(conversationsListHelper);
            messagesAdapter.setLongClickListener(conversationsListHelper);

            messagesView.setHasFixedSize(false);
            messagesView.setLayoutManager(new LinearLayoutManager(context));
            messagesView.setAdapter(messagesAdapter);
        }
        return messagesView;
    }

    private View getViewForConnections(ViewGroup container) {
        if (connectionsView == null) {
            connectionsAdapter = new UserProfileConnectionsAdapter(context, connectionClickListener);
            connectionsView = (RecyclerView) inflater.inflate(R.layout.profile_connections_page, container, false);
            connectionsView.setHasFixedSize(false);
            connectionsView.setAdapter(connectionsAdapter);
            connectionsView.setLayoutManager(new LinearLayoutManager(context));
            // The sticky header decoration comes from the adapter, so the decoration reads the
            // same data as the rows.
            connectionsView.addItemDecoration(connectionsAdapter.getHeaderDecor());
        }
        return connectionsView;
    }

    /**
     * Opens the public profile of the clicked connection
     */
    private View.OnClickListener connectionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The clicked row's adapter position is used to look up the user in the adapter's
            // filtered list.
            int itemPosition = connectionsView.getChildAdapterPosition(v);
            PublicUser selectedUser = connectionsAdapter.getItem(itemPosition);
            PublicProfileActivity.start(context, selectedUser);
        }
    };

    public List<ConnectionUser> getAllConnections() {
        // Null until the connections page has been instantiated.
        return connectionsAdapter != null ? connectionsAdapter.getAllPublicUserList() : null;
    }

    public void refreshConnections() {
        if (connectionsAdapter != null) {
            connectionsAdapter.refresh();
        }
    }

}
