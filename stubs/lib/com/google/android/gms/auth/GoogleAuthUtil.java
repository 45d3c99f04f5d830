// Stand-in for Play services' GoogleAuthUtil (com.google.android.gms.auth), called by the served
// google-api-client-android's GoogleAccountCredential: there is no Google sign-in service here, so
// an account on the device gets a locally made OAuth token per scope until the token is cleared.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class GoogleAuthUtil {
    private static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    private static final Map<String, String> sTokens = new HashMap<>();

    private GoogleAuthUtil() {
    }

    /**
     * No main-thread check here, unlike Play services, whose getToken throws when called on the
     * main thread.
     */
    public static synchronized String getToken(Context context, String accountName, String scope)
            throws IOException, GoogleAuthException {
        boolean known = false;
        for (Account account : AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE)) {
            known |= account.name.equals(accountName);
        }
        if (!known) {
            throw new GoogleAuthException("BadUsername");
        }
        String key = accountName + "\n" + scope;
        String token = sTokens.get(key);
        if (token == null) {
            token = "ya29." + UUID.randomUUID().toString().replace("-", "");
            sTokens.put(key, token);
        }
        return token;
    }

    public static synchronized void clearToken(Context context, String token) {
        sTokens.values().remove(token);
    }
}
