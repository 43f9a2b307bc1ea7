/*
 * Checks the static device helpers of MyQtActivity under Robolectric: the app properties each one
 * reports to Qt, the requested orientation, the fully drawn report, vibration patterns and the
 * intents they start. Setup builds a running activity, runs the main looper and clears
 * Qt.received, so each test sees only its own messages. Most calls are followed by idle() so that
 * work posted to the main looper has run before the assertions.
 */
package org.qtproject.qt.android.bindings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Log;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVibrator;

import qtnative.Qt;

@RunWith(RobolectricTestRunner.class)
public class DeviceCallsTest {
    private MyQtActivity activity;

    @Before
    public void startQt() {
        activity = Robolectric.buildActivity(MyQtActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Qt.received.clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void checkCapabilitiesReportsSdkAndHaptics() {
        MyQtActivity.checkCapabilities();
        idle();
        // The SDK level must be the first message, while the haptic flag may appear at any
        // position.
        assertEquals("setAppProperty_Int(Android_SDK_INT, " + Build.VERSION.SDK_INT + ")", Qt.received.get(0));
        assertTrue(Qt.received.contains("setAppProperty_Bool(hasHaptic, true)"));
    }

    @Test
    public void checkInternetConnectionReportsTheNetworkAndClearsPending() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Gives the active network the internet capability so the check reports InternetOn true;
        // each check ends by sending checkIC_Pending false.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(),
                new NetworkCapabilities.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build());
        MyQtActivity.checkInternetConnection();
        idle();
        assertEquals("[setAppProperty_Bool(InternetOn, true), setAppProperty_Bool(checkIC_Pending, false)]", Qt.received.toString());

        Qt.received.clear();
        // With no active network info, the same check reports InternetOn false and still clears
        // the pending flag.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MyQtActivity.checkInternetConnection();
        idle();
        assertEquals("[setAppProperty_Bool(InternetOn, false), setAppProperty_Bool(checkIC_Pending, false)]", Qt.received.toString());
    }

    @Test
    public void computeInsetsReportsLeftAndTop() {
        // There is no idle here, so both insets must be sent before computeInsets returns; the
        // default window has none, so left and top are 0.
        MyQtActivity.computeInsets();
        assertEquals("[setAppProperty_Int(insetLeft, 0), setAppProperty_Int(insetTop, 0)]", Qt.received.toString());
    }

    @Test
    public void aPhoneIsNoTablet() {
        // The default Robolectric screen gives false, and the w800dp-h1280dp qualifier in the next
        // test gives true.
        assertFalse(MyQtActivity.isTablet());
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    public void aLargeScreenIsATablet() {
        assertTrue(MyQtActivity.isTablet());
    }

    @Test
    public void setScreenOrientationRequestsIt() {
        MyQtActivity.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void reportFullyDrawnIsReportedOnce() {
        // The flag is static, so it is reset first to make the first call report; two calls must
        // yield one fully drawn report and one log line ending in reportFullyDrawnFunc.
        MyQtActivity.isFullyDrawn = false;
        MyQtActivity.reportFullyDrawnFunc();
        MyQtActivity.reportFullyDrawnFunc();
        idle();
        assertTrue(shadowOf(activity).getReportFullyDrawn());
        long reports = ShadowLog.getLogsForTag(MyConstants.LOG_TAG).stream()
                .filter(l -> l.msg.endsWith("reportFullyDrawnFunc")).count();
        assertEquals(1, reports);
    }

    @Test
    public void vibratePlaysEachKnownPattern() {
        ShadowVibrator vibrator = shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
        // Intensity 3 still plays basic as a single 150 ms pattern; select is a plain 50 ms
        // one-shot, and success, error and warning are three-step patterns.
        MyQtActivity.vibrate("basic", 3);
        assertArrayEquals(new long[]{150}, vibrator.getPattern());
        MyQtActivity.vibrate("select", 0);
        assertEquals(50, vibrator.getMilliseconds());
        MyQtActivity.vibrate("success", 0);
        assertArrayEquals(new long[]{50, 100, 150}, vibrator.getPattern());
        MyQtActivity.vibrate("error", 0);
        assertArrayEquals(new long[]{150, 100, 50}, vibrator.getPattern());
        MyQtActivity.vibrate("warning", 0);
        assertArrayEquals(new long[]{100, 100, 100}, vibrator.getPattern());
    }

    @Test
    public void vibrateIgnoresUnknownTypesAndIntensities() {
        ShadowVibrator vibrator = shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
        // Intensity 4 and the type buzz are outside the accepted values, so neither call starts a
        // vibration.
        MyQtActivity.vibrate("basic", 4);
        MyQtActivity.vibrate("buzz", 1);
        assertFalse(vibrator.isVibrating());
    }

    @Test
    public void shareAppOffersAPlainTextSend() {
        // The first argument is not checked here; the subject and the text must end up on the
        // ACTION_SEND intent wrapped in a chooser.
        MyQtActivity.shareApp("app", "A word game", "Play with me");
        idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("A word game", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Play with me", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void openSettingsForTTSStartsTheTtsSettings() {
        MyQtActivity.openSettingsForTTS();
        idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.settings.TTS_SETTINGS", settings.getAction());
        // The settings intent needs FLAG_ACTIVITY_NEW_TASK, and the null check proves that only
        // one activity was started.
        assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
