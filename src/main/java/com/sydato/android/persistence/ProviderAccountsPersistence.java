/*
 * Stores the linked accounts as one JSON string under a single SharedPreferences key, decoded with
 * Gson on each read. add and remove read, filter and rewrite the whole list. Every access takes a
 * static lock, so read-modify-write calls made through different instances do not interleave.
 */
package com.sydato.android.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sydato.android.ProviderAccount;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's linked accounts, kept as JSON in SharedPreferences.
 */
public class ProviderAccountsPersistence {

    private static final String PREFS = "provider_accounts";
    private static final String KEY = "accounts";
    /**
     * Static so that separately created instances share the same lock.
     */
    private static final Object LOCK = new Object();

    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    public ProviderAccountsPersistence(Context context) {
        preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public List<ProviderAccount> getAccounts() {
        synchronized (LOCK) {
            String json = preferences.getString(KEY, null);
            if (json == null) {
                return new ArrayList<>();
            }
            return gson.fromJson(json, new TypeToken<List<ProviderAccount>>() { }.getType());
        }
    }

    public void setAccounts(List<ProviderAccount> accounts) {
        synchronized (LOCK) {
            // apply updates the in-memory preferences at once and writes to disk later, so a
            // following getAccounts already sees this list.
            preferences.edit().putString(KEY, gson.toJson(accounts)).apply();
        }
    }

    /**
     * Adds the account, replacing one of the same provider.
     */
    public void add(ProviderAccount account) {
        synchronized (LOCK) {
            // The lock is reentrant, so taking it again inside getAccounts and setAccounts cannot
            // deadlock.
            List<ProviderAccount> accounts = withoutProvider(account.getProvider());
            accounts.add(account);
            setAccounts(accounts);
        }
    }

    /**
     * Removes the account of the same provider.
     */
    public void remove(ProviderAccount account) {
        synchronized (LOCK) {
            setAccounts(withoutProvider(account.getProvider()));
        }
    }

    public void clear() {
        synchronized (LOCK) {
            preferences.edit().remove(KEY).apply();
        }
    }

    private List<ProviderAccount> withoutProvider(String provider) {
        List<ProviderAccount> accounts = getAccounts();
        // Walks backwards so removing index i does not shift entries still to be checked. Every
        // match is removed, and two null providers count as equal.
        for (int i = accounts.size() - 1; i >= 0; i--) {
            String other = accounts.get(i).getProvider();
            if (other == null ? provider == null : other.equals(provider)) {
                accounts.remove(i);
            }
        }
        return accounts;
    }
}
