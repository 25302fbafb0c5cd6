/*
 * Shows accept and reject buttons for an inbound connection request on a public profile. Accept
 * calls the invitation API directly. Reject opens a confirmation dialog whose primary action
 * cancels the invitation. Both paths report busy state through the optional Loading and pass the
 * changed user to the optional listener. refresh must supply the user before either button is
 * clicked, and the inflating context must be an ObservableActivity.
 */
package com.sydato.android.app.activity.attendees.publicprofile;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.attendees.AttendeeFactory;
import com.sydato.android.app.activity.attendees.PublicUserListener;
import com.sydato.android.app.activity.attendees.connection.invitation.InvitationApi;
import com.sydato.android.app.activity.attendees.connection.userconnection.UserConnection;
import com.sydato.android.app.activity.attendees.connectionuser.ConnectionUser;
import com.sydato.android.app.activity.attendees.popup.ActionResponseCallback;
import com.sydato.android.app.activity.attendees.popup.AttendeeDialogFragment;
import com.sydato.android.app.activity.attendees.popup.PopupContent;
import com.sydato.android.app.activity.attendees.popup.action.CancelInvitationAction;
import com.sydato.android.app.activity.messaging.Loading;
import com.sydato.android.app.activity.user_profile.ConnectionChangedEvent;
import com.sydato.android.appguidedatabase.Attendee;
import com.sydato.android.model.PublicUser;
import com.sydato.android.network.ApiUtil;
import com.sydato.android.persistence.CurrentUserState;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.util.ToastUtil;

import de.greenrobot.event.EventBus;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;

public class InboundActionView extends LinearLayout {

    private PublicUserListener publicUserListener;

    private Loading loading;

    private PublicUser user;

    /**
     * The dialog fragment is shown through this activity's fragment manager.
     */
    private final ObservableActivity activity;

    /**
     * The user is read at click time, so both handlers act on the latest value passed to refresh.
     */
    private View.OnClickListener acceptClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            acceptInvite(user);
        }
    };

    private View.OnClickListener rejectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            cancelInvite(user);
        }
    };

    public InboundActionView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The constructor throws ClassCastException unless the view is inflated with an
        // ObservableActivity.
        this.activity = (ObservableActivity) context;
    }

    public void refresh(PublicUser user) {
        this.user = user;
    }

    public void setPublicUserListener(PublicUserListener publicUserListener) {
        this.publicUserListener = publicUserListener;
    }

    public void setLoading(Loading loading) {
        this.loading = loading;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        TextView acceptActionView = (TextView) findViewById(R.id.acceptAction);
        acceptActionView.setOnClickListener(acceptClickListener);
        setButtonCornerRadius(acceptActionView);

        TextView rejectActionView = (TextView) findViewById(R.id.rejectAction);
        rejectActionView.setOnClickListener(rejectClickListener);
        setButtonCornerRadius(rejectActionView);
    }

    /**
     * Squares the corners of each state drawable in the view's background. A cast failure is
     * caught, which stops the loop, so a drawable that does not match leaves the remaining ones
     * unchanged.
     */
    private void setButtonCornerRadius(View v) {
        try {
            // Convert rounded corners to square
            StateListDrawable sld = (StateListDrawable) v.getBackground();
            DrawableContainer.DrawableContainerState dcs = (DrawableContainer.DrawableContainerState) sld.getConstantState();
            Drawable[] children = dcs.getChildren();

            int stateCount = dcs.getChildCount();
            // Counts down from the child count to 1 and indexes i-1. With two states, children[1]
            // is changed, then children[0].
            for (int i = stateCount;i>0;i--) {
                GradientDrawable gd = (GradientDrawable) children[i-1];
                gd.setCornerRadius(0.0f);
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only an inbound user that is a ConnectionUser gets the confirmation dialog; any other user
     * is ignored. Nothing is sent until the primary button is clicked. The dialog then calls
     * onPrimaryActionClick first and runs the cancel action with the callback second, so loading
     * is on before the request starts.
     */
    private void cancelInvite(final PublicUser publicUser) {
        String status = publicUser.getStatus();

        if (!"inbound".equals(status) || !(publicUser instanceof ConnectionUser)) {
            return;
        }

        final ConnectionUser connectionUser = (ConnectionUser) publicUser;

        CancelInvitationAction cancelAction = new CancelInvitationAction(getContext(), connectionUser.getConnectionId());
        PopupContent content = PopupContent.cancelRequest(getContext(), cancelAction);
        AttendeeDialogFragment dialogFragment = AttendeeDialogFragment.newInstance(content);
        dialogFragment.setDialogClickListener(new AttendeeDialogFragment.DialogClickListener() {
            @Override
            public void onPrimaryActionClick() {
                notifyLoading(true);
            }

            @Override
            public void onCloseActionClick() {
                // Closing without confirming only clears the loading state; the invitation is left
                // as it is.
                notifyLoading(false);
            }
        });
        dialogFragment.setCallbackListener(new ActionResponseCallback() {
            @Override
            public void onSuccess() {
                notifyLoading(false);

                // This is built from the user field at the time of the response, not from the
                // publicUser argument.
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

    private void acceptInvite(PublicUser publicUser) {
        String status = publicUser.getStatus();

        // The same inbound and ConnectionUser check as for reject, so other users get no request
        // and no loading state.
        if (!"inbound".equals(status) || !(publicUser instanceof ConnectionUser)) {
            return;
        }

        notifyLoading(true);

        ConnectionUser connectionUser = (ConnectionUser) publicUser;


        InvitationApi acceptApi = ApiUtil.newRetrofit2Api(getContext(), InvitationApi.class);
        // The authorization value is the stored session data after a fixed scheme prefix.
        String auth = "GBST " + SessionState.getInstance(getContext()).getData();
        Call<UserConnection> acceptCall = acceptApi.acceptInvitation(auth, connectionUser.getConnectionId());
        acceptCall.enqueue(new Callback<UserConnection>() {
            @Override
            public void onResponse(Response<UserConnection> response) {
                // Loading is cleared on every outcome, before the body is checked.
                notifyLoading(false);

                // With Retrofit the body is null for unsuccessful responses. Then nothing is
                // posted and the error toast is shown.
                UserConnection userConnection = response.body();
                if (userConnection != null) {
                    String userId = CurrentUserState.getUserId(getContext());
                    // The returned connection is combined with the current user's id to build the
                    // updated ConnectionUser that the listener receives.
                    ConnectionUser connectionUser = ConnectionUser.createConnectionUser(userId, userConnection);

                    postPublicUserUpdate(connectionUser);
                } else {
                    ToastUtil.showToastBottom(getContext(), getResources().getString(R.string.ERROR_CHECK_CONNECTION));
                }
            }

            @Override
            public void onFailure(Throwable t) {
                notifyLoading(false);

                ToastUtil.showToastBottom(getContext(), getResources().getString(R.string.ERROR_CHECK_CONNECTION));
            }
        });
    }

    /**
     * If no listener is set or the user is null, nothing is posted: neither the listener update
     * nor the sticky ConnectionChangedEvent.
     */
    private void postPublicUserUpdate(PublicUser publicUser) {
        if (publicUserListener != null && publicUser != null) {
            publicUserListener.onPublicUserUpdated(publicUser);
            // Because the event is sticky, subscribers that register later still receive it.
            EventBus.getDefault().postSticky(new ConnectionChangedEvent());
        }
    }

    private void notifyLoading(boolean isLoading) {
        if (loading != null) {
            loading.onLoading(isLoading);
        }
    }
}
