package org.qtproject.qt.android.bindings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ImageView;

import com.gsoftteam.wordblocks.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /** Opens the launcher activity, draws its first frame, and returns what it started. */
    private static Intent launchAndDraw(int expectedSplash) {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.gsoftteam.wordblocks");
        assertEquals(MySplashScreenActivity.class.getName(), launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(MySplashScreenActivity.class, launch).setup().get();
        ImageView image = (ImageView) shadowOf(splash).getContentView();
        assertEquals(expectedSplash, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertNull(shadowOf(splash).getNextStartedActivity());

        splash.getWindow().getDecorView().getViewTreeObserver().dispatchOnDraw();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void splashStartsQtActivityWhichKeepsTheSplashAsBackground() {
        Intent main = launchAndDraw(R.drawable.splash_portrait);
        assertEquals(MyQtActivity.class.getName(), main.getComponent().getClassName());
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        MyQtActivity activity = Robolectric.buildActivity(MyQtActivity.class, main).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.splash_portrait,
                shadowOf(activity.getWindow().getDecorView().getBackground()).getCreatedFromResId());
    }

    @Test
    public void aboutToQuitThenPauseFinishesTheTask() {
        MyQtActivity activity = Robolectric.buildActivity(MyQtActivity.class).setup().pause().resume().get();
        assertFalse(activity.isFinishing());
        MyQtActivity.aboutToQuit();
        activity.onPause();
        MyQtActivity.isAboutToQuit = false;
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeUsesTheLandscapeSplash() {
        Intent main = launchAndDraw(R.drawable.splash_landscape);
        MyQtActivity activity = Robolectric.buildActivity(MyQtActivity.class, main).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.splash_landscape,
                shadowOf(activity.getWindow().getDecorView().getBackground()).getCreatedFromResId());
    }

    @Test
    public void withoutOrientationKeysThePlainSplashKeyIsUsed() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ComponentName component = new ComponentName(RuntimeEnvironment.getApplication(), MySplashScreenActivity.class);
        ActivityInfo info = pm.getActivityInfo(component, PackageManager.GET_META_DATA);
        info.metaData = new Bundle();
        info.metaData.putInt("android.app.splash_screen_drawable", R.drawable.icon);
        shadowOf(pm).addOrUpdateActivity(info);

        launchAndDraw(R.drawable.icon);
    }
}
