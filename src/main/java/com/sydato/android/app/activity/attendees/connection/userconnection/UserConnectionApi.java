/*
 * Retrofit interface for established connections: list them for a guide and remove one by id, each
 * authorized by the Authorization header value.
 */
package com.sydato.android.app.activity.attendees.connection.userconnection;

import com.sydato.android.app.activity.attendees.connection.Response;

import java.util.List;

import retrofit.Call;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Path;
import retrofit.http.Query;

public interface UserConnectionApi {
    @GET("/api/user-connections/")
    Call<List<UserConnection>> getConnections(@Header("Authorization") String gbst, @Query("guide") Long guide);

    @DELETE("/api/user-connections/{user_connection_id}/")
    Call<Response> removeConnection(@Header("Authorization") String gbst, @Path("user_connection_id") String userConnectionId);
}
