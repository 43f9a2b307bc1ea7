/*
 * Robolectric tests of the start sequence. MySplashScreenActivity, the launcher activity, shows a
 * splash drawable chosen from its meta-data by orientation, starts MyQtActivity after its first
 * frame, then finishes. MyQtActivity keeps the same drawable as its window background.
 * launchAndDraw checks the steps the tests share; setSplashMetaData replaces the launcher's
 * meta-data so the fallback keys can be tested.
 */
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
        // Nothing is started before a frame has been drawn.
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Two frames are drawn before the delayed launch runs; only one launch follows.
        splash.getWindow().getDecorView().getViewTreeObserver().dispatchOnDraw();
        shadowOf(Looper.getMainLooper()).idle();
        splash.getWindow().getDecorView().getViewTreeObserver().dispatchOnDraw();
        // 40 ms lets the delayed launch run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
        assertTrue(splash.isFinishing());
        Intent started = shadowOf(splash).getNextStartedActivity();
        // A second poll returning null shows that the second frame did not start another activity.
        assertNull(shadowOf(splash).getNextStartedActivity());
        return started;
    }

    /** Gives the launcher activity these meta-data instead of the manifest's. */
    private static void setSplashMetaData(Bundle metaData) throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ComponentName component = new ComponentName(RuntimeEnvironment.getApplication(), MySplashScreenActivity.class);
        ActivityInfo info = pm.getActivityInfo(component, PackageManager.GET_META_DATA);
        // addOrUpdateActivity stores the changed info, so the activity's later meta-data lookups
        // see these keys.
        info.metaData = metaData;
        shadowOf(pm).addOrUpdateActivity(info);
    }

    @Test
    public void splashStartsQtActivityWhichKeepsTheSplashAsBackground() {
        Intent main = launchAndDraw(R.drawable.splash_portrait);
        assertEquals(MyQtActivity.class.getName(), main.getComponent().getClassName());
        // MyQtActivity is started with FLAG_ACTIVITY_CLEAR_TOP.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        MyQtActivity activity = Robolectric.buildActivity(MyQtActivity.class, main).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.splash_portrait,
                shadowOf(activity.getWindow().getDecorView().getBackground()).getCreatedFromResId());
    }

    @Test
    public void aboutToQuitThenPauseFinishesTheTask() {
        // Pausing and resuming before quitting shows that a plain pause doesn't finish the
        // activity; only a pause after aboutToQuit does.
        MyQtActivity activity = Robolectric.buildActivity(MyQtActivity.class).setup().pause().resume().get();
        assertFalse(activity.isFinishing());
        MyQtActivity.aboutToQuit();
        activity.onPause();
        // The static flag is reset so later tests are not affected.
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
        Bundle metaData = new Bundle();
        // Only the plain key is present, with no orientation-specific key.
        metaData.putInt("android.app.splash_screen_drawable", R.drawable.icon);
        setSplashMetaData(metaData);

        launchAndDraw(R.drawable.icon);
    }

    @Test
    public void withoutAnySplashKeyTheQtActivityStillStarts() throws Exception {
        setSplashMetaData(new Bundle());
        // With no key there is no image to check and no frame is drawn, yet the launch still
        // happens after 40 ms.
        Activity splash = Robolectric.buildActivity(MySplashScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
        assertTrue(splash.isFinishing());
        assertEquals(MyQtActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
