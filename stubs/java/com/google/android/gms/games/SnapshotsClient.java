// Stand-in for Play Games v2's SnapshotsClient (sign-in service, not served here; see README): saved games
// kept by unique name for the run. One player on one device, so opening never meets a conflict.
package com.google.android.gms.games;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps saved games in a static map by unique name for the run: open hands out a copy,
 * commitAndClose stores it back with changed metadata, and delete drops it. Each of these needs
 * the signed-in flag; discardAndClose does not check it. The conflict policy is ignored.
 */
public class SnapshotsClient {
    public static final int RESOLUTION_POLICY_LONGEST_PLAYTIME = 1;
    public static final int RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED = 3;
    public static final int RESOLUTION_POLICY_HIGHEST_PROGRESS = 4;

    // GamesClientStatusCodes.SNAPSHOT_NOT_FOUND
    private static final int SNAPSHOT_NOT_FOUND = 26570;

    private static final Map<String, Save> saves = new HashMap<>();

    SnapshotsClient() {}

    public Task<DataOrConflict<Snapshot>> open(String fileName, boolean createIfNotFound, int conflictPolicy) {
        if (!GamesSignInClient.signedIn) {
            return GamesSignInClient.signInRequired();
        }
        Save save = saves.get(fileName);
        if (save == null) {
            if (!createIfNotFound) {
                return Tasks.forException(new ApiException(new Status(SNAPSHOT_NOT_FOUND)));
            }
            // A new save starts empty, with no description and zero progress and played time.
            save = new Save(new Metadata(fileName, null, 0, 0), new byte[0]);
            saves.put(fileName, save);
        }
        // The caller writes into a copy; only commitAndClose keeps it.
        return Tasks.forResult(new DataOrConflict<Snapshot>(new Save(save.metadata, save.bytes)));
    }

    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange metadataChange) {
        if (!GamesSignInClient.signedIn) {
            return GamesSignInClient.signInRequired();
        }
        Save opened = (Save) snapshot;
        Metadata old = opened.metadata;
        // A null field in the change keeps the old value.
        Metadata metadata = new Metadata(old.uniqueName,
                metadataChange.getDescription() != null ? metadataChange.getDescription() : old.description,
                metadataChange.getProgressValue() != null ? metadataChange.getProgressValue() : old.progressValue,
                metadataChange.getPlayedTimeMillis() != null ? metadataChange.getPlayedTimeMillis() : old.playedTimeMillis);
        saves.put(metadata.uniqueName, new Save(metadata, opened.bytes));
        return Tasks.forResult(metadata);
    }

    // The caller's copy is dropped unsaved.
    public Task<Void> discardAndClose(Snapshot snapshot) {
        return Tasks.forResult(null);
    }

    // Gives the deleted snapshot's id, which here is its unique name.
    public Task<String> delete(SnapshotMetadata metadata) {
        if (!GamesSignInClient.signedIn) {
            return GamesSignInClient.signInRequired();
        }
        String name = ((Metadata) metadata).uniqueName;
        if (saves.remove(name) == null) {
            return Tasks.forException(new ApiException(new Status(SNAPSHOT_NOT_FOUND)));
        }
        return Tasks.forResult(name);
    }

    public static class DataOrConflict<T> {
        private final T data;

        DataOrConflict(T data) {
            this.data = data;
        }

        public T getData() {
            return data;
        }
    }

    private static final class Metadata implements SnapshotMetadata {
        final String uniqueName;
        final String description;
        final long progressValue;
        final long playedTimeMillis;

        Metadata(String uniqueName, String description, long progressValue, long playedTimeMillis) {
            this.uniqueName = uniqueName;
            this.description = description;
            this.progressValue = progressValue;
            this.playedTimeMillis = playedTimeMillis;
        }
    }

    private static final class Save implements Snapshot, SnapshotContents {
        final Metadata metadata;
        byte[] bytes;

        Save(Metadata metadata, byte[] bytes) {
            this.metadata = metadata;
            this.bytes = bytes;
        }

        @Override
        public SnapshotMetadata getMetadata() {
            return metadata;
        }

        @Override
        public SnapshotContents getSnapshotContents() {
            return this;
        }

        @Override
        public boolean writeBytes(byte[] content) {
            bytes = content.clone();
            return true;
        }

        @Override
        public byte[] readFully() {
            return bytes.clone();
        }
    }
}
