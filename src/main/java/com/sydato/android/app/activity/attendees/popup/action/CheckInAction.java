/*
 * Implements a popup action that marks the current user as attending a guide. It queues an
 * attendance request on the shared request queue. Once that request completes, it reports the
 * outcome to the optional callback.
 */
package com.sydato.android.app.activity.attendees.popup.action;

import android.content.Context;

import com.sydato.android.app.activity.attendees.popup.ActionResponseCallback;
import com.sydato.android.model.ErrorResponse;
import com.sydato.android.model.ServerResponseImpl;
import com.sydato.android.network.CheckInRequest;
import com.sydato.android.network.RequestQueue;

public class CheckInAction implements PopupAction {
    private final Context context;
    private final long guideId;

    public CheckInAction(Context context, long guideId) {
        this.context = context;
        this.guideId = guideId;
    }

    @Override
    public void run(final ActionResponseCallback response) {
        // For a zero or negative id nothing is queued, and the callback is never called.
        if (guideId > 0) {
            // The long id is narrowed to int because the request takes an int; ids above
            // Integer.MAX_VALUE would wrap.
            checkIn((int) guideId, true, response);
        }
    }

    private void checkIn(int guideId, boolean attending, final ActionResponseCallback response) {
        CheckInRequest.SetAttendance setAttendance = new CheckInRequest.SetAttendance(context, guideId, attending) {
            @Override
            public void onSuccess(ServerResponseImpl data) {
                // The base success handling runs before the callback is told, so the callback sees
                // its effects.
                super.onSuccess(data);
                if (response != null) {
                    response.onSuccess();
                }

            }

            @Override
            public void onError(ErrorResponse error) {
                // On error the callback is told first and the base error handling runs after it,
                // the reverse of the success path.
                if (response != null) {
                    response.onError();
                }
                super.onError(error);
            }
        };

        RequestQueue.getInstance().queue(setAttendance);
    }
}
