/*
 * Drives the check-in button and its progress spinner for one guide. A tap asks the Listener
 * whether to start a check-in or a check-out. If the Listener accepts, the button is disabled and
 * shows a pending label until update delivers attendance data keyed by guide id, which re-enables
 * the button and sets its label. A nested observer tracks login on CurrentUserState: logging in
 * requests attendance from the server, and logging out resets the button to not attending.
 * deleteObservers removes both this object and that observer.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.sydato.android.CurrentUser;
import com.sydato.android.R;
import com.sydato.android.model.CurrentUserAttendingEvents;
import com.sydato.android.model.SmartObserver;
import com.sydato.android.network.CheckInRequest;
import com.sydato.android.network.RequestQueue;
import com.sydato.android.persistence.CurrentUserState;
import com.sydato.android.persistence.SessionState;

import org.json.JSONObject;

public class CheckinButton implements SmartObserver<JSONObject> {

    private Context context;
    private int guideId;
    private boolean attending;
    private final Button checkinButton;
    private final ProgressBar buttonLoading;
    private Listener listener;
    private UserStateListener userListener;

    public CheckinButton(View rootView, int guideId) {
        this.context = rootView.getContext();
        this.guideId = guideId;
        this.checkinButton = (Button) rootView.findViewById(R.id.attendButton);
        this.buttonLoading = (ProgressBar) rootView.findViewById(R.id.buttonLoading);

        // Created before anything else can reach startGetAttendanceRequest, which reads its login
        // flag; it starts from the session's current login state.
        userListener = new UserStateListener(checkinButton, SessionState.getInstance(context).isUserLoggedIn());
        CurrentUserState.getInstance(context).addObserver(userListener);

        setOnClickListener();

        attending = CurrentUserAttendingEvents.getInstance(context).getAttendance(guideId);
        setText();
    }

    @Override
    public void update(JSONObject data) {
        // Any update, even one without this guide, ends the loading state started by a click.
        checkinButton.setEnabled(true);
        buttonLoading.setVisibility(View.GONE);

        if (data != null) {
            // Attendance is keyed by the guide id as text: guide 42 reads key "42".
            String key = String.valueOf(guideId);
            if (data.has(key)) {
                attending = data.optBoolean(key);
                setText();
            } else {
                startGetAttendanceRequest();
            }
        } else {
            startGetAttendanceRequest();
        }
    }

    private void startGetAttendanceRequest() {
        // Requests are made only when logged in; otherwise the button keeps its current label.
        if (userListener.isUserLoggedIn()) {
            RequestQueue.getInstance().queue(new CheckInRequest.GetAttendance(context, guideId));
        }
    }

    public void setText() {
        // The selected state mirrors attending alongside the label.
        if (attending) {
            checkinButton.setSelected(true);
            checkinButton.setText(context.getString(R.string.ATTENDING));
        } else {
            checkinButton.setSelected(false);
            checkinButton.setText(context.getString(R.string.CHECK_IN));
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private void setOnClickListener() {
        checkinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Passes the requested state, the opposite of the current one; a false return
                    // leaves the button untouched.
                    if (listener.onCheckinButtonClicked(guideId, !attending)) {
                        checkinButton.setEnabled(false);
                        buttonLoading.setVisibility(View.VISIBLE);
                        // attending still holds the old state here, so an attending user sees the
                        // checking-out label.
                        if(attending){
                            checkinButton.setText(R.string.CHECKING_OUT);
                        }else{
                            checkinButton.setText(R.string.CHECKING_IN);
                        }
                    }
                }
            }
        });
    }

    public void deleteObservers() {
        CurrentUserAttendingEvents.getInstance(context).deleteObserver(this);
        CurrentUserState.getInstance(context).deleteObserver(userListener);
    }

    /**
     * return true to have the button disabled and show its loading state.
     */
    public interface Listener {
        /**
         * attendingOnGuide is the requested new attendance, not the current one.
         */
        public boolean onCheckinButtonClicked(int guideId, boolean attendingOnGuide);
    }

    private class UserStateListener implements SmartObserver<CurrentUser> {

        private final Button checkinButton;
        private boolean isUserLoggedIn;

        public UserStateListener(Button checkinButton, boolean isUserLoggedIn) {
            this.checkinButton = checkinButton;
            this.isUserLoggedIn = isUserLoggedIn;
        }

        public boolean isUserLoggedIn(){
            return isUserLoggedIn;
        }

        @Override
        public void update(CurrentUser data) {
            if (data != null) {
                isUserLoggedIn = true;
                startGetAttendanceRequest();
            }else{
                isUserLoggedIn = false;
                // On logout the button falls back to check in without asking the server.
                attending = false;
                setText();
            }
        }
    }
}
