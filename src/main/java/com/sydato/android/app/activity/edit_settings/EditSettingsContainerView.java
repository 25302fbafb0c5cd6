/*
 * Shows and edits the signed-in user's profile inside a settings screen. Once the layout is
 * inflated, it reads the stored user from CurrentUserState and fills the name, phone, gender and
 * avatar fields. It also shows the name of the stored "guidebook" provider account as the email,
 * or hides that row. The host activity calls setProviders to bind each link-account row, forwards
 * photo results to the avatar view, and calls save(), which validates the form and sends a
 * SaveProfileRequest through the nested Save task. On success the returned user replaces the
 * stored one. The change-password row opens an activity, and logout signs out and finishes the
 * hosting activity.
 */
package com.sydato.android.app.activity.edit_settings;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydato.android.CurrentUser;
import com.sydato.android.ProviderAccount;
import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.ChangePasswordActivity;
import com.sydato.android.model.ErrorResponse;
import com.sydato.android.model.SaveProfileResponse;
import com.sydato.android.network.AccountApi;
import com.sydato.android.network.ApiRequest;
import com.sydato.android.network.ApiRequestAsync;
import com.sydato.android.network.ApiUtil;
import com.sydato.android.network.SaveProfileRequest;
import com.sydato.android.persistence.CurrentUserState;
import com.sydato.android.persistence.ProviderAccountsPersistence;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.ui.view.Provider;
import com.sydato.android.util.AccountUtil;
import com.sydato.android.util.AnalyticsTrackerUtil;
import com.sydato.android.util.LogUtil;
import com.sydato.android.util.ToastUtil;

import java.util.List;

public class EditSettingsContainerView extends LinearLayout {
    private EditText firstName;
    private EditText lastName;
    private EditSettingsAvatarView avatarView;
    private TextView email;
    private EditText phoneNumber;
    private EditSettingsLinkAccountView facebookView;
    private EditSettingsLinkAccountView twitterView;
    private EditSettingsLinkAccountView linkedinView;
    private EditSettingsLinkAccountView googleView;
    private TextView logout;
    private TextView changePassword;
    private GenderSpinner gender;

    /**
     * Snapshot of the stored user taken in onFinishInflate. It supplies the id for every save, and
     * while it is null save() sends nothing.
     */
    private CurrentUser currentUser;

    public EditSettingsContainerView(Context context) {
        super(context);
    }

    public EditSettingsContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditSettingsContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Each lookup assumes the inflated layout has this id with this view type. A missing id
        // leaves the field null and fails at first use, and a wrong type throws
        // ClassCastException.
        firstName = (EditText) findViewById(R.id.firstName);
        lastName = (EditText) findViewById(R.id.lastName);
        avatarView = (EditSettingsAvatarView) findViewById(R.id.avatar);
        email = (TextView) findViewById(R.id.email);
        phoneNumber = (EditText) findViewById(R.id.phoneNumber);
        facebookView = (EditSettingsLinkAccountView) findViewById(R.id.facebookView);
        twitterView = (EditSettingsLinkAccountView) findViewById(R.id.twitterView);
        linkedinView = (EditSettingsLinkAccountView) findViewById(R.id.linkedinView);
        googleView = (EditSettingsLinkAccountView) findViewById(R.id.googleView);
        gender = (GenderSpinner) findViewById(R.id.gender);

        changePassword = (TextView) findViewById(R.id.changePassword);
        changePassword.setOnClickListener(changePasswordListener);

        logout = (TextView) findViewById(R.id.logout);
        logout.setOnClickListener(logoutListener);

        // Filling the fields has to come after all the lookups above, since setCurrentUser writes
        // into them.
        setCurrentUser(CurrentUserState.getInstance(getContext()).getData());
    }

    private void setCurrentUser(CurrentUser currentUser) {
        this.currentUser = currentUser;
        // With no stored user, every field keeps its layout default and the email row stays
        // visible.
        if (currentUser == null) {
            return;
        }

        firstName.setText(currentUser.getFirstName());
        lastName.setText(currentUser.getLastName());
        AccountUtil.setAvatar(getContext(), avatarView, currentUser.getAvatarUrl(), currentUser.getFirstName());
        phoneNumber.setText(currentUser.getPhoneNumber());
        gender.setGender(currentUser.getGender());

        // Accounts are re-read from persistence here rather than taken from the user object.
        ProviderAccountsPersistence accountsPersistence = new ProviderAccountsPersistence(getContext());
        List<ProviderAccount> providerAccounts = accountsPersistence.getAccounts();

        // The email shown is the name of the account whose provider matches "guidebook". Without
        // such an account the whole email row is hidden instead of left blank.
        ProviderAccount gbAccount = AccountUtil.findProviderAccount("guidebook", providerAccounts);
        if (gbAccount != null) {
            email.setText(gbAccount.getName());
        } else {
            findViewById(R.id.emailContainer).setVisibility(GONE);
        }
    }

    /**
     * Binds each provider to a row by substring match on its provider string, tested in the order
     * facebook, twitter, linkedin, google, so a string containing two of these goes to the earlier
     * one. Unmatched providers are skipped, rows no provider matches stay unbound, and if two
     * providers map to one row the later call wins. The stored account found for the provider, or
     * null, decides whether the row shows as linked.
     */
    public void setProviders(List<Provider> providers) {
        ProviderAccountsPersistence accountsPersistence = new ProviderAccountsPersistence(getContext());
        List<ProviderAccount> providerAccounts = accountsPersistence.getAccounts();

        for (Provider provider : providers) {
            EditSettingsLinkAccountView linkAccountView = null;
            if (provider.getProvider().contains("facebook")) {
                linkAccountView = facebookView;
            } else if (provider.getProvider().contains("twitter")) {
                linkAccountView = twitterView;
            } else if (provider.getProvider().contains("linkedin")) {
                linkAccountView = linkedinView;
            } else if (provider.getProvider().contains("google")) {
                linkAccountView = googleView;
            }

            if (linkAccountView != null) {
                linkAccountView.setProvider(provider, AccountUtil.findProviderAccount(provider.getProvider(), providerAccounts));
            }
        }
    }

    private OnClickListener changePasswordListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getContext(), ChangePasswordActivity.class);
            getContext().startActivity(intent);
        }
    };

    private OnClickListener logoutListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The user is read from storage at click time rather than from the field, so sign-out
            // runs only if a user is stored then. The activity is finished either way, and the
            // hosting context must be an ObservableActivity or the cast throws.
            CurrentUser currentUser = CurrentUserState.getInstance(getContext()).getData();
            if (currentUser != null) {
                AccountUtil.setUserSignedOut(getContext());
            }
            ((ObservableActivity)getContext()).finish();
        }
    };

    /**
     * Passes an activity result on to the avatar view; the returned value is that view's answer to
     * whether it handled the result.
     */
    public boolean onPhotoResult(int requestCode, int resultCode, Intent data) {
        return avatarView.onPhotoResult(requestCode, resultCode, data);
    }

    /**
     * Uses the user id captured at inflate time and the current session token, so currentUser must
     * be non-null; save() checks that before calling. Avatar, names and gender are added only when
     * non-null, while the phone number is always set, even when empty. The name parameters shadow
     * the EditText fields, so the null checks test the strings.
     */
    public SaveProfileRequest makeSaveRequest(String firstName, String lastName, String phoneNumber) {
        String sessionToken = SessionState.getInstance(getContext()).getData();
        SaveProfileRequest request = new SaveProfileRequest(currentUser.getId(), sessionToken);
        if (avatarView.getAvatarFile() != null) {
            request.setAvatar(avatarView.getAvatarFile());
        }
        if (firstName != null) {
            request.setFirstName(firstName);
        }
        if (lastName != null) {
            request.setLastName(lastName);
        }
        request.setPhoneNumber(phoneNumber);
        // This gender is the spinner field, not a parameter.
        if (gender != null) {
            request.setGender(gender.getGender());
        }
        return request;
    }

    /**
     * Returns true as soon as the request is started, not when the server accepts it. The outcome
     * is handled later in Save. If the name check fails, the phone check does not run. Without a
     * stored user there is no profile to save, so nothing is sent.
     */
    public boolean save() {
        boolean saved = false;

        // The text is passed on untrimmed, so validation and the request see exactly what was
        // typed.
        String firstNameString = firstName.getText().toString();
        String lastNameString = lastName.getText().toString();
        String phoneNumberString = phoneNumber.getText().toString();

        if (currentUser != null && AccountUtil.validateName(getContext(), firstNameString, lastNameString)
            && AccountUtil.validatePhoneNumber(getContext(), phoneNumberString)) {
            // The API and the task get the application context, so neither refers to this view or
            // its activity.
            AccountApi api = ApiUtil.newApi(getContext().getApplicationContext());

            SaveProfileRequest saveProfileRequest = makeSaveRequest(firstNameString, lastNameString, phoneNumberString);
            new Save(saveProfileRequest, getContext().getApplicationContext()).execute(api);
            saved = true;
        }

        return saved;
    }

    /**
     * Runs the request through ApiRequestAsync and handles the outcome using only the application
     * context it was given, never the view. onStart and onCancel do nothing.
     */
    private static class Save extends ApiRequestAsync<SaveProfileResponse> {
        private final SaveProfileRequest request;
        private final Context context;

        private Save(SaveProfileRequest request, Context context) {
            this.request = request;
            this.context = context;
        }

        @Override
        protected ApiRequest<SaveProfileResponse> getRequest() {
            return request;
        }

        @Override
        protected void onStart() {
        }

        @Override
        protected void onSuccess(SaveProfileResponse saveProfileResponse) {
            // The user returned by the server replaces the stored one; this view's fields are not
            // refreshed from it.
            CurrentUser currentUser = saveProfileResponse.getCurrentUser();
            CurrentUserState.getInstance(context).setData(currentUser);

            // Gender is registered again as a persistent analytics property, so later events carry
            // the saved value.
            AnalyticsTrackerUtil.registerPersistentProperty("guide_user_gender",
                    AccountUtil.getGenderTrackingValue(saveProfileResponse.getCurrentUser().getGender()));
        }

        @Override
        protected void onError(ErrorResponse errorResponse) {
            LogUtil.e("EditProfileSave", errorResponse);
            // consumeNotAuthorizedError returns true when it has handled the error itself; only
            // other errors show a toast with the response's string id.
            if (!AccountUtil.consumeNotAuthorizedError(context, errorResponse, true)) {
                ToastUtil.showToastCenter(context, errorResponse.getStringId());
            }
        }

        @Override
        protected void onCancel() {
        }
    }
}
