/*
 * Declares a media playback control surface. It covers transport calls, playlist, repeat and
 * shuffle setters, queries for position, buffering, tracks and ads, and listener registration. The
 * nested types support it: Commands and CommandCheck wrap a FlagSet for set-style membership
 * tests, and PositionInfo captures a playback position for comparison. Listener gives every
 * callback an empty default, so implementers override only the events they handle.
 */
package lambda;

import android.os.Looper;
import android.view.SurfaceView;
import android.view.TextureView;

import androidx.media3.common.PlaybackException;

import java.util.List;

public interface Player {
    void setPlayWhenReady(boolean playWhenReady);

    long getContentPosition();

    long getBufferedPosition();

    void setMediaItem(MediaItem mediaItem);

    boolean isPlayingAd();

    int getPlaybackState();

    TrackInfo getCurrentTracks();

    boolean isLoading();

    CueGroup getCurrentCues();

    void addListener(Listener listener);

    int getCurrentMediaItemIndex();

    int getCurrentPeriodIndex();

    /**
     * Tests one command id, whereas getAvailableCommands returns the whole set as a Commands
     * value.
     */
    boolean isCommandAvailable(int command);

    void setRepeatMode(int repeatMode);

    void setVideoSurfaceView(SurfaceView surfaceView);

    boolean getPlayWhenReady();

    int getCurrentAdGroupIndex();

    int getCurrentAdIndexInAdGroup();

    Timeline getCurrentTimeline();

    Looper getApplicationLooper();

    boolean getShuffleModeEnabled();

    TrackSelectionConfig getTrackSelectionParameters();

    long getTotalBufferedDuration();

    void seekToNext();

    void setTrackSelectionParameters(TrackSelectionConfig parameters);

    void seekToPrevious();

    void setVideoTextureView(TextureView textureView);

    void prepare();

    void seekForward();

    boolean hasNextMediaItem();

    MediaMetadata getMediaMetadata();

    long getContentBufferedPosition();

    long getSeekBackIncrement();

    void setPlaybackParameters(PlaybackParameters playbackParameters);

    boolean isCurrentMediaItemLive();

    PlaybackParameters getPlaybackParameters();

    void play();

    long getCurrentPosition();

    long getDuration();

    /**
     * Takes a media item index plus a position; the one-argument seekTo overload takes only a
     * position.
     */
    void seekTo(int mediaItemIndex, long positionMs);

    Commands getAvailableCommands();

    boolean isPlaying();

    boolean isCurrentMediaItemDynamic();

    void setShuffleModeEnabled(boolean shuffleModeEnabled);

    long getCurrentLiveOffset();

    long getSeekForwardIncrement();

    int getRepeatMode();

    void clearVideoTextureView(TextureView textureView);

    VideoDimensions getVideoSize();

    void pause();

    void removeListener(Listener listener);

    void stop();

    void setMediaItems(List mediaItems, boolean resetPosition);

    boolean hasPreviousMediaItem();

    int getPlaybackSuppressionReason();

    void clearVideoSurfaceView(SurfaceView surfaceView);

    void seekTo(long positionMs);

    int getMediaItemCount();

    void seekBack();

    /**
     * Returns the androidx media3 PlaybackException type, the same type the Listener error
     * callbacks receive.
     */
    PlaybackException getPlayerError();

    /**
     * Immutable set of command ids backed by a FlagSet, created through the nested Builder because
     * its constructor is private.
     */
    final class Commands {
        /**
         * Shared instance holding no commands, built from a Builder with nothing added.
         */
        public static final Commands EMPTY = new Builder().build();
        private static final String FIELD_COMMANDS = Util.intToString(0);
        private final FlagSet flags;

        /**
         * Mutable accumulator whose add methods each return this for chaining before build is
         * called.
         */
        public static final class Builder {
            private static final int[] SUPPORTED_COMMANDS = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 31, 20, 21, 22, 23, 24, 25, 33, 26, 34, 35, 27, 28, 29, 30, 32};
            private final FlagSet.Builder flags;

            public Builder() {
                this.flags = new FlagSet.Builder();
            }

            public Builder add(int command) {
                this.flags.add(command);
                return this;
            }

            public Builder addAll(int... commands) {
                this.flags.addAll(commands);
                return this;
            }

            /**
             * Copies another Commands' ids by reading its private flags field, which is reachable
             * because both classes are nested inside Player.
             */
            public Builder addAll(Commands commands) {
                this.flags.addAll(commands.flags);
                return this;
            }

            public Builder addIf(int command, boolean condition) {
                this.flags.addIf(command, condition);
                return this;
            }

            /**
             * Hands the FlagSet built from the accumulated ids to the private Commands
             * constructor.
             */
            public Commands build() {
                return new Commands(this.flags.build());
            }
        }

        public boolean contains(int command) {
            return this.flags.contains(command);
        }

        /**
         * Equality and hashCode both delegate to the wrapped FlagSet alone, which keeps them
         * consistent with each other.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Commands)) {
                return false;
            }
            return this.flags.equals(((Commands) obj).flags);
        }

        @Override
        public int hashCode() {
            return this.flags.hashCode();
        }

        private Commands(FlagSet flagSet) {
            this.flags = flagSet;
        }
    }

    /**
     * Snapshot of where playback stands: the window and period by uid and index, the media item,
     * the position and content position, and the ad group and ad index.
     */
    final class PositionInfo {
        static final String FIELD_MEDIA_ITEM = Util.intToString(3);
        static final String FIELD_PERIOD_INDEX = Util.intToString(2);
        static final String FIELD_PERIOD_UID = Util.intToString(4);
        static final String FIELD_WINDOW_INDEX = Util.intToString(0);
        private static final String FIELD_MEDIA_ITEM_INDEX = Util.intToString(1);
        private static final String FIELD_POSITION_MS = Util.intToString(5);
        private static final String FIELD_CONTENT_POSITION_MS = Util.intToString(6);
        public final int adGroupIndex;
        public final int adIndexInAdGroup;
        public final long contentPositionMs;
        public final MediaItem mediaItem;
        public final int mediaItemIndex;
        public final Object periodUid;
        public final long positionMs;
        public final Object windowUid;
        public final int windowIndex;
        public final int periodIndex;

        public PositionInfo(
                Object windowUid,
                int mediaItemIndex,
                MediaItem mediaItem,
                Object periodUid,
                int windowIndex,
                long positionMs,
                long contentPositionMs,
                int adGroupIndex,
                int adIndexInAdGroup) {
            this.windowUid = windowUid;
            this.mediaItemIndex = mediaItemIndex;
            // periodIndex takes the mediaItemIndex argument, so both fields always hold the same
            // value, and comparing periodIndex also compares mediaItemIndex.
            this.periodIndex = mediaItemIndex;
            this.mediaItem = mediaItem;
            this.periodUid = periodUid;
            this.windowIndex = windowIndex;
            this.positionMs = positionMs;
            this.contentPositionMs = contentPositionMs;
            this.adGroupIndex = adGroupIndex;
            this.adIndexInAdGroup = adIndexInAdGroup;
        }

        /**
         * Compares every field except the two uids: indexes, both positions, both ad indexes, and
         * the media item through ObjectUtils.equal.
         */
        public boolean isSamePosition(PositionInfo positionInfo) {
            return this.periodIndex == positionInfo.periodIndex && this.windowIndex == positionInfo.windowIndex && this.positionMs == positionInfo.positionMs && this.contentPositionMs == positionInfo.contentPositionMs && this.adGroupIndex == positionInfo.adGroupIndex && this.adIndexInAdGroup == positionInfo.adIndexInAdGroup && ObjectUtils.equal(this.mediaItem, positionInfo.mediaItem);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            // Requires exactly PositionInfo; since the class is final, this behaves like
            // instanceof apart from rejecting null.
            if (obj != null && PositionInfo.class == obj.getClass()) {
                PositionInfo positionInfo = (PositionInfo) obj;
                // Adds the window and period uids on top of isSamePosition, so two positions at
                // the same point but under different uids are unequal.
                return isSamePosition(positionInfo) && ObjectUtils.equal(this.windowUid, positionInfo.windowUid) && ObjectUtils.equal(this.periodUid, positionInfo.periodUid);
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Hashes the same fields that equals compares, with mediaItemIndex represented through
            // periodIndex, so equal objects get equal hashes.
            return ObjectUtils.hash(this.windowUid, Integer.valueOf(this.periodIndex), this.mediaItem, this.periodUid, Integer.valueOf(this.windowIndex), Long.valueOf(this.positionMs), Long.valueOf(this.contentPositionMs), Integer.valueOf(this.adGroupIndex), Integer.valueOf(this.adIndexInAdGroup));
        }
    }

    /**
     * Wraps a FlagSet of ids handed to Listener.onEvents, so a handler can test several ids at
     * once through containsAny.
     */
    final class CommandCheck {
        private final FlagSet flags;

        public CommandCheck(FlagSet flagSet) {
            this.flags = flagSet;
        }

        public boolean containsAny(int... events) {
            return this.flags.containsAny(events);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof CommandCheck)) {
                return false;
            }
            return this.flags.equals(((CommandCheck) obj).flags);
        }

        @Override
        public int hashCode() {
            return this.flags.hashCode();
        }
    }

    /**
     * Every callback has an empty default body, so an implementer overrides only the events it
     * cares about.
     */
    interface Listener {

        default void onAvailableCommandsChanged(Commands commands) {
        }

        default void onCues(CueGroup cueGroup) {
        }

        default void onDeviceInfoChanged(DeviceInfo deviceInfo) {
        }

        default void onDeviceVolumeChanged(int volume, boolean muted) {
        }

        /**
         * Receives the player itself along with the CommandCheck, so a handler can test the
         * batch's ids and then query current state directly.
         */
        default void onEvents(Player player, CommandCheck commandCheck) {
        }

        default void onIsLoadingChanged(boolean isLoading) {
        }

        default void onIsPlayingChanged(boolean isPlaying) {
        }

        default void onMediaItemTransition(MediaItem mediaItem, int reason) {
        }

        default void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
        }

        default void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        }

        default void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        }

        default void onPlaybackStateChanged(int playbackState) {
        }

        default void onPlayerError(PlaybackException error) {
        }

        default void onPlayerErrorChanged(PlaybackException error) {
        }

        default void onPlaylistMetadataChanged() {
        }

        /**
         * Receives both the old and the new PositionInfo, which isSamePosition or equals can
         * compare to see what changed.
         */
        default void onPositionDiscontinuity(PositionInfo oldPosition, PositionInfo newPosition, int reason) {
        }

        default void onRepeatModeChanged(int repeatMode) {
        }

        default void onSkipSilenceEnabledChanged(boolean enabled) {
        }

        default void onTimelineChanged(Timeline timeline, int reason) {
        }

        default void onTracksChanged(TrackInfo tracks) {
        }

        default void onPlaybackSuppressionReasonChanged(int reason) {
        }

        default void onAudioSessionIdChanged(int audioSessionId) {
        }

        default void onShuffleModeEnabledChanged(boolean enabled) {
        }

        default void onPlaybackActiveChanged(boolean active) {
        }

        default void onTrackSelectionParametersChanged(TrackSelectionConfig parameters) {
        }

        default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }

        default void onVideoSizeChanged(VideoDimensions videoSize) {
        }

        default void onSurfaceSizeChanged(int width, int height) {
        }

        default void onMetadata(StreamMetadata metadata) {
        }

        default void onCueListChanged(List cues) {
        }
    }
}
