// Stand-in for the Layer chat SDK client (the hosted service no longer exists): conversations
// and messages live on the app's API server (/api/conversations/...), reached with
// "Authorization: GBST <token>". Network I/O runs on one background thread in order; state
// changes and every callback happen on the main thread.
package com.layer.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.layer.sdk.changes.LayerChange;
import com.layer.sdk.changes.LayerChangeEvent;
import com.layer.sdk.exceptions.LayerException;
import com.layer.sdk.internal.messaging.models.MessagePartImpl;
import com.layer.sdk.listeners.LayerAuthenticationListener;
import com.layer.sdk.listeners.LayerChangeEventListener;
import com.layer.sdk.listeners.LayerSyncListener;
import com.layer.sdk.listeners.LayerTypingIndicatorListener;
import com.layer.sdk.messaging.Conversation;
import com.layer.sdk.messaging.LayerObject;
import com.layer.sdk.messaging.Message;
import com.layer.sdk.messaging.MessagePart;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LayerClient {

    /** Broadcast (to this app only) for each new message from another user found by a sync. */
    private static final String PUSH_ACTION = "com.sydato.android.MESSAGING_PUSH";
    private static final long SYNC_INTERVAL_MS = 5000;
    private static final String URI_PREFIX = "layer:///conversations/";

    private final Context context;
    private String baseUrl;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService io = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "layer-io");
        thread.setDaemon(true);
        return thread;
    });
    private final List<LayerChangeEventListener> eventListeners = new CopyOnWriteArrayList<>();
    private final List<LayerAuthenticationListener> authListeners = new CopyOnWriteArrayList<>();
    private final List<LayerSyncListener> syncListeners = new CopyOnWriteArrayList<>();

    private final List<ConversationImpl> conversations = new ArrayList<>();
    private final Set<String> deletedIds = new HashSet<>();
    private String userId;
    private String token;
    private boolean authenticated;
    private boolean syncing;
    private int localIds;
    // Bumped when the user changes, so results of an earlier session are dropped.
    private int session;

    private final Runnable periodicSync = new Runnable() {
        @Override
        public void run() {
            sync();
            mainHandler.postDelayed(this, SYNC_INTERVAL_MS);
        }
    };

    public static LayerClient newInstance(Context context, String baseUrl) {
        return new LayerClient(context.getApplicationContext(), baseUrl);
    }

    private LayerClient(Context context, String baseUrl) {
        this.context = context;
        this.baseUrl = baseUrl;
    }

    /**
     * Used from the next request on.
     */
    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    // AUTHENTICATION

    /**
     * Checks the token by loading the user's conversations; then listeners get onAuthenticated,
     * the loaded data as INSERT changes and onAfterSync, and a sync runs every few seconds.
     * Does nothing when this user and token are already (being) authenticated.
     */
    public void authenticate(final String userId, final String token) {
        if (userId.equals(this.userId) && token.equals(this.token)) {
            return;
        }
        reset();
        this.userId = userId;
        this.token = token;
        final int current = session;
        final String url = baseUrl;
        io.execute(() -> {
            try {
                final JSONArray data = fetch(url, token);
                mainHandler.post(() -> {
                    if (current != session) {
                        return;
                    }
                    authenticated = true;
                    for (LayerAuthenticationListener listener : authListeners) {
                        listener.onAuthenticated(this, userId);
                    }
                    apply(data, false);
                    afterSync();
                    mainHandler.postDelayed(periodicSync, SYNC_INTERVAL_MS);
                });
            } catch (final Exception ex) {
                mainHandler.post(() -> {
                    if (current != session) {
                        return;
                    }
                    reset();
                    for (LayerAuthenticationListener listener : authListeners) {
                        listener.onAuthenticationError(this, new LayerException("authentication failed", ex));
                    }
                });
            }
        });
    }

    /**
     * Forgets the user and the data; listeners get onDeauthenticated.
     */
    public void deauthenticate() {
        if (userId == null) {
            return;
        }
        reset();
        mainHandler.post(() -> {
            for (LayerAuthenticationListener listener : authListeners) {
                listener.onDeauthenticated(this);
            }
        });
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    public String getAuthenticatedUserId() {
        return authenticated ? userId : null;
    }

    private void reset() {
        session++;
        mainHandler.removeCallbacks(periodicSync);
        authenticated = false;
        syncing = false;
        userId = null;
        token = null;
        conversations.clear();
        deletedIds.clear();
    }

    // SYNC

    /**
     * Loads conversations and messages in the background. New ones reach event listeners as
     * INSERT changes (deleted ones as DELETE), sync listeners then get onAfterSync or onSyncError,
     * and each new unread message from another user is broadcast as PUSH_ACTION.
     */
    public void sync() {
        if (!authenticated || syncing) {
            return;
        }
        syncing = true;
        final int current = session;
        final String url = baseUrl;
        final String authToken = token;
        io.execute(() -> {
            try {
                final JSONArray data = fetch(url, authToken);
                mainHandler.post(() -> {
                    if (current == session) {
                        syncing = false;
                        apply(data, true);
                        afterSync();
                    }
                });
            } catch (final Exception ex) {
                mainHandler.post(() -> {
                    if (current == session) {
                        syncing = false;
                        syncError(ex);
                    }
                });
            }
        });
    }

    private void afterSync() {
        for (LayerSyncListener listener : syncListeners) {
            listener.onAfterSync(this);
        }
    }

    private void syncError(Exception ex) {
        List<LayerException> errors = Collections.singletonList(new LayerException("sync failed", ex));
        for (LayerSyncListener listener : syncListeners) {
            listener.onSyncError(this, errors);
        }
    }

    /**
     * The user's conversations, each with its messages under the extra key "messages".
     */
    private JSONArray fetch(String url, String authToken) throws Exception {
        JSONArray data = new JSONArray(request(url, authToken, "GET", "api/conversations/", null));
        for (int i = 0; i < data.length(); i++) {
            JSONObject conversation = data.getJSONObject(i);
            String path = "api/conversations/" + conversation.getString("id") + "/messages/";
            conversation.put("messages", new JSONArray(request(url, authToken, "GET", path, null)));
        }
        return data;
    }

    private void apply(JSONArray data, boolean push) {
        List<LayerChange> changes = new ArrayList<>();
        List<MessageImpl> pushes = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject json = data.optJSONObject(i);
            String id = json.optString("id");
            if (deletedIds.contains(id)) {
                continue;
            }
            seen.add(id);
            ConversationImpl conversation = findConversation(id);
            if (conversation == null) {
                conversation = new ConversationImpl(null);
                conversation.serverId = id;
                conversations.add(conversation);
                changes.add(new LayerChange(LayerChange.Type.INSERT, LayerObject.Type.CONVERSATION, conversation));
            }
            conversation.update(json);

            // Server messages first, oldest first, then those of this device not yet sent.
            List<MessageImpl> merged = new ArrayList<>();
            JSONArray messages = json.optJSONArray("messages");
            for (int j = 0; messages != null && j < messages.length(); j++) {
                JSONObject messageJson = messages.optJSONObject(j);
                MessageImpl message = conversation.find(messageJson.optString("id"));
                if (message == null) {
                    message = new MessageImpl(new ArrayList<>());
                    message.conversation = conversation;
                    message.update(messageJson);
                    changes.add(new LayerChange(LayerChange.Type.INSERT, LayerObject.Type.MESSAGE, message));
                    if (push && message.isUnread()) {
                        pushes.add(message);
                    }
                } else {
                    message.update(messageJson);
                }
                merged.add(message);
            }
            for (MessageImpl message : conversation.messages) {
                if (message.id == null) {
                    merged.add(message);
                }
            }
            conversation.messages.clear();
            conversation.messages.addAll(merged);
        }

        // Gone from the server: deleted by another participant.
        for (ConversationImpl conversation : new ArrayList<>(conversations)) {
            if (conversation.serverId != null && !seen.contains(conversation.serverId)) {
                conversation.deleted = true;
                conversations.remove(conversation);
                changes.add(new LayerChange(LayerChange.Type.DELETE, LayerObject.Type.CONVERSATION, conversation));
            }
        }

        fire(changes);
        for (MessageImpl message : pushes) {
            Intent intent = new Intent(PUSH_ACTION).setPackage(context.getPackageName());
            intent.putExtra("layer-conversation-id", message.conversation.getId());
            intent.putExtra("sender", message.senderId);
            intent.putExtra("text", message.getText());
            context.sendBroadcast(intent);
        }
    }

    private void fire(List<LayerChange> changes) {
        if (changes.isEmpty()) {
            return;
        }
        LayerChangeEvent event = new LayerChangeEvent(this, changes);
        for (LayerChangeEventListener listener : eventListeners) {
            listener.onEventMainThread(event);
        }
    }

    private void fireLater(LayerChange.Type type, LayerObject.Type objectType, Object object) {
        final List<LayerChange> changes = new ArrayList<>();
        changes.add(new LayerChange(type, objectType, object));
        mainHandler.post(() -> fire(changes));
    }

    private ConversationImpl findConversation(String serverId) {
        for (ConversationImpl conversation : conversations) {
            if (serverId.equals(conversation.serverId)) {
                return conversation;
            }
        }
        return null;
    }

    // DATA

    /**
     * The authenticated user's conversations; empty when not authenticated.
     */
    public List<Conversation> getConversations() {
        return new ArrayList<Conversation>(conversations);
    }

    /**
     * Oldest first; empty for null, an unknown conversation or when not authenticated.
     */
    public List<Message> getMessages(Conversation conversation) {
        if (!authenticated || !(conversation instanceof ConversationImpl)) {
            return new ArrayList<>();
        }
        return new ArrayList<Message>(((ConversationImpl) conversation).messages);
    }

    /**
     * A conversation of this device with these users (the authenticated user is added). It
     * reaches the server, and getConversations(), with its first message.
     */
    public Conversation newConversation(List<String> participants) {
        ConversationImpl conversation = new ConversationImpl(Uri.parse(URI_PREFIX + "local-" + (++localIds)));
        Set<String> ids = new HashSet<>(participants);
        ids.add(userId);
        conversation.participants = new ArrayList<>(ids);
        return conversation;
    }

    public Message newMessage(MessagePart... parts) {
        return new MessageImpl(new ArrayList<>(Arrays.asList(parts)));
    }

    public MessagePart newMessagePart(String mimeType, byte[] data) {
        return new MessagePartImpl(mimeType, data, context.getCacheDir());
    }

    // LISTENERS

    public void registerEventListener(LayerChangeEventListener listener) {
        eventListeners.add(listener);
    }

    public void unregisterEventListener(LayerChangeEventListener listener) {
        eventListeners.remove(listener);
    }

    public void registerAuthenticationListener(LayerAuthenticationListener listener) {
        authListeners.add(listener);
    }

    public void unregisterAuthenticationListener(LayerAuthenticationListener listener) {
        authListeners.remove(listener);
    }

    public void registerSyncListener(LayerSyncListener listener) {
        syncListeners.add(listener);
    }

    public void unregisterSyncListener(LayerSyncListener listener) {
        syncListeners.remove(listener);
    }

    /**
     * Typing state is not relayed by the API server, so there is nothing to tell these.
     */
    public void registerTypingIndicator(LayerTypingIndicatorListener listener) {
    }

    public void unregisterTypingIndicator(LayerTypingIndicatorListener listener) {
    }

    // SERVER CALLS

    /**
     * Runs a server call in the background; the answer goes to onResult on the main thread, an
     * error to the sync listeners. Dropped if the user changed in between.
     */
    private void call(final String method, final String path, final JSONObject body,
                      final ResultHandler onResult) {
        final int current = session;
        final String url = baseUrl;
        final String authToken = token;
        io.execute(() -> {
            try {
                final String result = request(url, authToken, method, path, body);
                if (onResult != null) {
                    mainHandler.post(() -> {
                        if (current == session) {
                            onResult.handle(result);
                        }
                    });
                }
            } catch (final Exception ex) {
                mainHandler.post(() -> {
                    if (current == session) {
                        syncError(ex);
                    }
                });
            }
        });
    }

    private interface ResultHandler {
        void handle(String result);
    }

    private static String request(String url, String authToken, String method, String path, JSONObject body)
            throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url + path).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Authorization", "GBST " + authToken);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    text.write(buffer, 0, n);
                }
                in.close();
            }
            String answer = new String(text.toByteArray(), StandardCharsets.UTF_8);
            if (code >= 400) {
                throw new IOException(method + " " + path + ": HTTP " + code + " " + answer);
            }
            return answer;
        } finally {
            connection.disconnect();
        }
    }

    private static List<String> strings(JSONArray array) {
        List<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    // MODEL

    private class ConversationImpl implements Conversation {
        private Uri localId;
        private String serverId;
        private List<String> participants = new ArrayList<>();
        private List<JSONObject> profiles = new ArrayList<>();
        private final Map<String, String> metadata = new HashMap<>();
        private final List<MessageImpl> messages = new ArrayList<>();
        private boolean deleted;

        ConversationImpl(Uri localId) {
            this.localId = localId;
        }

        void update(JSONObject json) {
            participants = strings(json.optJSONArray("participants"));
            profiles = new ArrayList<>();
            JSONArray profileArray = json.optJSONArray("participant_profiles");
            for (int i = 0; profileArray != null && i < profileArray.length(); i++) {
                profiles.add(profileArray.optJSONObject(i));
            }
            metadata.clear();
            JSONObject values = json.optJSONObject("metadata");
            if (values != null) {
                for (java.util.Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    metadata.put(key, values.optString(key));
                }
            }
        }

        MessageImpl find(String id) {
            for (MessageImpl message : messages) {
                if (id.equals(message.id)) {
                    return message;
                }
            }
            return null;
        }

        /**
         * Takes the server's answer to creating this conversation. If another object already
         * stands for it, this one takes its place and its messages.
         */
        void created(JSONObject json) {
            if (serverId != null) {
                return;
            }
            String id = json.optString("id");
            ConversationImpl existing = findConversation(id);
            serverId = id;
            update(json);
            if (existing != null) {
                existing.deleted = true;
                for (MessageImpl message : existing.messages) {
                    message.conversation = this;
                }
                messages.addAll(0, existing.messages);
                conversations.set(conversations.indexOf(existing), this);
            } else {
                conversations.add(this);
                fireLater(LayerChange.Type.INSERT, LayerObject.Type.CONVERSATION, this);
            }
        }

        @Override
        public Uri getId() {
            return serverId != null ? Uri.parse(URI_PREFIX + serverId) : localId;
        }

        @Override
        public List<String> getParticipants() {
            return Collections.unmodifiableList(participants);
        }

        @Override
        public List<JSONObject> getParticipantProfiles() {
            return Collections.unmodifiableList(profiles);
        }

        @Override
        public boolean isDeleted() {
            return deleted;
        }

        /**
         * Shown at once; the server call creates the conversation first when needed.
         */
        @Override
        public void send(Message message) {
            final MessageImpl sent = (MessageImpl) message;
            sent.conversation = this;
            sent.senderId = userId;
            sent.sentAt = new Date();
            messages.add(sent);
            fireLater(LayerChange.Type.INSERT, LayerObject.Type.MESSAGE, sent);

            final String knownId = serverId;
            final List<String> others = new ArrayList<>(participants);
            others.remove(userId);
            final Map<String, String> values = new HashMap<>(metadata);
            final int current = session;
            final String url = baseUrl;
            final String authToken = token;
            io.execute(() -> {
                try {
                    JSONObject conversation = null;
                    String id = knownId;
                    if (id == null) {
                        JSONObject body = new JSONObject().put("participants", new JSONArray(others));
                        conversation = new JSONObject(request(url, authToken, "POST", "api/conversations/", body));
                        id = conversation.getString("id");
                        if (!values.isEmpty()) {
                            conversation = new JSONObject(request(url, authToken, "PUT",
                                    "api/conversations/" + id + "/metadata/", new JSONObject(values)));
                        }
                    }
                    JSONArray parts = new JSONArray();
                    for (MessagePart part : sent.parts) {
                        parts.put(new JSONObject()
                                .put("mime_type", part.getMimeType())
                                .put("data", Base64.encodeToString(part.getData(), Base64.NO_WRAP)));
                    }
                    final JSONObject answer = new JSONObject(request(url, authToken, "POST",
                            "api/conversations/" + id + "/messages/", new JSONObject().put("parts", parts)));
                    final JSONObject created = conversation;
                    mainHandler.post(() -> {
                        if (current == session) {
                            if (created != null) {
                                created(created);
                            }
                            sent.update(answer);
                        }
                    });
                } catch (final Exception ex) {
                    mainHandler.post(() -> {
                        if (current == session) {
                            syncError(ex);
                        }
                    });
                }
            });
        }

        /**
         * The typing indicator is ignored and nothing is sent, whereas Layer's Conversation passes
         * it on to the other participants.
         */
        @Override
        public void send(LayerTypingIndicatorListener.TypingIndicator typingIndicator) {
        }

        @Override
        public void delete() {
            deleted = true;
            conversations.remove(this);
            if (serverId != null) {
                // Skipped by syncs already under way; a new message may bring it back later.
                final String id = serverId;
                deletedIds.add(id);
                call("DELETE", "api/conversations/" + id + "/", null, result -> deletedIds.remove(id));
            }
            fireLater(LayerChange.Type.DELETE, LayerObject.Type.CONVERSATION, this);
        }

        @Override
        public Map<String, String> getMetadata() {
            return Collections.unmodifiableMap(metadata);
        }

        @Override
        public void putMetadata(Map<String, String> values) {
            metadata.putAll(values);
            if (serverId != null) {
                call("PUT", "api/conversations/" + serverId + "/metadata/", new JSONObject(values),
                        result -> {
                            try {
                                update(new JSONObject(result));
                            } catch (Exception ex) {
                                syncError(ex);
                            }
                        });
            }
        }

        @Override
        public Message getLastMessage() {
            return messages.isEmpty() ? null : messages.get(messages.size() - 1);
        }

        @Override
        public void markAsRead() {
            for (MessageImpl message : messages) {
                message.readBy.add(userId);
            }
            if (serverId != null) {
                call("POST", "api/conversations/" + serverId + "/read/", null, null);
            }
        }
    }

    private class MessageImpl implements Message {
        private final List<MessagePart> parts;
        private final Set<String> readBy = new HashSet<>();
        private String id;
        private ConversationImpl conversation;
        private String senderId;
        private Date sentAt;

        MessageImpl(List<MessagePart> parts) {
            this.parts = parts;
        }

        void update(JSONObject json) {
            id = json.optString("id");
            senderId = json.optString("sender");
            sentAt = new Date(json.optLong("sent_at"));
            readBy.addAll(strings(json.optJSONArray("read_by")));
            if (parts.isEmpty()) {
                JSONArray partArray = json.optJSONArray("parts");
                for (int i = 0; partArray != null && i < partArray.length(); i++) {
                    JSONObject part = partArray.optJSONObject(i);
                    parts.add(newMessagePart(part.optString("mime_type"),
                            Base64.decode(part.optString("data"), Base64.DEFAULT)));
                }
            }
        }

        String getText() {
            StringBuilder text = new StringBuilder();
            for (MessagePart part : parts) {
                if ("text/plain".equals(part.getMimeType())) {
                    text.append(new String(part.getData(), StandardCharsets.UTF_8));
                }
            }
            return text.toString();
        }

        @Override
        public List<MessagePart> getMessageParts() {
            return Collections.unmodifiableList(parts);
        }

        @Override
        public Conversation getConversation() {
            return conversation;
        }

        @Override
        public String getSenderId() {
            return senderId;
        }

        @Override
        public Date getSentAt() {
            return sentAt;
        }

        @Override
        public boolean isUnread() {
            return userId != null && !userId.equals(senderId) && !readBy.contains(userId);
        }
    }
}
