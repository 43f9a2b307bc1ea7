// Stand-in for Google UMP's ConsentForm (consent SDK, not served; see README): only its dismissal listener.
package com.google.android.ump;

public interface ConsentForm {

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
