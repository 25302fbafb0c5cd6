/*
 * Hosts the vertical RecyclerView of attendees and swaps it with an empty-state view depending on
 * whether the last load returned users. The adapter is attached only after inflation has located
 * both views. search and refresh are forwarded to the adapter and do nothing before one is set. A
 * caller may supply its own LoadingFinishedListener, which takes over the empty-state switching.
 */
package com.sydato.android.app.activity.attendees;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.sydato.android.R;
import com.sydato.android.model.PublicUser;

import java.util.List;

public class AttendeesListContainerView extends RelativeLayout {

    private AttendeesAdapter adapter;
    private RecyclerView attendeesListView;
    private EmptyStateView emptyStateView;
    /**
     * Default listener: a non-empty result shows the list, an empty one the empty state.
     */
    private LoadingFinishedListener<PublicUser> loadingFinishedListener = new LoadingFinishedListener<PublicUser>() {
        @Override
        public void onFinished(List<PublicUser> users) {
            toggleAttendeesList(!users.isEmpty());
        }
    };

    public AttendeesListContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(final AttendeesAdapter adapter) {
        this.adapter = adapter;
        setAdapter(adapter, loadingFinishedListener);
    }

    /**
     * With a caller-supplied listener this view no longer toggles itself, though the caller can
     * use toggleAttendeesList; it also needs onFinishInflate to have run, since it uses the
     * RecyclerView.
     */
    public void setAdapter(final AttendeesAdapter adapter, LoadingFinishedListener loadingFinishedListener) {
        this.adapter = adapter;
        this.adapter.setLoadingFinishedListener(loadingFinishedListener);
        attendeesListView.setAdapter(adapter);
    }

    public int getChildAdapterPosition(View view) {
        return attendeesListView.getChildAdapterPosition(view);
    }

    /**
     * Public so a caller-supplied listener can switch between the list and the empty state.
     */
    public void toggleAttendeesList(boolean showAttendees) {
        if (showAttendees) {
            attendeesListView.setVisibility(View.VISIBLE);
            emptyStateView.setVisibility(View.GONE);
        } else {
            attendeesListView.setVisibility(View.GONE);
            emptyStateView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In the layout editor the children are not looked up, so both view fields stay null.
        if (isInEditMode()) {
            return;
        }

        attendeesListView = (RecyclerView) findViewById(R.id.attendeesList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        attendeesListView.setLayoutManager(layoutManager);
        emptyStateView = (EmptyStateView) findViewById(R.id.emptyStateView);
    }

    protected void search(String query) {
        if (adapter != null) {
            adapter.search(query);
        }
    }

    protected void refresh() {
        if (adapter != null) {
            adapter.refresh();
        }
    }

}
