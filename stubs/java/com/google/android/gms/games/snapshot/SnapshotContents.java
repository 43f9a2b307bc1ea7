// Stand-in for Play Games v2's SnapshotContents (sign-in service, not served here; see README): the bytes of
// an opened saved game.
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public interface SnapshotContents {
    boolean writeBytes(byte[] content);

    byte[] readFully() throws IOException;
}
