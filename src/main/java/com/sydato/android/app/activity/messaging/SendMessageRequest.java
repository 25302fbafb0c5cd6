/*
 * Starts a chat with another user from an activity. The launch is gated behind login, and when
 * guideId is above 0 also behind check-in to that guide. executeAction shows a login or check-in
 * popup when one is needed, and otherwise launches. A login that finishes with request code 12
 * arrives in the activity observer, which asks the server for attendance before launching.
 * launchSendMessage opens the chat room when Layer is authenticated, and otherwise queues a
 * command that the next onAuthenticated runs, reporting progress through Loading. Callers set the
 * user before executeAction and call cleanUp to unregister the listeners.
 */
package com.sydato.android.app.activity.messaging;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sydato.android.activity.ActivityDelegate;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.attendees.popup.ActionResponseCallback;
import com.sydato.android.app.activity.attendees.popup.AttendeeDialogFragment;
import com.sydato.android.app.activity.attendees.popup.PopupContent;
import com.sydato.android.app.activity.attendees.popup.action.CheckInAction;
import com.sydato.android.app.activity.attendees.popup.action.LoginAction;
import com.sydato.android.app.activity.messaging.client.EmptyLayerAuthenticationListener;
import com.sydato.android.app.activity.messaging.client.LayerClientManager;
import com.sydato.android.model.CurrentUserAttendingEvents;
import com.sydato.android.model.PublicUser;
import com.sydato.android.network.CheckInRequest;
import com.sydato.android.network.RequestQueue;
import com.sydato.android.persistence.CurrentUserState;
import com.sydato.android.persistence.SessionState;
import com.layer.sdk.LayerClient;
import com.layer.sdk.exceptions.LayerException;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class SendMessageRequest {

    /**
     * Passed to LoginAction and matched in onActivityResult.
     */
    private static final int MESSAGE_LOGIN_REQUEST_CODE = 12;

    private final ObservableActivity activity;
    private final Context context;
    private PublicUser user;
    private long guideId = 0;
    /**
     * Holds the last popup shown, so that a visible one can be dismissed before a new one replaces
     * it.
     */
    private AttendeeDialogFragment dialog;
    private final LayerClient layerClient;
    private Loading loading;
    /**
     * Pending launches. Each onAuthenticated polls only one command, so several queued launches
     * need one authentication each.
     */
    private Queue<SendMessageCommand> commands = new LinkedBlockingQueue<>();

    private final ActivityDelegate activityObserver = new ActivityDelegate.Observer() {

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, final Intent data) {
            boolean handled = false;

            // Only RESULT_OK with the login request code is handled here; every other result goes
            // to the superclass.
            if (resultCode == Activity.RESULT_OK) {
                switch (requestCode) {
                    case MESSAGE_LOGIN_REQUEST_CODE:
                        // Without a guide there is no attendance to check, so the chat launches at
                        // once.
                        if (guideId <= 0) {
                            launchSendMessage(user);
                            handled = true;
                            break;
                        }
                        // Attendance is asked of the server here, whereas executeAction reads the
                        // cached CurrentUserAttendingEvents.
                        RequestQueue.getInstance().queue(new CheckInRequest.GetAttendance(context, (int)guideId) {
                            @Override
                            public void onSuccess(CheckInRequest.AttendanceResponse response) {
                                super.onSuccess(response);

                                boolean isAttending = response.getAttending();

                                if (!isAttending) {
                                    // A popup still on screen is dismissed before the check-in
                                    // popup replaces it.
                                    if (dialog != null && dialog.isVisible()) {
                                        dialog.dismiss();
                                    }

                                    PopupContent popupContent = PopupContent.checkIn(context, new CheckInAction(activity, guideId));
                                    dialog = AttendeeDialogFragment.newInstance(popupContent);
                                    dialog.setCallbackListener(new ActionResponseCallback() {
                                        @Override
                                        public void onSuccess() {
                                            // Checking in from this popup launches the chat
                                            // directly.
                                            launchSendMessage(user);
                                        }

                                        @Override
                                        public void onError() {

                                        }
                                    });
                                    dialog.show(activity);
                                } else {
                                    launchSendMessage(user);
                                }
                            }
                        });

                        // The result is reported as handled at once, while the launch happens
                        // later in the request callback.
                        handled = true;
                        break;

                    default:
                        break;
                }
            }

            if (!handled) {
                handled = super.onActivityResult(requestCode, resultCode, data);
            }

            return handled;
        }
    };

    private EmptyLayerAuthenticationListener layerAuthenticationListener = new EmptyLayerAuthenticationListener() {
        @Override
        public void onAuthenticated(LayerClient layerClient, String userId) {
            // Runs at most one queued launch per authentication.
            postLoading(false);
            SendMessageCommand command = commands.poll();
            if (command != null) {
                command.execute();
            }
        }

        @Override
        public void onAuthenticationError(LayerClient layerClient, LayerException e) {
            postLoading(false);
        }
    };

    public SendMessageRequest(ObservableActivity activity, long guideId) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.guideId = guideId;
        activity.activityObservable.register(activityObserver);

        LayerClientManager layerClientManager = LayerClientManager.getInstance(context);
        layerClient = layerClientManager.getLayerClient();

        // Without a client no listener is registered, and launchSendMessage neither launches nor
        // queues.
        if (layerClient != null) {
            layerClient.registerAuthenticationListener(layerAuthenticationListener);
        }
    }

    public void setUser(PublicUser user) {
        this.user = user;
    }

    /**
     * Logged out shows the login popup. Logged in with guide 42 but not cached as attending shows
     * the check-in popup. The shared success callback launches only if the cached attendance for
     * the guide is now true. The login path also continues in onActivityResult for request code
     * 12.
     */
    public void executeAction() {
        final SessionState state = SessionState.getInstance(context);

        // the user has to be logged in and, for a guide, attending it before a chat can start
        if (!state.isUserLoggedIn() || (guideId > 0 && !CurrentUserAttendingEvents.getInstance(context).getAttendance((int)guideId))) {
            final PopupContent popupContent = !state.isUserLoggedIn() ? PopupContent.login(context, new LoginAction(activity, MESSAGE_LOGIN_REQUEST_CODE)) : PopupContent.checkIn(context, new CheckInAction(activity, guideId));

            dialog = AttendeeDialogFragment.newInstance(popupContent);
            dialog.setCallbackListener(new ActionResponseCallback() {
                @Override
                public void onSuccess() {
                    if (CurrentUserAttendingEvents.getInstance(context).getAttendance((int)guideId)) {
                        launchSendMessage(user);
                    }
                }

                @Override
                public void onError() {
                }
            });
            dialog.show(activity);

        } else {
            // Without a user set, nothing happens on this path.
            if (user != null) {
                launchSendMessage(user);
            }
        }
    }

    /**
     * Call when done; otherwise the activity and the client keep references to this object's
     * listeners.
     */
    public void cleanUp() {
        activity.activityObservable.unregister(activityObserver);

        if (layerClient != null) {
            layerClient.unregisterAuthenticationListener(layerAuthenticationListener);
        }
    }

    public void setLoading(Loading loading) {
        this.loading = loading;
    }

    /**
     * Starts the chat at once when Layer is authenticated. Otherwise it queues the launch and
     * shows loading until onAuthenticated. Messaging yourself is never launched, and nothing is
     * queued without a client to authenticate.
     */
    private void launchSendMessage(PublicUser user) {
        // launch chat room from another android activity
        if (layerClient != null && layerClient.isAuthenticated() && !isCurrentUser(user)) {
            ChatRoomActivity.start(activity, user, guideId);
        } else if (layerClient != null && !isCurrentUser(user)) {
            // The command reads the user and guideId fields when it runs, not the argument passed
            // here.
            commands.add(new SendMessageCommand());
            postLoading(true);
        }
    }

    private class SendMessageCommand {

        private void execute() {
            ChatRoomActivity.start(activity, user, guideId);
        }
    }

    private void postLoading(boolean load) {
        if (loading != null) {
            loading.onLoading(load);
        }
    }

    /**
     * Returns false when no current user id is stored.
     */
    private boolean isCurrentUser(PublicUser user) {
        final String currentUserId = CurrentUserState.getUserId(context);
        return currentUserId != null && currentUserId.equals(user.getId());
    }
}
