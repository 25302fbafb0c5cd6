/*
 * Retrofit interface for connection invitations: list them for a guide, send, accept and cancel.
 * Each call takes the session token as the Authorization header and returns a Call that must be
 * executed or enqueued.
 */
package com.sydato.android.app.activity.attendees.connection.invitation;

import com.sydato.android.app.activity.attendees.connection.Response;
import com.sydato.android.app.activity.attendees.connection.userconnection.UserConnection;

import java.util.List;

import retrofit.Call;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface InvitationApi {
    /**
     * Retrofit omits the guide query parameter when guide is null.
     */
    @GET("/api/connection-invitations/")
    Call<List<Invitation>> getInvitations(@Header("Authorization") String gbst, @Query("guide") Long guide);

    @POST("/api/connection-invitations/")
    Call<Invitation> sendInvitation(@Header("Authorization") String gbst, @Body RequestBody sendInvitationRequestBody);

    /**
     * Accepting returns the UserConnection that the invitation becomes.
     */
    @POST("/api/connection-invitations/{invitation_id}/accept/")
    Call<UserConnection> acceptInvitation(@Header("Authorization") String gbst, @Path("invitation_id") String invitationId);

    @DELETE("/api/connection-invitations/{id}/")
    Call<Response> cancelInvitation(@Header("Authorization") String gbst, @Path("id") String id);
}
