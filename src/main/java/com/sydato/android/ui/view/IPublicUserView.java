package com.sydato.android.ui.view;

import com.sydato.android.model.Action;
import com.sydato.android.model.ActionButtonState;

/**
 * A public user row, kept as the row view's tag by PublicUserAdapter.
 */
public interface IPublicUserView {

    void setAvatar(String avatarUrl, String firstName, boolean loadSmallImage);

    void setName(String name);

    void showActionButton(ActionButtonState state, boolean messagingEnabled);

    void setActionListener(Action.Listener listener);
}
