/*
 * AsyncTask that loads the current user's connections and invitations for a guide off the main
 * thread and turns them into ConnectionUser items. The constructor builds both Retrofit APIs and
 * captures the session token and user id on the calling thread. doInBackground runs two blocking
 * calls in order, connections first, then invitations. Unless includeOutbound is set, outbound
 * invitations are removed and the list is sorted. With it set, the list stays in fetch order.
 */
package com.sydato.android.app.activity.attendees.connectionuser;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.sydato.android.app.activity.attendees.connection.invitation.Invitation;
import com.sydato.android.app.activity.attendees.connection.invitation.InvitationApi;
import com.sydato.android.app.activity.attendees.connection.userconnection.UserConnection;
import com.sydato.android.app.activity.attendees.connection.userconnection.UserConnectionApi;
import com.sydato.android.network.ApiUtil;
import com.sydato.android.persistence.CurrentUserState;
import com.sydato.android.persistence.SessionState;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import retrofit.Response;

import support_retrofit.RetrofitError;

public class GetConnectionUsers extends AsyncTask<Void, Void, List<ConnectionUser>> {

    private final String currentUserId;
    private final String gbst;
    private final UserConnectionApi userConnectionApi;
    private final InvitationApi invitationApi;

    /**
     * A null guideId makes Retrofit omit the guide query parameter, so the calls are not filtered
     * by guide.
     */
    private Long guideId = null;
    private boolean includeOutbound = false;

    public GetConnectionUsers(Context context, boolean includeOutbound, Long guideId) {
        this.userConnectionApi = ApiUtil.newRetrofit2Api(context, UserConnectionApi.class);
        this.invitationApi = ApiUtil.newRetrofit2Api(context, InvitationApi.class);

        // Authorization header value: the prefix "GBST " followed by the session data.
        this.gbst = "GBST " + SessionState.getInstance(context).getData();

        this.currentUserId = CurrentUserState.getUserId(context);
        this.includeOutbound = includeOutbound;
        this.guideId = guideId;
    }

    @Override
    protected List<ConnectionUser> doInBackground(Void... voids) {
        List<ConnectionUser> connectionUsers = new ArrayList<>();
        // With no current user id the other party cannot be told apart, so an empty list is
        // returned without any network call.
        if (!TextUtils.isEmpty(currentUserId)) {
            try {
                Response<List<UserConnection>> userConnectionResponse = userConnectionApi.getConnections(gbst, guideId).execute();
                // A failed response or empty body for one call is skipped, and the other call
                // still runs.
                if (userConnectionResponse.isSuccess() && userConnectionResponse.body() != null) {
                    List<UserConnection> userConnections = userConnectionResponse.body();
                    addUserConnections(userConnections, connectionUsers);
                }
                Response<List<Invitation>> invitationResponse = invitationApi.getInvitations(gbst, guideId).execute();
                if (invitationResponse.isSuccess() && invitationResponse.body() != null) {
                    List<Invitation> invitationList = invitationResponse.body();
                    addUserInvitations(invitationList, connectionUsers);
                }
            } catch (IOException|RetrofitError e) {
                connectionUsers = Collections.emptyList();
                return connectionUsers;
            }
            // With includeOutbound set the list is returned unsorted, with connections before
            // invitations.
            if (!includeOutbound) {
                removeOutboundAndSort(connectionUsers);
            }
        }
        return connectionUsers;
    }

    /**
     * Removes outbound items in place through the iterator, then sorts with
     * ConnectionUser.compareTo. Example: [active Smith, outbound Jones, inbound Brown] becomes
     * [inbound Brown, active Smith].
     */
    private void removeOutboundAndSort(List<ConnectionUser> items) {
            Iterator<ConnectionUser> iterator = items.iterator();
            while (iterator.hasNext()) {
                ConnectionUser connectionUser = iterator.next();
                if ("outbound".equals(connectionUser.getStatus())) {
                    iterator.remove();
                }
            }
        Collections.sort(items);
    }

    /**
     * A null from createConnectionUser, a connection whose two sides are both the current user, is
     * dropped.
     */
    private void addUserConnections(List<UserConnection> userConnections, List<ConnectionUser> connectionUsers) {
        for (UserConnection userConnection : userConnections) {
            ConnectionUser connectionUser = ConnectionUser.createConnectionUser(currentUserId, userConnection);
            if (connectionUser != null) {
                connectionUsers.add(connectionUser);
            }
        }
    }

    /**
     * A null from createConnectionUser, an invitation whose inviter and invitee are both the
     * current user, is dropped.
     */
    private void addUserInvitations(List<Invitation> invitationList, List<ConnectionUser> connectionUsers) {
        for (Invitation invitation : invitationList) {
            ConnectionUser connectionUser = ConnectionUser.createConnectionUser(currentUserId, invitation);
            if (connectionUser != null) {
                connectionUsers.add(connectionUser);
            }
        }
    }

}
