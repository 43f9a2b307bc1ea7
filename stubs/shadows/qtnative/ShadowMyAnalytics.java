// Stand-in for the C++ side of MyAnalytics' native method (see Qt).
package qtnative;

import org.qtproject.qt.android.bindings.MyAnalytics;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = MyAnalytics.class, isInAndroidSdk = false)
public class ShadowMyAnalytics {
    @Implementation
    protected static void setFetchRemoteConfigReady(String messages) {
        Qt.receive("setFetchRemoteConfigReady", messages);
    }
}
