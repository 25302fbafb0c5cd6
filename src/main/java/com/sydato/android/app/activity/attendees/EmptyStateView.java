/*
 * The child views are found by id in onFinishInflate, so setStatusText and toggleActionButton only
 * work after inflation; clicks reach subscribers such as AttendeesView through the posted event.
 */
package com.sydato.android.app.activity.attendees;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.messaging.event.Event;

/**
 * Placeholder for an empty list: status text plus an optional action button that posts
 * OnActionEvent.
 */
public class EmptyStateView extends LinearLayout {

    private TextView addActionView;
    private TextView statusTextView;

    public EmptyStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * status is a string resource id; the layout must contain the subtext child for statusTextView
     * to exist.
     */
    public void setStatusText(int status) {
        statusTextView.setText(status);
    }

    /**
     * GONE removes the button from the layout instead of leaving an empty gap.
     */
    public void toggleActionButton(boolean state) {
        addActionView.setVisibility(state ? VISIBLE : GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        addActionView = (TextView) findViewById(R.id.addActionView);
        // The action view is optional; toggleActionButton needs it to be present.
        if (addActionView != null) {
            addActionView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    new OnActionEvent().post();
                }
            });
        }

        statusTextView = (TextView) findViewById(R.id.subtext);
    }

    /**
     * Carries no data; subscribers such as AttendeesView react to its type alone.
     */
    public static class OnActionEvent extends Event {
    }

}
