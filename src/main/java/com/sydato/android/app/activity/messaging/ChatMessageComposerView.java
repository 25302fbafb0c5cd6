/*
 * A horizontal input bar that inflates its own layout and reports to one Listener. onFinishInflate
 * wires the text field and the send button once the children exist. Each edit reports STARTED
 * while the field holds text and FINISHED once it is empty. Pressing send trims the text, wraps it
 * as a UTF-8 text/plain part in a new message from the shared chat client, passes that message on
 * and clears the field. Until setListener is called, typing reports nothing and send does nothing.
 */
package com.sydato.android.app.activity.messaging;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.sydato.android.R;
import com.sydato.android.app.activity.messaging.client.LayerClientManager;
import com.layer.sdk.LayerClient;
import com.layer.sdk.listeners.LayerTypingIndicatorListener;
import com.layer.sdk.messaging.Message;

import java.nio.charset.StandardCharsets;

/**
 * Text field and send button under the chat. A send hands a text/plain message to the listener
 * and clears the field; typing starts and finishes are reported as they happen.
 */
public class ChatMessageComposerView extends LinearLayout {

    public interface Listener {
        void onMessageSend(Message message);

        void onTyping(LayerTypingIndicatorListener.TypingIndicator typingIndicator);
    }

    private EditText textView;
    private Listener listener;

    public ChatMessageComposerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // attachToRoot true puts the inflated children directly under this LinearLayout, so
        // findViewById can reach composerText and composerSend later.
        LayoutInflater.from(context).inflate(R.layout.view_chat_message_composer, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        textView = (EditText) findViewById(R.id.composerText);
        textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null) {
                    // Runs on every edit, not only when the state changes, so typing five
                    // characters reports STARTED five times. Deleting the last character reports
                    // FINISHED.
                    listener.onTyping(s.length() > 0
                            ? LayerTypingIndicatorListener.TypingIndicator.STARTED
                            : LayerTypingIndicatorListener.TypingIndicator.FINISHED);
                }
            }
        });
        findViewById(R.id.composerSend).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void hideKeyboard() {
        InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(textView.getWindowToken(), 0);
    }

    private void send() {
        String text = textView.getText().toString().trim();
        // Text of only whitespace trims to empty and is dropped. With no listener, the text stays
        // in the field.
        if (TextUtils.isEmpty(text) || listener == null) {
            return;
        }
        // getLayerClient is null until LayerClientManager.initialize has run, so sending depends
        // on that call having happened first.
        LayerClient layerClient = LayerClientManager.getInstance(getContext()).getLayerClient();
        Message message = layerClient.newMessage(
                layerClient.newMessagePart("text/plain", text.getBytes(StandardCharsets.UTF_8)));
        listener.onMessageSend(message);
        // Clearing the field triggers afterTextChanged with an empty field, which reports FINISHED
        // right after the send.
        textView.setText("");
    }
}
