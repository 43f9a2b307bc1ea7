// Stand-in for Play Games v2's SnapshotMetadataChange (sign-in service, not served here; see README): the
// fields a commit changes; a null field stays as it was.
package com.google.android.gms.games.snapshot;

/**
 * Only the description, played time and progress value can be set in this stub, while the Play
 * Games builder also takes a cover image.
 */
public class SnapshotMetadataChange {
    private final String description;
    private final Long playedTimeMillis;
    private final Long progressValue;

    private SnapshotMetadataChange(String description, Long playedTimeMillis, Long progressValue) {
        this.description = description;
        this.playedTimeMillis = playedTimeMillis;
        this.progressValue = progressValue;
    }

    public String getDescription() {
        return description;
    }

    public Long getPlayedTimeMillis() {
        return playedTimeMillis;
    }

    public Long getProgressValue() {
        return progressValue;
    }

    public static final class Builder {
        private String description;
        private Long playedTimeMillis;
        private Long progressValue;

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setPlayedTimeMillis(long playedTimeMillis) {
            this.playedTimeMillis = playedTimeMillis;
            return this;
        }

        public Builder setProgressValue(long progressValue) {
            this.progressValue = progressValue;
            return this;
        }

        public SnapshotMetadataChange build() {
            return new SnapshotMetadataChange(description, playedTimeMillis, progressValue);
        }
    }
}
