/*
 * Lets the signed-in user change their password. save checks both fields locally, then sends the
 * current and new password with the session token. send turns the asynchronous reply into either a
 * toast and closing the screen, or an inline error. One error view serves every failure path;
 * showError both sets its text and makes it visible.
 */
package com.sydato.android.app.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.network.ApiUtil;
import com.sydato.android.persistence.SessionState;

import java.util.HashMap;
import java.util.Map;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;

/**
 * Changes the signed-in user's password; the server checks the current one.
 */
public class ChangePasswordActivity extends ObservableActivity {

    private EditText currentPassword;
    private EditText newPassword;
    private TextView error;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        setTitle(R.string.change_password_title);

        currentPassword = (EditText) findViewById(R.id.currentPassword);
        newPassword = (EditText) findViewById(R.id.newPassword);
        error = (TextView) findViewById(R.id.changePasswordError);
        findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
    }

    private void save() {
        String currentText = currentPassword.getText().toString();
        String newText = newPassword.getText().toString();
        // Both fields must be non-empty; for example, an empty new password stops here and sends
        // no request.
        if (TextUtils.isEmpty(currentText) || TextUtils.isEmpty(newText)) {
            showError(R.string.password_missing_fields);
            return;
        }
        // Hides any earlier error while the new request is pending.
        error.setVisibility(View.GONE);
        Map<String, String> body = new HashMap<>();
        body.put("old_password", currentText);
        body.put("new_password", newText);
        // The Authorization value is the GBST scheme, a space, then the stored session data.
        String auth = "GBST " + SessionState.getInstance(this).getData();
        send(ApiUtil.newApi(getApplicationContext()).changePassword(auth, body));
    }

    private <T> void send(Call<T> call) {
        // enqueue runs the call off the main thread; Retrofit on Android delivers these callbacks
        // on the main thread, so views can be touched here.
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Response<T> response) {
                // isSuccess means an HTTP 2xx status; any other status, such as 403, shows the
                // refusal message and keeps the screen open.
                if (response.isSuccess()) {
                    Toast.makeText(getApplicationContext(), R.string.password_changed, Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    showError(R.string.password_change_refused);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // onFailure means no HTTP response arrived at all, for example with no network, so
                // a connection message is shown.
                showError(R.string.ERROR_CHECK_CONNECTION);
            }
        });
    }

    private void showError(int messageRes) {
        error.setText(messageRes);
        error.setVisibility(View.VISIBLE);
    }
}
