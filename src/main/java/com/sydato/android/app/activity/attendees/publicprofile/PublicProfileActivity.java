package com.sydato.android.app.activity.attendees.publicprofile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.attendees.connection.Response;
import com.sydato.android.app.activity.attendees.connection.userconnection.UserConnectionApi;
import com.sydato.android.app.activity.attendees.connectionuser.ConnectionUser;
import com.sydato.android.app.activity.user_profile.ConnectionChangedEvent;
import com.sydato.android.model.GuideParams;
import com.sydato.android.model.PublicUser;
import com.sydato.android.network.ApiUtil;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.util.ToastUtil;

import de.greenrobot.event.EventBus;

/**
 * The profile's user is handed over as a sticky EventBus event instead of through intent extras.
 * Only the guide id travels in the extras.
 */
public class PublicProfileActivity extends ObservableActivity {
    private View loadingView;

    public static void start(final Context context, final PublicUser user) {
        final Intent intent = new Intent(context, PublicProfileActivity.class);
        // The user is stored before starting the activity so that getStoredUser finds it when the views
        // build. A sticky post replaces the previous event of the same class, so only the last
        // user stored is visible.
        storeUser(user);
        context.startActivity(intent);
    }

    public static void start(final Context context, PublicUser user, long guideId) {
        final Intent intent = new Intent(context, PublicProfileActivity.class);
        // guideId is narrowed to int. The action views read it back from the extras.
        new GuideParams((int)guideId).setAsExtras(intent);

        storeUser(user);

        context.startActivity(intent);
    }

    public static PublicUser getStoredUser(){
        PublicUserMarshaller publicUserMarshaller = EventBus.getDefault().getStickyEvent(PublicUserMarshaller.class);
        // Returns null when no user has been stored.
        return (publicUserMarshaller != null) ? publicUserMarshaller.user : null;
    }

    public static void storeUser(PublicUser user){
        EventBus.getDefault().postSticky(new PublicUserMarshaller(user));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        PublicUser user = getStoredUser();
        String userStatus = user.getStatus();

        // The remove option is offered only for connected users.
        if("active".equals(userStatus)){
            final MenuItem removeConnectionItem = menu.add(300, R.id.remove_connection, 0, R.string.REMOVE_CONNECTION);
            MenuItemCompat.setShowAsAction(removeConnectionItem, MenuItemCompat.SHOW_AS_ACTION_NEVER);
        }

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a stored user, as after the process was restarted, there is no profile to show.
        if (getStoredUser() == null) {
            finish();
            return;
        }

        setContentView(R.layout.view_public_profile);
        setHomeAsUpIndicator();

        loadingView = findViewById(R.id.loadingView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        if(item.getItemId() == R.id.remove_connection){
            return onRemoveConnection();
        } else if (item.getItemId() == android.R.id.home) {
            return onHomeButton();
        }

        return super.onOptionsItemSelected(item);
    }

    private boolean onRemoveConnection(){
        PublicUser user = getStoredUser();
        String userStatus = user.getStatus();
        String gbst = SessionState.getInstance(this).getData();

        // The request is sent only with a non-empty session, status "active", and a ConnectionUser
        // that carries the connection id. The item still counts as handled when nothing is sent.
        if(!TextUtils.isEmpty(gbst) && "active".equals(userStatus) && user instanceof ConnectionUser){
            setLoading(true);

            ConnectionUser connectionUser = (ConnectionUser)user;
            gbst = "GBST " + gbst;

            UserConnectionApi service = ApiUtil.newRetrofit2Api(this, UserConnectionApi.class);

            retrofit.Call<Response> call = service.removeConnection(gbst, connectionUser.getConnectionId());

            call.enqueue(new retrofit.Callback<Response>() {
                @Override
                public void onResponse(retrofit.Response<Response> response) {
                    // A successful response posts the change event and closes the screen. Because
                    // the event is sticky, subscribers that register later still receive it. An
                    // error status is shown like a failure.
                    if (!response.isSuccess()) {
                        onFailure(null);
                        return;
                    }
                    EventBus.getDefault().postSticky(new ConnectionChangedEvent());
                    setLoading(false);
                    finish();
                }

                @Override
                public void onFailure(Throwable t) {
                    setLoading(false);
                    ToastUtil.showToastBottom(loadingView.getContext(), loadingView.getResources().getString(R.string.ERROR_CHECK_CONNECTION));
                }
            });

        }
        return true;
    }

    //region Helper Methods

    private void setHomeAsUpIndicator(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    private boolean onHomeButton() {
        finish();
        return true;
    }

    private void setLoading(boolean isLoading) {
        loadingView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }
    //endregion

    private static class PublicUserMarshaller {
        public final PublicUser user;

        private PublicUserMarshaller(final PublicUser user) {
            this.user = user;
        }
    }
}
