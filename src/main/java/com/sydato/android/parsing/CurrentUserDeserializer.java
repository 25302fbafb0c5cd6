/*
 * Builds a CurrentUser from one JSON object. Only user_id is required. Each other profile field is
 * copied only when its key is present, so an absent key leaves that property as the new
 * CurrentUser left it.
 */
package com.sydato.android.parsing;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sydato.android.CurrentUser;

import java.lang.reflect.Type;

public class CurrentUserDeserializer implements JsonDeserializer<CurrentUser> {
    private static final String STATUS = "status";
    private static final String AVATAR_URL = "avatar";
    private static final String USER_ID = "user_id";
    private static final String FIRST_NAME = "firstName";
    private static final String LAST_NAME = "lastName";
    private static final String GENDER = "gender";
    private static final String COVER_URL = "cover";
    private static final String PHONE_NUMBER = "phone_number";

    @Override
    public CurrentUser deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        CurrentUser currentUser = new CurrentUser();

        // If user_id is absent, get returns null and getAsString throws a NullPointerException, so
        // the whole parse fails.
        currentUser.setId(jsonObject.get(USER_ID).getAsString());

        // The optional fields check presence with has but do not check for JSON null. A key sent
        // as null reaches getAsString on a JsonNull, which throws.
        if (jsonObject.has(FIRST_NAME)) {
            currentUser.setFirstName(jsonObject.get(FIRST_NAME).getAsString());
        }

        if (jsonObject.has(LAST_NAME)) {
            currentUser.setLastName(jsonObject.get(LAST_NAME).getAsString());
        }

        if (jsonObject.has(GENDER)) {
            currentUser.setGender(jsonObject.get(GENDER).getAsString());
        }

        if (jsonObject.has(STATUS)) {
            currentUser.setStatus(jsonObject.get(STATUS).getAsString());
        }

        if (jsonObject.has(AVATAR_URL)) {
            currentUser.setAvatarUrl(jsonObject.get(AVATAR_URL).getAsString());
        }

        if (jsonObject.has(COVER_URL)) {
            currentUser.setCoverUrl(jsonObject.get(COVER_URL).getAsString());
        }

        // Phone number alone also accepts an explicit JSON null and treats it like an absent key.
        // For example, {"user_id":"7","phone_number":null} yields a user with id "7" and no phone
        // number.
        if(jsonObject.has(PHONE_NUMBER) && !jsonObject.get(PHONE_NUMBER).isJsonNull()) {
            currentUser.setPhoneNumber(jsonObject.get(PHONE_NUMBER).getAsString());
        }

        return currentUser;
    }
}
