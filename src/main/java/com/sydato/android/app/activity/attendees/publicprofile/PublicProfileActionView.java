/*
 * Hosts the outbound and inbound action views for one profile user and picks which of them is
 * visible from login state, connection status and guide attendance. A tap on the whole view runs
 * the outbound action only when the user is logged in and attends the guide, or when there is no
 * guide. Otherwise it shows a login or check-in dialog first. A login result comes back through an
 * observer on the hosting activity, which checks attendance over the network and then either runs
 * the action or asks for check-in. Listener and loading settings are forwarded to both child
 * views.
 */
package com.sydato.android.app.activity.attendees.publicprofile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.sydato.android.R;
import com.sydato.android.activity.ActivityDelegate;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.attendees.PublicUserListener;
import com.sydato.android.app.activity.attendees.popup.ActionResponseCallback;
import com.sydato.android.app.activity.attendees.popup.AttendeeDialogFragment;
import com.sydato.android.app.activity.attendees.popup.PopupContent;
import com.sydato.android.app.activity.attendees.popup.action.CheckInAction;
import com.sydato.android.app.activity.attendees.popup.action.LoginAction;
import com.sydato.android.app.activity.messaging.Loading;
import com.sydato.android.model.CurrentUserAttendingEvents;
import com.sydato.android.model.GuideParams;
import com.sydato.android.model.PublicUser;
import com.sydato.android.network.CheckInRequest;
import com.sydato.android.network.RequestQueue;
import com.sydato.android.persistence.CurrentUserState;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.util.Guide;

public class PublicProfileActionView extends LinearLayout {

    /**
     * Matches the login started by LoginAction to its result in activityObserver.
     */
    private static final int LOGIN_REQUEST_CODE = 10;
    private final ObservableActivity activity;
    private PublicUser user;
    /**
     * Zero or less means no guide, and then attendance is never checked.
     */
    private long guideId = 0;
    private OutboundActionView outboundActionView;
    private InboundActionView inboundActionView;

    /**
     * Kept in a field so that the login-result path can dismiss a dialog that is still visible
     * before it shows the check-in dialog.
     */
    private AttendeeDialogFragment dialogFragment;

    private View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // For example, a logged-in user with guideId 42 who is not attending gets the check-in
            // dialog, while a logged-out user always gets the login dialog first.
            if (SessionState.getInstance(getContext()).isUserLoggedIn() && (guideId <= 0 || CurrentUserAttendingEvents.getInstance(getContext()).getAttendance((int) guideId))) {
                onAction(user);
            } else {
                //check modal
                PopupContent popupContent = !SessionState.getInstance(getContext()).isUserLoggedIn() ? PopupContent.login(getContext(), new LoginAction(getContext(), LOGIN_REQUEST_CODE)) : PopupContent.checkIn(getContext(), new CheckInAction(getContext(), guideId));
                dialogFragment = AttendeeDialogFragment.newInstance(popupContent);
                dialogFragment.setCallbackListener(new ActionResponseCallback() {
                    @Override
                    public void onSuccess() {
                        // Attendance is checked again because a successful login does not mean the
                        // user attends the guide. If the user does not attend, nothing happens
                        // until the activity result arrives.
                        if (CurrentUserAttendingEvents.getInstance(getContext()).getAttendance((int)guideId)) {
                            onAction(user);
                        }
                    }

                    @Override
                    public void onError() {

                    }
                });
                dialogFragment.show(activity);
            }

        }
    };

    private final ActivityDelegate activityObserver = new ActivityDelegate.Observer() {
        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            // Only a successful login with this view's request code is handled here. Every other
            // result goes to the default observer.
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == LOGIN_REQUEST_CODE) {
                    // Without a guide id there is no attendance to check, so the action runs at
                    // once.
                    if (guideId <= 0) {
                        onAction(user);
                        return true;
                    }
                    // Attendance is fetched from the server for the now logged-in user before
                    // deciding between the check-in dialog and the action.
                    RequestQueue.getInstance().queue(new CheckInRequest.GetAttendance(getContext(), (int)guideId) {
                        @Override
                        public void onSuccess(CheckInRequest.AttendanceResponse response) {
                            super.onSuccess(response);
                            if (!response.getAttending()) {
                                if (dialogFragment != null && dialogFragment.isVisible()) {
                                    dialogFragment.dismiss();
                                }
                                PopupContent popupContent = PopupContent.checkIn(getContext(), new CheckInAction(getContext(), guideId));
                                dialogFragment = AttendeeDialogFragment.newInstance(popupContent);
                                dialogFragment.setCallbackListener(new ActionResponseCallback() {
                                    @Override
                                    public void onSuccess() {
                                        // A successful check-in runs the action without checking
                                        // attendance again.
                                        onAction(user);
                                    }

                                    @Override
                                    public void onError() {

                                    }
                                });
                                dialogFragment.show(activity);
                            } else {
                                onAction(user);
                            }
                        }
                    });
                    // Returning true marks the result as handled by this observer.
                    return true;
                }
            }

            return super.onActivityResult(requestCode, resultCode, data);
        }
    };

    public PublicProfileActionView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (isInEditMode()) {
            activity = null;
        } else {
            // The context must be an ObservableActivity or this cast throws.
            activity = (ObservableActivity) context;
            // Registered here and in onAttachedToWindow, and unregistered in onDetachedFromWindow.
            activity.activityObservable.register(activityObserver);
            extractExtras();
        }
    }

    public void refresh(PublicUser user) {
        this.user = user;

        // The child views are bound in onFinishInflate, so refresh must not run before inflation
        // finishes.
        inboundActionView.refresh(user);
        outboundActionView.refresh(user);
        setViewState(user);
    }

    public void setPublicUserListener(PublicUserListener publicUserListener) {
        // The null checks mean that a listener set before inflation reaches neither child.
        if (outboundActionView != null) {
            outboundActionView.setPublicUserListener(publicUserListener);
        }
        if (inboundActionView != null) {
            inboundActionView.setPublicUserListener(publicUserListener);
        }
    }

    public void setLoading(Loading loading) {
        if (outboundActionView != null) {
            outboundActionView.setLoading(loading);
        }
        if (inboundActionView != null) {
            inboundActionView.setLoading(loading);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered again for a view that is attached again after a detach.
        if (!isInEditMode()) {
            activity.activityObservable.register(activityObserver);
        }
        refresh(user);
    }

    @Override
    protected void onDetachedFromWindow() {
        activity.activityObservable.unregister(activityObserver);

        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        outboundActionView = (OutboundActionView) findViewById(R.id.outboundActionView);
        inboundActionView = (InboundActionView) findViewById(R.id.inboundActionView);

        // The whole container is the tap target. The outbound child does not handle taps itself.
        setOnClickListener(actionClickListener);
    }

    private void onAction(PublicUser user) {
        // When the inbound view is shown instead, a tap does nothing here, and the action never
        // targets the user's own profile.
        if (outboundActionView.getVisibility() == VISIBLE) {
            if (!isCurrentUser(user)) {
                outboundActionView.onAction(user);
            }
        }
    }

    private void setViewState(PublicUser user) {
        String userStatus = user.getStatus();
        // Inbound is shown only for a logged-in user whose status is "inbound" and whose
        // attendance check passes. A non-empty status other than "inbound" that passes this test
        // leaves visibility unchanged. Every other case, such as a logged-out user or the status
        // "active", shows the outbound view.
        if (SessionState.getInstance(getContext()).isUserLoggedIn() && !"outbound".equals(userStatus) && !"active".equals(userStatus) && !TextUtils.isEmpty(userStatus) && (guideId <= 0 || CurrentUserAttendingEvents.getInstance(getContext()).getAttendance((int)guideId))) {
            if ("inbound".equals(userStatus)) {
                outboundActionView.setVisibility(GONE);
                inboundActionView.setVisibility(VISIBLE);
            }
        } else {
            outboundActionView.setVisibility(VISIBLE);
            inboundActionView.setVisibility(GONE);
        }
    }

    private void extractExtras() {
        if (activity.getIntent() != null) {
            Bundle extras = activity.getIntent().getExtras();
            if (extras != null) {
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

    private boolean isCurrentUser(PublicUser user) {
        String currentUserId = CurrentUserState.getUserId(getContext());
        // This is false when no current user id is stored, so the action then proceeds.
        return currentUserId != null && currentUserId.equals(user.getId());
    }
}
