// Stand-in for Google UMP's ConsentInformation (consent SDK, not served; see README): the consent kept in the app's SharedPreferences.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {

    public enum PrivacyOptionsRequirementStatus {
        UNKNOWN,
        NOT_REQUIRED,
        REQUIRED
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    private static final String PREFS = "ump_consent";
    private static final String KEY_CONSENT = "consent_given";

    private final Context context;

    ConsentInformation(Context context) {
        this.context = context.getApplicationContext();
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener successListener,
                                         OnConsentInfoUpdateFailureListener failureListener) {
        // Every update succeeds in this stub and is posted to the main thread, with the activity,
        // parameters and failure listener ignored, while the UMP SDK asks its server and can call
        // the failure listener.
        new Handler(Looper.getMainLooper()).post(successListener::onConsentInfoUpdateSuccess);
    }

    public boolean canRequestAds() {
        return isConsentGiven(context);
    }

    // Once consent is stored the user must be able to withdraw it.
    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        return isConsentGiven(context) ? PrivacyOptionsRequirementStatus.REQUIRED : PrivacyOptionsRequirementStatus.NOT_REQUIRED;
    }

    static boolean isConsentGiven(Context context) {
        return prefs(context).getBoolean(KEY_CONSENT, false);
    }

    static void storeConsent(Context context, boolean given) {
        prefs(context).edit().putBoolean(KEY_CONSENT, given).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
