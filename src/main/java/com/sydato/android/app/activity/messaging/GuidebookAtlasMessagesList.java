package com.sydato.android.app.activity.messaging;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

import com.layer.atlas.AtlasMessagesList;

/**
 * The app's message list: no dividers, kept scrolled to the newest message.
 */
public class GuidebookAtlasMessagesList extends AtlasMessagesList {

    public GuidebookAtlasMessagesList(Context context, AttributeSet attrs) {
        super(context, attrs);
        listView.setDivider(null);
        listView.setStackFromBottom(true);
        listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
    }
}
