/*
 * Connects a Qt-based Android app to Google Play Games Services for sign-in, leaderboards,
 * achievements and cloud saves stored as snapshots. All state is static. logIn and signInSilently
 * rebuild the sign-in client on each call. The interactive result comes back through
 * onActivityResult. onConnected fills the per-feature clients and sets the "isLoggedToGS" app
 * property on the UI thread, and onDisconnected clears both. Score, achievement and leaderboard
 * calls build fresh clients from the cached account. pushSave, fetchSave and deleteSave use
 * mSnapshotsClient instead, so they depend on onConnected having run. Save results go to native
 * code through setPushSaveReady and setFetchSaveReady, posted on the UI thread.
 */
package org.qtproject.qt5.android.bindings;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.EventsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PlayersClient;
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

public class MyGooglePlayGameServices
{
    /**
     * Created lazily by initGooglePlayGameServices. Every field and method is static, so this
     * instance only records that initialisation has happened.
     */
    public static MyGooglePlayGameServices m_instance = null;

    /**
     * Passed with the sign-in intent; onActivityResult compares against it to tell a sign-in
     * result from any other activity result.
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * Request code for the achievements screen; onActivityResult does nothing for it.
     */
    private static final int RC_UNUSED = 5001;
    /**
     * Request code for the leaderboard screens, which onActivityResult likewise ignores.
     */
    private static final int RC_LEADERBOARD_UI = 9004;

    /**
     * These clients are set together in onConnected and nulled together in onDisconnected, both on
     * the UI thread. Within this class only mSnapshotsClient is read, by the cloud-save methods.
     */
    public static AchievementsClient mAchievementsClient;
    public static LeaderboardsClient mLeaderboardsClient;
    public static EventsClient mEventsClient;
    public static PlayersClient mPlayersClient;
    public static SnapshotsClient mSnapshotsClient;

    /**
     * Rebuilt on every logIn and signInSilently call, and logOut signs out through whichever
     * instance was built last.
     */
    public static GoogleSignInClient mGoogleSignInClient;

    /**
     * Also decides, in logIn and signInSilently, whether the app-folder scope is requested, which
     * snapshot access needs.
     */
    public static boolean doCloudSave = true;   // is used to block GooglePlayServices Save and Load (set to False to totally disable)
    /**
     * Name of the snapshot fetched once by onConnected when doFetchSaveAtConnect is true;
     * onConnected then clears that flag, so later reconnects do not fetch again.
     */
    public static String fetchKeyAtConnect = "globalJSON";
    public static boolean doFetchSaveAtConnect = false;


    /**
     * Repeated calls keep the first instance.
     */
    public static void initGooglePlayGameServices()
    {
        if (m_instance == null)
            m_instance = new MyGooglePlayGameServices();

    }

    // starts the interactive sign-in activity
    public static void logIn()
    {
        Log.d("WordBlocks: Android-MyGooglePlayGameServices", "logIn(): connecting");

        // logIn may be the first call, so it initialises itself.
        if (m_instance == null)
            initGooglePlayGameServices();

        // Create the client used to sign in to Google services.
        if (doCloudSave)
        {
            // DEFAULT_GAMES_SIGN_IN plus the app-folder scope is what the snapshot (cloud save)
            // API requires.
            mGoogleSignInClient = GoogleSignIn.getClient(MyQtActivity.m_instance,
                    new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                            .requestScopes(Drive.SCOPE_APPFOLDER)
                            .build());
        }
        else
        {
            mGoogleSignInClient = GoogleSignIn.getClient(MyQtActivity.m_instance,
                    new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                            .build());
        }
        // The sign-in activity returns asynchronously; its result reaches onActivityResult with
        // RC_SIGN_IN only if the hosting activity forwards it there.
        MyQtActivity.m_instance.runOnUiThread(new Runnable() // Must be on UI thread
        {
            @Override
            public void run()
            {
                MyQtActivity.m_instance.
                        startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
            }
        });
    }

    public static void logOut()
    {
        Log.d("WordBlocks: Android-MyGooglePlayGameServices", "logOut()");
        // With no cached account the flag is cleared at once, but the sign-out below still runs.
        if (!isLoggedIn())
        {
            MyQtActivity.m_instance.runOnUiThread(new Runnable() // Must be on UI thread
            {
                @Override
                public void run()
                {
                    MyQtActivity.setAppProperty_Bool("isLoggedToGS", false);
                    Log.d("WordBlocks: Android-MyGooglePlayGameServices", "isLoggedIn() called, but was not signed in! Setting isLoggedToGS to FALSE.");
                }
            });
        }
        try
        {
            // The listener calls onDisconnected whether sign-out succeeded or failed. If starting
            // sign-out throws, the exception is only logged and onDisconnected does not run.
            mGoogleSignInClient.signOut().addOnCompleteListener(MyQtActivity.m_instance,
                    new OnCompleteListener<Void>()
                    {
                        @Override
                        public void onComplete(Task<Void> task)
                        {
                            boolean successful = task.isSuccessful();
                            Log.d("WordBlocks: Android-MyGooglePlayGameServices", "signOut(): " + (successful ? "success" : "failed"));

                            onDisconnected();
                        }
                    });
        }
        catch(Exception e)
        {
            Log.d("WordBlocks: Android-MyGooglePlayGameServices", " FAILURE to logOut");
        }
    }

    public static boolean isLoggedIn()
    {
        // Checks only the cached account, so true does not mean onConnected has run or that
        // mSnapshotsClient is set.
        return GoogleSignIn.getLastSignedInAccount(MyQtActivity.m_instance) != null;
    }

    // Tries to sign in without UI; on success the clients are set up, otherwise the disconnected state is applied
    public static void signInSilently()
    {
        Log.d(MyConstants.LOG_TAG, "MyGooglePlayGameServices - signInSilently()");

        if (m_instance == null)
        {
            initGooglePlayGameServices();
        }

        if (doCloudSave)
        {
            // The options must match those used in logIn, otherwise the silent sign-in would not
            // cover the app-folder scope.
            mGoogleSignInClient = GoogleSignIn.getClient(MyQtActivity.m_instance,
                            new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                                    .requestScopes(Drive.SCOPE_APPFOLDER)
                                    .build());
        }
        else
        {
            mGoogleSignInClient = GoogleSignIn.getClient(MyQtActivity.m_instance,
                    new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                            .build());
        }

        // The listener is bound to the activity, so it is dropped if the activity stops before the
        // task completes.
        mGoogleSignInClient.silentSignIn().addOnCompleteListener(MyQtActivity.m_instance,
            new OnCompleteListener<GoogleSignInAccount>()
            {
                @Override
                public void onComplete(Task<GoogleSignInAccount> task) {
                    if (task.isSuccessful())
                    {
                        // The signed in account is stored in the task's result.
                        Log.d(MyConstants.LOG_TAG, "MyGooglePlayGameServices - signInSilently(): success");

                        GoogleSignInAccount signedInAccount = task.getResult();
                        onConnected(signedInAccount);
                    }
                    else
                    {
                        // Player will need to sign-in explicitly using via UI
                        Log.d(MyConstants.LOG_TAG, "MyGooglePlayGameServices - signInSilently(): failure", task.getException());
                        onDisconnected();
                    }
                }
            });
    }

    public static void onStop()
    {
        // Only logs; no client is released here.
        Log.d("WordBlocks: Android-MyGooglePlayGameServices", "onStop(): disconnecting");
    }

    // this is called when the log in process in the Android SignIn activity fails or succeeds
    public static void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results with any other request code, including those of the achievement and leaderboard
        // screens, are ignored.
        if (requestCode == RC_SIGN_IN)
        {
            Task<GoogleSignInAccount> task =
                    GoogleSignIn.getSignedInAccountFromIntent(data);

            try
            {
                // Throws the ApiException of a failed or cancelled sign-in, which sends control to
                // the catch block.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                onConnected(account);
            }
            catch (ApiException apiException)
            {
                // The state is cleared first, then the reason is shown to the player.
                onDisconnected();

                // extract message from ApiException
                MyQtActivity.m_instance.runOnUiThread(new Runnable() // Must be on UI thread
                {
                    @Override
                    public void run()
                    {
                        String message = apiException.getMessage();
                        // Any message shorter than 10 characters counts as uninformative; for
                        // example, a 7-character message, like null or an empty one, is replaced
                        // by the localized signin_other_error text.
                        if (message == null || message.isEmpty() || message.length() < 10) // CUSTOM MESSAGE
                        {
                            message =
                                    MyQtActivity.m_instance.getString(R.string.signin_other_error);
                        }
                        MyQtActivity.setShowOkDialogFor(MyConstants.APP_NAME, message, MyQtActivity.m_instance.getResources().getString(android.R.string.ok));
                    }
                });
            }
        }
     }

    /**
     * Does nothing when not signed in. The submission is not awaited and no result is reported.
     */
    public static void submitScore(String LeaderboardID, int ScoreVal)
    {
        if (isLoggedIn()) {
            Games.getLeaderboardsClient(MyQtActivity.m_instance, GoogleSignIn.getLastSignedInAccount(MyQtActivity.m_instance))
                    .submitScore(LeaderboardID, ScoreVal);
        }
    }

    /**
     * Same pattern as submitScore: skipped when not signed in, and the unlock result is not
     * observed.
     */
    public static void unLockAchivement(String achievementId)
    {
        if (isLoggedIn())
            Games.getAchievementsClient(MyQtActivity.m_instance, GoogleSignIn.getLastSignedInAccount(MyQtActivity.m_instance))
                    .unlock(achievementId);
    }

    public static void showAchievements()
    {
        if (isLoggedIn())
        {
            // Like submitScore and unLockAchivement, it builds a client from the cached account, so
            // it works before onConnected has run.
            Games.getAchievementsClient(MyQtActivity.m_instance, GoogleSignIn.getLastSignedInAccount(MyQtActivity.m_instance))
                    .getAchievementsIntent()
                    .addOnSuccessListener
                        (
                            new OnSuccessListener<Intent>() {
                                @Override
                                public void onSuccess(Intent intent) {
                                    // This request code is ignored by onActivityResult, so closing
                                    // the screen has no effect here.
                                    MyQtActivity.m_instance.startActivityForResult(intent, RC_UNUSED);
                                }
                            }
                        )
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            // Errors in getting the intent are shown to the player as a dialog
                            // through handleException.
                            handleException(e, MyQtActivity.m_instance.getString(R.string.achievements_exception));
                        }
                    });
        }
        else
        {
            // When not signed in, only an error dialog is shown; no sign-in is started.
            MyQtActivity.m_instance.runOnUiThread(new Runnable() // Must be on UI thread
            {
                @Override
                public void run()
                {
                    MyQtActivity.setShowOkDialogFor(MyConstants.APP_NAME, MyQtActivity.m_instance.getResources().getString(R.string.achievements_exception), MyQtActivity.m_instance.getResources().getString(com.fyber.fairbid.sdk.R.string.ok));
                }
            });
        }
    }

    public static void showLeaderboard(String leaderboardID)
    {
        if (isLoggedIn())
        {
            try
            {
                // An empty ID opens the screen listing all leaderboards. A null ID throws here,
                // and the outer catch only logs it.
                if (leaderboardID.length() > 0)
                {
                    Games.getLeaderboardsClient(MyQtActivity.m_instance, GoogleSignIn.getLastSignedInAccount(MyQtActivity.m_instance))
                            .getLeaderboardIntent(leaderboardID)
                            .addOnSuccessListener(new OnSuccessListener<Intent>() {
                                @Override
                                public void onSuccess(Intent intent) {
                                    try
                                    {
                                        // Exceptions from starting the activity are only logged,
                                        // so the player sees nothing.
                                        MyQtActivity.m_instance.startActivityForResult(intent, RC_LEADERBOARD_UI);
                                    }
                                    catch(Exception e)
                                    {
                                        Log.d(MyConstants.LOG_TAG, "MyGooglePlayGameServices - FAILURE to showLeaderboard - onSuccess()");
                                    }
                                }
                            })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    handleException(e, MyQtActivity.m_instance.getString(R.string.leaderboards_exception));
                                }
                            });
                }
                else
                {
                    Games.getLeaderboardsClient(MyQtActivity.m_instance, GoogleSignIn.getLastSignedInAccount(MyQtActivity.m_instance))
                            .getAllLeaderboardsIntent()
                            .addOnSuccessListener(new OnSuccessListener<Intent>() {
                                @Override
                                public void onSuccess(Intent intent)
                                {
                                    try {
                                        MyQtActivity.m_instance.startActivityForResult(intent, RC_LEADERBOARD_UI);
                                    }
                                    catch(Exception e)
                                    {
                                        Log.d(MyConstants.LOG_TAG, "MyGooglePlayGameServices - FAILURE to showLeaderboard - onSuccess()");
                                    }
                                }
                            })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    handleException(e, MyQtActivity.m_instance.getString(R.string.leaderboards_exception));
                                }
                            });
                }
            }
            catch(Exception e)
            {
                // Catches synchronous failures while building the client or requesting the intent;
                // asynchronous failures go to the failure listeners.
                Log.d(MyConstants.LOG_TAG, "MyGooglePlayGameServices - MAJOR FAILURE to showLeaderboard");
            }
        }
        else
        {
            MyQtActivity.m_instance.runOnUiThread(new Runnable() // Must be on UI thread
            {
                @Override
                public void run()
                {
                    MyQtActivity.setShowOkDialogFor(MyConstants.APP_NAME, MyQtActivity.m_instance.getResources().getString(R.string.leaderboards_exception), MyQtActivity.m_instance.getResources().getString(com.fyber.fairbid.sdk.R.string.ok));
                }
            });
        }
    }

    /**
     * Builds the dialog text from the status_exception_error string resource. It passes details,
     * the status code and the exception as format arguments. The status is 0 when the exception is
     * not an ApiException.
     */
    private static void handleException(final Exception e, final String details)
    {
        MyQtActivity.m_instance.runOnUiThread(new Runnable() // Must be on UI thread
        {
            @Override
            public void run()
            {
                int status = 0;

                if (e instanceof ApiException) {
                    ApiException apiException = (ApiException) e;
                    status = apiException.getStatusCode();
                }

                // Create the String.
                String errorString = MyQtActivity.m_instance.getString(R.string.status_exception_error,
                        details, status, e);

                MyQtActivity.setShowOkDialogFor(MyConstants.APP_NAME, errorString, MyQtActivity.m_instance.getResources().getString(com.fyber.fairbid.sdk.R.string.ok));
            }
        });

    }

    // called after a successful sign-in: sets up the game clients and updates isLoggedToGS
    private static void onConnected(final GoogleSignInAccount googleSignInAccount)
    {
        // Everything runs on the UI thread, which also keeps the writes to the client fields
        // ordered with those of onDisconnected.
        MyQtActivity.m_instance.runOnUiThread(new Runnable() // Must be on UI thread
        {
            public void run()
            {
                    Log.d("WordBlocks: Android-MyGooglePlayGameServices", "onConnected(): connected to Google APIs");

                    // Lets Play Games show its popups over this activity's root view.
                    Games.getGamesClient(MyQtActivity.m_instance, googleSignInAccount)
                            .setViewForPopups(MyQtActivity.m_instance.getWindow().getDecorView().getRootView());

                    mAchievementsClient = Games.getAchievementsClient(MyQtActivity.m_instance, googleSignInAccount);
                    mLeaderboardsClient = Games.getLeaderboardsClient(MyQtActivity.m_instance, googleSignInAccount);
                    mEventsClient = Games.getEventsClient(MyQtActivity.m_instance, googleSignInAccount);
                    mPlayersClient = Games.getPlayersClient(MyQtActivity.m_instance, googleSignInAccount);
                    mSnapshotsClient = Games.getSnapshotsClient(MyQtActivity.m_instance, googleSignInAccount);


                    // The fetch has to come after mSnapshotsClient is assigned above, because
                    // fetchSave uses it without a null check.
                    if (doFetchSaveAtConnect == true)
                    {
                        fetchSave(fetchKeyAtConnect);
                        doFetchSaveAtConnect = false;
                    }

                    // The flag is set last, after the clients and the optional fetch are in place.
                    MyQtActivity.setAppProperty_Bool("isLoggedToGS", true);
            }
        });
    }

    // update isLoggedToGS flag and drop the game clients
    private static void onDisconnected()
    {
        // Only the flag and the client references change here; mGoogleSignInClient stays set.
        MyQtActivity.m_instance.runOnUiThread(new Runnable() // Must be on UI thread
        {
            @Override
            public void run()
            {
                Log.d("WordBlocks: Android-MyGooglePlayGameServices", "onDisconnected()");
                MyQtActivity.setAppProperty_Bool("isLoggedToGS", false);

                mAchievementsClient = null;
                mLeaderboardsClient = null;
                mEventsClient = null;
                mPlayersClient = null;
                mSnapshotsClient = null;
            }
        });
    }

    /**
     * Implemented in native code. Every call in this class is posted to the UI thread.
     */
    public static native void setPushSaveReady(String SnapshotName, boolean isOperationSuccess);
    public static native void setFetchSaveReady(String SnapshotName, String JSON);

    // --- Cloud Saves ---

    public static void pushSave(final String SnapshotName, final String JSON,
                                long Score, long TimePlayed)
    {
        // With cloud saves disabled, the native side gets no setPushSaveReady callback at all.
        if (doCloudSave == false)
            return;

        // logIn only starts the interactive sign-in, so the check below usually still finds no
        // client and the save is dropped without a callback.
        if (mSnapshotsClient == null)
            logIn();

        // sign-in is asynchronous, so the client may still be missing
        if (mSnapshotsClient == null)
            return;

        // true creates the snapshot if it is missing, and conflicts are resolved in favour of the
        // most recently modified copy.
        mSnapshotsClient.open(SnapshotName, true, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED)
                .addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
                    @Override
                    public void onComplete(Task<SnapshotsClient.DataOrConflict<Snapshot>> task)
                    {
                        // When open fails the save is reported as failed.
                        if (task.isSuccessful()) {
                            SnapshotsClient.DataOrConflict<Snapshot> result = task.getResult();
                            Snapshot snapshot = result.getData();

                            // Write the new data to the snapshot.
                            snapshot.getSnapshotContents().writeBytes(JSON.getBytes());

                            // Score becomes the progress value, which fetchSave uses to resolve
                            // conflicts, and TimePlayed is taken as milliseconds.
                            SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
                                    .setProgressValue(Score)
                                    .setPlayedTimeMillis(TimePlayed)
                                    .setDescription("Modified data at: " + Calendar.getInstance().getTime())
                                    .build();

                            // Checked again because onDisconnected may have cleared the client
                            // while open was pending.
                            if (mSnapshotsClient != null)
                            {
                                mSnapshotsClient.commitAndClose(snapshot, metadataChange)
                                        .addOnCompleteListener(new OnCompleteListener<SnapshotMetadata>() {
                                            @Override
                                            public void onComplete(Task<SnapshotMetadata> task) {
                                                    if (task.isSuccessful()) {
                                                        // Committing the snapshot is successful
                                                        Log.d("WordBlocks: Android-MyGooglePlayGameServices", "pushSave-Completed_SUCCESS()");

                                                        MyQtActivity.m_instance.runOnUiThread(new Runnable() // Must be on UI thread
                                                        {
                                                            public void run()
                                                            {
                                                                setPushSaveReady(SnapshotName, true);
                                                            }
                                                        });

                                                    } else {
                                                        // Error while committing the snapshot.
                                                        Log.d("WordBlocks: Android-MyGooglePlayGameServices", "pushSave-Completed_FAIL()");

                                                        MyQtActivity.m_instance.runOnUiThread(new Runnable() // Must be on UI thread
                                                        {
                                                            public void run()
                                                            {
                                                                setPushSaveReady(SnapshotName, false);
                                                            }
                                                        });
                                                    }
                                            }
                                        });
                            }
                            else
                            {
                                Log.d("WordBlocks: Android-MyGooglePlayGameServices", "pushSave-Completed_FAIL()");

                                MyQtActivity.m_instance.runOnUiThread(new Runnable() // Must be on UI thread
                                {
                                    public void run()
                                    {
                                        setPushSaveReady(SnapshotName, false);
                                    }
                                });
                            }
                        } else {
                            Exception e = task.getException();

                            Log.d("WordBlocks: Android-MyGooglePlayGameServices", "pushSave-Completed_FAIL()", e);

                            MyQtActivity.m_instance.runOnUiThread(new Runnable() // Must be on UI thread
                            {
                                public void run()
                                {
                                    setPushSaveReady(SnapshotName, false);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Uses mSnapshotsClient directly, so onConnected must have run first. The native side receives
     * the JSON on success or "" when opening or reading fails.
     */
    public static void fetchSave(final String SnapshotName)
    {
        if (doCloudSave == false)
            return;

        // true creates the snapshot if it is missing, and conflicts keep the copy with the highest
        // progress value, which is the Score written by pushSave.
        mSnapshotsClient.open(SnapshotName, true, SnapshotsClient.RESOLUTION_POLICY_HIGHEST_PROGRESS)
            .addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                Log.d("WordBlocks: Android-MyGooglePlayGameServices", "Error while opening { Snapshot: "
                        + SnapshotName + ", error: " + e + " }");

                MyQtActivity.m_instance.runOnUiThread(new Runnable() // Must be on UI thread
                {
                    public void run()
                    {
                        setFetchSaveReady(SnapshotName, "");
                    }
                });
                }
            }).continueWith(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, byte[]>() {
                @Override
                public byte[] then(Task<SnapshotsClient.DataOrConflict<Snapshot>> task)
                        throws Exception {

                    // If open failed, getResult throws here. The chained task then fails and
                    // onComplete below only logs it, so the native side gets only the empty
                    // string sent by the failure listener above.
                    Snapshot snapshot = task.getResult().getData();

                    try {
                        // A newly created snapshot is empty, so this returns zero bytes and the
                        // native side receives "".
                        return snapshot.getSnapshotContents().readFully();
                    } catch (IOException e) {
                        Log.d("WordBlocks: Android-MyGooglePlayGameServices", "Error while reading Snapshot.", e);

                        MyQtActivity.m_instance.runOnUiThread(new Runnable() // Must be on UI thread
                        {
                            public void run()
                            {
                                setFetchSaveReady(SnapshotName, "");
                            }
                        });
                        Log.d("WordBlocks: Android-MyGooglePlayGameServices", "fetchSave-Completed_FAIL()");
                    } finally {
                        // Only read, so the opened snapshot is closed without a commit. The
                        // client is gone if onDisconnected ran meanwhile.
                        if (mSnapshotsClient != null)
                            mSnapshotsClient.discardAndClose(snapshot);
                    }

                    // Reached only after an IOException; the null result makes the completion
                    // listener's String constructor throw, and that is only logged.
                    return null;
                }
        }).addOnCompleteListener(new OnCompleteListener<byte[]>() {
            @Override
            public void onComplete(Task<byte[]> task) {
                try {
                    // Create strings from bytes
                    final String json = new String(task.getResult());
                    MyQtActivity.m_instance.runOnUiThread(new Runnable() // Must be on UI thread
                    {
                        public void run()
                        {
                            setFetchSaveReady(SnapshotName, json);
                        }
                    });
                    Log.d("WordBlocks: Android-MyGooglePlayGameServices", "fetchSave-Completed_SUCCESS()");
                } catch(Exception e) {
                    Log.d("WordBlocks: Android-MyGooglePlayGameServices", "fetchSave-Completed_FAIL()", e);
                }
            }
        }
        );
    }


    /**
     * No callback reports the outcome to native code; success or failure is only logged.
     */
    public static void deleteSave(final String SnapshotName)
    {
        if (doCloudSave == false)
            return;

        // Because the snapshot is created when missing, deleting a name that does not exist
        // creates it and then deletes it.
        mSnapshotsClient.open(SnapshotName, true /* createIfNotFound */, SnapshotsClient.RESOLUTION_POLICY_LONGEST_PLAYTIME)
            .addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    Log.d("WordBlocks: Android-MyGooglePlayGameServices", "Error while opening for deletion { Snapshot: "
                        + SnapshotName + ", error: " + e + " }");
                }
            })
            .continueWith(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>,
                    Task<String>>()
            {
                @Override
                public Task<String> then(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) throws Exception
                {
                    // If open failed, getResult throws, and the continuation task fails without a
                    // delete.
                    Snapshot snapshot = task.getResult().getData();

                    SnapshotMetadata metaData = snapshot.getMetadata();

                    try {
                        // The delete needs the snapshot's metadata, so the snapshot has to be
                        // opened first.
                        return mSnapshotsClient.delete(metaData)
                                                .addOnCompleteListener(new OnCompleteListener<String>()
                                                {
                                                    @Override
                                                    public void onComplete(Task<String> task)
                                                    {
                                                        Log.d("WordBlocks: Android-MyGooglePlayGameServices", "deleteSave " + SnapshotName + " " + (task.isSuccessful() ? task.getResult() : task.getException()) + " - Done");
                                                    }
                                                });
                    } catch (Exception e) {
                        Log.d("WordBlocks: Android-MyGooglePlayGameServices", "Error while reading Snapshot for deletion.", e);
                    }
                    // Reached only when starting the delete threw.
                    return null;
                }
            });

    }
}
