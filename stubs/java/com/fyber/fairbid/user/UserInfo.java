// Stand-in for FairBid's UserInfo (ad service; see README): keeps the privacy consents the app gives.
package com.fyber.fairbid.user;

import android.content.Context;

public class UserInfo {

    private static boolean gdprConsent = false;
    private static boolean lgpdConsent = false;

    public static void setGdprConsent(boolean consent, Context context) {
        gdprConsent = consent;
    }

    public static void setLgpdConsent(boolean consent, Context context) {
        lgpdConsent = consent;
    }

    // Test hook: the GDPR consent last given.
    public static boolean getGdprConsent() {
        return gdprConsent;
    }

    // Test hook: the LGPD consent last given.
    public static boolean getLgpdConsent() {
        return lgpdConsent;
    }
}
