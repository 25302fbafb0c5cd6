/*
 * Hosts a vertical RecyclerView of connections who attend the guide and swaps it with an
 * empty-state view according to how many connections the adapter reports after each load.
 * setAdapter must come after inflation, because it uses the RecyclerView looked up in
 * onFinishInflate. search and refresh are forwarded to the adapter and do nothing before one is
 * set.
 */
package com.sydato.android.app.activity.attendees;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.sydato.android.R;
import com.sydato.android.app.activity.attendees.connectionuser.ConnectionUser;

import java.util.List;

public class AttendeesConnectionListContainerView extends RelativeLayout {

    private AttendeesConnectionsAdapter adapter;
    private RecyclerView connectionsList;
    private EmptyStateView emptyStateView;
    /**
     * Shows the list when at least one connection was loaded, otherwise the empty state; it
     * expects a non-null list.
     */
    private LoadingFinishedListener<ConnectionUser> loadingFinishedListener = new LoadingFinishedListener<ConnectionUser>() {
        @Override
        public void onFinished(List<ConnectionUser> connectionUsers) {
            toggleConnectionsList(!connectionUsers.isEmpty());
        }
    };

    public AttendeesConnectionListContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(final AttendeesConnectionsAdapter adapter) {
        this.adapter = adapter;
        this.adapter.setLoadingFinishedListener(loadingFinishedListener);
        connectionsList.setAdapter(this.adapter);
        // Each call adds the adapter's header decoration to the list.
        connectionsList.addItemDecoration(adapter.getHeaderDecor());
    }

    /**
     * Maps a clicked row view to its adapter position, which the pager uses to look up the clicked
     * user.
     */
    public int getChildAdapterPosition(View view) {
        return connectionsList.getChildAdapterPosition(view);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In the layout editor the children are not looked up, so both view fields stay null.
        if (isInEditMode()) {
            return;
        }

        connectionsList = (RecyclerView) findViewById(R.id.connectionsList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        connectionsList.setLayoutManager(layoutManager);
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

    /**
     * After each call exactly one of the list and the empty state is visible.
     */
    private void toggleConnectionsList(boolean showConnections) {
        if (showConnections) {
            connectionsList.setVisibility(View.VISIBLE);
            emptyStateView.setVisibility(View.GONE);
        } else {
            connectionsList.setVisibility(View.GONE);
            emptyStateView.setVisibility(View.VISIBLE);
        }
    }

}
