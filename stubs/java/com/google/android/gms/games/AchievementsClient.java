// Stand-in for Play Games v2's AchievementsClient (sign-in service, not served here; see README): keeps the
// unlocked achievements; its screen is an Intent naming the screen.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;
import java.util.Set;

public class AchievementsClient {
    private static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

    private static final Set<String> unlocked = new HashSet<>();

    AchievementsClient() {}

    public Task<Intent> getAchievementsIntent() {
        if (!GamesSignInClient.signedIn) {
            return GamesSignInClient.signInRequired();
        }
        return Tasks.forResult(new Intent(ACTION_SHOW_ACHIEVEMENTS));
    }

    public void unlock(String id) {
        if (GamesSignInClient.signedIn) {
            unlocked.add(id);
        }
    }

    // Test hook: whether the achievement has been unlocked.
    public static boolean isUnlocked(String id) {
        return unlocked.contains(id);
    }
}
