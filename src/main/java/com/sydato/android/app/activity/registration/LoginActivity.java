/*
 * A sign-in screen started for a result. onCreate sets RESULT_CANCELED first, and the button runs
 * signIn. signIn checks both fields locally, then sends email and password through the API's
 * signIn call. On a successful response with a body it stores the sign-in through AccountUtil,
 * then switches the result to RESULT_OK. A refused response and a network failure each show their
 * own message in the same error view.
 */
package com.sydato.android.app.activity.registration;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.model.UserSignInResponse;
import com.sydato.android.network.ApiUtil;
import com.sydato.android.util.AccountUtil;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.Response;

/**
 * Signs in with email and password. On success the session, user and accounts are stored and the
 * screen finishes with RESULT_OK; otherwise it stays open showing the error.
 */
public class LoginActivity extends ObservableActivity {

    private EditText email;
    private EditText password;
    private TextView error;

    public static void startForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, LoginActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitle(R.string.login_title);
        // Set early so that leaving by back before any success returns RESULT_CANCELED to the
        // caller.
        setResult(RESULT_CANCELED);

        email = (EditText) findViewById(R.id.email);
        password = (EditText) findViewById(R.id.password);
        error = (TextView) findViewById(R.id.loginError);
        findViewById(R.id.loginButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signIn();
            }
        });
    }

    private void signIn() {
        // The email is trimmed but the password is kept as typed, so spaces in a password count.
        String emailText = email.getText().toString().trim();
        String passwordText = password.getText().toString();
        // This local check stops an empty request from being sent, and reuses the error view for
        // its message.
        if (TextUtils.isEmpty(emailText) || TextUtils.isEmpty(passwordText)) {
            showError(R.string.login_missing_fields);
            return;
        }
        // Hides an earlier error while the new request runs.
        error.setVisibility(View.GONE);

        Map<String, String> body = new HashMap<>();
        body.put("email", emailText);
        body.put("password", passwordText);
        // Retrofit delivers the callback on the main thread.
        ApiUtil.newApi(getApplicationContext()).signIn(body).enqueue(new Callback<UserSignInResponse.Data>() {
            @Override
            public void onResponse(Response<UserSignInResponse.Data> response) {
                // A success status with no body is treated as a refusal.
                if (response.isSuccess() && response.body() != null) {
                    // The sign-in is stored before finishing, so the caller already sees the new
                    // user when it receives RESULT_OK.
                    AccountUtil.setUserSignedIn(getApplicationContext(), response.body());
                    setResult(RESULT_OK);
                    finish();
                } else {
                    showError(R.string.login_refused);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // Runs when no response arrives at all, for example without a network, rather than
                // for a refused sign-in.
                showError(R.string.ERROR_CHECK_CONNECTION);
            }
        });
    }

    private void showError(int messageRes) {
        error.setText(messageRes);
        error.setVisibility(View.VISIBLE);
    }
}
