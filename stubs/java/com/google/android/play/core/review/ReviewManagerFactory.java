// Stand-in for Play In-App Review's ReviewManagerFactory (the flow needs the Play Store app).
package com.google.android.play.core.review;

import android.content.Context;

public final class ReviewManagerFactory {
    private ReviewManagerFactory() {
    }

    public static ReviewManager create(Context context) {
        return new ReviewManager(context.getApplicationContext());
    }
}
