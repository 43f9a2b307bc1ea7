// Stand-in for Qt's QtActivity, the host that starts the C++ game: a plain Activity here. The
// C++ side's answers to the Java calls are Robolectric shadows in stubs/shadows.
package org.qtproject.qt.android.bindings;

import android.app.Activity;

public class QtActivity extends Activity {
}
