// Stand-in for Google UMP's UserMessagingPlatform (consent SDK, not served; see README): the consent form gives consent, the privacy options form withdraws it.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UserMessagingPlatform {

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context);
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            ConsentInformation.storeConsent(activity, true);
            listener.onConsentFormDismissed(null);
        });
    }

    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            ConsentInformation.storeConsent(activity, false);
            listener.onConsentFormDismissed(null);
        });
    }
}
