/*
 * Shows one third-party provider as a row that links or unlinks that provider's account. The
 * container calls setProvider with the provider and its stored account, if there is one; a
 * non-null account means linked. Tapping an unlinked row shows a spinner and asks the provider for
 * credentials through the ProviderListener callbacks, then queues an AccountLinkRequest on
 * RequestQueue. Tapping a linked row asks for confirmation and queues an UnlinkAccountRequest,
 * whose Listener callbacks come back to this view. Every outcome ends in showDone, and the
 * successful ones first update providerAccount and the link text.
 */
package com.sydato.android.app.activity.edit_settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydato.android.ProviderAccount;
import com.sydato.android.R;
import com.sydato.android.controller.ProviderListener;
import com.sydato.android.controller.analytics.TrackerEventBuilder;
import com.sydato.android.model.Credentials;
import com.sydato.android.model.ErrorResponse;
import com.sydato.android.model.LinkAccountResponse;
import com.sydato.android.network.LinkAccountRequest;
import com.sydato.android.network.LinkedAccountsApi;
import com.sydato.android.network.RequestQueue;
import com.sydato.android.network.UnlinkAccountRequest;
import com.sydato.android.network.requestqueue.Request;
import com.sydato.android.persistence.ProviderAccountsPersistence;
import com.sydato.android.ui.view.Provider;
import com.sydato.android.util.AnalyticsTrackerUtil;
import com.sydato.android.util.ToastUtil;

public class EditSettingsLinkAccountView extends RelativeLayout implements ProviderListener, UnlinkAccountRequest.Listener {
    private ImageView providerIcon;
    private TextView providerName;
    private ProgressBar loading;
    private TextView linkText;
    private Provider provider;
    /**
     * Null means unlinked. This one field drives the link text, the click action and the unlink
     * dialog message.
     */
    private ProviderAccount providerAccount;
    private LinkedAccountsApi api;
    private ProviderAccountsPersistence persistence;

    public EditSettingsLinkAccountView(Context context) {
        super(context);
    }

    public EditSettingsLinkAccountView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditSettingsLinkAccountView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        providerIcon = (ImageView) findViewById(R.id.providerIcon);
        providerName = (TextView) findViewById(R.id.providerName);
        linkText = (TextView) findViewById(R.id.linkText);
        loading = (ProgressBar) findViewById(R.id.loading);

        // Both use the application context and are handed to every link and unlink request this
        // row queues.
        api = new LinkedAccountsApi(getContext().getApplicationContext());
        persistence = new ProviderAccountsPersistence(getContext().getApplicationContext());

        linkText.setOnClickListener(linkClickListener);
    }

    @Override
    public void onDetachedFromWindow() {
        // Dismissing here keeps a confirmation dialog from staying on screen after this row leaves
        // its window.
        if (unlinkDialog != null && unlinkDialog.isShowing()) {
            unlinkDialog.dismiss();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Must be called before the row is tapped, since the click listener uses provider; the account
     * may be null.
     */
    public void setProvider(Provider provider, ProviderAccount providerAccount) {
        this.provider = provider;
        this.providerName.setText(provider.getTitle());
        this.providerAccount = providerAccount;

        provider.setIcon(providerIcon);
        refreshLinkText();
    }

    private boolean isLinked() {
        return providerAccount != null;
    }

    /**
     * showDone and showLoading swap the link text and the progress bar, so exactly one of them is
     * visible; every callback below ends in showDone.
     */
    private void showDone() {
        linkText.setVisibility(VISIBLE);
        loading.setVisibility(GONE);
    }

    private void showLoading() {
        linkText.setVisibility(GONE);
        loading.setVisibility(VISIBLE);
    }

    OnClickListener linkClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // A linked row asks before unlinking. An unlinked row starts the credential flow at
            // once, and loading stays shown until a callback below answers.
            if (isLinked()) {
                showUnlinkDialog();
            } else {
                showLoading();
                provider.getCredentials(EditSettingsLinkAccountView.this);
            }
        }
    };

    private void refreshLinkText() {
        linkText.setText(getResources().getString(isLinked() ? R.string.ACCOUNT_LINKED : R.string.ACCOUNT_LINK));
        linkText.setTextColor(getResources().getColor(isLinked() ? R.color.row_main_text : R.color.row_main_text));
    }

    @Override
    public void onCredentialsReceived(Provider provider, Credentials credentials) {
        AccountLinkRequest accountLinkRequest = new AccountLinkRequest(provider.getProvider(), credentials);
        RequestQueue.getInstance().queue(accountLinkRequest);
    }

    /**
     * Cancel or error from the provider leaves the account unchanged and only restores the link
     * text.
     */
    @Override
    public void onCancelled() {
        showDone();
    }

    @Override
    public void onError(ErrorResponse.TYPE type, String errorMessage) {
        showDone();
    }

    /**
     * Inner class so its callbacks can update this row; it passes this row's api and persistence
     * to LinkAccountRequest.
     */
    private class AccountLinkRequest extends LinkAccountRequest {
        private AccountLinkRequest(String provider, Credentials credentials) {
            super(provider, credentials, EditSettingsLinkAccountView.this.api, EditSettingsLinkAccountView.this.persistence);
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        public void onSuccess(LinkAccountResponse data) {
            // The base onSuccess runs first, then the returned account becomes the row's account
            // so the row reads as linked.
            super.onSuccess(data);
            EditSettingsLinkAccountView.this.providerAccount = data.getData();
            refreshLinkText();
            showDone();

            trackLinking(data.getData().getProvider());
        }

        @Override
        public void onError(String error) {
            // An error string equal to CONFLICT in any case shows the conflict message; any other
            // string, including null, shows the generic error.
            int stringId = "CONFLICT".equalsIgnoreCase(error) ? R.string.ACCOUNT_LINK_CONFLICT : R.string.ERROR;
            ToastUtil.showToastCenter(EditSettingsLinkAccountView.this.getContext(), stringId);

            showDone();
        }
    }

    private Dialog unlinkDialog;

    private void showUnlinkDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        // The account name is the dialog message. Cancel has no listener and only closes the
        // dialog.
        builder.setMessage(providerAccount.getName());
        builder.setTitle(R.string.UNLINK_ACCOUNT);

        builder.setNegativeButton(R.string.CANCEL, null);
        builder.setPositiveButton(R.string.OK, new UnlinkDialogListener());

        // Kept so onDetachedFromWindow can dismiss it.
        unlinkDialog = builder.show();
    }

    private class UnlinkDialogListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            unlinkAccount();
        }
    }

    private void unlinkAccount() {
        showLoading();

        // This row is the request's listener, so the outcome arrives in onUnlinkSuccess or
        // onUnlinkError.
        Request<Object, String> request = new UnlinkAccountRequest(providerAccount, api, persistence, this);
        RequestQueue.getInstance().queue(request);
    }

    @Override
    public void onUnlinkSuccess() {
        // Clearing the account makes the next tap start linking again.
        providerAccount = null;
        refreshLinkText();
        showDone();
    }

    @Override
    public void onUnlinkError(String error) {
        // On failure the account is kept, so the row still shows as linked.
        showDone();
    }

    private void trackLinking(String provider) {
        // Logs a ThirdPartyAccountLinked event tagged with the account_management context and the
        // provider string of the returned account.
        AnalyticsTrackerUtil.trackEvent(new TrackerEventBuilder().setEvent("ThirdPartyAccountLinked")
                .addProperty("context", "account_management")
                .addProperty("service_provider", provider)
                .build());
    }
}
