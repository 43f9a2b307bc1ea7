// Stand-in for Play Games v2's Snapshot (sign-in service, not served here; see README): an opened saved game.
package com.google.android.gms.games.snapshot;

public interface Snapshot {
    SnapshotMetadata getMetadata();

    SnapshotContents getSnapshotContents();
}
