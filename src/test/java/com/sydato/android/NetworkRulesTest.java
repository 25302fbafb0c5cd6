/*
 * Checks how failed check-in and login requests are classified and handled. A refused request is
 * produced by overwriting the stored session token with "expired"; an unreachable server is
 * produced by pointing the API base URL preference at a server that was just stopped. checkInError
 * sends a check-in and blocks until its error arrives, and the tests then check the error's type,
 * HTTP code and message resource. Other tests check the attend button's state after a refusal,
 * that only a not-authorized error signs the user out, and in which order CheckInAction calls back
 * and notifies observers.
 */
package com.sydato.android;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import com.sydato.android.app.activity.attendees.popup.ActionResponseCallback;
import com.sydato.android.app.activity.attendees.popup.action.CheckInAction;
import com.sydato.android.app.activity.guide.GuideActivity;
import com.sydato.android.model.CurrentUserAttendingEvents;
import com.sydato.android.model.ErrorResponse;
import com.sydato.android.network.CheckInRequest;
import com.sydato.android.network.RequestQueue;
import com.sydato.android.persistence.CurrentUserState;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.util.AccountUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The error paths of the requests that check-in and login rest on. */
public class NetworkRulesTest extends AppTest {

    /** Points the app at a port where nothing listens any more. */
    private void unreachableApi() {
        // Starting and at once stopping the server yields a real URL with nothing listening behind
        // it.
        ApiServer gone = ApiServer.start(0);
        gone.stop();
        // commit() writes synchronously, so the very next request already reads the new base URL.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("api_base_url", gone.getUrl()).commit();
    }

    private ErrorResponse checkInError() {
        // A one-element array lets the anonymous subclass store the response, because captured
        // locals must be effectively final.
        final ErrorResponse[] error = new ErrorResponse[1];
        RequestQueue.getInstance().queue(new CheckInRequest.SetAttendance(app, GUIDE_ID, true) {
            @Override
            public void onError(ErrorResponse response) {
                // Calling super first keeps the request's own error handling in place; the
                // override only records the response.
                super.onError(response);
                error[0] = response;
            }
        });
        // error[0] is only set on the error path.
        waitFor("the error", () -> error[0] != null);
        return error[0];
    }

    @Test
    public void refusedCheckInEndsTheLoadingStateAndKeepsTheAttendance() throws Exception {
        GuideActivity guide = openGuide();
        Button button = guide.findViewById(R.id.attendButton);
        signIn("dan@example.com", "dan123");
        // Waits until the attendance data fetched after sign-in contains key "1001", so the later
        // attendance check does not race that fetch.
        waitFor("the attendance fetch", () -> CurrentUserAttendingEvents.getInstance(app).getData().has("1001"));

        // With the token replaced, the server refuses the check-in.
        SessionState.getInstance(app).setData("expired");
        button.performClick();
        // The button is disabled as soon as it is clicked; it becoming enabled again marks the
        // point where the refusal has been handled.
        assertFalse(button.isEnabled());
        waitFor("the refusal", button::isEnabled);
        assertEquals(View.GONE, guide.findViewById(R.id.buttonLoading).getVisibility());
        assertEquals(app.getString(R.string.CHECK_IN), button.getText().toString());
        // A refused check-in is not recorded as attendance.
        assertFalse(CurrentUserAttendingEvents.getInstance(app).getAttendance(GUIDE_ID));
    }

    @Test
    public void errorsAreTypedAndOnlyNotAuthorizedSignsOut() throws Exception {
        signIn("dan@example.com", "dan123");
        // The real token is saved so it can be restored, which keeps the network failure below
        // separate from the not-authorized case.
        String token = SessionState.getInstance(app).getData();
        SessionState.getInstance(app).setData("expired");
        ErrorResponse refused = checkInError();
        assertTrue(refused.isNotAuthorized());
        assertEquals(401, refused.getHttpCode());
        // Not-authorized maps to the generic ERROR text, while the network failure below maps to
        // ERROR_CHECK_CONNECTION.
        assertEquals(R.string.ERROR, refused.getStringId());

        SessionState.getInstance(app).setData(token);
        unreachableApi();
        ErrorResponse unsent = checkInError();
        assertEquals(ErrorResponse.TYPE.NETWORK, unsent.getType());
        assertEquals(R.string.ERROR_CHECK_CONNECTION, unsent.getStringId());

        // The network error is not consumed and leaves user 104 signed in.
        assertFalse(AccountUtil.consumeNotAuthorizedError(app, unsent, true));
        assertEquals("104", CurrentUserState.getUserId(app));
        // The 401 error is consumed. It clears the user id and the session and shows the
        // session-expired toast.
        assertTrue(AccountUtil.consumeNotAuthorizedError(app, refused, true));
        assertNull(CurrentUserState.getUserId(app));
        assertNull(SessionState.getInstance(app).getData());
        assertEquals(app.getString(R.string.SIGNED_OUT_SESSION_EXPIRED), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checkInActionCallsBackAfterStoringOrOnErrorBeforeNotifying() throws Exception {
        signIn("erin@example.com", "erin123");
        final List<String> calls = new ArrayList<>();
        // The observer records its notification, so its order relative to the callback can be
        // checked.
        CurrentUserAttendingEvents.getInstance(app).addObserver(data -> calls.add("notified"));
        ActionResponseCallback callback = new ActionResponseCallback() {
            @Override
            public void onSuccess() {
                // Recording the attendance at callback time turns "success true" into proof that
                // it was stored before onSuccess ran.
                calls.add("success " + CurrentUserAttendingEvents.getInstance(app).getAttendance(GUIDE_ID));
            }

            @Override
            public void onError() {
                calls.add("error");
            }
        };
        new CheckInAction(app, GUIDE_ID).run(callback);
        // Two entries are expected: one from the observer and one from the callback.
        waitFor("the check-in", () -> calls.size() == 2);
        assertEquals(Arrays.asList("notified", "success true"), calls);

        calls.clear();
        SessionState.getInstance(app).setData("expired");
        new CheckInAction(app, GUIDE_ID).run(callback);
        waitFor("the refusal", () -> calls.size() == 2);
        // On a refusal the error callback comes first and the observer is notified afterwards. The
        // attendance stays true from the earlier successful check-in.
        assertEquals(Arrays.asList("error", "notified"), calls);
        assertTrue("a refusal keeps the attendance", CurrentUserAttendingEvents.getInstance(app).getAttendance(GUIDE_ID));
    }
}
