/* Stand-in for Google Play services (com.google.android.gms), which no registry here serves. */
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/**
 * One account is signed in at a time, for the whole process. The sign-in screen is the host's: its
 * result intent signs in the account named by AccountManager.KEY_ACCOUNT_NAME, and one without a
 * name fails.
 */
public final class GoogleSignIn {
    static final int SIGN_IN_REQUIRED = 4;
    static final int SIGN_IN_CANCELLED = 12501;

    static GoogleSignInAccount sAccount;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return sAccount;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String name = (data != null) ? data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME) : null;
        if (name == null) {
            return new Task<>(null, new ApiException(SIGN_IN_CANCELLED, "Sign in was cancelled."));
        }
        sAccount = new GoogleSignInAccount(name);
        return new Task<>(sAccount, null);
    }
}
