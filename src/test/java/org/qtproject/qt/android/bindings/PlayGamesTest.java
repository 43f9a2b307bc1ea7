/*
 * Exercises MyGooglePlayGameServices against the Play Games stubs: sign-in, cloud saves,
 * leaderboards and achievements, and the OK dialogs sent to Qt when the player is signed out.
 * Setup signs the stub client out and resets the static fields of the services class, because
 * these fields keep their values from one test to the next. signIn() calls logIn twice because the
 * first test shows that only the second call ends signed in.
 */
package org.qtproject.qt.android.bindings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.LeaderboardsClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import qtnative.Qt;

@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {
    /**
     * The dialog Qt receives when a leaderboard is requested while signed out.
     */
    private static final String LEADERBOARDS_DIALOG = "setShowOkDialogFor(WordBlocks, Leaderboards are not available. "
            + "Please sign in to Google Play Games and try again., OK)";
    private MyQtActivity activity;

    @Before
    public void startSignedOut() {
        activity = Robolectric.buildActivity(MyQtActivity.class).setup().get();
        GamesSignInClient.signOut();
        MyGooglePlayGameServices.m_instance = null;
        MyGooglePlayGameServices.isLoggedIn = false;
        MyGooglePlayGameServices.doCloudSave = true;
        MyGooglePlayGameServices.doFetchSaveAtConnect = true;
        Qt.received.clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void signIn() {
        MyGooglePlayGameServices.logIn();
        MyGooglePlayGameServices.logIn();
        idle();
        Qt.received.clear();
    }

    @Test
    public void secondLogInSignsInAndTheConnectionFetchesTheSaveOnce() {
        // The first logIn only reports being signed out.
        MyGooglePlayGameServices.logIn();
        idle();
        assertEquals("[setAppProperty_Bool(isLoggedToGS, false)]", Qt.received.toString());

        Qt.received.clear();
        // The second logIn signs in, and the connection fetches the globalJSON save, which is
        // empty here.
        MyGooglePlayGameServices.logIn();
        idle();
        assertTrue(MyGooglePlayGameServices.isLoggedIn());
        assertEquals("[setAppProperty_Bool(isLoggedToGS, true), setFetchSaveReady(globalJSON, )]", Qt.received.toString());

        Qt.received.clear();
        // A later init only reports the sign-in again, with no second fetch of the save.
        MyGooglePlayGameServices.initGooglePlayGameServices();
        idle();
        assertEquals("[setAppProperty_Bool(isLoggedToGS, true)]", Qt.received.toString());
    }

    @Test
    public void cloudSaveRoundTrip() {
        signIn();
        MyGooglePlayGameServices.pushSave("k", "{\"a\":1}", 5, 1000);
        idle();
        // The fetch after the push returns the pushed JSON, and the fetch after the delete returns
        // an empty string.
        MyGooglePlayGameServices.fetchSave("k");
        idle();
        MyGooglePlayGameServices.deleteSave("k");
        idle();
        MyGooglePlayGameServices.fetchSave("k");
        idle();
        assertEquals("[setPushSaveReady(k, true), setFetchSaveReady(k, {\"a\":1}), setFetchSaveReady(k, )]",
                Qt.received.toString());

        Qt.received.clear();
        // With doCloudSave off, push, fetch and delete send nothing to Qt, even after the looper
        // has run.
        MyGooglePlayGameServices.doCloudSave = false;
        MyGooglePlayGameServices.pushSave("k", "{}", 6, 2000);
        MyGooglePlayGameServices.fetchSave("k");
        MyGooglePlayGameServices.deleteSave("k");
        idle();
        assertTrue(Qt.received.isEmpty());
    }

    @Test
    public void aFailedDeleteIsOnlyLogged() {
        signIn();
        // Both open the save before either deletes it, so the second delete fails.
        MyGooglePlayGameServices.deleteSave("k");
        MyGooglePlayGameServices.deleteSave("k");
        idle();
        // The failed delete sends no message to Qt.
        assertTrue(Qt.received.isEmpty());
    }

    @Test
    public void leaderboardsWhenSignedInAndADialogWhenNot() {
        // While signed out, showLeaderboard sends the OK dialog and starts no activity.
        MyGooglePlayGameServices.showLeaderboard("board");
        idle();
        assertEquals("[" + LEADERBOARDS_DIALOG + "]", Qt.received.toString());

        signIn();
        MyGooglePlayGameServices.showLeaderboard("board");
        // An empty id opens the list of all leaderboards, and a named board opens that board with
        // request code 9004.
        MyGooglePlayGameServices.showLeaderboard("");
        MyGooglePlayGameServices.submitScore("board", 120);
        idle();
        // The most recent screen comes first.
        Intent all = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.google.android.gms.games.SHOW_ALL_LEADERBOARDS", all.getAction());
        ShadowActivity.IntentForResult one = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("board", one.intent.getStringExtra("com.google.android.gms.games.LEADERBOARD_ID"));
        assertEquals(9004, one.requestCode);
        // submitScore leaves 120 as the board's best score in the stub.
        assertEquals(Long.valueOf(120), LeaderboardsClient.getBestScore("board"));
    }

    @Test
    public void achievementsWhenSignedInAndADialogWhenNot() {
        MyGooglePlayGameServices.showAchievements();
        // The two calls together send a single dialog, and the achievement stays locked.
        MyGooglePlayGameServices.unLockAchivement("first_word");
        idle();
        assertEquals("[setShowOkDialogFor(WordBlocks, Achievements are not available. "
                + "Please sign in to Google Play Games and try again., OK)]", Qt.received.toString());
        assertFalse(AchievementsClient.isUnlocked("first_word"));

        signIn();
        MyGooglePlayGameServices.showAchievements();
        MyGooglePlayGameServices.unLockAchivement("first_word");
        idle();
        assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS",
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertTrue(AchievementsClient.isUnlocked("first_word"));
    }

    @Test
    public void aRefusalIsShownWithItsStatusCode() {
        signIn();
        // Signing the stub out after a sign-in makes the next request fail with an ApiException,
        // and the dialog then appends the status code 4 and the exception text.
        GamesSignInClient.signOut();
        MyGooglePlayGameServices.showLeaderboard("board");
        idle();
        assertEquals(1, Qt.received.size());
        // The received message is passed as the assertion's description, so a failure shows it.
        assertTrue(Qt.received.get(0), Qt.received.get(0).startsWith("setShowOkDialogFor(WordBlocks, Leaderboards are not available. "
                + "Please sign in to Google Play Games and try again. (status code 4): com.google.android.gms.common.api.ApiException: 4"));
    }
}
