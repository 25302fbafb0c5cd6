/*
 * Empty-state panel for the conversation list that suggests a guide's attendees as people to
 * message. initialize must be called after inflation: it builds an attendee adapter for the
 * downloaded guide, attaches it to the suggested list, creates a SendMessageRequest and observes
 * the current-user state. Tapping an attendee hands that user to the request and runs it. When
 * loading yields no attendees, the header and list are hidden. While visible, the list reloads on
 * current-user changes, and detaching releases the request and the observer.
 */
package com.sydato.android.app.activity.messaging;

import android.content.Context;
import android.support.v7.app.ActionBar;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.sydato.android.CurrentUser;
import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.attendees.AttendeesAdapter;
import com.sydato.android.app.activity.attendees.AttendeesListContainerView;
import com.sydato.android.app.activity.attendees.LoadingFinishedListener;
import com.sydato.android.model.PublicUser;
import com.sydato.android.model.SmartObserver;
import com.sydato.android.persistence.CurrentUserState;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;

import java.util.List;

public class ConversationListEmptyStateView extends LinearLayout {

    /**
     * 0 until initialize sets it.
     */
    private long guideId = 0L;
    private SendMessageRequest sendMessageAction;
    private AttendeesListContainerView suggestedAttendeesView;
    private AttendeesAdapter adapter;
    private View headerContainerView;
    private final ObservableActivity activity;

    public ConversationListEmptyStateView(Context context, final AttributeSet attrs) {
        super(context, attrs);

        activity = (ObservableActivity) context;
    }

    /**
     * Needs onFinishInflate to have run, since it uses suggestedAttendeesView.
     */
    public void initialize(long guideId) {
        this.guideId = guideId;

        Guide guide = GuideSet.get().getDownloadedWithId((int) guideId);

        adapter = new AttendeesAdapter(getContext(), attendeeClickListener, guide);
        // The current user is left out of the suggestions, and the rows show no actions.
        adapter.includeSelf(false);
        adapter.hideActions(true);

        suggestedAttendeesView.setAdapter(adapter, loadingFinishedListener);

        // One request is made per initialize and reused for every tapped attendee.
        sendMessageAction = new SendMessageRequest(activity, this.guideId);
        CurrentUserState.getInstance(getContext()).addObserver(currentUserSmartObserver);
    }

    /**
     * Does nothing before initialize, when there is no request yet.
     */
    public void setLoading(ConversationListScreenView loadingView) {
        if (sendMessageAction != null) {
            sendMessageAction.setLoading(loadingView);
        }
    }

    public void showEmptyStateView() {
        setVisibility(VISIBLE);

        // Reloads only after initialize has built the adapter.
        if (adapter != null) {
            adapter.refresh();
        }
    }

    public void hideEmptyStateView() {
        setVisibility(GONE);
    }

    private OnClickListener attendeeClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tapped row's view is mapped back to its adapter position to find the user; the
            // request is then given that user and run.
            int position = suggestedAttendeesView.getChildAdapterPosition(view);
            PublicUser publicUser = adapter.getItem(position);

            if (sendMessageAction != null) {
                sendMessageAction.setUser(publicUser);
                sendMessageAction.executeAction();
            }
        }
    };

    private LoadingFinishedListener loadingFinishedListener = new LoadingFinishedListener() {
        @Override
        public void onFinished(List listItems) {
            // An empty result hides both the header and the list; any attendee shows both.
            boolean isAttendeeListEmpty = listItems.isEmpty();

            headerContainerView.setVisibility(isAttendeeListEmpty ? GONE : VISIBLE);
            suggestedAttendeesView.toggleAttendeesList(!isAttendeeListEmpty);
        }
    };

    private SmartObserver<CurrentUser>
            currentUserSmartObserver = new SmartObserver<CurrentUser>() {
        @Override
        public void update(CurrentUser currentUser) {
            // A hidden panel does not reload on user changes; showEmptyStateView refreshes it when
            // it is shown again.
            if (getVisibility() == VISIBLE && adapter != null) {
                adapter.refresh();
            }
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        // Cleanup runs before super. The observer is removed even if initialize never ran.
        if(sendMessageAction != null) {
            sendMessageAction.cleanUp();
        }

        CurrentUserState.getInstance(getContext()).deleteObserver(currentUserSmartObserver);

        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        headerContainerView = findViewById(R.id.headerContainerView);
        suggestedAttendeesView = (AttendeesListContainerView) findViewById(R.id.suggestedAttendeesView);

        // Flattens the host activity's action bar once, at inflation; detaching does not restore
        // it.
        ActionBar actionBar = activity.getSupportActionBar();

        if (actionBar != null) {
            actionBar.setElevation(0f);
        }
    }
}
