// Stand-in for Google Identity's entry point (play-services-auth, whose sign-in service can't
// answer here): hands out the phone-number hint client of SignInClient in this folder.
package com.google.android.gms.auth.api.identity;

import android.content.Context;

public final class Identity {
    private Identity() {
    }

    public static SignInClient getSignInClient(Context context) {
        return new SignInClient(context);
    }
}
