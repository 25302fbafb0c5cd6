package com.sydato.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sydato.android.app.activity.attendees.AttendeesView;
import com.sydato.android.app.activity.attendees.publicprofile.PublicProfileActivity;
import com.sydato.android.app.activity.guide.GuideActivity;
import com.sydato.android.app.activity.registration.LoginActivity;
import com.sydato.android.model.CurrentUserAttendingEvents;
import com.sydato.android.model.GuideParams;
import com.sydato.android.network.CheckInRequest;
import com.sydato.android.network.RequestQueue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CheckInTest extends AppTest {

    /** The signed-in user's attendance as the stand-in holds it, read through GetAttendance. */
    private boolean serverAttendance() {
        // A one-slot array lets the callback hand back the answer; null means it hasn't arrived
        // yet.
        final Boolean[] attending = new Boolean[1];
        RequestQueue.getInstance().queue(new CheckInRequest.GetAttendance(app, GUIDE_ID) {
            @Override
            public void onSuccess(CheckInRequest.AttendanceResponse response) {
                // Keeps the request's own success handling before recording the value.
                super.onSuccess(response);
                attending[0] = response.getAttending();
            }
        });
        waitFor("the attendance", () -> attending[0] != null);
        // waitFor returns only once the slot is filled, so unboxing sees a value.
        return attending[0];
    }

    private String label(Button button) {
        return button.getText().toString();
    }

    @Test
    public void signedInTapChecksInAndSecondTapChecksOut() throws Exception {
        signIn("dan@example.com", "dan123");
        GuideActivity guide = openGuide();
        Button button = guide.findViewById(R.id.attendButton);
        View loading = guide.findViewById(R.id.buttonLoading);
        assertEquals(app.getString(R.string.CHECK_IN), label(button));

        // The loading state is set synchronously on tap, before the request answers.
        button.performClick();
        assertEquals(app.getString(R.string.CHECKING_IN), label(button));
        assertFalse(button.isEnabled());
        assertEquals(View.VISIBLE, loading.getVisibility());
        // The button is re-enabled when the answer arrives.
        waitFor("the check-in", button::isEnabled);
        assertEquals(app.getString(R.string.ATTENDING), label(button));
        assertEquals(View.GONE, loading.getVisibility());
        assertTrue(serverAttendance());

        // A second tap checks out, with its own in-progress label.
        button.performClick();
        assertEquals(app.getString(R.string.CHECKING_OUT), label(button));
        waitFor("the check-out", button::isEnabled);
        assertEquals(app.getString(R.string.CHECK_IN), label(button));
        assertFalse(serverAttendance());
    }

    @Test
    public void signedOutTapOpensLoginPopupAndTheLoginChecksIn() throws Exception {
        GuideActivity guide = openGuide();
        Button button = guide.findViewById(R.id.attendButton);
        button.performClick();
        // Signed out, the tap sends nothing and shows the login popup instead.
        assertTrue("no loading state without a request", button.isEnabled());
        assertEquals(app.getString(R.string.CHECK_IN), label(button));

        Dialog popup = shownPopup(guide);
        assertEquals(app.getString(R.string.PLEASE_LOGIN_TO_USE_FEATURE),
            ((TextView) popup.findViewById(R.id.subTextView)).getText().toString());
        // The primary action starts LoginActivity for a result under AttendeesView's request code.
        popup.findViewById(R.id.primaryAction).performClick();
        ShadowActivity.IntentForResult login = shadowOf(guide).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(AttendeesView.REQUEST_CODE, login.requestCode);

        // What LoginActivity does; the button hears the new user and fetches its attendance.
        signIn("dan@example.com", "dan123");
        // The fetched attendance is keyed by the guide id as a string.
        waitFor("the attendance fetch", () -> CurrentUserAttendingEvents.getInstance(app).getData().has("1001"));
        // Returning RESULT_OK from the login lets the button finish the check-in.
        shadowOf(guide).receiveResult(login.intent, Activity.RESULT_OK, null);
        waitFor("Attending", () -> label(button).equals(app.getString(R.string.ATTENDING)));
        assertTrue(serverAttendance());
    }

    @Test
    public void theLoginPopupIsShownAgainAfterARotation() {
        Intent intent = new Intent(app, GuideActivity.class);
        new GuideParams(GUIDE_ID).setAsExtras(intent);
        ActivityController<GuideActivity> guide = Robolectric.buildActivity(GuideActivity.class, intent).setup();
        guide.get().findViewById(R.id.attendButton).performClick();
        shownPopup(guide.get());
        // recreate destroys and rebuilds the activity as a rotation does; the popup must come back
        // with the same text.
        guide.recreate();
        assertEquals(app.getString(R.string.PLEASE_LOGIN_TO_USE_FEATURE),
            ((TextView) shownPopup(guide.get()).findViewById(R.id.subTextView)).getText().toString());
    }

    @Test
    public void profileCheckInPopupStoresTheAttendanceBeforeTheConnectRequest() throws Exception {
        signIn("dan@example.com", "dan123");
        GuideActivity guide = openGuide();
        RecyclerView list = guide.findViewById(R.id.attendeesList);
        // Waits for the three rows before tapping the first.
        waitFor("the attendees", () -> list.getChildCount() == 3);
        list.getChildAt(0).performClick();
        PublicProfileActivity profile = startNext(guide, PublicProfileActivity.class);
        View action = profile.findViewById(R.id.actionButton);
        // Connecting requires a check-in, so the tap opens the check-in popup.
        action.performClick();

        Dialog popup = shownPopup(profile);
        assertEquals(app.getString(R.string.CHECK_IN_REQUIRED_TO_INTERACT),
            ((TextView) popup.findViewById(R.id.subTextView)).getText().toString());
        popup.findViewById(R.id.primaryAction).performClick();
        // The popup's callback reads the attendance at once and then sends the request.
        waitFor("Request sent", () -> texts(action).contains(app.getString(R.string.CONNECT_REQUEST_SENT)));
        // Both the app's stored attendance and the server's must now be true.
        assertTrue(CurrentUserAttendingEvents.getInstance(app).getAttendance(GUIDE_ID));
        assertTrue(serverAttendance());
    }
}
