/*
 * Parses a save-profile reply, whose keys differ from the sign-in user format (first_name,
 * last_name, and a guideuser_userId id), into a CurrentUser wrapped in a SaveProfileResponse.
 * Fields are read directly without presence checks. Gender is the one value that is transformed
 * before it is stored.
 */
package com.sydato.android.parsing;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sydato.android.CurrentUser;
import com.sydato.android.model.SaveProfileResponse;
import com.sydato.android.util.AccountUtil;

import java.lang.reflect.Type;

/**
 * The CurrentUser is built by hand here, not through the Gson context, so any CurrentUser adapter
 * registered elsewhere plays no part in this reply.
 */
public class SaveProfileResponseDeserializer implements JsonDeserializer<SaveProfileResponse> {
    private static final String USER_ID = "guideuser_userId";
    private static final String FIRST_NAME = "first_name";
    private static final String LAST_NAME = "last_name";
    private static final String GENDER = "gender";
    private static final String PHONE_NUMBER = "phone_number";
    private static final String EMAIL = "email";
    private static final String IS_STAFF = "is_staff";
    private static final String AVATAR_URL = "avatar";
    private static final String VERIFIED = "verified";

    @Override
    public SaveProfileResponse deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        CurrentUser currentUser = new CurrentUser();

        // Every field read here is required: a missing key makes get() return null and the call
        // throw. Only the phone number may be an explicit JSON null, which leaves it unset.
        currentUser.setId(jsonObject.get(USER_ID).getAsString());
        currentUser.setFirstName(jsonObject.get(FIRST_NAME).getAsString());
        currentUser.setLastName(jsonObject.get(LAST_NAME).getAsString());
        currentUser.setAvatarUrl(jsonObject.get(AVATAR_URL).getAsString());
        if (!jsonObject.get(PHONE_NUMBER).isJsonNull()) {
            currentUser.setPhoneNumber(jsonObject.get(PHONE_NUMBER).getAsString());
        }

        // Gender is passed through AccountUtil.convertGenderToOldAPI before it is stored, so the
        // user holds the converted form and not the string received.
        String genderFromWire = jsonObject.get(GENDER).getAsString();
        String gender = AccountUtil.convertGenderToOldAPI(genderFromWire);
        currentUser.setGender(gender);
        // The response carries only the user; no account list is parsed from this reply.
        SaveProfileResponse saveProfileResponse = new SaveProfileResponse();
        saveProfileResponse.setCurrentUser(currentUser);

        return saveProfileResponse;
    }
}
