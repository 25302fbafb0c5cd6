/*
 * List row that shows a user's name, avatar and status label, plus an embedded
 * AttendeeItemActionView. The row registers itself as that view's PublicUserListener, so an
 * accepted or cancelled request re-renders the row through setItem. The ItemActionListener reaches
 * the action view only in onAttachedToWindow, so it must be set before the row is attached.
 * setItem relies on the views bound in onFinishInflate.
 */
package com.sydato.android.app.activity.attendees;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydato.android.CurrentUser;
import com.sydato.android.R;
import com.sydato.android.model.PublicUser;
import com.sydato.android.persistence.CurrentUserState;
import com.sydato.android.util.AccountUtil;
import com.sydato.android.util.DisplayUtil;
import com.sydato.android.util.NetworkUtil;

public class AttendeeItemView extends RelativeLayout {
    /**
     * Decided once at inflation and used for every later avatar load.
     */
    private boolean loadSmallImage = false;

    private TextView nameView;
    private ImageView avatarView;
    private TextView statusView;
    private AttendeeItemActionView actionView;
    private View divider;

    private ItemActionListener itemActionListener;

    private PublicUserListener publicUserListener = new PublicUserListener() {
        @Override
        public void onPublicUserUpdated(PublicUser updatedUser) {
            // Re-renders with actions shown, since the one-argument setItem passes false.
            setItem(updatedUser);
        }
    };

    public AttendeeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Set item
     *
     * @param attendee
     */
    public void setItem(PublicUser attendee) {
        setItem(attendee, false);
    }

    /**
     * Set item
     *
     * @param attendee
     * @param hideActions
     */
    public void setItem(PublicUser attendee, boolean hideActions) {
        // Name and avatar are always updated. When hideActions is true, the status text and action
        // view keep their old content and are both hidden.
        nameView.setText(attendee.getName());
        setAvatar(attendee);

        if (!hideActions) {
            setStatusView(attendee);
            actionView.refresh(attendee);
        }

        toggleActions(hideActions);
    }

    public void showDivider(boolean visible) {
        divider.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Item action listener
     */
    public void setItemActionListener(ItemActionListener itemActionListener) {
        this.itemActionListener = itemActionListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (isInEditMode()) {
            return;
        }
        // For example, a fast connection on an extra-high-density display gives false and loads
        // the larger image; if either condition fails, the value is true.
        loadSmallImage = !NetworkUtil.isConnectedFast(getContext()) || !DisplayUtil.isXHighDensityDisplay(getContext());

        nameView = (TextView) findViewById(R.id.name);
        avatarView = (ImageView) findViewById(R.id.avatar);
        statusView = (TextView) findViewById(R.id.status);
        actionView = (AttendeeItemActionView) findViewById(R.id.actionView);
        actionView.setPublicUserListener(publicUserListener);
        divider = findViewById(R.id.divider);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isInEditMode()) {
            return;
        }
        // Only here is the listener handed over. A listener set after attachment does not reach
        // the action view until the row is attached again.
        actionView.setItemActionListener(itemActionListener);
    }

    private void setStatusView(PublicUser attendee) {

        CurrentUser currentUser = CurrentUserState.getInstance(getContext()).getData();

        // The current user's own row is labelled YOU whatever its status.
        if (currentUser != null && attendee.getId().equals(currentUser.getId())) {
            statusView.setVisibility(VISIBLE);
            statusView.setText(getResources().getString(R.string.YOU));
        } else {
            String status = attendee.getStatus();
            // A non-empty but unrecognised status makes the label visible with empty text.
            // toggleActions then hides it, because the text is empty.
            boolean visible = !TextUtils.isEmpty(status);
            String text = "";

            if ("active".equals(status)) {
                text = getResources().getString(R.string.CONNECTION);
            } else if ("outbound".equals(status)) {
                text = getResources().getString(R.string.CONNECT_REQUEST_SENT);
            } else if ("inbound".equals(status)) {
                text = getResources().getString(R.string.WANTS_TO_CONNECT);
            }

            statusView.setVisibility(visible ? VISIBLE : GONE);
            statusView.setText(text);
        }
    }

    private void setAvatar(PublicUser attendee) {
        String url = attendee.getAvatarUrl();
        AccountUtil.setAvatarThumbnail(getContext(), avatarView, url, attendee.getFirstName(), loadSmallImage);
    }

    private void toggleActions(boolean hide) {
        // Runs after setStatusView and overrides its visibility: the label shows only when actions
        // are not hidden and it has text.
        boolean hasText = !TextUtils.isEmpty(statusView.getText());
        statusView.setVisibility(hide ? GONE : hasText ? VISIBLE : GONE);
        actionView.setVisibility(hide ? GONE : VISIBLE);
    }

    /**
     * Item action listener
     */
    public interface ItemActionListener {
        void onSuccess();

        void onError();
    }
}
