/*
 * Turns a response whose "user" object holds both the profile and its "accounts" array into an
 * UpdateProfileResponse.Data. The user and each account are handed back to the Gson context, so
 * whatever adapters that Gson instance has registered do the field-level parsing.
 */
package com.sydato.android.parsing;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sydato.android.CurrentUser;
import com.sydato.android.ProviderAccount;
import com.sydato.android.model.UpdateProfileResponse;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CurrentUserResponseDataDeserializer implements JsonDeserializer<UpdateProfileResponse.Data> {
    private static final String USER = "user";
    private static final String ACCOUNTS = "accounts";

    /**
     * Deserializes every array element as a ProviderAccount and keeps them in array order. An
     * empty array gives an empty list; a null array throws when the loop starts.
     */
    private static List<ProviderAccount> parseAccounts(
        JsonArray json, JsonDeserializationContext jsonDeserializationContext) {

        List<ProviderAccount> providerAccounts = new ArrayList<>();

        for (JsonElement accountElement : json) {
            ProviderAccount account = jsonDeserializationContext.deserialize(
                accountElement, ProviderAccount.class);
            providerAccounts.add(account);
        }

        return providerAccounts;
    }

    @Override
    public UpdateProfileResponse.Data deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        // The outer element and its "user" member must both be JSON objects. Both the profile and
        // the accounts below are read from that member.
        JsonObject userObject = jsonElement.getAsJsonObject().getAsJsonObject(USER);
        UpdateProfileResponse.Data savedProfile = new UpdateProfileResponse.Data();

        CurrentUser currentUser = jsonDeserializationContext.deserialize(userObject, CurrentUser.class);
        // The accounts array is nested inside the user object, not beside it. If the key is
        // missing, getAsJsonArray returns null and parseAccounts fails.
        List<ProviderAccount> providerAccounts = parseAccounts(userObject.getAsJsonArray(ACCOUNTS), jsonDeserializationContext);

        savedProfile.setUser(currentUser);
        savedProfile.setAccounts(providerAccounts);

        return savedProfile;
    }
}
