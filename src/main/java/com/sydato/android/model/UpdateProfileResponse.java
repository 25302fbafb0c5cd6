/*
 * The outer class is only a namespace. ApiUtil's Gson builds the nested Data through
 * CurrentUserResponseDataDeserializer, pairing the CurrentUser with its linked ProviderAccounts.
 * Both fields stay null until a setter runs.
 */
package com.sydato.android.model;

import com.sydato.android.CurrentUser;
import com.sydato.android.ProviderAccount;

import java.util.List;

/**
 * The user's profile with its linked accounts, as the server returns it.
 */
public class UpdateProfileResponse {

    public static class Data {

        private CurrentUser user;
        private List<ProviderAccount> accounts;

        public Data() {
        }

        public CurrentUser getUser() {
            return user;
        }

        public void setUser(CurrentUser user) {
            this.user = user;
        }

        public List<ProviderAccount> getAccounts() {
            return accounts;
        }

        public void setAccounts(List<ProviderAccount> accounts) {
            this.accounts = accounts;
        }
    }
}
