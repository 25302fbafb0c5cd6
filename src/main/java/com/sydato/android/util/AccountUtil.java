/*
 * Groups helpers for the signed-in user. Sign-in and sign-out store or clear the token, linked
 * accounts and user together. A not-authorized server error becomes a sign-out. Avatars load
 * through Picasso with a colour placeholder, name and phone input is checked with a toast on
 * failure, and gender values are mapped to three keys. Sign-in and sign-out write their stores in
 * a fixed order that ends with CurrentUserState.
 */
package com.sydato.android.util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.sydato.android.CurrentUser;
import com.sydato.android.ProviderAccount;
import com.sydato.android.R;
import com.sydato.android.model.CurrentUserAttendingEvents;
import com.sydato.android.model.ErrorResponse;
import com.sydato.android.model.UserSignInResponse;
import com.sydato.android.persistence.CurrentUserState;
import com.sydato.android.persistence.ProviderAccountsPersistence;
import com.sydato.android.persistence.SessionState;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * Signed-in user helpers: session, avatars, profile validation and gender keys.
 */
public class AccountUtil {
    public static final String GENDER_FEMALE = "female";
    public static final String GENDER_MALE = "male";
    public static final String GENDER_NOT_SPECIFIED = "not_specified";

    private static final int SMALL_AVATAR_DP = 48;
    /**
     * Six opaque ARGB colours, indexed by the upper-cased first character of the first name.
     */
    private static final int[] PLACEHOLDER_COLORS = {0xFF5C6BC0, 0xFF26A69A, 0xFFEF6C00, 0xFF8D6E63, 0xFFAB47BC, 0xFF78909C};

    public static void setUserSignedIn(Context context, UserSignInResponse.Data data) {
        // The token is stored first; the accounts list replaces any earlier one as a whole.
        SessionState.getInstance(context).setData(data.getGbst());
        new ProviderAccountsPersistence(context).setAccounts(data.getAccounts());
        // Last, so observers of the user find the session and accounts already stored.
        CurrentUserState.getInstance(context).setData(data.getUser());
    }

    public static void setUserSignedOut(Context context) {
        // The same order as sign-in: token, accounts and attending events are cleared before the
        // user becomes null, which is the change observers react to.
        SessionState.getInstance(context).setData(null);
        new ProviderAccountsPersistence(context).clear();
        CurrentUserAttendingEvents.getInstance(context).clear();
        CurrentUserState.getInstance(context).setData(null);
    }

    /**
     * A not-authorized error means the session is gone: signs out (with a toast when notify is
     * set) and returns true. Other errors are left to the caller.
     */
    public static boolean consumeNotAuthorizedError(Context context, ErrorResponse errorResponse, boolean notify) {
        // A null response counts as not consumed.
        if (errorResponse == null || !errorResponse.isNotAuthorized()) {
            return false;
        }
        setUserSignedOut(context);
        if (notify) {
            ToastUtil.showToastCenter(context, R.string.SIGNED_OUT_SESSION_EXPIRED);
        }
        return true;
    }

    public static ProviderAccount findProviderAccount(String provider, List<ProviderAccount> accounts) {
        for (ProviderAccount account : accounts) {
            // TextUtils.equals treats two nulls as equal, so a null provider matches an account
            // with a null provider. The first match wins.
            if (TextUtils.equals(provider, account.getProvider())) {
                return account;
            }
        }
        return null;
    }

    public static String addHttpToUrl(String url) {
        if (url == null || url.contains("://")) {
            return url;
        }
        return url.startsWith("//") ? "http:" + url : "http://" + url;
    }

    public static void setAvatar(Context context, ImageView imageView, String avatarUrl, String firstName) {
        setAvatarThumbnail(context, imageView, avatarUrl, firstName, false);
    }

    public static void setAvatarThumbnail(Context context, ImageView imageView, String avatarUrl, String firstName, boolean loadSmallImage) {
        Drawable placeholder = makePlaceholder(firstName);
        // A pending load on this view is cancelled first, so an earlier request for a recycled row
        // cannot replace the placeholder later.
        if (TextUtils.isEmpty(avatarUrl)) {
            Picasso.with(context).cancelRequest(imageView);
            imageView.setImageDrawable(placeholder);
            return;
        }
        RequestCreator request = Picasso.with(context).load(addHttpToUrl(avatarUrl)).placeholder(placeholder).error(placeholder);
        if (loadSmallImage) {
            int size = DisplayUtil.dpToPx(context, SMALL_AVATAR_DP);
            // Picasso needs resize before centerCrop. onlyScaleDown leaves images already smaller
            // than the 48dp square at their own size.
            request.resize(size, size).centerCrop().onlyScaleDown();
        }
        request.into(imageView);
    }

    public static void setAvatarFromFile(Context context, ImageView imageView, File file, String firstName) {
        Drawable placeholder = makePlaceholder(firstName);
        Picasso.with(context).load(file).placeholder(placeholder).error(placeholder).into(imageView);
    }

    /**
     * A solid colour picked from the first name, so one person keeps the same colour.
     */
    private static Drawable makePlaceholder(String firstName) {
        // Upper-casing gives "anna" and "Anna" the same colour. For example, 'a' becomes 'A' (65),
        // and 65 % 6 = 5. 'B' (66) gives 66 % 6 = 0. A char is never negative, so the index is
        // always in range.
        int index = TextUtils.isEmpty(firstName) ? 0 : Character.toUpperCase(firstName.charAt(0)) % PLACEHOLDER_COLORS.length;
        return new ColorDrawable(PLACEHOLDER_COLORS[index]);
    }

    public static boolean validateName(Context context, String firstName, String lastName) {
        // Names made only of whitespace count as empty.
        if (TextUtils.isEmpty(firstName == null ? null : firstName.trim())
                || TextUtils.isEmpty(lastName == null ? null : lastName.trim())) {
            ToastUtil.showToastCenter(context, R.string.NAME_REQUIRED);
            return false;
        }
        return true;
    }

    /**
     * Empty is allowed. Otherwise digits, spaces, "+", "-" and parentheses, with at least 7 digits.
     */
    public static boolean validatePhoneNumber(Context context, String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return true;
        }
        // Both checks must pass. "+1 (555) 123" has the allowed characters and 7 digits, so it
        // passes; "12-34" has only 4 digits, so it fails.
        if (!phoneNumber.matches("[0-9 +\\-()]+") || phoneNumber.replaceAll("[^0-9]", "").length() < 7) {
            ToastUtil.showToastCenter(context, R.string.INVALID_PHONE_NUMBER);
            return false;
        }
        return true;
    }

    /**
     * Maps the wire gender ("female"/"f", "male"/"m", anything else) to the keys
     * female, male and not_specified.
     */
    public static String convertGenderToOldAPI(String wireGender) {
        // Locale.US keeps lower-casing independent of the device locale. For example, " F "
        // becomes "f", which maps to female.
        String gender = wireGender == null ? "" : wireGender.trim().toLowerCase(Locale.US);
        if (gender.equals(GENDER_FEMALE) || gender.equals("f")) {
            return GENDER_FEMALE;
        }
        if (gender.equals(GENDER_MALE) || gender.equals("m")) {
            return GENDER_MALE;
        }
        return GENDER_NOT_SPECIFIED;
    }

    public static String getGenderString(Context context, String gender) {
        if (GENDER_FEMALE.equals(gender)) {
            return context.getString(R.string.GENDER_FEMALE);
        }
        if (GENDER_MALE.equals(gender)) {
            return context.getString(R.string.GENDER_MALE);
        }
        // Every other value, including not_specified and null, shows as other.
        return context.getString(R.string.GENDER_OTHER);
    }

    /**
     * Value of the guide_user_gender analytics property; "unknown" unless female or male.
     */
    public static String getGenderTrackingValue(String gender) {
        return GENDER_FEMALE.equals(gender) || GENDER_MALE.equals(gender) ? gender : "unknown";
    }
}
