/*
 * Binds one Layer conversation to an Atlas message list, a message composer and a typing
 * indicator. The constructor connects the shared Layer client, reads the guide id and origin from
 * the host activity's Intent and builds the managers; a static inflate then sets the conversation
 * before the view is attached. Attaching registers the listeners and wires the list, participants
 * and typing indicator to the conversation, and detaching unregisters them. Change events refresh
 * participants, can switch to a newly inserted conversation with the same participants and toggle
 * the list. Sending replaces a deleted conversation first, and tapping a location or image message
 * opens a map or an image preview.
 */
package com.sydato.android.app.activity.messaging;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.ImagePreviewActivity;
import com.sydato.android.app.activity.messaging.client.ConversationParticipant;
import com.sydato.android.app.activity.messaging.client.ConversationsManager;
import com.sydato.android.app.activity.messaging.client.EmptyLayerAuthenticationListener;
import com.sydato.android.app.activity.messaging.client.LayerClientManager;
import com.sydato.android.app.activity.messaging.client.MessagesManager;
import com.sydato.android.app.activity.messaging.client.ParticipantProvider;
import com.sydato.android.model.GuideParams;
import com.sydato.android.model.PublicUser;
import com.sydato.android.util.Guide;
import com.sydato.android.util.LocaleUtil;
import com.sydato.android.util.LocationUtil;
import com.sydato.android.util.ToastUtil;
import com.layer.atlas.Atlas;
import com.layer.atlas.AtlasMessagesList;
import com.layer.atlas.AtlasTypingIndicator;
import com.layer.sdk.LayerClient;
import com.layer.sdk.changes.LayerChange;
import com.layer.sdk.changes.LayerChangeEvent;
import com.layer.sdk.exceptions.LayerException;
import com.layer.sdk.internal.messaging.models.MessagePartImpl;
import com.layer.sdk.listeners.LayerChangeEventListener;
import com.layer.sdk.listeners.LayerTypingIndicatorListener;
import com.layer.sdk.messaging.Conversation;
import com.layer.sdk.messaging.LayerObject;
import com.layer.sdk.messaging.Message;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatRoomView
        extends RelativeLayout
        implements
        ChatMessageComposerView.Listener,
        LayerChangeEventListener {

    /**
     * The constructor casts the inflating context, so this view must be inflated from an
     * ObservableActivity or it throws ClassCastException.
     */
    private final ObservableActivity activity;

    private LayerClient layerClient;
    private ConversationsManager conversationsManager;
    private MessagesManager messagesManager;
    private ParticipantProvider participantProvider;
    private GuidebookAtlasMessagesList messagesView;
    private ChatMessageComposerView messageComposerView;
    private AtlasTypingIndicator typingIndicatorView;

    private ListView messagesListView;
    private Conversation conversation;

    private MetricsProcessor metricsProcessor;
    /**
     * Stays 0 when the Intent carries no guide; it must be read before MetricsProcessor is built,
     * which receives it.
     */
    private long guideId = 0L;
    /**
     * Stays "" only when the Intent has no extras; if extras exist but lack the key, extractExtras
     * uses "messages".
     */
    private String contextOrigin = "";

    /**
     * Inflation runs the constructor and onFinishInflate, so the managers exist before
     * getConversation is called. The conversation is stored here, before attachment, because
     * onAttachedToWindow is what hands it to the list and the indicator.
     */
    public static ChatRoomView inflate(Context context, PublicUser publicUser) {
        ChatRoomView chatRoomView = (ChatRoomView) ((LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                inflate(R.layout.view_chat_room, null);

        Conversation conversation = chatRoomView.getConversation(publicUser);
        chatRoomView.setConversation(conversation);

        return chatRoomView;
    }

    public static ChatRoomView inflate(Context context, Uri conversationId) {
        ChatRoomView chatRoomView = (ChatRoomView) ((LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                inflate(R.layout.view_chat_room, null);
        Conversation conversation = chatRoomView.getConversation(conversationId);
        chatRoomView.setConversation(conversation);

        return chatRoomView;
    }

    public ChatRoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.activity = (ObservableActivity) context;

        LayerClientManager layerClientManager = LayerClientManager.getInstance(getContext());
        layerClientManager.connect();
        this.layerClient = layerClientManager.getLayerClient();

        // Must run before the MetricsProcessor below, which is given guideId.
        extractExtras();

        conversationsManager = new ConversationsManager(getContext(), layerClient);
        messagesManager = new MessagesManager(getContext(), layerClient);
        metricsProcessor = new MetricsProcessor(getContext(), layerClient, guideId);
    }

    @Override
    public void onMessageSend(Message message) {
        if (conversation != null) {
            try {
                if (conversation.isDeleted()) {
                    ConversationParticipant participant =
                            conversationsManager.getParticipant(conversation, participantProvider);
                    if (participant != null) {
                        updateCurrentConversation(getConversation(participant));
                    }
                }

                metricsProcessor.trackChatSent(conversation, message, contextOrigin);

                conversation.send(message);

            } catch (LayerException ex) {
                ex.printStackTrace();
                ToastUtil.showToastBottom(getContext(), getResources().getString(R.string.ERROR_CHECK_CONNECTION));
            }
        }
    }

    @Override
    public void onTyping(LayerTypingIndicatorListener.TypingIndicator typingIndicator) {
        if (conversation != null) {
            conversation.send(typingIndicator);
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(LayerChangeEvent event) {
        for (LayerChange change : event.getChanges()) {
            if (change.getObjectType() == LayerObject.Type.CONVERSATION) {
                Conversation conversation = (Conversation) change.getObject();
                if (conversation.equals(this.conversation)) {
                    // A change to the current conversation can change its participants, so their
                    // names are refreshed.
                    participantProvider.refresh(conversation);
                } else if (change.getChangeType() == LayerChange.Type.INSERT
                        && !isMessagesListVisible()
                        && conversationsManager.sameParticipants(this.conversation, conversation)) {
                    // Switches only to an inserted conversation with the same participants and
                    // only while the list is hidden, so a chat that already shows messages is
                    // never swapped away.
                    updateCurrentConversation(conversation);
                }
            }
        }

        messagesView.onEventMainThread(event);

        // Runs after a possible switch, so visibility reflects the conversation now shown.
        toggleMessagesList(messagesManager.hasMessages(conversation));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The children exist only once inflation finishes, so they are looked up here;
        // onAttachedToWindow relies on them.
        messagesView = (GuidebookAtlasMessagesList) findViewById(R.id.messagesView);
        messageComposerView = (ChatMessageComposerView) findViewById(R.id.textBarView);
        messageComposerView.setListener(this);
        messagesView.setItemClickListener(new AtlasMessagesList.ItemClickListener() {
            @Override
            public void onItemClick(AtlasMessagesList.Cell cell) {
                handleMessageListCellClick(cell);
            }
        });
        typingIndicatorView = (AtlasTypingIndicator) findViewById(R.id.typingIndicator);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the unregister calls in onDetachedFromWindow, so a view attached again
        // listens again.
        layerClient.registerEventListener(this);
        layerClient.registerAuthenticationListener(layerAuthenticationListener);

        // A new provider is made on each attach, so onMessageSend and change events expect the
        // view to have been attached at least once.
        participantProvider = new ParticipantProvider(getContext());
        participantProvider.refresh(conversation);

        messagesView.init(layerClient, participantProvider);
        messagesView.setConversation(conversation);
        messagesListView = (ListView) messagesView.findViewById(R.id.atlas_messages_list);

        typingIndicatorView.init(conversation, new AtlasTypingIndicator.DefaultTypingIndicatorCallback(participantProvider));
        // The value returned by clear() is what gets registered here and unregistered on detach.
        layerClient.registerTypingIndicator(typingIndicatorView.clear());

        // Runs last, once the list and provider are wired to the conversation.
        refresh();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        layerClient.unregisterAuthenticationListener(layerAuthenticationListener);
        layerClient.unregisterTypingIndicator(typingIndicatorView.clear());
        layerClient.unregisterEventListener(this);
    }

    /**
     * Marks messages read only when there is a conversation and the client is authenticated. The
     * auth listener calls this again, so messages loaded before login are marked once it succeeds.
     * The list is shown only when the conversation has messages.
     */
    private void refresh() {
        if (messagesView != null) {
            messagesView.updateValues();
        }

        setHeaderTitle();
        List<Message> messages = messagesManager.getConversationMessages(conversation);
        if (conversation != null && layerClient.isAuthenticated()) {
            messagesManager.markMessagesAsRead(messages);
        }

        toggleMessagesList(!messages.isEmpty());
    }

    /**
     * Rebinds the provider, list and typing indicator to the new conversation in that order, each
     * using the field that was just set.
     */
    private void updateCurrentConversation(Conversation conversation) {
        this.conversation = conversation;
        participantProvider.refresh(conversation);
        messagesView.setConversation(conversation);
        typingIndicatorView.init(conversation, new AtlasTypingIndicator.DefaultTypingIndicatorCallback(participantProvider));
    }

    /**
     * Only stores the field. After attachment nothing is rebound, so switching conversations
     * internally goes through updateCurrentConversation.
     */
    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
    }

    private Conversation getConversation(PublicUser publicUser) {
        Map<String, PublicUser> user = new HashMap<>();
        if (publicUser != null) {
            user.put(publicUser.getId(), publicUser);
        }
        return conversationsManager.getConversationFrom(user);
    }

    private Conversation getConversation(Uri conversationId) {
        return conversationsManager.getConversationFrom(conversationId);
    }

    /**
     * Without a conversation the generic "Messages" title is used.
     */
    private void setHeaderTitle() {
        String title =
                conversation == null
                        ? getContext().getString(R.string.MESSAGES)
                        : getParticipantName();

        activity.getSupportActionBar().setTitle(title);
    }

    /**
     * Falls back to the "unknown" string when no participant is found or the formatted name is
     * empty.
     */
    private String getParticipantName() {
        Atlas.Participant participantData = conversationsManager.getParticipant(conversation, participantProvider);
        String name = "";

        if (participantData != null) {
            name = LocaleUtil.getName(participantData.getFirstName(), participantData.getLastName());
        }

        if (TextUtils.isEmpty(name)) {
            name = getContext().getString(R.string.UNKNOWN);
        }

        return name;
    }

    /**
     * Only onAuthenticated is overridden, so the title and read state are refreshed once login
     * completes.
     */
    private EmptyLayerAuthenticationListener layerAuthenticationListener = new EmptyLayerAuthenticationListener() {
        @Override
        public void onAuthenticated(LayerClient layerClient, String userId) {
            refresh();
        }
    };

    /**
     * GONE also removes the list from layout; onEventMainThread reads this state through
     * isMessagesListVisible.
     */
    private void toggleMessagesList(boolean visible) {
        messagesView.setVisibility(visible ? VISIBLE : GONE);
    }

    private boolean isMessagesListVisible() {
        return messagesView.getVisibility() == VISIBLE;
    }

    /**
     * Missing intent or extras leave the defaults. Any RuntimeException while reading guide
     * parameters is logged and swallowed, so the chat still opens with guideId 0.
     */
    private void extractExtras() {
        if (activity.getIntent() != null) {
            Bundle args = activity.getIntent().getExtras();

            if (args != null) {
                contextOrigin = args.getString(ChatRoomActivity.CONTEXT_ORIGIN, "messages");

                try {
                    GuideParams params = new GuideParams(args);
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

    private void handleLocationCellClick(AtlasMessagesList.Cell cell) {
        // The cell's bytes are decoded with the platform default charset and parsed as a JSON
        // object holding "lat" and "lon".
        String originalMessage = new String(cell.messagePart.getData());

        try {
            // Malformed JSON or a missing key throws JSONException, and the tap does nothing.
            JSONObject jsonObject = new JSONObject(originalMessage);
            double lon = jsonObject.getDouble("lon");
            double lat = jsonObject.getDouble("lat");
            String name = LocationUtil.getAddressFromLocation(getContext(), lat, lon);

            // Opens a geo: URI at zoom 18 with the looked-up address as the query. If no app
            // handles it, a web maps URL with the same address is opened instead. The coordinates
            // are written with a dot whatever the device's locale.
            Uri gmmIntentUri = Uri.parse(String.format(Locale.US, "geo:%f,%f?z=%d&q=%s", lat, lon, 18, Uri.encode(name)));
            // For lat 48.1 and lon 11.5 the Uri starts "geo:48.100000,11.500000?z=18&q=", because
            // %f writes six decimals.
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);

            try {
                activity.startActivity(mapIntent);
            } catch(ActivityNotFoundException ex) {
                // Google maps not available
                String url = String.format("http://maps.google.com/maps?q=%s", Uri.encode(name));
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivity(intent);
            }
        } catch (JSONException ex) {
            //Can't open map
        }
    }

    /**
     * The preview always starts. When the cast fails or yields no file, the "ImageUri" extra is
     * null.
     */
    private void handleImageCellClick(AtlasMessagesList.Cell cell) {
        Intent intent = new Intent(getContext(), ImagePreviewActivity.class);
        File imageFile = null;

        try {
            imageFile = ((MessagePartImpl) cell.messagePart).e();
        } catch (ClassCastException ex) {
            ex.printStackTrace();
        }

        intent.putExtra("ImageUri", imageFile != null ? Uri.fromFile(imageFile) : null);
        activity.startActivity(intent);
    }

    /**
     * Location needs an exact MIME match, while any type containing "image/", such as
     * "image/jpeg", opens the preview; other types are ignored. The keyboard is hidden on every
     * tap.
     */
    private void handleMessageListCellClick(AtlasMessagesList.Cell cell) {
        if ("location/coordinate".equals(cell.messagePart.getMimeType())) {
            handleLocationCellClick(cell);
        } else if (cell.messagePart.getMimeType().contains("image/")) {
            handleImageCellClick(cell);
        }
        messageComposerView.hideKeyboard();
    }
}
