/*
 * A clickable layout that sends a message to the profile's user through a SendMessageRequest. The
 * request is built once, in the constructor, with the guide id taken from the activity's intent
 * extras. The owner passes in the recipient with refresh and a Loading with setLoading. A click
 * anywhere on the layout runs the request, and detaching cleans it up.
 */
package com.sydato.android.app.activity.attendees.publicprofile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.messaging.Loading;
import com.sydato.android.app.activity.messaging.SendMessageRequest;
import com.sydato.android.model.GuideParams;
import com.sydato.android.model.PublicUser;
import com.sydato.android.util.Guide;

public class SendMessageButtonView extends LinearLayout {

    /**
     * Fixed at construction: the request is built with this value, so later changes would not
     * reach it.
     */
    private long guideId = 0;

    private View sendMessageButton;

    private final ObservableActivity activity;
    private SendMessageRequest sendMessageAction;


    public SendMessageButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) {
            activity = null;
        } else {
            activity = (ObservableActivity) context;
            extractExtras();
            // Created after extractExtras so that it gets the parsed guide id, or 0 if there is
            // none.
            sendMessageAction = new SendMessageRequest(activity, guideId);
        }
    }

    /**
     * Sets who the next click sends a message to.
     */
    public void refresh(PublicUser user) {
        sendMessageAction.setUser(user);
    }

    public void setLoading(Loading loading) {
        sendMessageAction.setLoading(loading);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        sendMessageButton = findViewById(R.id.message_button);
        // The listener sits on the whole layout, not on the inner message_button.
        setOnClickListener(sendMessageClickListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Lets the request release its resources when the view leaves the window.
        sendMessageAction.cleanUp();

        super.onDetachedFromWindow();
    }

    private void extractExtras() {
        final Intent intent = activity.getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                try {
                    GuideParams guideParams = new GuideParams(extras);
                    Guide guide = guideParams.getGuide();
                    if (guide != null) {
                        guideId = guide.getGuideId();
                    }

                } catch (RuntimeException e) {
                    // A bad guide in the extras is logged and ignored, leaving guideId at 0.
                    e.printStackTrace();
                }
            }
        }
    }

    private OnClickListener sendMessageClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            sendMessageAction.executeAction();
        }
    };
}
