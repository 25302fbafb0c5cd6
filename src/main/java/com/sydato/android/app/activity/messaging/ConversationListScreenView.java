/*
 * Shows either the Layer conversation list or an empty-state view, with a shared loading indicator
 * drawn over both. The constructor casts the context to ObservableActivity and registers an
 * activity observer. It also registers sync, authentication and change listeners on the
 * LayerClient taken from the list helper, and reads a guide id from the activity's intent.
 * onDetachedFromWindow unregisters all of them. onFinishInflate looks up the child views and wires
 * the adapter, and refresh then reloads the adapter and lets setView pick the view. setView
 * decides from the session login state, Layer authentication and the adapter's conversation count.
 */
package com.sydato.android.app.activity.messaging;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.sydato.android.R;
import com.sydato.android.activity.ActivityDelegate;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.messaging.client.ConversationsManager;
import com.sydato.android.app.activity.messaging.client.EmptyLayerAuthenticationListener;
import com.sydato.android.app.activity.messaging.client.EmptyLayerSyncListener;
import com.sydato.android.app.activity.user_profile.ConversationsAdapter;
import com.sydato.android.app.activity.user_profile.ConversationsListHelper;
import com.sydato.android.model.GuideParams;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.util.Guide;
import com.layer.atlas.AtlasConversationsList;
import com.layer.sdk.LayerClient;
import com.layer.sdk.changes.LayerChangeEvent;
import com.layer.sdk.exceptions.LayerException;
import com.layer.sdk.listeners.LayerChangeEventListener;
import com.layer.sdk.listeners.LayerSyncListener;
import com.layer.sdk.messaging.Conversation;

import java.util.List;

public class ConversationListScreenView extends FrameLayout implements LayerChangeEventListener, AtlasConversationsList.ConversationClickListener, AtlasConversationsList.ConversationLongClickListener, Loading {

    private ConversationListEmptyStateView emptyStateView;
    private RecyclerView conversationsView;
    /**
     * The helper supplies the LayerClient and the participant provider, and it receives the
     * adapter's click and long-click events.
     */
    private ConversationsListHelper conversationsListHelper;
    private ConversationsAdapter conversationsAdapter;

    private LayerClient layerClient;
    private ConversationsManager conversationsManager;

    private View loadingView;
    private ObservableActivity activity;
    /**
     * 0 means no guide. extractExtras sets it in the constructor, before onFinishInflate passes it
     * to the empty-state view and the adapter.
     */
    private long guideId = 0;

    // OBSERVERS
    private EmptyLayerAuthenticationListener layerAuthenticationListener = new EmptyLayerAuthenticationListener() {
        @Override
        public void onAuthenticated(LayerClient layerClient, String userId) {
            refresh();
        }

        // setView turns loading on for a logged-in user whose client is not authenticated, so the
        // explicit call afterwards keeps the indicator hidden once authentication has ended.
        @Override
        public void onDeauthenticated(LayerClient layerClient) {
            refresh();
            toggleLoading(false);
        }

        @Override
        public void onAuthenticationError(LayerClient layerClient, LayerException e) {
            // Same as deauthentication: the indicator is forced off after refresh so a failed
            // authentication does not leave it spinning.
            refresh();
            toggleLoading(false);
        }
    };

    /**
     * Sync only affects the loading indicator, which is hidden whether the sync finishes or fails.
     */
    private final LayerSyncListener layerSyncListener = new EmptyLayerSyncListener() {
        @Override
        public void onSyncError(LayerClient client, List<LayerException> exceptions) {
            toggleLoading(false);
        }

        @Override
        public void onAfterSync(LayerClient layerClient) {
            toggleLoading(false);
        }
    };

    private final ActivityDelegate activityObserver = new ActivityDelegate.Observer() {

        @Override
        public void onResume() {
            super.onResume();
            // Reloading on resume picks up conversations that changed while another activity was
            // in front.
            refresh();
        }
    };

    public ConversationListScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The view only works inside an ObservableActivity; any other context makes this cast
        // throw ClassCastException.
        activity = (ObservableActivity) context;
        activity.activityObservable.register(activityObserver);

        conversationsAdapter = new ConversationsAdapter(getContext());
        conversationsListHelper = new ConversationsListHelper(getContext(), conversationsAdapter);

        layerClient = conversationsListHelper.getLayerClient();
        layerClient.registerSyncListener(layerSyncListener);
        layerClient.registerAuthenticationListener(layerAuthenticationListener);
        // The client's change events arrive in onEventMainThread below.
        layerClient.registerEventListener(this);

        conversationsManager = new ConversationsManager(getContext(), layerClient);

        // Must run here because onFinishInflate, which runs after the constructor, reads guideId.
        extractExtras();
    }

    @SuppressWarnings("UnusedDeclaration")
    public void onEventMainThread(final LayerChangeEvent event) {
        // Uses the client carried by the event to re-evaluate which view to show, without
        // reloading the adapter.
        setView(event.getClient());
    }

    @Override
    public void onLoading(boolean load) {
        // The empty-state view gets this object as its Loading callback, so it can drive the same
        // indicator.
        toggleLoading(load);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        emptyStateView = (ConversationListEmptyStateView) findViewById(R.id.emptyStateView);
        emptyStateView.initialize(guideId);

        emptyStateView.setLoading(this);
        loadingView = findViewById(R.id.loadingView);

        ConversationListScreenView.this.conversationsView = (RecyclerView) findViewById(R.id.conversation_list);

        // Conversations adapter
        conversationsAdapter.setGuideId(guideId);
        // The adapter reads guideId before init, and it needs the RecyclerView it will fill.
        conversationsAdapter.init(layerClient, conversationsListHelper.getParticipantProvider(), conversationsView);
        conversationsAdapter.setClickListener(conversationsListHelper);
        conversationsAdapter.setLongClickListener(conversationsListHelper);

        // Conversations list
        conversationsView.setHasFixedSize(false);
        // A vertical linear list; setHasFixedSize(false) above tells the RecyclerView its size may
        // change with its content.
        conversationsView.setLayoutManager(new LinearLayoutManager(getContext()));
        conversationsView.setAdapter(conversationsAdapter);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // refresh may turn loading on for an unauthenticated client; the call after it hides the
        // indicator again on every attach.
        refresh();
        toggleLoading(false);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Every listener registered in the constructor is released here; this view is also removed
        // from the client's event listeners.
        activity.activityObservable.unregister(activityObserver);
        layerClient.unregisterSyncListener(layerSyncListener);
        layerClient.unregisterAuthenticationListener(layerAuthenticationListener);
        layerClient.unregisterEventListener(this);
    }

    @Override
    public void onItemClick(Conversation conversation) {
        // A null conversation is ignored. Otherwise the chat room opens with the conversation id
        // and the guide id from the intent.
        if (conversation != null) {
            ChatRoomActivity.start(getContext(), conversation.getId(), guideId);
        }
    }

    @Override
    public void onItemLongClick(Conversation conversation) {
        showActionsDialog(conversation);
    }

    private void refresh() {
        // The adapter reloads first so that setView's count check sees current data.
        conversationsAdapter.updateValues();
        setView(layerClient);
    }

    private void toggleLoading(boolean show) {
        loadingView.setVisibility(show? View.VISIBLE : View.GONE);
    }

    /**
     * Three cases. A user not logged in gets the empty state with no loading. A logged-in user
     * whose client is not authenticated gets the empty state with loading. Otherwise loading is
     * hidden and the conversation count decides the view: 3 conversations show the list, 0 show
     * the empty state.
     */
    private void setView(LayerClient layerClient) {

        boolean showEmptyView = true;

        // no guide user
        if (!SessionState.getInstance(getContext()).isUserLoggedIn()) {
            toggleLoading(false);
            showEmptyStateView();

        } else if (!layerClient.isAuthenticated()) {
            toggleLoading(true);
            showEmptyStateView();

        } else {

            toggleLoading(false);
            if (conversationsAdapter.getConversationsSize() > 0) {
                showEmptyView = false;
            }
            // Runs on every authenticated pass with all of the client's conversations. The count
            // was read above, before this call, so the view chosen here reflects the list as it
            // was before the call.
            conversationsManager.workaroundCleanupConversationsYourselfOnlyParticipant(layerClient.getConversations());

            if (showEmptyView) {
                showEmptyStateView();
            } else {
                showConversationListView();
            }
        }
    }

    private void showConversationListView() {
        conversationsView.setVisibility(VISIBLE);
        emptyStateView.hideEmptyStateView();
    }

    private void showEmptyStateView() {
        conversationsView.setVisibility(GONE);
        emptyStateView.showEmptyStateView();
    }

    private void showActionsDialog(final Conversation conversation) {
        ConversationActionsDialogFragment dialogFragment = ConversationActionsDialogFragment.create(conversation);
        // The dialog fragment is shown through the activity's fragment manager under the tag
        // "ConversationActions".
        dialogFragment.show(activity.getFragmentManager(), "ConversationActions");
    }

    /**
     * guideId stays 0 when there is no intent, no extras or no guide. A RuntimeException while
     * parsing GuideParams is printed and swallowed, which also leaves 0.
     */
    private void extractExtras() {

        if (activity.getIntent() != null) {
            Bundle bundle = activity.getIntent().getExtras();

            if (bundle != null) {
                try {
                    GuideParams params = new GuideParams(bundle);
                    Guide guide = params.getGuide();

                    if (guide != null) {
                        guideId = guide.getGuideId();
                    }

                } catch (RuntimeException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
