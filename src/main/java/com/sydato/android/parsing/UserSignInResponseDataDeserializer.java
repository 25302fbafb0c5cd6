/*
 * Parses a sign-in reply into UserSignInResponse.Data: the top-level gbst string, the "user"
 * object, and the accounts array nested in that user. The user is deserialized first because its
 * id is then stamped onto every parsed account.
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
import com.sydato.android.model.UserSignInResponse;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class UserSignInResponseDataDeserializer
    implements JsonDeserializer<UserSignInResponse.Data> {
    private static final String GBST = "gbst";
    private static final String USER = "user";
    private static final String ACCOUNTS = "accounts";

    /**
     * Works like a plain element-by-element deserialization, except that each account is also
     * given the owning user's id. For example, user id "42" with two account elements gives two
     * accounts whose userId is "42".
     */
    private static List<ProviderAccount> parseAccounts(
        String userId, JsonArray json, JsonDeserializationContext jsonDeserializationContext) {

        List<ProviderAccount> providerAccounts = new ArrayList<>();

        for (JsonElement accountElement : json) {
            ProviderAccount account = jsonDeserializationContext.deserialize(
                accountElement, ProviderAccount.class);

            account.setUserId(userId);

            providerAccounts.add(account);
        }

        return providerAccounts;
    }

    @Override
    public UserSignInResponse.Data deserialize(
        JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext)
        throws JsonParseException {

        JsonObject jsonObject = jsonElement.getAsJsonObject();
        // The user object must be present: both the CurrentUser and the accounts array are read
        // from it.
        JsonObject userObject = jsonObject.getAsJsonObject(USER);
        UserSignInResponse.Data data = new UserSignInResponse.Data();

        // gbst is required at the top level; a missing key makes getAsString throw.
        String gbst = jsonObject.get(GBST).getAsString();

        CurrentUser userSignInUser = jsonDeserializationContext.deserialize(
            userObject, CurrentUser.class);

        // This must run after the user is deserialized, because the id passed in comes from the
        // resulting CurrentUser.
        List<ProviderAccount> providerAccounts = parseAccounts(
            userSignInUser.getId(), userObject.getAsJsonArray(ACCOUNTS),
            jsonDeserializationContext);

        data.setGbst(gbst);
        data.setUser(userSignInUser);
        data.setAccounts(providerAccounts);

        return data;
    }
}
