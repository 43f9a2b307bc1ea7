// Stand-in for Play Games v2's LeaderboardsClient (sign-in service, not served here; see README): keeps each
// leaderboard's best score; its screens are Intents naming the screen and the leaderboard.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient {
    private static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
    private static final String ACTION_SHOW_ALL_LEADERBOARDS = "com.google.android.gms.games.SHOW_ALL_LEADERBOARDS";
    private static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";

    private static final Map<String, Long> bestScores = new HashMap<>();

    LeaderboardsClient() {}

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        if (!GamesSignInClient.signedIn) {
            return GamesSignInClient.signInRequired();
        }
        return Tasks.forResult(new Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId));
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        if (!GamesSignInClient.signedIn) {
            return GamesSignInClient.signInRequired();
        }
        return Tasks.forResult(new Intent(ACTION_SHOW_ALL_LEADERBOARDS));
    }

    public void submitScore(String leaderboardId, long score) {
        if (!GamesSignInClient.signedIn) {
            return;
        }
        Long best = bestScores.get(leaderboardId);
        if (best == null || score > best) {
            bestScores.put(leaderboardId, score);
        }
    }

    // Test hook: the best score submitted to the leaderboard, or null if none.
    public static Long getBestScore(String leaderboardId) {
        return bestScores.get(leaderboardId);
    }
}
