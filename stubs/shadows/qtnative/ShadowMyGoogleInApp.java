// Stand-in for the C++ side of MyGoogleInApp's native methods (see Qt).
package qtnative;

import org.qtproject.qt.android.bindings.MyGoogleInApp;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Native calls are only recorded and printed through Qt.receive; no C++ code runs.
 */
@Implements(value = MyGoogleInApp.class, isInAndroidSdk = false)
public class ShadowMyGoogleInApp {
    @Implementation
    protected static void setSendPrices(String fullInfo) {
        Qt.receive("setSendPrices", fullInfo);
    }

    @Implementation
    protected static void setSendPurchaseResult(String result) {
        Qt.receive("setSendPurchaseResult", result);
    }

    @Implementation
    protected static void setSendRestoreInfo(String restoreInfo) {
        Qt.receive("setSendRestoreInfo", restoreInfo);
    }
}
