/*
 * Action buttons for one attendee row, shown only while that user's connection status is
 * "inbound". A click first leads to a login popup if there is no session. Next, if a guide is
 * known and the user is not attending it, a check-in popup is shown. Otherwise the left button
 * cancels the request through a confirmation dialog and the right button accepts it through a
 * Retrofit call. After success the view refreshes with a new user and tells its
 * PublicUserListener, which is how AttendeeItemView re-renders. It also posts a sticky
 * ConnectionChangedEvent and reports the outcome to the ItemActionListener. The guide id comes
 * from the hosting activity's intent extras at construction.
 */
package com.sydato.android.app.activity.attendees;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.attendees.connection.invitation.InvitationApi;
import com.sydato.android.app.activity.attendees.connection.userconnection.UserConnection;
import com.sydato.android.app.activity.attendees.connectionuser.ConnectionUser;
import com.sydato.android.app.activity.attendees.popup.ActionResponseCallback;
import com.sydato.android.app.activity.attendees.popup.AttendeeDialogFragment;
import com.sydato.android.app.activity.attendees.popup.OverlayPopupRequestEvent;
import com.sydato.android.app.activity.attendees.popup.PopupContent;
import com.sydato.android.app.activity.attendees.popup.action.CancelInvitationAction;
import com.sydato.android.app.activity.attendees.popup.action.CheckInAction;
import com.sydato.android.app.activity.attendees.popup.action.LoginAction;
import com.sydato.android.app.activity.user_profile.ConnectionChangedEvent;
import com.sydato.android.appguidedatabase.Attendee;
import com.sydato.android.model.CurrentUserAttendingEvents;
import com.sydato.android.model.GuideParams;
import com.sydato.android.model.PublicUser;
import com.sydato.android.network.ApiUtil;
import com.sydato.android.persistence.CurrentUserState;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.util.Guide;

import de.greenrobot.event.EventBus;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;

public class AttendeeItemActionView extends LinearLayout {

    private ImageView actionLeftView;
    private ImageView actionRightView;
    private View loadingView;

    /**
     * Stays 0 when the extras hold no guide or fail to parse. The check-in popup needs a value
     * above 0.
     */
    private long guideId = 0;
    private PublicUser user;
    private AttendeeItemView.ItemActionListener itemActionListener;
    private PublicUserListener publicUserListener;
    /**
     * Null only in the layout editor. Otherwise the constructor casts the context, so this view
     * must be inflated with an ObservableActivity.
     */
    private final ObservableActivity activity;

    private OnClickListener actionLeftClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The order of checks matters: login first, then check-in, and only then the cancel
            // action.
            if (SessionState.getInstance(getContext()).getData() == null) {
                OverlayPopupRequestEvent event = new OverlayPopupRequestEvent(user, PopupContent.login(getContext(), new LoginAction(getContext(), AttendeesView.REQUEST_CODE)));
                event.post();
            }
            else if (guideId > 0 && !CurrentUserAttendingEvents.getInstance(getContext()).getAttendance((int)guideId)) {
                CheckInAction checkInAction = new CheckInAction(getContext(), guideId);
                OverlayPopupRequestEvent event = new OverlayPopupRequestEvent(user, PopupContent.checkIn(getContext(), checkInAction));
                event.post();
            } else {
                cancelInvite(user);
            }
        }
    };
    private OnClickListener actionRightClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SessionState.getInstance(getContext()).getData() == null) {
                OverlayPopupRequestEvent event = new OverlayPopupRequestEvent(user, PopupContent.login(getContext(), new LoginAction(getContext(), AttendeesView.REQUEST_CODE)));
                event.post();
            } else if (guideId > 0 && !CurrentUserAttendingEvents.getInstance(getContext()).getAttendance((int)guideId)) {
                CheckInAction checkInAction = new CheckInAction(getContext(), guideId);
                OverlayPopupRequestEvent event = new OverlayPopupRequestEvent(user, PopupContent.checkIn(getContext(), checkInAction));
                event.post();
            } else {
                acceptInvite(user);
            }
        }
    };

    public AttendeeItemActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) {
            activity = null;
        } else {
            activity = (ObservableActivity)context;
            extractExtras();
        }
    }

    /**
     * Sets the user and updates the action buttons for it.
     *
     * @param user
     */
    public void refresh(PublicUser user) {
        this.user = user;
        // The stored user is the one both click listeners act on and the one the cancel success
        // path rebuilds from.
        setView(this.user);
    }

    /**
     * Item action listener
     */
    public void setItemActionListener(AttendeeItemView.ItemActionListener eventListener) {
        this.itemActionListener = eventListener;
    }

    /**
     * PublicUser update listener
     *
     * @param listener
     */
    public void setPublicUserListener(PublicUserListener listener) {
        this.publicUserListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The views are bound only here, so refresh and setLoading must not run before inflation
        // finishes.
        actionLeftView = (ImageView) findViewById(R.id.actionLeft);
        actionRightView = (ImageView) findViewById(R.id.actionRight);
        actionLeftView.setOnClickListener(actionLeftClickListener);
        actionRightView.setOnClickListener(actionRightClickListener);
        loadingView = findViewById(R.id.loadingView);
    }

    private void setLoading(boolean isLoading) {
        // Passing false makes both buttons visible whatever the status. On success, refresh runs
        // next and applies the status rule again.
        if (isLoading) {
            loadingView.setVisibility(VISIBLE);
            actionLeftView.setVisibility(GONE);
            actionRightView.setVisibility(GONE);
        } else {
            loadingView.setVisibility(GONE);
            actionLeftView.setVisibility(VISIBLE);
            actionRightView.setVisibility(VISIBLE);
        }
    }

    private void setView(PublicUser attendee) {
        String status = attendee.getStatus();

        // A null or any other status hides both buttons, because equals on the literal handles
        // null.
        if ("inbound".equals(status)) {
            actionLeftView.setVisibility(VISIBLE);
            actionRightView.setVisibility(VISIBLE);
        } else {
            actionLeftView.setVisibility(GONE);
            actionRightView.setVisibility(GONE);
        }
    }

    private void cancelInvite(final PublicUser attendee) {

        String status = attendee.getStatus();

        // Does nothing unless the user is an inbound ConnectionUser, since the connection id comes
        // from that type.
        if ("inbound".equals(status) && attendee instanceof ConnectionUser) {
            ConnectionUser user = (ConnectionUser) attendee;

            CancelInvitationAction action = new CancelInvitationAction(getContext(), user.getConnectionId());
            // Get popup content
            final PopupContent content = PopupContent.cancelRequest(getContext(), action);
            // Open dialog fragment and set value
            final AttendeeDialogFragment dialogFragment = AttendeeDialogFragment.newInstance(content);

            // Set button click listener
            dialogFragment.setDialogClickListener(new AttendeeDialogFragment.DialogClickListener() {

                @Override
                public void onPrimaryActionClick() {
                    // The spinner appears when the user confirms, before the action's response
                    // arrives. Closing the dialog restores the buttons.
                    setLoading(true);
                }

                @Override
                public void onCloseActionClick() {
                    setLoading(false);
                }
            });

            // Set callback listener
            dialogFragment.setCallbackListener(new ActionResponseCallback() {

                @Override
                public void onSuccess() {
                    setLoading(false);
                    // The new Attendee is built from the stored user and has an empty status, so
                    // refresh hides the buttons.
                    Attendee newAttendee = AttendeeFactory.createAttendee(AttendeeItemActionView.this.user);
                    refresh(newAttendee);
                    postPublicUserUpdated(newAttendee);

                    if (itemActionListener != null) {
                        itemActionListener.onSuccess();
                    }
                }

                @Override
                public void onError() {
                    setLoading(false);

                    if (itemActionListener != null) {
                        itemActionListener.onError();
                    }
                }
            });

            // Show dialog
            dialogFragment.show(activity);
        }
    }

    private void acceptInvite(PublicUser attendee) {
        String status = attendee.getStatus();
        if ("inbound".equals(status) && attendee instanceof ConnectionUser) {
            setLoading(true);
            final ConnectionUser user = (ConnectionUser) attendee;
            InvitationApi api = ApiUtil.newRetrofit2Api(getContext(), InvitationApi.class);
            // The session data is sent with a "GBST " prefix as the authorization value.
            String authToken = "GBST " + SessionState.getInstance(getContext()).getData();
            Call<UserConnection> call = api.acceptInvitation(authToken, user.getConnectionId());
            call.enqueue(new Callback<UserConnection>() {
                @Override
                public void onResponse(Response<UserConnection> response) {
                    setLoading(false);
                    // body() is null for an error status. The row then keeps its old state, and
                    // the error is reported.
                    UserConnection connection = response.body();

                    if (connection != null) {
                        // The row is rebuilt from the returned connection together with the
                        // current user's id. Its new status then decides the buttons through
                        // setView.
                        ConnectionUser connectionUser = ConnectionUser.createConnectionUser(CurrentUserState.getUserId(getContext()), connection);
                        refresh(connectionUser);
                        postPublicUserUpdated(connectionUser);
                    }

                    if (itemActionListener != null) {
                        if (connection != null) {
                            itemActionListener.onSuccess();
                        } else {
                            itemActionListener.onError();
                        }
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    // A network failure reports an error and leaves the stored user unchanged.
                    setLoading(false);

                    if (itemActionListener != null) {
                        itemActionListener.onError();
                    }
                }
            });
        }
    }

    private void extractExtras() {
        if (activity.getIntent() != null) {
            Bundle extras = activity.getIntent().getExtras();

            if (extras != null) {
                // A RuntimeException from parsing the extras is printed, and guideId keeps 0.
                try {
                    GuideParams params = new GuideParams(extras);
                    Guide guide = params.getGuide();
                    guideId = guide != null ? guide.getGuideId() : 0;
                } catch (RuntimeException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    private void postPublicUserUpdated(PublicUser user) {
        // Nothing is posted unless a listener is set and the user is non-null. The sticky post
        // keeps the latest event for subscribers that register later.
        if (publicUserListener != null && user != null) {
            publicUserListener.onPublicUserUpdated(user);
            // Notify that a connection has changed
            EventBus.getDefault().postSticky(new ConnectionChangedEvent());
        }
    }
}
