// Stand-in for Play Games v2's PlayGamesSdk (sign-in service, not served here; see README).
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGamesSdk {
    private PlayGamesSdk() {}

    public static void initialize(Context context) {
        // Nothing to set up: the stand-in keeps the player's state in static fields of its clients.
    }
}
