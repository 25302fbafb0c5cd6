/*
 * A thin wrapper that LinkAccountRequest and UnlinkAccountRequest call from RequestQueue's
 * background thread. Each method builds a fresh Retrofit Service, adds the session's Authorization
 * value and runs the call synchronously through ApiUtil.execute. A non-2xx answer therefore throws
 * HttpError to the caller.
 */
package com.sydato.android.network;

import android.content.Context;

import com.sydato.android.model.Credentials;
import com.sydato.android.model.LinkAccountResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import retrofit.Call;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * Links and unlinks the signed-in user's social accounts. Calls run on the calling thread.
 */
public class LinkedAccountsApi {

    interface Service {
        @POST("/api/linked-accounts/")
        Call<LinkAccountResponse> link(@Header("Authorization") String gbst, @Body Map<String, String> body);

        @DELETE("/api/linked-accounts/{provider}/")
        Call<Object> unlink(@Header("Authorization") String gbst, @Path("provider") String provider);
    }

    private final Context context;

    public LinkedAccountsApi(Context context) {
        // Stored as given, not reduced to the application context, so it lives as long as this
        // object.
        this.context = context;
    }

    LinkAccountResponse link(String provider, Credentials credentials) throws IOException {
        Map<String, String> body = new HashMap<>();
        body.put("provider", provider);
        // Only the provider's token is sent from the credentials, giving a body with "provider"
        // and "token".
        body.put("token", credentials.getToken());
        return ApiUtil.execute(service().link(ApiUtil.authorization(context), body));
    }

    void unlink(String provider) throws IOException {
        // The answer body is ignored; any 2xx status counts as success.
        ApiUtil.execute(service().unlink(ApiUtil.authorization(context), provider));
    }

    private Service service() {
        return ApiUtil.newRetrofit2Api(context, Service.class);
    }
}
