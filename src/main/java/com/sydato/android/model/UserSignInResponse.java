/*
 * Only the nested Data is used: AccountApi.signIn returns it, and ApiUtil's Gson builds it through
 * UserSignInResponseDataDeserializer. Data pairs the session token with the user and the accounts.
 */
package com.sydato.android.model;

import com.sydato.android.CurrentUser;
import com.sydato.android.ProviderAccount;

import java.util.List;

/**
 * Sign-in answer: the session token ("gbst"), the user and the user's linked accounts.
 */
public class UserSignInResponse {

    public static class Data {

        /**
         * The bare token; requests send it after a "GBST " prefix, as SaveProfileRequest does.
         */
        private String gbst;
        private CurrentUser user;
        private List<ProviderAccount> accounts;

        public Data() {
        }

        public String getGbst() {
            return gbst;
        }

        public void setGbst(String gbst) {
            this.gbst = gbst;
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
