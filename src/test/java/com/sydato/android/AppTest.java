package com.sydato.android;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydato.android.app.activity.guide.GuideActivity;
import com.sydato.android.model.GuideParams;
import com.sydato.android.model.UserSignInResponse;
import com.sydato.android.network.ApiUtil;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.util.AccountUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in Robolectric against a fresh API stand-in on a free loopback port, which the
 * app's base-URL setting points at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    public static final int GUIDE_ID = 1001;

    protected ApiServer server;
    protected Application app;

    @Before
    public void startServer() {
        server = ApiServer.start(0);
        app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString("api_base_url", server.getUrl()).commit();
        // Persistence keeps the menu state's database for the whole process.
        Persistence.MENU_ITEMS_PERSISTENCE.get((long) GUIDE_ID).resetMenuItemState();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** An attendee with these id and names, as the app's lists hand them on. */
    protected static com.sydato.android.appguidedatabase.Attendee attendee(String id, String first, String last) {
        com.sydato.android.appguidedatabase.Attendee attendee = new com.sydato.android.appguidedatabase.Attendee();
        attendee.setId(id);
        attendee.setFirstName(first);
        attendee.setLastName(last);
        return attendee;
    }

    /** Signs in through the app's account API and stores the session as LoginActivity does. */
    protected void signIn(String email, String password) throws Exception {
        Map<String, String> body = new HashMap<>();
        body.put("email", email);
        body.put("password", password);
        UserSignInResponse.Data data = ApiUtil.newApi(app).signIn(body).execute().body();
        AccountUtil.setUserSignedIn(app, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts, in the host, the activity that the given one asked to start. */
    protected static <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + type.getSimpleName() + " to be started, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the bundled guide's screen, as Build.launchApp does. */
    protected GuideActivity openGuide() {
        Intent intent = new Intent(app, GuideActivity.class);
        new GuideParams(GUIDE_ID).setAsExtras(intent);
        return Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
    }

    /** The options menu that AppCompat shows in the activity's action bar. */
    protected static Menu actionBarMenu(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar bar = activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
        return bar.getMenu();
    }

    /** The texts of the shown TextViews (and Buttons) under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** The shown dialog of the attendees screens' popup (AttendeeDialogFragment). */
    protected static android.app.Dialog shownPopup(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        android.app.DialogFragment popup = (android.app.DialogFragment) activity.getFragmentManager()
            .findFragmentByTag(com.sydato.android.app.activity.attendees.popup.AttendeeDialogFragment.FRAGMENT_TAG);
        if (popup == null || popup.getDialog() == null || !popup.getDialog().isShowing()) {
            fail("no popup shown");
        }
        return popup.getDialog();
    }

    /** POSTs JSON to the API stand-in as another user (signed in there only); returns the answer. */
    protected String postAs(String email, String password, String path, String json) throws Exception {
        Map<String, String> body = new HashMap<>();
        body.put("email", email);
        body.put("password", password);
        String token = ApiUtil.newApi(app).signIn(body).execute().body().getGbst();
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(server.getUrl() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Authorization", "GBST " + token);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.getOutputStream().write(json.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        try (java.util.Scanner in = new java.util.Scanner(connection.getInputStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    /** Signs in afresh and checks in to the bundled guide through CheckInRequest. */
    protected void signInAttending(String email, String password) throws Exception {
        AccountUtil.setUserSignedOut(app);
        signIn(email, password);
        com.sydato.android.network.RequestQueue.getInstance().queue(
            new com.sydato.android.network.CheckInRequest.SetAttendance(app, GUIDE_ID, true));
        waitFor("the check-in", () -> com.sydato.android.model.CurrentUserAttendingEvents.getInstance(app)
            .getAttendance(GUIDE_ID));
    }

    /** Waits until the guide's All tab has a row showing exactly these texts (name first); returns it. */
    protected static View waitForRow(GuideActivity guide, String... texts) {
        android.support.v7.widget.RecyclerView all = guide.findViewById(R.id.attendeesList);
        View[] row = {null};
        waitFor("the row " + java.util.Arrays.asList(texts), () -> {
            for (int i = 0; i < all.getChildCount(); i++) {
                if (texts(all.getChildAt(i)).equals(java.util.Arrays.asList(texts))) {
                    row[0] = all.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return row[0];
    }
}
