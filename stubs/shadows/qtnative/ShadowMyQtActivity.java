// Stand-in for the C++ side of MyQtActivity's native methods (see Qt).
package qtnative;

import org.qtproject.qt.android.bindings.MyQtActivity;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(value = MyQtActivity.class, isInAndroidSdk = false)
public class ShadowMyQtActivity extends ShadowActivity {
    @Implementation
    protected static void setShowOkDialogFor(String title, String body, String text) {
        Qt.receive("setShowOkDialogFor", title, body, text);
    }

    @Implementation
    protected static void setAdBannerClicked() {
        Qt.receive("setAdBannerClicked");
    }

    @Implementation
    protected static void setAdRewardedCompleted() {
        Qt.receive("setAdRewardedCompleted");
    }

    @Implementation
    protected static void setAppProperty_Bool(String x, boolean y) {
        Qt.receive("setAppProperty_Bool", x, y);
    }

    @Implementation
    protected static void setAppProperty_Float(String x, float y) {
        Qt.receive("setAppProperty_Float", x, y);
    }

    @Implementation
    protected static void setAppProperty_Int(String x, int y) {
        Qt.receive("setAppProperty_Int", x, y);
    }
}
