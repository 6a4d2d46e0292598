// Stand-in for google-api-client-android's GoogleAccountCredential, whose OAuth token comes from Google
// Play services (not here): requests carry the selected account's name as the bearer token, which the
// Drive stand-in (stubs/drive) takes as the account whose files it keeps.
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.accounts.Account;
import android.content.Context;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import java.util.Collection;

public class GoogleAccountCredential implements HttpRequestInitializer {
    private Account selectedAccount;

    public static GoogleAccountCredential usingOAuth2(Context context, Collection<String> scopes) {
        return new GoogleAccountCredential();
    }

    public GoogleAccountCredential setSelectedAccount(Account account) {
        selectedAccount = account;
        return this;
    }

    @Override
    public void initialize(HttpRequest request) {
        request.getHeaders().setAuthorization("Bearer " + selectedAccount.name);
    }
}
