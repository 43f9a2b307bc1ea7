// Stand-in for Play Games v2's GamesSignInClient (sign-in service, not served here; see README): the player
// is signed out until signIn().
package com.google.android.gms.games;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesSignInClient {
    static boolean signedIn = false;

    GamesSignInClient() {}

    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(signedIn));
    }

    public Task<AuthenticationResult> signIn() {
        signedIn = true;
        return Tasks.forResult(new AuthenticationResult(true));
    }

    // Test hook: the player signs out (done in the Play Games app, so the real client has no such call).
    public static void signOut() {
        signedIn = false;
    }

    // The failure that the other clients give for a player who is not signed in.
    static <T> Task<T> signInRequired() {
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
    }
}
