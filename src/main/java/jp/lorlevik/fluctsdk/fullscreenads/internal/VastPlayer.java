/*
 * Plays a cached local video file for a VAST ad through ExoPlayer inside a PlayerView and turns
 * player events into VAST playback callbacks. The constructor builds the player at full volume,
 * paused, together with a file-backed media source. load prepares that source. The first READY
 * moves the state from INITIALIZED to LOADED and builds a VastProgressTracker, which reports
 * start, quartiles, completion and custom progress offsets through the Listener. play and pause
 * work only in LOADED, ENDED follows the player's end state, and release tears everything down
 * from any state, including after player or load errors.
 */
package jp.lorlevik.fluctsdk.fullscreenads.internal;

import android.net.Uri;
import android.os.Handler;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.DefaultMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.FileDataSourceFactory;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import jp.lorlevik.fluctsdk.LorlevikInternalLog;
import jp.lorlevik.fluctsdk.LorlevikUtils;
import jp.lorlevik.fluctsdk.shared.vast.ErrorContainer;
import jp.lorlevik.fluctsdk.shared.vast.VastAd;
import jp.lorlevik.fluctsdk.shared.vast.models.VastHasOffsetTracking;

class VastPlayer {
    private static final String TAG = "VastPlayer";

    private final PlayerView playerView;
    /**
     * Delivers media source events and drives the progress tracker's dispatcher.
     */
    private final Handler handler;
    private final Listener listener;
    private final VastAd vastAd;

    public interface Listener {
        void vastPlayerBecameReady();

        void vastPlayerFailedReady(Exception e);

        void vastPlayerStarted();

        void vastPlayerReachedFirstQuartile();

        void vastPlayerReachedMidpoint();

        void vastPlayerReachedThirdQuartile();

        void vastPlayerReachedComplete();

        void vastPlayerEnded();

        void vastPlayerReachedProgressOffset(List<String> urls);

        void vastPlayerErrorOccurred(ErrorContainer errorContainer, List<String> vastErrorUris);
    }

    private enum State {
        INITIALIZED,
        LOADED,
        ENDED,
        RELEASED
    }

    /**
     * Transitions are INITIALIZED to LOADED on the first ready, LOADED to ENDED at the end, and
     * any state to RELEASED on release.
     */
    private State state = State.INITIALIZED;

    /**
     * Set to null by release. After that, methods that need it throw IllegalStateException, except
     * getCurrentTime, which returns 0.
     */
    private SimpleExoPlayer exoPlayer;
    private ExtractorMediaSource mediaSource;
    /**
     * Null until the player first becomes ready. play and pause reach it only in LOADED, when it
     * already exists.
     */
    private VastProgressTracker progressTracker;

    private final Player.EventListener eventListener = new Player.DefaultEventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, final int playbackState) {
            // ExoPlayer can report READY more than once. onReady checks state, so only the first
            // READY counts.
            switch (playbackState) {
                case Player.STATE_IDLE:
                    LorlevikInternalLog.d(TAG, "Video Idle");
                    break;
                case Player.STATE_BUFFERING:
                    LorlevikInternalLog.d(TAG, "Video Buffering");
                    break;
                case Player.STATE_READY:
                    onReady();
                    break;
                case Player.STATE_ENDED:
                    onEnded();
                    break;
                default:
                    // Any value outside the four player states throws.
                    throw new IllegalStateException("Anomaly pattern detected!");
            }
        }

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
            LorlevikInternalLog.d(TAG, String.format(Locale.ROOT,
                    "Timeline and/or manifest changed by reason of %d", reason));
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // Releases first, so the state is already RELEASED when the listener hears of the
            // error.
            release();

            // Reported as a general linear error carrying the player's message, together with the
            // ad's error URIs.
            listener.vastPlayerErrorOccurred(
                    new ErrorContainer(
                            ErrorContainer.Code.VAST_ERROR_GENERAL_LINEAR_ERROR,
                            error.getMessage()
                    ),
                    vastAd.errors);
        }
    };

    private final MediaSourceEventListener sourceListener = new DefaultMediaSourceEventListener() {
        @Override
        public void onLoadError(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
            // A failure to read the file source is reported as a failure to become ready, not as a
            // playback error.
            release();

            listener.vastPlayerFailedReady(error);
        }
    };

    /**
     * Relays each tracker milestone to the outer Listener and logs it.
     */
    private final VastProgressTracker.Listener progressListener = new VastProgressTracker.Listener() {
        @Override
        public void videoViewStarted() {
            LorlevikInternalLog.d(TAG, "videoViewStarted");
            listener.vastPlayerStarted();
        }

        @Override
        public void videoViewReachedFirstQuartile() {
            LorlevikInternalLog.d(TAG, "videoViewReachedFirstQuartile");
            listener.vastPlayerReachedFirstQuartile();
        }

        @Override
        public void videoViewReachedMidpoint() {
            LorlevikInternalLog.d(TAG, "videoViewReachedMidpoint");
            listener.vastPlayerReachedMidpoint();
        }

        @Override
        public void videoViewReachedThirdQuartile() {
            LorlevikInternalLog.d(TAG, "videoViewReachedThirdQuartile");
            listener.vastPlayerReachedThirdQuartile();
        }

        @Override
        public void videoViewReachedComplete() {
            LorlevikInternalLog.d(TAG, "videoViewReachedComplete");
            listener.vastPlayerReachedComplete();
        }

        @Override
        public void videoViewReachedProgressOffset(List<String> urls) {
            LorlevikInternalLog.d(TAG, "videoViewReachedProgressOffset");
            listener.vastPlayerReachedProgressOffset(urls);
        }
    };

    /**
     * Lets the tracker poll the playback position. After release it throws rather than returning a
     * position.
     */
    private final VastProgressTracker.VideoPlayer progressVideoPlayerDelegate = new VastProgressTracker.VideoPlayer() {
        @Override
        public long getCurrentPosition() {
            if (exoPlayer == null) {
                throw new IllegalStateException("Player already released");
            }
            return exoPlayer.getCurrentPosition();
        }
    };

    public VastPlayer(
            PlayerView playerView,
            Uri videoFileUri,
            Handler handler,
            Listener listener,
            VastAd vastAd) {
        this.playerView = playerView;
        this.handler = handler;
        this.listener = listener;
        this.vastAd = vastAd;

        exoPlayer = ExoPlayerFactory.newSimpleInstance(playerView.getContext(), new DefaultTrackSelector());
        exoPlayer.addListener(eventListener);
        // Preparing alone only buffers up to READY. Playback waits for play().
        exoPlayer.setPlayWhenReady(false);

        // Must follow the assignment of exoPlayer, because it sets the volume on it. ON_FULL means
        // 1.
        setSoundState(SoundState.ON_FULL);

        playerView.setPlayer(exoPlayer);

        // FileDataSourceFactory reads local storage, so videoFileUri has to point to a local file.
        mediaSource = new ExtractorMediaSource.Factory(new FileDataSourceFactory())
                .createMediaSource(videoFileUri);
        // Load errors arrive on the handler's thread.
        mediaSource.addEventListener(handler, sourceListener);
    }

    public void release() {
        // Set first, so isReleased reports true and onReady, onEnded, play and pause all reject
        // from this point.
        state = State.RELEASED;

        if (progressTracker != null) {
            progressTracker.stop();
        }

        // Detaches the view from the player before the player is released.
        playerView.setPlayer(null);
        if (mediaSource != null) {
            mediaSource.removeEventListener(sourceListener);
            mediaSource = null;
        }
        if (exoPlayer != null) {
            exoPlayer.removeListener(eventListener);
            exoPlayer.release();
            exoPlayer = null;
        }
    }

    public void load() {
        if (exoPlayer == null) {
            throw new IllegalStateException("Player already released");
        }
        // Prepares with position and state reset. The first READY that follows triggers onReady,
        // but nothing plays yet because playWhenReady is false.
        exoPlayer.prepare(mediaSource, true, true);
    }

    public void play() {
        // Calls made before the first READY, after the end or after release are logged and
        // ignored.
        if (state != State.LOADED) {
            LorlevikInternalLog.w(TAG, String.format(Locale.ROOT,
                    "play is not permitted, current state is %s", state));
            return;
        }
        if (exoPlayer == null) {
            throw new IllegalStateException("Player already released");
        }
        exoPlayer.setPlayWhenReady(true);
        // The tracker starts and stops in step with playback, so it polls the position only while
        // the video plays.
        progressTracker.start();
    }

    public void pause() {
        if (state != State.LOADED) {
            LorlevikInternalLog.w(TAG, String.format(Locale.ROOT,
                    "pause is not permitted, current state is %s", state));
            return;
        }
        if (exoPlayer == null) {
            throw new IllegalStateException("Player already released");
        }
        exoPlayer.setPlayWhenReady(false);
        progressTracker.stop();
    }

    private void onReady() {
        if (state != State.INITIALIZED) {
            return;
        }
        state = State.LOADED;
        // Built at this point because the player's duration is known only once it is ready.
        configureProgressTracker();
        listener.vastPlayerBecameReady();
    }

    private void configureProgressTracker() {
        progressTracker = new VastProgressTracker(
                progressListener,
                progressVideoPlayerDelegate,
                new HandlerDispatcher(handler),
                exoPlayer.getDuration());
        // Custom offsets come from both "progress" and "timeSpentViewing" events. Each offset is
        // narrowed with intValue before it is registered.
        for (VastHasOffsetTracking ht : LorlevikUtils.createList(
                vastAd.getOffsetTrackingEventUris("progress"),
                vastAd.getOffsetTrackingEventUris("timeSpentViewing"))) {
            progressTracker.addCustomProgress(ht.offset.intValue(), ht.uri);
        }
    }

    private void onEnded() {
        // An end reported outside LOADED, for example after release, is logged and dropped, so
        // vastPlayerEnded fires at most once.
        if (state != State.LOADED) {
            LorlevikInternalLog.w(TAG, String.format(Locale.ROOT,
                    "end is not permitted, current state is %s", state));
            return;
        }
        state = State.ENDED;
        listener.vastPlayerEnded();
    }

    public boolean isEnded() {
        return state == State.ENDED;
    }

    public boolean isReleased() {
        return state == State.RELEASED;
    }

    public long getCurrentTime() {
        // Returns 0 after release instead of throwing.
        return exoPlayer == null ? 0 : exoPlayer.getCurrentPosition();
    }

    /** ExoPlayerの音量を操作するenum */
    public enum SoundState {
        // 無音
        OFF(0),
        // 音声を抑えた状態
        ON_DUCK(0.3f),
        // 最大音量
        ON_FULL(1);

        /**
         * Player volume on a 0 to 1 scale: OFF gives 0, ON_DUCK gives 0.3 and ON_FULL gives 1.
         */
        private final float volume;

        SoundState(float volume) {
            this.volume = volume;
        }

        float getVolume() {
            return volume;
        }
    }

    /**
     * ExoPlayerのボリュームを設定する
     *
     * @param state OFF, ON_DUCK, ON_FULLいずれかから選択可能。
     */
    public void setSoundState(SoundState state) {
        // Needs a live player. For example, ON_DUCK sets the volume to 0.3.
        exoPlayer.setVolume(state.getVolume());
    }
}
