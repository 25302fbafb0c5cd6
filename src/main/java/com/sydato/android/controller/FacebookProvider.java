package com.sydato.android.controller;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import com.facebook.Session;
import com.facebook.UiLifecycleHelper;
import com.sydato.android.model.Credentials;
import com.sydato.android.model.ErrorResponse;
import com.sydato.android.ui.view.Provider;

/**
 * Facebook sign-in through the Facebook SDK; the activity forwards its lifecycle to the helper.
 */
public class FacebookProvider implements Provider {
    private static final String PROVIDER = "facebook";

    private final Activity activity;
    private final UiLifecycleHelper uiLifecycleHelper;
    private ProviderListener listener;

    private final Session.StatusCallback statusCallback = new Session.StatusCallback() {
        @Override
        public void call(Session session, Exception exception) {
            ProviderListener target = listener;
            listener = null;
            if (target == null || uiLifecycleHelper.isDestroyed()) {
                return;
            }
            if (exception != null) {
                target.onError(ErrorResponse.TYPE.SERVER, exception.getMessage());
            } else if (session.isOpened()) {
                target.onCredentialsReceived(FacebookProvider.this, new Credentials(PROVIDER, session.getAccessToken()));
            } else {
                target.onCancelled();
            }
        }
    };

    public FacebookProvider(Activity activity) {
        this.activity = activity;
        uiLifecycleHelper = new UiLifecycleHelper(activity, statusCallback);
    }

    public UiLifecycleHelper getUiLifecycleHelper() {
        return uiLifecycleHelper;
    }

    @Override
    public String getProvider() {
        return PROVIDER;
    }

    @Override
    public String getTitle() {
        return "Facebook";
    }

    @Override
    public void setIcon(ImageView icon) {
        icon.setImageDrawable(new ColorDrawable(0xFF3B5998));
    }

    @Override
    public void getCredentials(ProviderListener listener) {
        this.listener = listener;
        Session.openActiveSession(activity, true, statusCallback);
    }
}
