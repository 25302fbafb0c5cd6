/*
 * Lists the current user's connections who also attend the guide. refresh() queues an empty-query
 * attendee search, and its result goes to findConnectionsAttending. That method fetches
 * connections and keeps those whose id appears among the attendees. The outcome replaces the
 * superclass list and goes to the optional LoadingFinishedListener; if the connection fetch
 * returns null or is cancelled, the previous result is reported again.
 */
package com.sydato.android.app.activity.attendees;

import android.content.Context;
import android.view.View;

import com.sydato.android.app.activity.attendees.connectionuser.ConnectionUser;
import com.sydato.android.app.activity.attendees.connectionuser.GetConnectionUsers;
import com.sydato.android.app.activity.user_profile.ConnectionsAdapter;
import com.sydato.android.model.PublicUser;
import com.sydato.android.model.SectionResult;
import com.sydato.android.persistence.SearchAllAsync;
import com.sydato.android.persistence.SearchAttendeesTypeAsync;
import com.sydato.android.util.Guide;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AttendeesConnectionsAdapter extends ConnectionsAdapter {
    private final Context context;
    private final Guide guide;
    /**
     * Last computed attending connections; it starts empty so a failed first load still reports an
     * empty list instead of null.
     */
    private List<ConnectionUser> attendingConnectionUsers;
    /**
     * Lets the search callback discard results from any task older than the latest refresh.
     */
    private SearchAttendeesTypeAsync currentSearch;
    private LoadingFinishedListener loadingFinishedListener;

    public AttendeesConnectionsAdapter(Context context, View.OnClickListener connectionClickListener, Guide guide) {
        super(context, connectionClickListener);
        this.context = context;
        this.guide = guide;
        attendingConnectionUsers = new ArrayList<>();
    }

    public void setLoadingFinishedListener(final LoadingFinishedListener loadingFinishedListener) {
        this.loadingFinishedListener = loadingFinishedListener;
    }

    @Override
    public void refresh() {
        // Without a guide there is nothing to search, and the list stays as it is.
        if (guide != null) {
            searchAttendees();
        }
    }

    private SearchAttendeesTypeAsync.Listener searchAttendeesAsyncListener = new SearchAttendeesTypeAsync.Listener<PublicUser>() {
        @Override
        public void onFinished(final SectionResult<PublicUser> users, final SearchAttendeesTypeAsync<PublicUser> task) {
            // ignore async callbacks for a search query that has already been updated
            if (currentSearch != task) {
                return;
            }

            if (users == null) {
                return;
            }

            findConnectionsAttending(users.getItems());
        }

    };

    private void searchAttendees() {
        currentSearch = new SearchAllAsync("", 0, guide, context);
        currentSearch.setListener(searchAttendeesAsyncListener);
        currentSearch.queue();
    }

    /**
     * Keeps the connections' order, not the attendees'; for attendees [C, B] and connections [A,
     * B, C] the result is [B, C], with A dropped.
     */
    private List<ConnectionUser> getConnectionUsersAttending(List<PublicUser> attendees, List<ConnectionUser> connections) {
        List<ConnectionUser> connectionsAttending = new ArrayList<>();
        Set<String> attendeeIds = new HashSet<>();
        for (PublicUser publicUser : attendees) {
            attendeeIds.add(publicUser.getId());
        }
        for (ConnectionUser connectionUser : connections) {
            if (attendeeIds.contains(connectionUser.getId())) {
                connectionsAttending.add(connectionUser);
            }
        }
        return connectionsAttending;
    }

    private void findConnectionsAttending(final List<PublicUser> attendees) {
        // A non-positive guide id becomes null.
        Long guideId = guide.getGuideId() > 0 ? (long) guide.getGuideId() : null;
        GetConnectionUsers getConnectionUsers = new GetConnectionUsers(context, false, guideId) {
            @Override
            protected void onPostExecute(List<ConnectionUser> connections) {
                // A null result keeps the previous list rather than clearing it.
                if (connections != null) {
                    attendingConnectionUsers = getConnectionUsersAttending(attendees, connections);
                }
                setAllPublicUserList(attendingConnectionUsers);
                if (loadingFinishedListener != null) {
                    loadingFinishedListener.onFinished(attendingConnectionUsers);
                }
            }

            // Cancellation still reports the previous list, so the container updates its
            // empty-state view.
            @Override
            protected void onCancelled() {
                setAllPublicUserList(attendingConnectionUsers);
                if (loadingFinishedListener != null) {
                    loadingFinishedListener.onFinished(attendingConnectionUsers);
                }
            }
        };
        getConnectionUsers.execute();
    }
}
