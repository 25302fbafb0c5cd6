/*
 * Keeps the user's conversations in two lists. The first holds the client's conversations for the
 * chosen guide, sorted by last message; the second is that list narrowed by the current search
 * term. init or a change event reloads the first list. Each reload re-applies the stored term and
 * notifies the RecyclerView. Row clicks are resolved to conversations through the RecyclerView
 * passed to init, and the single empty row shows either a spinner or the empty message depending
 * on the loading flag.
 */
package com.sydato.android.app.activity.user_profile;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.app.activity.messaging.client.ConversationParticipant;
import com.sydato.android.app.activity.messaging.client.MetadataMediator;
import com.sydato.android.app.activity.messaging.client.ParticipantProvider;
import com.layer.sdk.LayerClient;
import com.layer.sdk.changes.LayerChangeEvent;
import com.layer.sdk.messaging.Conversation;
import com.layer.sdk.messaging.Message;
import com.layer.sdk.messaging.MessagePart;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * The user's conversations, newest message first, each with the other participants' names and
 * the last message. A single row shows a spinner until loading finished, then the empty message.
 */
public class ConversationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_CONVERSATION = 0;
    private static final int VIEW_TYPE_EMPTY = 1;

    public interface ConversationClickListener {
        void onItemClick(Conversation conversation);
    }

    public interface ConversationLongClickListener {
        void onItemLongClick(Conversation conversation);
    }

    protected final Context context;
    private final MetadataMediator metadataMediator;
    private LayerClient layerClient;
    private ParticipantProvider participantProvider;
    private RecyclerView recyclerView;
    private ConversationClickListener clickListener;
    private ConversationLongClickListener longClickListener;
    /**
     * A value of 0 or less turns the guide filter off; see setGuideId.
     */
    private long guideId = 0;
    private boolean isLoadingFinished = false;
    /**
     * Starts empty, so the first load after init shows every conversation.
     */
    private String searchTerm = "";
    private List<Conversation> conversations = new ArrayList<>();
    /**
     * Either the same list as conversations (when the term is empty) or a new list of matches.
     * Each reload rebuilds it.
     */
    protected List<Conversation> filteredConversations = new ArrayList<>();

    public ConversationsAdapter(Context context) {
        this.context = context;
        // Reads the guide ids kept in each conversation's metadata for the guide filter.
        metadataMediator = new MetadataMediator(context);
    }

    /**
     * Must run before rows are bound or clicked. It supplies the client for loading, the provider
     * for names and the view for mapping clicked rows to positions, and then loads at once.
     */
    public void init(LayerClient layerClient, ParticipantProvider participantProvider, RecyclerView recyclerView) {
        this.layerClient = layerClient;
        this.participantProvider = participantProvider;
        this.recyclerView = recyclerView;
        updateValues();
    }

    /**
     * Reloads the conversations from the client; does nothing before init.
     */
    public void updateValues() {
        if (layerClient == null) {
            return;
        }
        List<Conversation> loaded = new ArrayList<>();
        for (Conversation conversation : layerClient.getConversations()) {
            // Ids are compared as strings: with guideId 42, a conversation is kept only if its
            // guide ids contain "42".
            if (guideId <= 0 || metadataMediator.retrieveConversationData(conversation).getGuideIds().contains(String.valueOf(guideId))) {
                loaded.add(conversation);
            }
        }
        // Newest last message first; conversations without messages go last.
        Collections.sort(loaded, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation a, Conversation b) {
                // The arguments are reversed to get descending order. Example: A last sent at 2000
                // ms, B at 1000 and C with no message (Long.MIN_VALUE) sort as A, B, C.
                // Long.compare also avoids the overflow a subtraction would cause with MIN_VALUE.
                return Long.compare(lastMessageTime(b), lastMessageTime(a));
            }
        });
        conversations = loaded;
        // Re-applies the current term to the fresh list, which also notifies the view.
        search(searchTerm);
    }

    private static long lastMessageTime(Conversation conversation) {
        Message message = conversation.getLastMessage();
        Date sentAt = message != null ? message.getSentAt() : null;
        // Long.MIN_VALUE ranks conversations with no message, or no send time, below any real
        // time.
        return sentAt != null ? sentAt.getTime() : Long.MIN_VALUE;
    }

    /**
     * Keeps the conversations with a participant whose name contains the term, ignoring case; an
     * empty term keeps all.
     */
    public void search(String searchTerm) {
        this.searchTerm = searchTerm;
        if (TextUtils.isEmpty(searchTerm)) {
            // This shares the list instead of copying it; that is harmless because updateValues
            // replaces conversations with a new list and then calls search again.
            filteredConversations = conversations;
        } else {
            filteredConversations = new ArrayList<>();
            // Example: the term "ANN" becomes "ann" and matches the joined names "Anna Smith,
            // Bob".
            String term = searchTerm.toLowerCase();
            for (Conversation conversation : conversations) {
                if (getParticipantNames(conversation).toLowerCase().contains(term)) {
                    filteredConversations.add(conversation);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Only conversations of this guide when the id is above 0.
     */
    public void setGuideId(long guideId) {
        this.guideId = guideId;
        updateValues();
    }

    public void setClickListener(ConversationClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setLongClickListener(ConversationLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    /**
     * Changes the output only while the empty row is shown; it picks the empty message over the
     * spinner.
     */
    public void setIsLoadingFinished(boolean finished) {
        isLoadingFinished = finished;
        notifyDataSetChanged();
    }

    /**
     * Counts the unfiltered list, so the result does not depend on the search term.
     */
    public int getConversationsSize() {
        return conversations.size();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(LayerChangeEvent event) {
        updateValues();
    }

    @Override
    public int getItemViewType(int position) {
        return shouldShowEmptyView() ? VIEW_TYPE_EMPTY : VIEW_TYPE_CONVERSATION;
    }

    @Override
    public int getItemCount() {
        // Exactly one row, the empty or loading row, while nothing is loaded.
        return shouldShowEmptyView() ? 1 : filteredConversations.size();
    }

    /**
     * Tests the full list, so a search without matches shows no rows.
     */
    protected boolean shouldShowEmptyView() {
        return conversations.isEmpty();
    }

    /**
     * Protected so a subclass can inflate a different empty layout.
     */
    protected EmptyViewHolder createEmptyView(ViewGroup viewGroup) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_user_profile_empty_messages, viewGroup, false);
        return new EmptyViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == VIEW_TYPE_EMPTY) {
            return createEmptyView(viewGroup);
        }
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_profile_conversation_item, viewGroup, false);
        // One shared listener serves every row; the row's current position is looked up at click
        // time.
        view.setOnClickListener(rowClickListener);
        view.setOnLongClickListener(rowLongClickListener);
        return new ConversationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof EmptyViewHolder) {
            EmptyViewHolder emptyViewHolder = (EmptyViewHolder) viewHolder;
            if (isLoadingFinished) {
                emptyViewHolder.showEmptyView();
            } else {
                emptyViewHolder.showLoading();
            }
        } else {
            // Positions index the filtered list, whose size is the item count whenever the empty
            // row is not shown.
            Conversation conversation = filteredConversations.get(position);
            ConversationViewHolder holder = (ConversationViewHolder) viewHolder;
            String names = getParticipantNames(conversation);
            // The names are empty when every other participant is unknown to the provider; the row
            // then shows the UNKNOWN string.
            holder.name.setText(names.isEmpty() ? context.getString(R.string.UNKNOWN) : names);
            holder.lastMessage.setText(getText(conversation.getLastMessage()));
        }
    }

    /**
     * The names of the participants other than the current user, unknown ones left out.
     */
    private String getParticipantNames(Conversation conversation) {
        List<String> names = new ArrayList<>();
        // Before init the id is null, so no participant is recognized as the current user.
        String selfId = layerClient != null ? layerClient.getAuthenticatedUserId() : null;
        for (String userId : conversation.getParticipants()) {
            // Without a provider no names resolve, so every row reads UNKNOWN and any non-empty
            // search matches nothing.
            ConversationParticipant participant = participantProvider != null && !userId.equals(selfId)
                    ? participantProvider.getParticipant(userId) : null;
            if (participant != null && !TextUtils.isEmpty(participant.getName())) {
                names.add(participant.getName());
            }
        }
        return TextUtils.join(", ", names);
    }

    /**
     * The message's text parts; empty for none.
     */
    private static String getText(Message message) {
        StringBuilder text = new StringBuilder();
        if (message != null) {
            for (MessagePart part : message.getMessageParts()) {
                if ("text/plain".equals(part.getMimeType())) {
                    // Only plain-text parts are decoded, as UTF-8, and joined with no separator; a
                    // message with only other MIME types shows as empty.
                    text.append(new String(part.getData(), StandardCharsets.UTF_8));
                }
            }
        }
        return text.toString();
    }

    private Conversation getConversationAt(View row) {
        // Asking the RecyclerView at click time gives the row's current adapter position even
        // after rows were recycled or shifted. NO_POSITION (-1), or a position past the filtered
        // list, yields null.
        int position = recyclerView != null ? recyclerView.getChildAdapterPosition(row) : RecyclerView.NO_POSITION;
        return position >= 0 && position < filteredConversations.size() ? filteredConversations.get(position) : null;
    }

    private final View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                // The listener is called even when no conversation resolved, so it must accept
                // null.
                clickListener.onItemClick(getConversationAt(v));
            }
        }
    };

    private final View.OnLongClickListener rowLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            Conversation conversation = getConversationAt(v);
            if (longClickListener != null && conversation != null) {
                longClickListener.onItemLongClick(conversation);
                // Returning true consumes the long press; returning false when nothing handled it
                // leaves the event to the default handling.
                return true;
            }
            return false;
        }
    };

    /**
     * Caches the two text views found once at creation so binding does no lookups.
     */
    private static class ConversationViewHolder extends RecyclerView.ViewHolder {
        private final TextView name;
        private final TextView lastMessage;

        ConversationViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.name);
            lastMessage = (TextView) view.findViewById(R.id.lastMessage);
        }
    }

    /**
     * The single empty or loading row; its layout holds emptyViewContainer and loading.
     */
    public static class EmptyViewHolder extends PublicUserRecyclerViewAdapter.EmptyViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }
}
