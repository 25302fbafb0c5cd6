/*
 * Backs a list of public users, with the row layout, view holder and action button state supplied
 * by subclasses. Data arrives through update, which replaces the rows and redraws them. getView
 * recycles rows, binds each user to its view holder and attaches an ActionListener that routes
 * button taps to the Listener, the chat screen or a login prompt. The constructor registers a
 * login observer with CurrentUserState so rows are redrawn when login state changes, and unbind
 * removes it. The messaging and connect rules depend on the guide set by setGuide.
 */
package com.sydato.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sydato.android.CurrentUser;
import com.sydato.android.R;
import com.sydato.android.app.activity.messaging.ChatRoomActivity;
import com.sydato.android.app.activity.messaging.client.MessagingModule;
import com.sydato.android.app.dialog.LoginPrompt;
import com.sydato.android.controller.analytics.TrackerEventBuilder;
import com.sydato.android.model.Action;
import com.sydato.android.model.ActionButtonState;
import com.sydato.android.model.CurrentUserAttendingEvents;
import com.sydato.android.model.PublicUser;
import com.sydato.android.model.SmartObserver;
import com.sydato.android.persistence.CurrentUserState;
import com.sydato.android.ui.view.IPublicUserView;
import com.sydato.android.ui.view.Util;
import com.sydato.android.util.AnalyticsTrackerUtil;
import com.sydato.android.util.DisplayUtil;
import com.sydato.android.util.Guide;
import com.sydato.android.util.NetworkUtil;

import java.util.Collections;
import java.util.List;

public abstract class PublicUserAdapter<T extends PublicUser>
        extends BaseAdapter
        implements SmartObserver<List<T>> {

    protected final Context context;

    private final LayoutInflater inflater;
    private final CurrentUserState userState;
    private final LoginObserver loginObserver;
    private final MessagingModule messagingModule;

    /**
     * Never null: update swaps a null list for the empty list, so getCount and getView need no
     * check.
     */
    private List<T> items = Collections.emptyList();
    private Listener<T> listener;
    private boolean loadSmallImage;
    private Guide guide;


    public interface Listener<T extends PublicUser> {
        void onAction(final Action action, final T user);
    }

    /**
     * One instance per bound row, holding that row's user so a tap acts on the right person.
     */
    private class ActionListener implements Action.Listener {

        private final T user;

        @Override
        public void onAction(Action action) {

            // 0 stands for no guide; the CONNECT case then skips the attendance check and requires
            // only login.
            int guideId = guide != null ? guide.getGuideId() : 0;

            switch (action) {

                case ACCEPT:
                case REJECT:
                case CANCEL:
                    // listener must be set before these buttons are tapped, since it is called
                    // without a null check.
                    listener.onAction(action, user);
                    break;

                case MESSAGE:
                    if (userState.getData() != null) {
                        ChatRoomActivity.start(context, user, guideId);
                    }
                    break;

                // Example: a logged-in user who is not attending guide 42 fails the check, so a
                // login tracking event is queued and a check-in prompt is posted instead of
                // forwarding the action.
                case CONNECT:
                    //If user is logged in and attending, or no guide was specified
                    if (userState.getData() != null &&
                            (guideId <= 0 || CurrentUserAttendingEvents.getInstance(context).getAttendance(guideId))) {
                        listener.onAction(action, user);
                    } else {
                        enqueueTrackingLogin();
                        new LoginPrompt.LoginPromptRequestEvent(R.string.CHECK_IN_REQUIRED_TO_INTERACT,
                                R.string.CHECK_IN_HEADER).post();
                    }
                    break;
            }
        }

        private ActionListener(T user) {
            this.user = user;
        }
    }

    protected abstract int getResource();
    protected abstract IPublicUserView makeTag(View view);
    protected abstract ActionButtonState getActionButtonState(T t);

    public PublicUserAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        userState = CurrentUserState.getInstance(context);
        loginObserver = makeLoginObserver(userState);
        // Large images are used only on a fast connection with an extra-high density display;
        // otherwise small ones are loaded.
        loadSmallImage = !NetworkUtil.isConnectedFast(context) || !DisplayUtil.isXHighDensityDisplay(context);
        messagingModule = new MessagingModule(context);
    }

    /**
     * Must be called when the adapter is dropped, since the constructor registered loginObserver
     * and nothing else removes it.
     */
    public void unbind() {
        userState.deleteObserver(loginObserver);
    }

    public void setLoadSmallImage(boolean loadSmallImage) {
        this.loadSmallImage = loadSmallImage;
    }

    public void setGuide(Guide g) {
        this.guide = g;
    }

    /**
     * True only when a guide is set, messaging is enabled for it, the user attends it and a user
     * is logged in; this is evaluated for every bound row.
     */
    public boolean isMessagingEnabled() {
        boolean isMsgEnabled = false;
        if (guide != null) {
            isMsgEnabled = messagingModule.isMessagingEnabled(
                    guide.getGuideId()) &&
                    CurrentUserAttendingEvents.getInstance(
                            context).getAttendance(guide.getGuideId()) &&
                    userState.getData() != null;
        }
        return isMsgEnabled;
    }

    @Override
    public void update(List<T> data) {
        this.items = data != null ? data : Collections.<T>emptyList();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row position serves as the id, so ids do not stay stable across updates.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled view already carries the view holder set in createView, so only new views are
        // inflated.
        if (view == null) {
            view = createView(parent);
        }

        Util.refreshDivider(this, view, position, R.id.divider);

        IPublicUserView tag = (IPublicUserView) view.getTag();
        bindUser(items.get(position), tag);
        return view;
    }

    public void setListener(Listener<T> listener) {
        this.listener = listener;
    }

    protected void bindUser(T user, IPublicUserView view) {
        view.setAvatar(user.getAvatarUrl(), user.getFirstName(), loadSmallImage);
        view.setName(user.getName());
        view.showActionButton(getActionButtonState(user), isMessagingEnabled());
        view.setActionListener(new ActionListener(user));
    }

    private View createView(ViewGroup parent) {
        // Inflated without attaching, since the list adds the row itself; parent supplies only the
        // layout parameters.
        View view = inflater.inflate(getResource(), parent, false);
        IPublicUserView tag = makeTag(view);
        view.setTag(tag);
        return view;
    }

    /**
     * Redraws all rows so the action buttons and messaging state reflect the new login.
     */
    private class LoginObserver implements SmartObserver<CurrentUser> {

        @Override
        public void update(CurrentUser data) {
            notifyDataSetChanged();
        }
    }

    private LoginObserver makeLoginObserver(CurrentUserState userState) {
        LoginObserver observer = new LoginObserver();
        userState.addObserver(observer);
        return observer;
    }

    private void enqueueTrackingLogin() {
        AnalyticsTrackerUtil.enqueueTrackingEvent(new TrackerEventBuilder()
                .setEvent("GuideUserLogin")
                .addProperty("context", "attendees_module")
                .build());
    }
}
