/*
 * Shows and runs the current user's outgoing connection action for one profile user: connect,
 * request sent, or connected. refresh stores the user and sets the button's text and selected
 * state from the user's status. onAction either sends an invitation through a Retrofit call or
 * opens a confirmation dialog that cancels a pending one. Both paths report loading through the
 * optional Loading and hand the changed user to the optional PublicUserListener. The guide id read
 * from the hosting activity's intent extras goes into the invitation request.
 */
package com.sydato.android.app.activity.attendees.publicprofile;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.attendees.AttendeeFactory;
import com.sydato.android.app.activity.attendees.PublicUserListener;
import com.sydato.android.app.activity.attendees.connection.invitation.Invitation;
import com.sydato.android.app.activity.attendees.connection.invitation.InvitationApi;
import com.sydato.android.app.activity.attendees.connection.invitation.RequestBody;
import com.sydato.android.app.activity.attendees.connectionuser.ConnectionUser;
import com.sydato.android.app.activity.attendees.popup.ActionResponseCallback;
import com.sydato.android.app.activity.attendees.popup.AttendeeDialogFragment;
import com.sydato.android.app.activity.attendees.popup.PopupContent;
import com.sydato.android.app.activity.attendees.popup.action.CancelInvitationAction;
import com.sydato.android.app.activity.messaging.Loading;
import com.sydato.android.appguidedatabase.Attendee;
import com.sydato.android.model.GuideParams;
import com.sydato.android.model.PublicUser;
import com.sydato.android.network.ApiUtil;
import com.sydato.android.persistence.CurrentUserState;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.util.Guide;
import com.sydato.android.util.ToastUtil;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;

public class OutboundActionView extends LinearLayout {
    /**
     * Null only in the layout editor. Otherwise it is the hosting activity, used for its intent
     * extras and to show the cancel dialog.
     */
    private final ObservableActivity activity;
    private PublicUser user;
    /**
     * Zero means no guide was found in the extras, and zero is then sent as the invitation's guide
     * id.
     */
    private long guideId = 0;
    /**
     * Bound in onFinishInflate, so setView must not run before inflation finishes.
     */
    private TextView actionButton;
    private PublicUserListener publicUserListener;
    private Loading loading;

    public OutboundActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) {
            activity = null;
        } else {
            // The context must be an ObservableActivity or this cast throws.
            activity = (ObservableActivity) context;
            extractExtras();
        }
    }

    public void refresh(PublicUser user) {
        this.user = user;
        setView(user);
    }

    public void onAction(PublicUser user) {
        String userStatus = user.getStatus();
        // A null or empty status means no connection exists yet, so the button sends an
        // invitation.
        if (TextUtils.isEmpty(userStatus)) {
            sendInvitation();
        } else if ("outbound".equals(userStatus)) {
            cancelInvitation();
        }
    }

    public void setPublicUserListener(PublicUserListener publicUserListener) {
        this.publicUserListener = publicUserListener;
    }

    public void setLoading(Loading loading) {
        this.loading = loading;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-applies the last user given to refresh. setView reads that user's status, so a user
        // is expected to be set by the time the view attaches.
        refresh(user);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        actionButton = (TextView) findViewById(R.id.outboundActionButton);
    }

    private void setView(PublicUser user) {
        // Cleared first so that a previous "active" state does not stay selected when the status
        // changes.
        actionButton.setSelected(false);
        String userStatus = user.getStatus();
        if ("outbound".equals(userStatus)) {
            actionButton.setText(getContext().getString(R.string.CONNECT_REQUEST_SENT));
        } else if ("active".equals(userStatus)) {
            actionButton.setSelected(true);
            actionButton.setText(getContext().getString(R.string.CONNECTED));
        } else {
            actionButton.setText(getContext().getString(R.string.CONNECT));
        }
    }

    private void extractExtras() {
        if (activity.getIntent() != null) {
            Bundle extras = activity.getIntent().getExtras();
            if (extras != null) {
                // A RuntimeException from GuideParams is logged and guideId stays 0.
                try {
                    GuideParams params = new GuideParams(extras);
                    Guide guide = params.getGuide();
                    if (guide != null) {
                        guideId = guide.getGuideId();
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void sendInvitation() {
        // Loading is turned off again in both callbacks, so each request shows it for exactly its
        // own duration.
        notifyLoading(true);

        String gbst = SessionState.getInstance(getContext()).getData();
        gbst = "GBST " + gbst;

        InvitationApi service = ApiUtil.newRetrofit2Api(getContext(), InvitationApi.class);

        // The guide id is sent as text, so it is "0" when no guide was found.
        RequestBody requestBody = new RequestBody(user.getId(), String.valueOf(guideId));

        Call<Invitation> call = service.sendInvitation(gbst, requestBody);

        call.enqueue(new Callback<Invitation>() {
            @Override
            public void onResponse(Response<Invitation> response) {
                notifyLoading(false);
                Invitation body = response.body();
                // Retrofit returns a null body for an error status. In that case only the loading
                // state is cleared, and no toast or update follows.
                if (body != null) {
                    String currentUserId = CurrentUserState.getUserId(getContext());
                    // The returned invitation and the current user id are wrapped as a
                    // ConnectionUser, so the listener receives a user that now carries the pending
                    // connection.
                    ConnectionUser connectionUser = ConnectionUser.createConnectionUser(currentUserId, body);
                    postPublicUserUpdate(connectionUser);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                notifyLoading(false);
                ToastUtil.showToastBottom(getContext(), getResources().getString(R.string.ERROR_CHECK_CONNECTION));
            }
        });
    }

    private void cancelInvitation() {
        // Only a ConnectionUser has the connection id the cancel action needs. Any other user
        // opens no dialog.
        if (user instanceof ConnectionUser) {
            ConnectionUser connectionUser = (ConnectionUser) user;

            CancelInvitationAction action = new CancelInvitationAction(getContext(), connectionUser.getConnectionId());

            PopupContent content = PopupContent.cancelRequest(getContext(), action);

            AttendeeDialogFragment dialogFragment = AttendeeDialogFragment.newInstance(content);
            dialogFragment.setDialogClickListener(new AttendeeDialogFragment.DialogClickListener() {
                @Override
                public void onPrimaryActionClick() {
                    // The primary button starts the cancel action, so loading is shown until one
                    // of the callbacks below clears it.
                    notifyLoading(true);
                }

                @Override
                public void onCloseActionClick() {
                    notifyLoading(false);
                }
            });

            dialogFragment.setCallbackListener(new ActionResponseCallback() {
                @Override
                public void onSuccess() {
                    notifyLoading(false);
                    //update the view
                    Attendee attendee = AttendeeFactory.createAttendee(user);
                    postPublicUserUpdate(attendee);
                }

                @Override
                public void onError() {
                    notifyLoading(false);
                    ToastUtil.showToastBottom(getContext(), getResources().getString(R.string.ERROR_CHECK_CONNECTION));
                }
            });

            dialogFragment.show(activity);
        }
    }

    private void postPublicUserUpdate(PublicUser publicUser) {
        // Updates are dropped when no listener is set or when the user is null.
        if (publicUserListener != null && publicUser != null) {
            publicUserListener.onPublicUserUpdated(publicUser);
        }
    }

    private void notifyLoading(boolean isLoading) {
        if (loading != null) {
            loading.onLoading(isLoading);
        }
    }

}
