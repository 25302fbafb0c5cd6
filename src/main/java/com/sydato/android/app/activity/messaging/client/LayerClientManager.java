package com.sydato.android.app.activity.messaging.client;

import android.content.Context;

import com.sydato.android.CurrentUser;
import com.sydato.android.model.SmartObserver;
import com.sydato.android.network.ApiUtil;
import com.sydato.android.persistence.CurrentUserState;
import com.sydato.android.persistence.SessionState;
import com.layer.sdk.LayerClient;

/**
 * Owns the app's one chat client and keeps it authenticated as the signed-in user (user id and
 * GBST session token); signing out deauthenticates it.
 */
public class LayerClientManager {

    private static LayerClientManager instance;

    private final Context context;
    private LayerClient layerClient;

    private final SmartObserver<CurrentUser> currentUserObserver = new SmartObserver<CurrentUser>() {
        @Override
        public void update(CurrentUser currentUser) {
            if (currentUser != null) {
                connect();
            } else {
                layerClient.deauthenticate();
            }
        }
    };

    /**
     * One per application.
     */
    public static synchronized LayerClientManager getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new LayerClientManager(application);
        }
        return instance;
    }

    private LayerClientManager(Context context) {
        this.context = context;
    }

    /**
     * Creates the client and follows sign-in and sign-out.
     */
    public void initialize() {
        if (layerClient == null) {
            layerClient = LayerClient.newInstance(context, ApiUtil.getBaseUrl(context));
            CurrentUserState.getInstance(context).addObserver(currentUserObserver);
        }
    }

    /**
     * Authenticates the client when a user is signed in, or syncs it when it already is. Safe to
     * call any number of times.
     */
    public void connect() {
        initialize();
        layerClient.setBaseUrl(ApiUtil.getBaseUrl(context));
        String userId = CurrentUserState.getUserId(context);
        String token = SessionState.getInstance(context).getData();
        if (userId == null || token == null) {
            return;
        }
        if (userId.equals(layerClient.getAuthenticatedUserId())) {
            layerClient.sync();
        } else {
            layerClient.authenticate(userId, token);
        }
    }

    /**
     * Null before initialize.
     */
    public LayerClient getLayerClient() {
        return layerClient;
    }
}
