package com.sydato.android.network;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;
import com.sydato.android.model.SaveProfileResponse;
import com.sydato.android.util.AccountUtil;

import java.io.File;
import java.io.IOException;

/**
 * Saves the user's profile as a multipart form: only the fields that were set, the phone number
 * always, and the avatar as a file part. The token is passed without its "GBST " prefix.
 */
public class SaveProfileRequest implements ApiRequest<SaveProfileResponse> {
    private final String userId;
    private final String sessionToken;
    private File avatar;
    private String firstName;
    private String lastName;
    private String phoneNumber = "";
    private String gender;

    public SaveProfileRequest(String userId, String sessionToken) {
        this.userId = userId;
        this.sessionToken = sessionToken;
    }

    public void setAvatar(File avatar) {
        this.avatar = avatar;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * Takes a GenderSpinner key; the wire knows "female" and "male", and "" for not specified.
     */
    public void setGender(String gender) {
        this.gender = AccountUtil.GENDER_FEMALE.equals(gender) || AccountUtil.GENDER_MALE.equals(gender) ? gender : "";
    }

    @Override
    public SaveProfileResponse execute(AccountApi api) throws IOException {
        MultipartBuilder form = new MultipartBuilder().type(MultipartBuilder.FORM);
        form.addFormDataPart("user_id", userId);
        addField(form, "first_name", firstName);
        addField(form, "last_name", lastName);
        addField(form, "phone_number", phoneNumber != null ? phoneNumber : "");
        addField(form, "gender", gender);
        if (avatar != null) {
            form.addFormDataPart("avatar", avatar.getName(), RequestBody.create(MediaType.parse("image/jpeg"), avatar));
        }
        return ApiUtil.execute(api.saveProfile("GBST " + sessionToken, form.build()));
    }

    private static void addField(MultipartBuilder form, String name, String value) {
        if (value != null) {
            form.addFormDataPart(name, value);
        }
    }
}
