/*
 * Shared plumbing for the API classes: it builds Retrofit services with one Gson and a
 * pass-through converter for okhttp RequestBody, and builds the Authorization value. It also runs
 * calls synchronously and maps failures to ErrorResponse. newRetrofit2Api builds a fresh Retrofit
 * instance on each call, so a changed base URL applies to the next service built. execute throws
 * HttpError for answers outside 2xx, and toErrorResponse relies on that type to tell HTTP failures
 * from transport failures.
 */
package com.sydato.android.network;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.ResponseBody;
import com.sydato.android.CurrentUser;
import com.sydato.android.R;
import com.sydato.android.model.ErrorResponse;
import com.sydato.android.model.SaveProfileResponse;
import com.sydato.android.model.UpdateProfileResponse;
import com.sydato.android.model.UserSignInResponse;
import com.sydato.android.parsing.CurrentUserDeserializer;
import com.sydato.android.parsing.CurrentUserResponseDataDeserializer;
import com.sydato.android.parsing.SaveProfileResponseDeserializer;
import com.sydato.android.parsing.UserSignInResponseDataDeserializer;
import com.sydato.android.persistence.SessionState;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;

import retrofit.Call;
import retrofit.Converter;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Builds the Retrofit services of the API. The base URL is read each time a service is built: the
 * default SharedPreferences key "api_base_url", else the api_base_url resource.
 */
public class ApiUtil {
    private static final String BASE_URL_KEY = "api_base_url";

    /**
     * One Gson for every service, with custom deserializers for the user and for the sign-in,
     * profile-update and profile-save answers. getGson hands out this same instance.
     */
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(CurrentUser.class, new CurrentUserDeserializer())
            .registerTypeAdapter(UserSignInResponse.Data.class, new UserSignInResponseDataDeserializer())
            .registerTypeAdapter(UpdateProfileResponse.Data.class, new CurrentUserResponseDataDeserializer())
            .registerTypeAdapter(SaveProfileResponse.class, new SaveProfileResponseDeserializer())
            .create();

    /**
     * Sends an okhttp RequestBody as it is; Retrofit beta1 asks the Gson converter first otherwise.
     */
    private static final Converter.Factory REQUEST_BODY = type -> type != RequestBody.class ? null : new Converter<RequestBody>() {
        @Override
        public RequestBody fromBody(ResponseBody body) {
            // This converter only sends bodies; reading a response as a RequestBody is
            // unsupported.
            throw new UnsupportedOperationException();
        }

        @Override
        public RequestBody toBody(RequestBody body) {
            return body;
        }
    };

    public static String getBaseUrl(Context context) {
        String url = PreferenceManager.getDefaultSharedPreferences(context).getString(BASE_URL_KEY, null);
        // Only a missing key falls back to the resource; any stored value is used as it is.
        return url != null ? url : context.getString(R.string.api_base_url);
    }

    public static Gson getGson() {
        return GSON;
    }

    public static AccountApi newApi(Context context) {
        return newRetrofit2Api(context, AccountApi.class);
    }

    /**
     * Keeps no reference to the context. Callers pass the Authorization header themselves.
     */
    public static <T> T newRetrofit2Api(Context context, Class<T> service) {
        // REQUEST_BODY is added before Gson, so RequestBody parameters skip Gson and every other
        // type goes to Gson.
        return new Retrofit.Builder()
                .baseUrl(getBaseUrl(context))
                .addConverterFactory(REQUEST_BODY)
                .addConverterFactory(GsonConverterFactory.create(GSON))
                .build()
                .create(service);
    }

    /**
     * The Authorization value of the signed-in user's requests.
     */
    static String authorization(Context context) {
        // Reads the token from SessionState on each call, so a new session applies to the next
        // request built.
        return "GBST " + SessionState.getInstance(context).getData();
    }

    /**
     * Runs the call on the calling thread and returns its body; an HTTP error throws HttpError.
     */
    static <T> T execute(Call<T> call) throws IOException {
        // Blocks the calling thread, so callers run it inside a background Task. Transport
        // IOExceptions propagate unchanged.
        Response<T> response = call.execute();
        if (!response.isSuccess()) {
            // A status outside 2xx becomes HttpError carrying the code. For example, 409 reaches
            // toErrorResponse as CONFLICT and LinkAccountRequest as "CONFLICT".
            throw new HttpError(response.code(), response.message());
        }
        return response.body();
    }

    static ErrorResponse toErrorResponse(Exception e) {
        // HttpError is also an IOException, so it must be tested first or every HTTP failure would
        // read as NETWORK.
        if (e instanceof HttpError) {
            int code = ((HttpError) e).code;
            // Only 401 and 409 get their own kinds. For example, 404 and 500 both become SERVER,
            // each keeping its code.
            ErrorResponse.TYPE type = code == HttpURLConnection.HTTP_UNAUTHORIZED ? ErrorResponse.TYPE.NOT_AUTHORIZED
                    : code == HttpURLConnection.HTTP_CONFLICT ? ErrorResponse.TYPE.CONFLICT : ErrorResponse.TYPE.SERVER;
            return new ErrorResponse(type, code, e.getMessage());
        }
        // Checked before IOException because InterruptedIOException is a subclass of it.
        // ApiRequestAsync turns the resulting CANCELLED into onCancel instead of onError.
        if (e instanceof InterruptedIOException) {
            return new ErrorResponse(ErrorResponse.TYPE.CANCELLED, 0, e.getMessage());
        }
        if (e instanceof IOException) {
            return new ErrorResponse(ErrorResponse.TYPE.NETWORK, 0, e.getMessage());
        }
        // Anything that is not an IOException, such as a RuntimeException, counts as SERVER with
        // code 0.
        return new ErrorResponse(ErrorResponse.TYPE.SERVER, 0, e.getMessage());
    }

    /**
     * An answer outside 2xx.
     */
    static class HttpError extends IOException {
        /**
         * The HTTP status; the exception's message is the response's status message.
         */
        final int code;

        HttpError(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
