/*
 * Connects the game to Google Play Games Services through static methods called from the Qt side,
 * and reports results back through the two native callbacks, each of which is posted to the
 * activity's UI thread. The first logIn runs initGooglePlayGameServices, which sets up the SDK and
 * both clients and silently checks authentication. onConnected and onDisconnected then set the
 * shared isLoggedIn flag and the isLoggedToGS app property. Saves are snapshots keyed by name:
 * pushSave writes them, fetchSave reads them and deleteSave removes them, and all three return at
 * once when doCloudSave is false. Leaderboard and achievement calls act only while isLoggedIn is
 * true; otherwise they show an OK dialog or do nothing.
 */
package org.qtproject.qt.android.bindings;

import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.gsoftteam.wordblocks.R;

import java.io.IOException;
import java.util.Calendar;

public class MyGooglePlayGameServices{
    // Client used to sign in with Google APIs
    public static GamesSignInClient mGamesSignInClient = null;
    // Client used to interact with the Snapshot API.
    public static SnapshotsClient mSnapshotsClient     = null;
    /**
     * Set true by onConnected on the callback thread and false by onDisconnected on the UI thread.
     * It gates the leaderboard, achievement and score calls through isLoggedIn().
     */
    public static boolean         isLoggedIn           = false   ;
    /**
     * When false, pushSave, fetchSave and deleteSave return immediately, so no native callback is
     * made and the Qt side receives no ready signal.
     */
    public static boolean         doCloudSave          = true    ;
    /**
     * One-shot switch: onConnected fetches fetchKeyAtConnect and then clears this flag, so only
     * the first connection in the process triggers an automatic fetch.
     */
    public static boolean         doFetchSaveAtConnect = true    ;
    public static String          fetchKeyAtConnect    = "globalJSON";
    /**
     * Non-null only after initGooglePlayGameServices has run; logIn uses it to choose between
     * first-time setup and an interactive sign-in.
     */
    public static MyGooglePlayGameServices m_instance  = null;

    // Request code used to invoke sign in user interactions.
    private static final int RC_SIGN_IN          = 9001;
    private static final int RC_UNUSED           = 5001;
    /**
     * Request codes passed to startActivityForResult when the achievements and leaderboard screens
     * are opened.
     */
    private static final int RC_ACHIEVEMENT_UI   = 9003;
    private static final int RC_LEADERBOARD_UI   = 9004;

    /**
     * Implemented on the native Qt side. The fetch callback receives the snapshot text, or an
     * empty string when the open or read fails; the push callback receives whether the commit
     * succeeded.
     */
    public static native void setFetchSaveReady(String key, String json);
    public static native void setPushSaveReady(String key, boolean isOk);

    /**
     * Needs MyQtActivity.m_instance to be set already, because the SDK and both clients are built
     * from it. A second call keeps the existing instance but rebuilds the clients and repeats the
     * authentication check.
     */
    public static void initGooglePlayGameServices(){
        if(m_instance==null){
            m_instance = new MyGooglePlayGameServices();
        }
        // Play Games SDK initialization
        PlayGamesSdk.initialize(MyQtActivity.m_instance);

        // GamesSignInClient initialization
        mGamesSignInClient = PlayGames.getGamesSignInClient(MyQtActivity.m_instance);

        // SnapshotsClient initialization
        mSnapshotsClient   = PlayGames.getSnapshotsClient(MyQtActivity.m_instance);

        // Check if the user is authenticated
        mGamesSignInClient.isAuthenticated().addOnCompleteListener(isAuthenticatedTask -> {
                    // A failed check task counts as not signed in, and the && keeps getResult from
                    // being called on that failed task, where it would throw.
                    boolean isAuthenticated = isAuthenticatedTask.isSuccessful() &&
                            isAuthenticatedTask.getResult().isAuthenticated();
                    if (isAuthenticated) {
                        // Continue with Play Games Services
                        Log.d("WordBlocks: Android-MyGooglePlayGameServices", "isAuthenticated(): success");
                        onConnected();
                    } else {
                        // Not signed in
                        Log.d("WordBlocks: Android-MyGooglePlayGameServices", "isAuthenticated(): failure", isAuthenticatedTask.getException());
                        // onDisconnected posts its state change to the UI thread, unlike
                        // onConnected, which sets isLoggedIn here directly.
                        onDisconnected();
                    }
                }
        );
    }

    public static boolean isLoggedIn(){
        return isLoggedIn;
    }

    /**
     * The first call only initializes, which runs the silent authentication check. Only later
     * calls start the interactive signIn, and a successful one connects like the check does.
     */
    public static void logIn(){
        Log.d("WordBlocks: Android-MyGooglePlayGameServices", "logIn(): connecting");
        if(m_instance==null){
            initGooglePlayGameServices();
        }
        else{
            try {
                // Only success is handled: a failed or cancelled interactive sign-in leaves
                // isLoggedIn and the app property as they were.
                mGamesSignInClient.signIn().addOnCompleteListener(signInTask -> {
                    if (signInTask.isSuccessful() && signInTask.getResult().isAuthenticated()) {
                        onConnected();
                    }
                });
            }
            catch (Exception e) {
                Log.d(MyConstants.LOG_TAG, "MyGooglePlayGameServices - MAJOR FAILURE to logIn");
            }
        }
    }

    /**
     * Only logs; it releases no clients and leaves isLoggedIn unchanged.
     */
    public static void onStop() {
        Log.d("WordBlocks: Android-MyGooglePlayGameServices", "onStop(): disconnecting");
    }

    /**
     * Runs from a Play Games task callback. The snapshots client is fetched again from the current
     * activity before the optional fetch at connect.
     */
    private static void onConnected() {
        Log.d("WordBlocks: Android-MyGooglePlayGameServices", "onConnected(): connected to Google APIs");
        isLoggedIn = true;
        mSnapshotsClient = PlayGames.getSnapshotsClient(MyQtActivity.m_instance);
        // fetchSave only starts the request, so this flag is cleared before the result reaches
        // setFetchSaveReady, and later reconnects do not fetch again.
        if (doFetchSaveAtConnect == true){
            fetchSave(fetchKeyAtConnect);
            doFetchSaveAtConnect = false;
        }
        MyQtActivity.m_instance.runOnUiThread(new Runnable()
        {
            @Override
            public void run(){
                // The property is updated on the UI thread, matching onDisconnected, which sets it
                // back to false.
                MyQtActivity.setAppProperty_Bool("isLoggedToGS", true);
            }
        });
    }

    /**
     * Opens the snapshot named key, creating it if missing, and resolves conflicts by keeping the
     * most recently modified version. It then overwrites the contents with value and commits
     * progress and played time. The commit result is reported through setPushSaveReady, and a
     * failed open is reported as a failed save.
     */
    public static void pushSave(final String key, final String value, final long progressValue, final long playedTimeMillis) {
        if (!doCloudSave) return;
        try {
            // The client is fetched afresh for every save instead of relying on the one created at
            // initialization.
            mSnapshotsClient = PlayGames.getSnapshotsClient(MyQtActivity.m_instance); if(mSnapshotsClient==null){logIn();}
            mSnapshotsClient.open(key, true,
                SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED).addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
                @Override
                public void onComplete(@NonNull Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                    if (task.isSuccessful()) {
                        // Snapshot opened (created if necessary); write the new data
                        Snapshot snapshot = task.getResult().getData();
                        // getBytes uses the platform default charset, which is UTF-8 on Android,
                        // and fetchSave decodes with the same default, so the text round-trips.
                        // writeBytes replaces the whole contents, which are stored only when
                        // commitAndClose succeeds.
                        byte[] newDataForSnapshot = value.getBytes();
                        snapshot.getSnapshotContents().writeBytes(newDataForSnapshot);
                        // Create the change operation
                        SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder().
                            setProgressValue(progressValue).
                            setPlayedTimeMillis(playedTimeMillis).
                            setDescription("Modified data at: " + Calendar.getInstance().getTime()).build();
                        // Commit the operation
                        if (mSnapshotsClient != null) {
                            // The progress value committed here is what fetchSave's
                            // highest-progress policy compares. For example, when two copies with
                            // progress 40 and 55 conflict, a fetch resolves to the copy with 55.
                            mSnapshotsClient.commitAndClose(snapshot, metadataChange).addOnCompleteListener(new OnCompleteListener<SnapshotMetadata>() {
                                @Override
                                public void onComplete(@NonNull Task<SnapshotMetadata> task) {
                                    // Both branches report to Qt on the UI thread, so a caller
                                    // waiting on setPushSaveReady hears back once the commit
                                    // finishes.
                                    if (task.isSuccessful()) {
                                        Log.d("WordBlocks: Android-MyGooglePlayGameServices", "pushSave-Completed_SUCCESS()");
                                        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                                            public void run() {
                                                setPushSaveReady(key, true);
                                            }
                                        });
                                    }
                                    else {
                                        Log.d("WordBlocks: Android-MyGooglePlayGameServices", "pushSave-Completed_FAIL()");
                                        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                                            public void run() {
                                                setPushSaveReady(key, false);
                                            }
                                        });
                                    }
                                }
                            });
                        }
                        else {
                            Log.d("WordBlocks: Android-MyGooglePlayGameServices", "pushSave-Completed_FAIL()");
                            MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                                public void run() {
                                    setPushSaveReady(key, false);
                                }
                            });
                        }
                    }
                    else {
                        // The open failed, so there is no snapshot to commit, and Qt is told that
                        // the save for this key failed.
                        Exception e = task.getException();
                        Log.d("WordBlocks: Android-MyGooglePlayGameServices", "pushSave-Completed_FAIL()", e);
                        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                            public void run() {
                                setPushSaveReady(key, false);
                            }
                        });
                    }
                }
            });
        } catch (Throwable e) {
            // Exceptions thrown while the request is being started end here and are only logged;
            // setPushSaveReady is not called for them.
            Log.d("WordBlocks: Android-MyGooglePlayGameServices", "Failed to pushSave.", e);
        }
    }

    /**
     * Reads the snapshot named key and passes its text to Qt through setFetchSaveReady. Opening
     * with true creates the snapshot when it is missing. Conflicts keep the copy with the highest
     * progress value, which pushSave records. The open task flows through a continuation that
     * reads the bytes and then a final listener that decodes and delivers them.
     */
    public static void fetchSave(final String key){
        if (!doCloudSave) return;
        try {
            mSnapshotsClient = PlayGames.getSnapshotsClient(MyQtActivity.m_instance); if(mSnapshotsClient==null){logIn(); Log.d("WordBlocks: Android-MyGooglePlayGameServices", "mSnapshotsClient is null before fetchSave."); MyQtActivity.m_instance.runOnUiThread(new Runnable() { public void run() {setFetchSaveReady(key, "");}}); Log.d("WordBlocks: Android-MyGooglePlayGameServices", "fetchSave-Completed_FAIL()");}
            // This listener gives Qt its single failure callback. The failed task still flows into
            // continueWith, where getResult throws. The final listener then lands in its catch,
            // and no second callback is made.
            mSnapshotsClient.open(key, true, SnapshotsClient.RESOLUTION_POLICY_HIGHEST_PROGRESS).addOnFailureListener(
                new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.d("WordBlocks: Android-MyGooglePlayGameServices", "Error while opening { Snapshot: " + key + ", error: " + e + " }");
                        MyQtActivity.m_instance.runOnUiThread(new Runnable() { public void run() {setFetchSaveReady(key, "");}});
                    }
                }).continueWith(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, byte []>() {
                    @Override
                    public byte [] then(@NonNull Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                        Snapshot snapshot = task.getResult().getData();

                        try {
                            // readFully returns the whole contents as a new array, and the finally
                            // block runs only after that array has been taken.
                            return snapshot.getSnapshotContents().readFully();
                        }
                        catch (IOException e) {
                            Log.d("WordBlocks: Android-MyGooglePlayGameServices", "Error while reading Snapshot.", e);
                            // On a read error, Qt receives the empty string here and null is
                            // returned. Decoding null in the final listener then throws, so no
                            // second callback follows.
                            MyQtActivity.m_instance.runOnUiThread(new Runnable() { public void run() {setFetchSaveReady(key, "");}});
                            Log.d("WordBlocks: Android-MyGooglePlayGameServices", "fetchSave-Completed_FAIL()");
                        }
                        finally {
                            // Only read, so the opened snapshot is closed without a commit.
                            mSnapshotsClient.discardAndClose(snapshot);
                        }
                        // Failure, return null
                        return null;
                    }
                }).addOnCompleteListener(new OnCompleteListener<byte []>() {
                    @Override
                    public void onComplete(@NonNull Task<byte []> task) {
                        try{
                            byte [] bytesArray = task.getResult();
                            // Built here so a failed or empty result ends in the catch below, not on the UI thread
                            final String json = new String(bytesArray);
                            // An empty snapshot decodes to an empty string, so Qt cannot tell it
                            // apart from a failed fetch by the text alone.
                            MyQtActivity.m_instance.runOnUiThread(new Runnable() { public void run() {setFetchSaveReady(key, json);}});
                            Log.d("WordBlocks: Android-MyGooglePlayGameServices", "fetchSave-Completed_SUCCESS()" + json);
                        }
                        catch(Exception e){
                            Log.d("WordBlocks: Android-MyGooglePlayGameServices", "fetchSave-Completed_FAIL()", e);
                        }
                    }
                });
        }
        catch (Throwable e){
            // Exceptions thrown while the request is being started end here and are only logged.
            Log.d("WordBlocks: Android-MyGooglePlayGameServices", "Failed to fetchSave.", e);
        }
    }

    /**
     * The whole state change runs inside the posted runnable, so isLoggedIn stays true until the
     * UI thread runs it.
     */
    private static void onDisconnected() {
        MyQtActivity.m_instance.runOnUiThread(new Runnable() { public void run() {Log.d("WordBlocks: Android-MyGooglePlayGameServices", "onDisconnected()"); isLoggedIn = false; MyQtActivity.setAppProperty_Bool("isLoggedToGS", false); } });
    }

    /**
     * Builds the dialog text from the status_exception_error resource, using details, the status
     * code and the exception. Status stays 0 for anything that is not an ApiException; for
     * example, an ApiException with status code 4 is formatted with 4.
     */
    private static void handleException(Exception e, String details) {
        int status = 0;
        if (e instanceof ApiException) {
            ApiException apiException = (ApiException) e;
            status = apiException.getStatusCode();
        }
        String message = MyQtActivity.m_instance.getString(R.string.status_exception_error, details, status, e);
        MyQtActivity.m_instance.runOnUiThread(new Runnable() { public void run() {MyQtActivity.setShowOkDialogFor(MyConstants.APP_NAME, message, MyQtActivity.m_instance.getResources().getString(R.string.ok));} });
    }

    /**
     * An empty leaderboardId opens the screen that lists all leaderboards, and any other id opens
     * that single board. A null id throws at length() and is only logged by the outer catch. When
     * the player is not signed in, a dialog with the leaderboards error text is shown instead.
     */
    public static void showLeaderboard(final String leaderboardId){
        if (isLoggedIn()) {
            try{
                if(leaderboardId.length()>0){
                    PlayGames.getLeaderboardsClient(MyQtActivity.m_instance).getLeaderboardIntent(leaderboardId)
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            MyQtActivity.m_instance.runOnUiThread(new Runnable()
                            {
                                public void run(){
                                    try {
                                        MyQtActivity.m_instance.startActivityForResult(intent, RC_LEADERBOARD_UI);
                                    }
                                    catch (Exception e) {
                                        Log.d(MyConstants.LOG_TAG, "MyGooglePlayGameServices - FAILURE to showLeaderboard - onSuccess()");
                                    }
                                }
                            });
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // Failing to obtain the intent shows the status dialog through
                            // handleException.
                            handleException(e, MyQtActivity.m_instance.getString(R.string.leaderboards_exception));
                        }
                    });
                }
                else{
                    PlayGames.getLeaderboardsClient(MyQtActivity.m_instance).getAllLeaderboardsIntent()
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            MyQtActivity.m_instance.runOnUiThread(new Runnable()
                            {
                                public void run(){
                                    try {
                                        MyQtActivity.m_instance.startActivityForResult(intent, RC_LEADERBOARD_UI);
                                    }
                                    catch (Exception e) {
                                        Log.d(MyConstants.LOG_TAG, "MyGooglePlayGameServices - FAILURE to showLeaderboard - onSuccess()");
                                    }
                                }
                            });
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            handleException(e, MyQtActivity.m_instance.getString(R.string.leaderboards_exception));
                        }
                    });
                }
            }
            catch(Exception e){
                Log.d(MyConstants.LOG_TAG, "MyGooglePlayGameServices - MAJOR FAILURE to showLeaderboard");
            }
        }
        else{
            MyQtActivity.m_instance.runOnUiThread(new Runnable() { public void run() {MyQtActivity.setShowOkDialogFor(
                    MyConstants.APP_NAME, MyQtActivity.m_instance.getResources().getString(R.string.leaderboards_exception),
                    MyQtActivity.m_instance.getResources().getString(R.string.ok));} });
        }

    }

    /**
     * Same flow as showLeaderboard for the achievements screen, but without a try block, so an
     * exception thrown while the activity is being started is not caught here.
     */
    public static void showAchievements() {
        if (isLoggedIn()) {
            PlayGames.getAchievementsClient(MyQtActivity.m_instance).getAchievementsIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        MyQtActivity.m_instance.runOnUiThread(new Runnable()
                        {
                            public void run(){
                                MyQtActivity.m_instance.startActivityForResult(intent, RC_ACHIEVEMENT_UI);
                            }
                        });
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        handleException(e, MyQtActivity.m_instance.getString(R.string.achievements_exception));
                    }
                });
        } else {
            MyQtActivity.m_instance.runOnUiThread(new Runnable() { public void run() {MyQtActivity.setShowOkDialogFor(
                MyConstants.APP_NAME, MyQtActivity.m_instance.getResources().getString(R.string.achievements_exception),
                MyQtActivity.m_instance.getResources().getString(R.string.ok));} });
        }
    }

    /**
     * No result is reported back, and when the player is not signed in the unlock is dropped
     * rather than queued.
     */
    public static void unLockAchivement(String achievementID){
        if (isLoggedIn()) {
            PlayGames.getAchievementsClient(MyQtActivity.m_instance).unlock(achievementID);
        }
    }

    /**
     * Like unLockAchivement, the score is dropped when the player is not signed in, and no outcome
     * is reported.
     */
    public static void submitScore(String leaderboardID, int score){
        if (isLoggedIn()) {
            PlayGames.getLeaderboardsClient(MyQtActivity.m_instance).submitScore(leaderboardID, score);
        }
    }

    /**
     * Opens the snapshot named key and deletes it by its metadata; only log lines record the
     * outcome, and no native callback tells Qt. Opening with true creates a missing snapshot
     * first, so a missing key still ends in a delete.
     */
    public static void deleteSave(final String key){
        if (!doCloudSave) return;
        try {
            mSnapshotsClient = PlayGames.getSnapshotsClient(MyQtActivity.m_instance); if(mSnapshotsClient==null){logIn(); Log.d("WordBlocks: Android-MyGooglePlayGameServices", "mSnapshotsClient is null before deleteSave.");}
            mSnapshotsClient.open(key, true, SnapshotsClient.RESOLUTION_POLICY_LONGEST_PLAYTIME).addOnFailureListener(
                    new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Log.d("WordBlocks: Android-MyGooglePlayGameServices", "Error while opening for deletion { Snapshot: " + key + ", error: " + e + " }");
                        }
                    }).continueWith(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, Task<String>>() {
                @Override
                public Task<String> then(@NonNull Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                    // If the open failed, getResult throws here and the continuation task fails
                    // with nothing listening to it, so the failure listener above is the only
                    // trace.
                    Snapshot snapshot = task.getResult().getData();
                    SnapshotMetadata metadata = snapshot.getMetadata();
                    try {
                        // The delete task is wrapped in the continuation's result, but nothing
                        // waits on it; its listener logs the deleted snapshot's id or the error.
                        return mSnapshotsClient.delete(metadata).addOnCompleteListener(new OnCompleteListener<String>() {
                            @Override
                            public void onComplete(@NonNull Task<String> task) {
                                Log.d("WordBlocks: Android-MyGooglePlayGameServices", "deleteSave " + key + " " + (task.isSuccessful() ? task.getResult() : task.getException()) + " - Done");
                            }
                        });
                    } catch (Exception e) {
                        Log.d("WordBlocks: Android-MyGooglePlayGameServices", "Error while reading Snapshot for deletion.", e);
                        return null;
                    }
                }
            });
        }
        catch (Throwable e) {
            Log.d("WordBlocks: Android-MyGooglePlayGameServices", "Failed to deleteSave.", e);
        }
    }
}
