package com.sydato.android.network;

import com.squareup.okhttp.RequestBody;
import com.sydato.android.model.SaveProfileResponse;
import com.sydato.android.model.UserSignInResponse;

import java.util.Map;

import retrofit.Call;
import retrofit.http.Body;
import retrofit.http.Header;
import retrofit.http.POST;

/**
 * Retrofit endpoints of the user's account. Authorization values are "GBST " plus the token.
 */
public interface AccountApi {
    /**
     * Body {"email", "password"}.
     */
    @POST("/api/sign-in/")
    Call<UserSignInResponse.Data> signIn(@Body Map<String, String> credentials);

    /**
     * Body {"old_password", "new_password"}.
     */
    @POST("/api/change-password/")
    Call<Object> changePassword(@Header("Authorization") String gbst, @Body Map<String, String> passwords);

    /**
     * A multipart form, see SaveProfileRequest.
     */
    @POST("/api/profile/")
    Call<SaveProfileResponse> saveProfile(@Header("Authorization") String gbst, @Body RequestBody profile);
}
