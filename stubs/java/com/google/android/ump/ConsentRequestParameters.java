// Stand-in for Google UMP's ConsentRequestParameters (consent SDK, not served; see README): what a consent-info update is asked with.
// The stand-in's consent form is the same for every age, so the setting is only taken.
package com.google.android.ump;

public class ConsentRequestParameters {

    private ConsentRequestParameters() {
    }

    public static class Builder {

        public Builder setTagForUnderAgeOfConsent(boolean tagForUnderAgeOfConsent) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
