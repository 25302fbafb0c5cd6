/*
 * Two RequestQueue requests for the signed-in user's attendance of a guide: SetAttendance posts a
 * new state and GetAttendance reads the current one. Each call builds a fresh Retrofit
 * AttendanceApi and sends the session's Authorization value. The main-thread callbacks write the
 * result into CurrentUserAttendingEvents so its observers see the change. A failed set only
 * re-notifies observers with the state they already had.
 */
package com.sydato.android.network;

import android.content.Context;

import com.sydato.android.model.CurrentUserAttendingEvents;
import com.sydato.android.model.ErrorResponse;
import com.sydato.android.model.ServerResponseImpl;
import com.sydato.android.network.requestqueue.Request;

import java.util.HashMap;
import java.util.Map;

import retrofit.Call;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * The signed-in user's attendance of a guide. Both requests keep CurrentUserAttendingEvents up
 * to date, keyed by the guide id as text.
 */
public class CheckInRequest {

    /**
     * Both endpoints share one path and differ only by HTTP method.
     */
    interface AttendanceApi {
        @GET("/api/attendance/")
        Call<AttendanceResponse> getAttendance(@Header("Authorization") String gbst, @Query("guide") int guideId);

        @POST("/api/attendance/")
        Call<AttendanceResponse> setAttendance(@Header("Authorization") String gbst, @Body Map<String, Object> body);
    }

    /**
     * Built anew on each call, so the current base URL preference is used.
     */
    private static AttendanceApi api(Context context) {
        return ApiUtil.newRetrofit2Api(context, AttendanceApi.class);
    }

    public static class AttendanceResponse {
        /**
         * Filled by Gson; an answer without "attending" leaves it false.
         */
        private boolean attending;

        public boolean getAttending() {
            return attending;
        }
    }

    /**
     * Checks in (attending true) or out of the guide.
     */
    public static class SetAttendance extends Request<ServerResponseImpl, ErrorResponse> {
        private final Context context;
        private final int guideId;
        private final boolean attending;

        public SetAttendance(Context context, int guideId, boolean attending) {
            // Kept as the application context, so a queued request holds no reference to the
            // screen that created it.
            this.context = context.getApplicationContext();
            this.guideId = guideId;
            this.attending = attending;
        }

        @Override
        protected ServerResponseImpl execute() throws Exception {
            // Sent as JSON by the Gson converter; for example, guide 42 checking in gives the
            // fields "guide":42 and "attending":true.
            Map<String, Object> body = new HashMap<>();
            body.put("guide", guideId);
            body.put("attending", attending);
            // The answer body is discarded. Only a non-2xx status or a transport failure matters,
            // and either one throws into toError.
            ApiUtil.execute(api(context).setAttendance(ApiUtil.authorization(context), body));
            return new ServerResponseImpl();
        }

        @Override
        protected ErrorResponse toError(Exception e) {
            return ApiUtil.toErrorResponse(e);
        }

        /**
         * Stores the new attendance before subclasses go on, so they can read it at once.
         */
        @Override
        public void onSuccess(ServerResponseImpl data) {
            CurrentUserAttendingEvents.getInstance(context).setAttendance(guideId, attending);
        }

        /**
         * Republishes the unchanged attendance so observers leave their loading state.
         */
        @Override
        public void onError(ErrorResponse error) {
            CurrentUserAttendingEvents.getInstance(context).notifyObservers();
        }
    }

    public static class GetAttendance extends Request<AttendanceResponse, ErrorResponse> {
        private final Context context;
        private final int guideId;

        public GetAttendance(Context context, int guideId) {
            this.context = context.getApplicationContext();
            this.guideId = guideId;
        }

        @Override
        protected AttendanceResponse execute() throws Exception {
            // The guide id goes out as the "guide" query parameter.
            return ApiUtil.execute(api(context).getAttendance(ApiUtil.authorization(context), guideId));
        }

        @Override
        protected ErrorResponse toError(Exception e) {
            return ApiUtil.toErrorResponse(e);
        }

        /**
         * Always writes the guide's key, true or false.
         */
        @Override
        public void onSuccess(AttendanceResponse response) {
            CurrentUserAttendingEvents.getInstance(context).setAttendance(guideId, response.getAttending());
        }
    }
}
