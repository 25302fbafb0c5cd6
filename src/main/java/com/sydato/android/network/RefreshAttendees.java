/*
 * Refreshes a guide's attendee table. queue fetches the attendee profiles on a Task background
 * thread and turns them into Attendee rows. It then replaces the whole table in the guide's own
 * database and notifies AttendeesState on the main thread. The fetch sends no Authorization
 * header.
 */
package com.sydato.android.network;

import android.content.Context;

import com.sydato.android.app.activity.attendees.connection.UserProfile;
import com.sydato.android.appguidedatabase.Attendee;
import com.sydato.android.appguidedatabase.AttendeeDao;
import com.sydato.android.persistence.AttendeesState;
import com.sydato.android.persistence.GuidebookDatabase;
import com.sydato.android.util.Guide;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.http.GET;
import retrofit.http.Path;

/**
 * Loads a guide's attendees from the API into the guide's app database, then tells the guide's
 * AttendeesState listeners. A forced refresh tells them even when loading failed, so a refresh
 * spinner always ends.
 */
public class RefreshAttendees {

    interface AttendeesApi {
        @GET("/api/guides/{id}/attendees/")
        Call<List<UserProfile>> getAttendees(@Path("id") int guideId);
    }

    public static void queue(final Guide guide, Context context, final boolean force) {
        // The application context is what the background task captures, so no Activity is kept
        // alive by it.
        final Context appContext = context.getApplicationContext();
        new Task<Boolean>() {
            @Override
            protected Boolean execute() {
                try {
                    List<UserProfile> profiles = ApiUtil.execute(ApiUtil.newRetrofit2Api(appContext, AttendeesApi.class)
                            .getAttendees(guide.getGuideId()));
                    store(appContext, guide, profiles);
                    return true;
                } catch (IOException | RuntimeException e) {
                    // A failed fetch ends here before store runs, so the stored attendees stay as
                    // they were. A runtime failure inside store also returns false.
                    return false;
                }
            }

            @Override
            protected void onPostExecute() {
                // For example, a failed refresh that is not forced stays silent, while a
                // successful one always notifies.
                if (getResult() || force) {
                    AttendeesState.getInstance(guide.getGuideId(), appContext).notifyListeners();
                }
            }
        }.queue();
    }

    private static void store(Context context, Guide guide, List<UserProfile> profiles) {
        final List<Attendee> attendees = new ArrayList<>();
        for (UserProfile profile : profiles) {
            Attendee attendee = new Attendee();
            // The attendee id comes from the profile's guideUserId.
            attendee.setId(profile.guideUserId);
            attendee.setFirstName(profile.firstName);
            attendee.setLastName(profile.lastName);
            attendee.setGender(profile.gender);
            // The fetch carries no connection state, so each refreshed attendee starts with an
            // empty status, which means no connection.
            attendee.setStatus("");
            attendee.setAvatarUrl(profile.avatar);
            attendee.setCoverUrl(profile.cover);
            attendees.add(attendee);
        }
        final GuidebookDatabase db = new GuidebookDatabase(context);
        // The DAO works on the guide's database found at getAppDatabasePath.
        db.runWithAttachedDb(() -> {
            AttendeeDao dao = db.newGuideSession().getAttendeeDao();
            // Deleting first makes the table mirror the answer exactly: attendees missing from it
            // disappear, and an empty answer empties the table.
            dao.deleteAll();
            dao.insertOrReplaceInTx(attendees);
            return null;
        }, guide.getAppDatabasePath());
    }
}
