// Stand-in for google-api-client-android's exception for a token that needs the user's consent (see
// GoogleAccountCredential in this folder, which never asks for one).
package com.google.api.client.googleapis.extensions.android.gms.auth;

import com.google.android.gms.auth.UserRecoverableAuthException;
import java.io.IOException;

public class UserRecoverableAuthIOException extends IOException {
    public UserRecoverableAuthIOException(UserRecoverableAuthException cause) {
        super(cause);
    }
}
