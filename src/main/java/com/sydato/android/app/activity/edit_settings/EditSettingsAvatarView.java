/*
 * Avatar image on the settings screen. A click starts the ProfileImagesEditor pick-and-crop flow.
 * The view is disabled while a pick or crop is running, so repeat taps are ignored. When the
 * editor delivers a file, the view shows it and keeps it for getAvatarFile. The editor only sees
 * activity results that the host passes through onPhotoResult.
 */
package com.sydato.android.app.activity.edit_settings;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.sydato.android.CurrentUser;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.controller.ProfileImagesEditor;
import com.sydato.android.persistence.CurrentUserState;
import com.sydato.android.util.AccountUtil;

import java.io.File;

public class EditSettingsAvatarView extends ImageView implements ProfileImagesEditor.Listener {

    private ProfileImagesEditor profileImagesEditor;

    /**
     * Null until an avatar is chosen in this view.
     */
    private File avatarFile;

    public EditSettingsAvatarView(Context context) {
        super(context);
    }

    public EditSettingsAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditSettingsAvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Built once inflation finishes, so the context must be an ObservableActivity or this cast
        // throws.
        profileImagesEditor = new ProfileImagesEditor((ObservableActivity) getContext());
        profileImagesEditor.setListener(this);
        setOnClickListener(avatarClickListener);
    }

    @Override
    public void onPickStarted() {
        setEnabled(false);
    }

    @Override
    public void onPickDone() {
        setEnabled(true);
    }

    @Override
    public void onCropStarted() {
        setEnabled(false);
    }

    @Override
    public void onCropDone() {
        setEnabled(true);
    }

    @Override
    public void onAvatarSet(File avatarFile) {
        final CurrentUser currentUser = CurrentUserState.getInstance(getContext()).getData();
        // Needs both a file and a current user; otherwise the call is ignored and any earlier file
        // is kept.
        if (avatarFile != null && currentUser != null) {
            this.avatarFile = avatarFile;
            AccountUtil.setAvatarFromFile(getContext(), this, avatarFile, currentUser.getFirstName());
        }
    }

    @Override
    public void onCoverSet(File coverFile) {
        // No covers
    }

    /**
     * Gives null when no new avatar was chosen.
     */
    public File getAvatarFile() {
        return avatarFile;
    }

    private OnClickListener avatarClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            profileImagesEditor.onAvatarClicked();
        }
    };

    /**
     * Returns true only when the editor handled the result, which tells the activity whether to
     * pass it on to super.
     */
    public boolean onPhotoResult(int requestCode, int resultCode, Intent data) {
        return profileImagesEditor.onActivityResult(requestCode, resultCode, data);
    }
}
