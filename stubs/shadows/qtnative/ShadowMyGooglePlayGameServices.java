// Stand-in for the C++ side of MyGooglePlayGameServices' native methods (see Qt).
package qtnative;

import org.qtproject.qt.android.bindings.MyGooglePlayGameServices;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Both native calls are only recorded through Qt.receive; no C++ code runs.
 */
@Implements(value = MyGooglePlayGameServices.class, isInAndroidSdk = false)
public class ShadowMyGooglePlayGameServices {
    @Implementation
    protected static void setFetchSaveReady(String key, String json) {
        Qt.receive("setFetchSaveReady", key, json);
    }

    @Implementation
    protected static void setPushSaveReady(String key, boolean isOk) {
        Qt.receive("setPushSaveReady", key, isOk);
    }
}
