/*
 * A dialog with one action that deletes a conversation. create stores only the conversation's id
 * in the fragment arguments. onCreateDialog looks the conversation up again through
 * ConversationsManager, fills the shared participant cache from its profiles and uses the other
 * participant's name as the title. Choosing the action deletes the conversation that was found
 * when the dialog was built.
 */
package com.sydato.android.app.activity.messaging;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;

import com.sydato.android.R;
import com.sydato.android.app.activity.messaging.client.ConversationParticipant;
import com.sydato.android.app.activity.messaging.client.ConversationsManager;
import com.sydato.android.app.activity.messaging.client.LayerClientManager;
import com.sydato.android.app.activity.messaging.client.ParticipantProvider;
import com.layer.sdk.LayerClient;
import com.layer.sdk.messaging.Conversation;

/**
 * Actions for one conversation (long press in a list): delete it.
 */
public class ConversationActionsDialogFragment extends DialogFragment {

    private static final String CONVERSATION_ID = "layer-conversation-id";

    public static ConversationActionsDialogFragment create(Conversation conversation) {
        ConversationActionsDialogFragment fragment = new ConversationActionsDialogFragment();
        Bundle args = new Bundle();
        // Only the id Uri is kept in the arguments, not the Conversation object, so a rebuilt
        // dialog looks the conversation up again.
        args.putParcelable(CONVERSATION_ID, conversation.getId());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayerClient layerClient = LayerClientManager.getInstance(getActivity()).getLayerClient();
        ConversationsManager conversationsManager = new ConversationsManager(getActivity(), layerClient);
        Uri conversationId = getArguments().getParcelable(CONVERSATION_ID);
        // Null when the client no longer lists this id. refresh and getParticipant both accept
        // null.
        final Conversation conversation = conversationsManager.getConversationFrom(conversationId);

        ParticipantProvider participantProvider = new ParticipantProvider(getActivity());
        // Fills the shared cache first, so getParticipant can resolve the other user's profile
        // from it.
        participantProvider.refresh(conversation);
        ConversationParticipant participant = conversationsManager.getParticipant(conversation, participantProvider);

        String[] actions = {getString(R.string.MESSAGING_DELETE_CONVERSATION)};
        // Falls back to the generic Messages title when no other participant is known.
        return new AlertDialog.Builder(getActivity())
                .setTitle(participant != null ? participant.getName() : getString(R.string.MESSAGES))
                .setItems(actions, new DialogInterface.OnClickListener() {
                    // which is not checked, because the list has only one action, at index 0.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Null when the conversation went away while the dialog was open.
                        if (conversation != null) {
                            conversation.delete();
                        }
                    }
                })
                .create();
    }
}
