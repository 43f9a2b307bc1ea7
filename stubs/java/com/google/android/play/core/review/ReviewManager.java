// Stand-in for Play In-App Review's ReviewManager (the flow needs the Play Store app): the review
// screen is the Play Store's, started from the activity for the app that asked.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ReviewManager {
    public static final String ACTION_SHOW_REVIEW = "com.google.android.play.core.review.SHOW_REVIEW";

    private final Context context;

    ReviewManager(Context context) {
        this.context = context;
    }

    public Task<ReviewInfo> requestReviewFlow() {
        return Tasks.forResult(new ReviewInfo(context.getPackageName()));
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        activity.startActivity(new Intent(ACTION_SHOW_REVIEW)
                .setPackage("com.android.vending")
                .putExtra(Intent.EXTRA_PACKAGE_NAME, reviewInfo.packageName));
        return Tasks.forResult(null);
    }
}
