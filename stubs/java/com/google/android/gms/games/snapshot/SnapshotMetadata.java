// Stand-in for Play Games v2's SnapshotMetadata (sign-in service, not served here; see README): the callers
// only pass it on, so it has no members here.
package com.google.android.gms.games.snapshot;

public interface SnapshotMetadata {
}
