/*
 * Shows one attendee's public profile: name, avatar, blurred cover image, action buttons, a
 * "location met" panel and a send-message button. The constructor reads the launching intent for
 * the stored user, the guide id, and whether that guide has a messages menu item. Attaching to the
 * window refreshes from the stored user, then reloads the connection list and refreshes again if
 * the same user comes back. Every update goes through refresh, which keeps the field and the
 * stored copy in step and pushes the user into each child view. The child views report loading
 * through this view's loadingView.
 */
package com.sydato.android.app.activity.attendees.publicprofile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.activity.ActivityDelegate;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.AvatarViewActivity;
import com.sydato.android.app.activity.attendees.PublicUserListener;
import com.sydato.android.app.activity.attendees.connectionuser.ConnectionUser;
import com.sydato.android.app.activity.attendees.connectionuser.GetConnectionUsers;
import com.sydato.android.app.activity.messaging.Loading;
import com.sydato.android.guide.GuideMenuItem;
import com.sydato.android.model.GuideParams;
import com.sydato.android.model.PublicUser;
import com.sydato.android.persistence.CurrentUserState;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.util.AccountUtil;
import com.sydato.android.util.BlurTransformation;
import com.sydato.android.util.Guide;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PublicProfileView extends RelativeLayout implements Loading {

    /**
     * Stays 0 when the extras hold no guide or fail to parse; 0 skips the messages menu lookup and
     * is passed as-is to locationMetView.
     */
    private long guideId = 0;

    private ImageView avatar;
    private ImageView coverImage;
    private TextView name;

    private PublicUser user;
    private View loadingView;
    private LocationMetView locationMetView;
    private SendMessageButtonView sendMessageButton;
    /**
     * Decided once, in extractExtras, and reapplied on every refresh.
     */
    private boolean messagingAllowed = false;

    private final ObservableActivity activity;
    /**
     * Keeps the shown user stored through PublicProfileActivity whenever the activity saves its
     * state; extractExtras reads it back with getStoredUser.
     */
    private final ActivityDelegate activityObserver = new ActivityDelegate.Observer() {
        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            return super.onActivityResult(requestCode, resultCode, data);
        }

        @Override
        public void onSaveInstanceState(Bundle bundle) {
            PublicProfileActivity.storeUser(user);
            super.onSaveInstanceState(bundle);
        }
    };

    private PublicProfileActionView actionView;
    /**
     * User changes made through the action view take the same refresh path as any other update.
     */
    private PublicUserListener publicUserListener = new PublicUserListener() {
        @Override
        public void onPublicUserUpdated(PublicUser publicUser) {
            refresh(publicUser);
        }
    };

    public PublicProfileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) {
            activity = null;
        } else {
            // Outside edit mode the context must be an ObservableActivity, or this cast throws
            // ClassCastException.
            activity = (ObservableActivity) context;
            activity.activityObservable.register(activityObserver);
            // Read here, before inflation finishes, so user, guideId and messagingAllowed are
            // ready by onAttachedToWindow.
            extractExtras();
        }
    }

    @Override
    public void onLoading(boolean loading) {
        // Needs onFinishInflate to have run first, since loadingView is only looked up there.
        loadingView.setVisibility(loading ? VISIBLE : GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        avatar = (ImageView) findViewById(R.id.avatar);
        coverImage = (ImageView) findViewById(R.id.coverImage);
        name = (TextView) findViewById(R.id.name);
        loadingView = findViewById(R.id.loadingView);
        locationMetView = (LocationMetView) findViewById(R.id.locationMetView);
        sendMessageButton = (SendMessageButtonView) findViewById(R.id.sendMessageButtonView);
        actionView = (PublicProfileActionView) findViewById(R.id.actionButton);
        actionView.setPublicUserListener(publicUserListener);

        // Both children get this view as their Loading, so their requests toggle loadingView.
        actionView.setLoading(this);
        sendMessageButton.setLoading(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isInEditMode()) {
            // Registered again for a view that is attached again after a detach.
            activity.activityObservable.register(activityObserver);
            // A null user does nothing, so the view stays empty until checkForUpdate finds a
            // match.
            refresh(user);
            checkForUpdate();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pairs with the register in onAttachedToWindow.
        activity.activityObservable.unregister(activityObserver);
        super.onDetachedFromWindow();
    }

    private void extractExtras() {
        GuideMenuItem messagesMenuItem = null;

        final Intent intent = activity.getIntent();
        if (intent != null) {
            // Taken from the stored copy, not from the extras; a null intent leaves user null,
            // guideId 0 and messaging off.
            user = PublicProfileActivity.getStoredUser();
            Bundle extras = intent.getExtras();
            if (extras != null) {
                try {
                    GuideParams guideParams = new GuideParams(extras);
                    Guide guide = guideParams.getGuide();
                    if (guide != null) {
                        guideId = guide.getGuideId();
                    }

                } catch (RuntimeException e) {
                    // A bad guide in the extras is only logged, and guideId stays 0.
                    e.printStackTrace();
                }
            }
            if (guideId > 0) {
                // Looks up the menu items saved for this guide; having no messages item turns
                // messaging off.
                messagesMenuItem = Persistence.MENU_ITEMS_PERSISTENCE.get(guideId).getMessagesMenuItem();
            }
            messagingAllowed = messagesMenuItem != null;
        }
    }

    private void setMessagingAction(boolean messagingAllowed) {
        // The button shows only when both hold: for example, own profile with messaging allowed
        // gives GONE, and another user with messaging allowed gives VISIBLE.
        boolean messageMenuVisible = !isCurrentUser(user) && messagingAllowed;
        sendMessageButton.setVisibility(messageMenuVisible ? VISIBLE : GONE);
    }

    private void refresh(PublicUser user) {
        if (user != null) {
            // Stores every refreshed copy, here and in the field, so a state save keeps the latest
            // one.
            this.user = user;
            PublicProfileActivity.storeUser(user);
            setView(user);
            sendMessageButton.refresh(user);
            actionView.refresh(user);
            // On the viewer's own profile the action and location panels are hidden.
            actionView.setVisibility(isCurrentUser(user) ? GONE : VISIBLE);
            locationMetView.setVisibility(isCurrentUser(user) ? GONE : VISIBLE);
            locationMetView.setContent(user, guideId);
            setMessagingAction(messagingAllowed);

            // Makes the activity rebuild its options menu for the new user.
            activity.invalidateOptionsMenu();
        }
    }

    private void setView(PublicUser user) {
        name.setText(user.getName());
        // Tapping the avatar opens the avatar viewer with this user's URL and name.
        avatar.setOnClickListener(new AvatarViewActivity.AvatarClickListener(getContext(), user.getAvatarUrl(), user.getName()));
        setAvatar(user);
        setCoverImage(user);
    }

    private boolean isCurrentUser(PublicUser user) {
        String currentUserId = CurrentUserState.getUserId(getContext());
        // Gives false when no current user id is saved; otherwise the ids are compared with
        // equals.
        return currentUserId != null && currentUserId.equals(user.getId());
    }

    private void setAvatar(PublicUser user) {
        AccountUtil.setAvatar(getContext(), avatar, user.getAvatarUrl(), user.getFirstName());
    }

    private void setCoverImage(PublicUser user) {
        String avatarUrl = user.getAvatarUrl();
        // The cover is the avatar blurred by BlurTransformation, with the placeholder shown while
        // it loads.
        if (!TextUtils.isEmpty(avatarUrl)) {
            Picasso.with(getContext())
                    .load(AccountUtil.addHttpToUrl(avatarUrl))
                    .transform(new BlurTransformation(getContext()))
                    .placeholder(R.drawable.cover_placeholder)
                    .into(coverImage);
        } else {
            // No avatar: show the placeholder cover
            Picasso.with(getContext())
                    .load(R.drawable.cover_placeholder)
                    .into(coverImage);
        }
    }

    /**
     * Reloads the connections and refreshes the view with the matching user, if any.
     */
    private void checkForUpdate() {
        // Each ConnectionUser is handed to refresh as a PublicUser.
        new GetConnectionUsers(getContext(), true, null) {

            @Override
            protected void onPostExecute(List<ConnectionUser> users) {
                // A null list or no stored user leaves the current profile as it is. Matching is
                // by id, and the first match wins.
                if (users != null && user != null) {
                    for (ConnectionUser connectionUser : users) {
                        if (connectionUser.getId().equals(user.getId())) {
                            refresh(connectionUser);
                            break;
                        }
                    }
                }
            }
        }.execute();
    }
}
