/*
 * Connects a conversations list adapter to the shared Layer client and to the lifecycle of its
 * host activity. The constructor casts the context to ObservableActivity and registers a lifecycle
 * observer. It then connects the client and registers change, authentication and sync listeners,
 * seeds a ParticipantProvider from all conversations, installs itself as the adapter's click and
 * long-click listener, and reads an optional guide id from the launching intent. Change events
 * refresh the participants of each touched conversation before they are forwarded to the adapter.
 * Authentication and sync callbacks reload the list or mark loading finished, and the destroy
 * callback undoes every registration.
 */
package com.sydato.android.app.activity.user_profile;

import android.content.Context;
import android.os.Bundle;

import com.sydato.android.activity.ActivityDelegate;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.messaging.ChatRoomActivity;
import com.sydato.android.app.activity.messaging.ConversationActionsDialogFragment;
import com.sydato.android.app.activity.messaging.client.ConversationsManager;
import com.sydato.android.app.activity.messaging.client.EmptyLayerAuthenticationListener;
import com.sydato.android.app.activity.messaging.client.EmptyLayerSyncListener;
import com.sydato.android.app.activity.messaging.client.LayerClientManager;
import com.sydato.android.app.activity.messaging.client.ParticipantProvider;
import com.sydato.android.model.GuideParams;
import com.sydato.android.util.Guide;
import com.layer.sdk.LayerClient;
import com.layer.sdk.changes.LayerChange;
import com.layer.sdk.changes.LayerChangeEvent;
import com.layer.sdk.exceptions.LayerException;
import com.layer.sdk.listeners.LayerChangeEventListener;
import com.layer.sdk.listeners.LayerSyncListener;
import com.layer.sdk.messaging.Conversation;
import com.layer.sdk.messaging.LayerObject;
import com.layer.sdk.messaging.Message;

import java.util.List;

public class ConversationsListHelper implements
        LayerChangeEventListener,
        ConversationsAdapter.ConversationClickListener,
        ConversationsAdapter.ConversationLongClickListener {

    private Context context;
    private ObservableActivity activity;
    private LayerClient layerClient;
    private ConversationsAdapter conversationsAdapter;
    private ParticipantProvider participantProvider;
    /**
     * Stays 0 unless the launching intent carries guide params with a non-null guide; it is passed
     * to every chat room opened from this list.
     */
    private long guideId = 0;

    /**
     * Every authentication outcome reloads the adapter. Deauthentication and errors also mark
     * loading finished, while a successful authentication leaves that to the sync listener below.
     */
    private EmptyLayerAuthenticationListener layerAuthenticationListener = new EmptyLayerAuthenticationListener() {

        @Override
        public void onAuthenticated(LayerClient layerClient, String userId) {
            refresh();
        }

        @Override
        public void onDeauthenticated(LayerClient layerClient) {
            refresh();
            notifyLoadingFinished(true);
        }

        @Override
        public void onAuthenticationError(LayerClient layerClient, LayerException e) {
            refresh();
            notifyLoadingFinished(true);
        }

    };

    /**
     * A failed sync and a completed sync both mark loading finished, so the adapter stops showing
     * loading either way.
     */
    private final LayerSyncListener layerSyncListener = new EmptyLayerSyncListener() {

        @Override
        public void onSyncError(LayerClient layerClient, List<LayerException> exceptions) {
            notifyLoadingFinished(true);
        }

        @Override
        public void onAfterSync(LayerClient layerClient) {
            notifyLoadingFinished(true);
        }

    };

    /**
     * Reloads the list each time the host activity resumes, picking up changes made while it was
     * in the background. When the activity is destroyed, every registration made in the
     * constructor is undone, so the shared client no longer holds the activity.
     */
    private final ActivityDelegate activityObserver = new ActivityDelegate.Observer() {
        @Override
        public void onResume() {
            super.onResume();
            refresh();
        }

        @Override
        public void onDestroy() {
            activity.activityObservable.unregister(this);
            layerClient.unregisterEventListener(ConversationsListHelper.this);
            layerClient.unregisterAuthenticationListener(layerAuthenticationListener);
            layerClient.unregisterSyncListener(layerSyncListener);
        }
    };

    public Context getContext() {
        return context;
    }


    /**
     * Gets the active Layer client.
     */
    public LayerClient getLayerClient() {
        return layerClient;
    }

    public ParticipantProvider getParticipantProvider() {
        return participantProvider;
    }

    /**
     * The context must be an ObservableActivity, or the cast throws ClassCastException.
     * layerClient must be assigned before the listener registrations and the ConversationsManager
     * below use it, and extras are read last.
     */
    public ConversationsListHelper(Context context, ConversationsAdapter conversationsAdapter) {
        this.context = context;
        this.activity = (ObservableActivity) context;
        // Registered before anything else, so resume refreshes and destroy cleanup apply to this
        // activity.
        activity.activityObservable.register(activityObserver);
        this.conversationsAdapter = conversationsAdapter;

        LayerClientManager layerClientManager = LayerClientManager.getInstance(context);
        layerClientManager.connect();
        layerClient = layerClientManager.getLayerClient();
        layerClient.registerEventListener(this);
        layerClient.registerAuthenticationListener(layerAuthenticationListener);
        layerClient.registerSyncListener(layerSyncListener);

        ConversationsManager conversationsManager = new ConversationsManager(context, layerClient);
        this.participantProvider = new ParticipantProvider(context);
        // Seeds participant data for every existing conversation before any change event arrives.
        participantProvider.refresh(conversationsManager.getAllConversations());

        conversationsAdapter.setClickListener(this);
        conversationsAdapter.setLongClickListener(this);

        extractExtras();
    }

    /**
     * For each change, refreshes the participants of the changed conversation, or of the message's
     * conversation for message changes. Other object types are only forwarded to the adapter. An
     * event with two message changes in one conversation refreshes that conversation twice.
     */
    public void onEventMainThread(LayerChangeEvent event) {
        for(LayerChange change : event.getChanges()) {
            if (change.getObjectType() == LayerObject.Type.CONVERSATION) {
                final Conversation conversation = (Conversation) change.getObject();
                participantProvider.refresh(conversation);
            } else if (change.getObjectType() == LayerObject.Type.MESSAGE) {
                final Message message = (Message) change.getObject();
                participantProvider.refresh(message.getConversation());
            }
        }
        conversationsAdapter.onEventMainThread(event);
    }

    @Override
    public void onItemClick(Conversation conversation) {
        // A null conversation opens nothing. guideId is 0 unless extractExtras found a guide.
        if (conversation != null) {
            ChatRoomActivity.start(getContext(), conversation.getId(), guideId);
        }
    }

    @Override
    public void onItemLongClick(Conversation conversation) {
        showActionsDialog(conversation);
    }

    /**
     * Shown on the activity's framework fragment manager under the tag ConversationActions.
     */
    private void showActionsDialog(Conversation conversation) {
        ConversationActionsDialogFragment dialogFragment = ConversationActionsDialogFragment.create(conversation);
        dialogFragment.show(activity.getFragmentManager(), "ConversationActions");
    }

    private void notifyLoadingFinished(boolean isFinished) {
        conversationsAdapter.setIsLoadingFinished(isFinished);
    }

    private void refresh() {
        conversationsAdapter.updateValues();
    }

    /**
     * A missing intent or missing extras leave guideId unchanged. Any RuntimeException raised
     * while building GuideParams or reading the guide is printed and swallowed, which also leaves
     * guideId at 0.
     */
    private void extractExtras() {
        if (activity.getIntent() != null) {
            Bundle extras = activity.getIntent().getExtras();
            if (extras != null) {
                try {
                    GuideParams params = new GuideParams(extras);
                    Guide guide = params.getGuide();
                    if(guide != null) {
                        guideId = guide.getGuideId();
                    }
                } catch (RuntimeException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

}
