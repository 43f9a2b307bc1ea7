package org.qtproject.qt.android.bindings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The start: plays the Qt host's part under Robolectric. It opens the launcher activity from the
 * launcher intent, draws its first frame as the renderer would, lets MySplashScreenActivity start
 * MyQtActivity, then makes a few of the calls that the C++ game makes. What Qt receives is
 * printed as "Qt <- ...".
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.gsoftteam.wordblocks");
        System.out.println("launcher intent: " + launch);
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();

        splash.getWindow().getDecorView().getViewTreeObserver().dispatchOnDraw();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
        Intent main = shadowOf(splash).getNextStartedActivity();
        System.out.println("splash started " + main.getComponent().getShortClassName() + ", finishing: " + splash.isFinishing());
        MyQtActivity activity = Robolectric.buildActivity(MyQtActivity.class, main).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("MyQtActivity resumed: " + (MyQtActivity.m_instance == activity));

        MyQtActivity.checkCapabilities();
        MyQtActivity.checkInternetConnection();
        MyQtActivity.computeInsets();
        System.out.println("isTablet() = " + MyQtActivity.isTablet());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
