/*
 * Shows a guide's attendees in a tabbed ViewPager with a check-in button, for the guide read from
 * the hosting activity's intent extras. The constructor reads the guide and registers
 * activityObserver, so the guide is known before onFinishInflate builds the pager adapter, tabs
 * and button. onAttachedToWindow subscribes to EventBus and AttendeesState and queues a background
 * refresh, and onDetachedFromWindow undoes those subscriptions. A check-in click without session
 * data opens a login popup carrying REQUEST_CODE. A matching RESULT_OK then reaches
 * activityObserver, which queues the check-in.
 */
package com.sydato.android.app.activity.attendees;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.sydato.android.R;
import com.sydato.android.activity.ActivityDelegate;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.attendees.popup.AttendeeDialogFragment;
import com.sydato.android.app.activity.attendees.popup.OverlayPopupRequestEvent;
import com.sydato.android.app.activity.attendees.popup.PopupContent;
import com.sydato.android.app.activity.attendees.popup.action.LoginAction;
import com.sydato.android.model.CurrentUserAttendingEvents;
import com.sydato.android.model.GuideParams;
import com.sydato.android.model.ServerResponseImpl;
import com.sydato.android.network.CheckInRequest;
import com.sydato.android.network.RefreshAttendees;
import com.sydato.android.network.RequestQueue;
import com.sydato.android.persistence.AttendeesState;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.ui.view.CheckinButton;
import com.sydato.android.util.Guide;

import de.greenrobot.event.EventBus;

public class AttendeesView extends RelativeLayout {

    /**
     * Passed to LoginAction in the login popup; activityObserver matches it in onActivityResult to
     * check in once the login result is OK.
     */
    public static final int REQUEST_CODE = 10;
    private TabLayout tabs;
    private AttendeesPagerAdapter pagerAdapter;
    private Guide guide;
    private ViewPager viewPager;
    /**
     * Popup last opened from an OverlayPopupRequestEvent, kept so a new request is dropped while
     * this one is still visible.
     */
    private AttendeeDialogFragment dialog;
    /**
     * Supplied by the host through setSearchMenuItem and may stay null, in which case selecting an
     * item leaves search alone.
     */
    private MenuItem searchMenuItem;
    private CheckinButton checkinButton;
    /**
     * The constructor's context, cast; used to show dialogs, read the intent and register
     * activityObserver.
     */
    private ObservableActivity activity;

    /**
     * Notified by AttendeesState when attendee data changes; it redraws only the attendees page,
     * not the connections page.
     */
    private AttendeesState.Listener attendeeStateListener = new AttendeesState.Listener() {
        @Override
        public void update() {
            refreshAttendeesView();
        }
    };

    /**
     * The return value tells the button whether to go on with the toggle: false after showing the
     * login popup, true after queuing SetAttendance with the guide id and new state.
     */
    private CheckinButton.Listener checkInListener = new CheckinButton.Listener() {
        @Override
        public boolean onCheckinButtonClicked(int guideId, boolean checkedIn) {
            SessionState sessionState = SessionState.getInstance(getContext());
            String gbst = sessionState.getData();

            boolean processCheckin = true;

            // Null session data leads to the login popup instead of a request; LoginAction carries
            // REQUEST_CODE so the outcome comes back through activityObserver.
            if (gbst == null) {
                // This local dialog is not stored in the field, so onEventMainThread does not see
                // it when deciding whether a popup is already visible.
                AttendeeDialogFragment dialog =
                        AttendeeDialogFragment.newInstance(PopupContent.login(getContext(), new LoginAction(getContext(), REQUEST_CODE)));
                dialog.show(activity);
                processCheckin = false;
            } else {
                RequestQueue.getInstance().queue(new CheckInRequest.SetAttendance(getContext(), guideId, checkedIn));
            }
            return processCheckin;
        }
    };

    public AttendeesView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        // In edit mode (layout preview) all setup is skipped and fields stay null; the lifecycle
        // methods below return early for the same reason.
        if(isInEditMode()) {
            return;
        }

        // Inflating this view with any context that is not an ObservableActivity throws
        // ClassCastException here.
        activity = (ObservableActivity) context;
        activity.activityObservable.register(activityObserver);
        // Must run here rather than later: onFinishInflate passes guide to the adapter and uses it
        // to decide whether to create the check-in button.
        extractExtras();
    }

    public void setSearchMenuItem(MenuItem searchMenuItem) {
        this.searchMenuItem = searchMenuItem;
    }

    /**
     * EventBus handler run on the main thread; it shows the requested popup unless the one from an
     * earlier event is still visible, in which case the request is dropped.
     */
    public void onEventMainThread(final OverlayPopupRequestEvent event) {
        if (dialog == null || !dialog.isVisible()) {
            dialog = AttendeeDialogFragment.newInstance(event.popupContent);
            dialog.show(activity);
        }
    }

    /**
     * EmptyStateView's action button posts OnActionEvent, which switches to the first tab; this
     * needs tabs set by onFinishInflate.
     */
    public void onEventMainThread(EmptyStateView.OnActionEvent event) {
        TabLayout.Tab tab = tabs.getTabAt(0);
        tab.select();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if(isInEditMode()) {
            return;
        }

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        pagerAdapter = new AttendeesPagerAdapter(getContext(), guide);
        // Picking an item collapses an expanded search action view, closing the search UI.
        pagerAdapter.setItemSelectedListener(new AttendeesPagerAdapter.ItemSelectedListener() {
            @Override
            public void onItemSelected() {
                if(searchMenuItem != null
                        && searchMenuItem.isActionViewExpanded()) {
                    searchMenuItem.collapseActionView();
                }
            }
        });
        viewPager.setAdapter(pagerAdapter);

        tabs = (TabLayout) findViewById(R.id.tab_group);
        // The tabs take their titles and selection from the pager adapter through the ViewPager.
        tabs.setupWithViewPager(viewPager);

        // Without a guide there is nothing to check in to.
        if (guide != null) {
            checkinButton = createCheckinButton(this, guide);
            checkinButton.setListener(checkInListener);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if(isInEditMode()) {
            return;
        }

        // Registered on attach and unregistered on detach, so the onEventMainThread handlers only
        // get events while the view is in a window. The activity observer, first registered in
        // the constructor, is registered again for a view that is attached again.
        EventBus.getDefault().register(this);
        activity.activityObservable.register(activityObserver);

        // The same key (guide id and application context) is used in onDetachedFromWindow to
        // remove this listener. Without a guide there are no attendees to follow.
        if (guide != null) {
            AttendeesState.getInstance(guide.getGuideId(), getContext().getApplicationContext()).addListener(attendeeStateListener);
        }

        // Refresh the attendees list in the background without forcing it
        refreshDataInBackground(false);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if(isInEditMode()) {
            return;
        }

        EventBus.getDefault().unregister(this);
        activity.activityObservable.unregister(activityObserver);
        if (guide != null) {
            AttendeesState.getInstance(guide.getGuideId(), getContext().getApplicationContext()).removeListener(attendeeStateListener);
        }
    }

    /**
     * Queues a RefreshAttendees job for the guide with force passed through, and redraws the
     * connections page at once; the attendees page is redrawn through attendeeStateListener when
     * AttendeesState notifies.
     */
    protected void refreshDataInBackground(boolean force) {
        RefreshAttendees.queue(guide, getContext(), force);
        refreshConnectionsView();
    }

    /**
     * Applies the same filter to both pages; a page the adapter has not created yet (null) is
     * skipped.
     */
    protected void search(String filter) {
        AttendeesListContainerView attendeesListScreenView = pagerAdapter.getAttendeesListView();
        if (attendeesListScreenView != null) {
            attendeesListScreenView.search(filter);
        }

        AttendeesConnectionListContainerView attendeesConnectionListView = pagerAdapter.getAttendeesConnectionListView();
        if (attendeesConnectionListView != null) {
            attendeesConnectionListView.search(filter);
        }
    }

    private void refreshAttendeesView() {
        AttendeesListContainerView attendeesListScreenView = pagerAdapter.getAttendeesListView();
        if (attendeesListScreenView != null) {
            attendeesListScreenView.refresh();
        }
    }

    private void refreshConnectionsView() {
        AttendeesConnectionListContainerView attendeesConnectionListView = pagerAdapter.getAttendeesConnectionListView();
        if (attendeesConnectionListView != null) {
            attendeesConnectionListView.refresh();
        }
    }

    /**
     * Reads the guide through GuideParams; a missing intent, missing extras or a RuntimeException
     * while parsing leaves guide null, which turns off the check-in button and the AttendeesState
     * listener.
     */
    private void extractExtras() {
        Intent intent = activity.getIntent();

        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                try {
                    GuideParams guideParams = new GuideParams(extras);
                    guide = guideParams.getGuide();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }

            }
        }

    }

    /**
     * The button observes CurrentUserAttendingEvents, so its state follows the user's attendance
     * list.
     */
    private CheckinButton createCheckinButton(View container, Guide guide) {
        CheckinButton checkinButton = new CheckinButton(container, guide.getGuideId());
        CurrentUserAttendingEvents.getInstance(getContext()).addObserver(checkinButton);
        return checkinButton;
    }

    /**
     * Queues a SetAttendance request; activityObserver calls it after a successful login.
     */
    private void checkIn(int guideId, boolean checkedIn) {
        RequestQueue.getInstance().queue(new CheckInRequest.SetAttendance(getContext(), guideId, checkedIn) {
            @Override
            public void onSuccess(ServerResponseImpl data) {
                super.onSuccess(data);
            }
        });
    }

    /**
     * Receives activity results and lifecycle calls from the hosting activity through
     * activityObservable.
     */
    private final ActivityDelegate activityObserver = new ActivityDelegate.Observer() {
        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            // Only the result of the login started with REQUEST_CODE, when OK and with a guide
            // present, checks the user in.
            if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && guide != null) {
                // checkin the attendee
                checkIn(guide.getGuideId(), true);
            }
            return super.onActivityResult(requestCode, resultCode, data);
        }

        @Override
        public void onResume() {
            // On resume both pages redraw from the current state without queuing a network
            // refresh.
            super.onResume();
            refreshAttendeesView();
            refreshConnectionsView();
        }
    };
}
