/*
 * Sends one cancel request to the invitations API and reports the outcome to an optional callback.
 * An HTTP success calls onSuccess; an error status or a network failure both call onError. Each
 * run builds a new API client and reads the session token at that moment.
 */
package com.sydato.android.app.activity.attendees.popup.action;

import android.content.Context;

import com.sydato.android.app.activity.attendees.connection.Response;
import com.sydato.android.app.activity.attendees.connection.invitation.InvitationApi;
import com.sydato.android.app.activity.attendees.popup.ActionResponseCallback;
import com.sydato.android.network.ApiUtil;
import com.sydato.android.persistence.SessionState;

import retrofit.Callback;

/**
 * Deletes a connection invitation, declining an inbound one or withdrawing an outbound one.
 */
public class CancelInvitationAction implements PopupAction {
    private final Context context;
    private final String invitationId;

    public CancelInvitationAction(Context context, String invitationId) {
        this.context = context;
        this.invitationId = invitationId;
    }

    @Override
    public void run(final ActionResponseCallback response) {
        InvitationApi api = ApiUtil.newRetrofit2Api(context, InvitationApi.class);
        // The token is read on every run, so a re-login between runs is picked up.
        String authToken = "GBST " + SessionState.getInstance(context).getData();
        api.cancelInvitation(authToken, invitationId).enqueue(new Callback<Response>() {
            @Override
            public void onResponse(retrofit.Response<Response> result) {
                // With a null callback the request still runs and its outcome is dropped.
                if (response != null) {
                    if (result.isSuccess()) {
                        response.onSuccess();
                    } else {
                        response.onError();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (response != null) {
                    response.onError();
                }
            }
        });
    }
}
