/*
 * Wraps one SimpleExoPlayer together with the popup's views. setup finds the views, wires the
 * click and seek listeners, builds the player and registers a broadcast receiver, and destroy
 * releases the player and the receiver. Player callbacks and seek-bar touches go through
 * updateState, which turns ExoPlayer states into the STATE_ constants and, through changeState,
 * into the overridable on... view updates. A main-thread Handler runs the half-second progress
 * loop while playing, and also the delayed hiding of the controls. The stream list, audio stream,
 * index and start position are plain fields that play reads each time it is called.
 */
package org.ixrotor.music.streamer.player.floatingtube.popup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

import java.util.List;

import org.ixrotor.music.streamer.player.floatingtube.R;
import org.ixrotor.music.streamer.player.floatingtube.util.AnimationUtils;
import org.ixrotor.music.streamer.player.floatingtube.util.Localization;
import org.schabi.newpipe.extractor.MediaFormat;
import org.schabi.newpipe.extractor.stream.AudioStream;
import org.schabi.newpipe.extractor.stream.VideoStream;

/**
 * The ExoPlayer and its controls inside a root view inflated from player_popup. The caller
 * calls setup(rootView) once, then for each video sets the streams, the selected index and the
 * start position and calls play(true). The player's states reach the on... methods through
 * changeState, and the subclass adds its broadcast actions in setupBroadcastReceiver.
 */
public abstract class VideoPlayer implements Player.Listener, SeekBar.OnSeekBarChangeListener,
        View.OnClickListener {

    /**
     * Our own state codes, passed to changeState. They are separate numbers from ExoPlayer's
     * Player.STATE_ values.
     */
    public static final int STATE_LOADING = 123;
    public static final int STATE_PLAYING = 124;
    public static final int STATE_BUFFERING = 125;
    public static final int STATE_PAUSED = 126;
    public static final int STATE_PAUSED_SEEK = 127;
    /**
     * In this class, STATE_PAUSED_SEEK is set only by onStartTrackingTouch and never comes from an
     * ExoPlayer state.
     */
    public static final int STATE_COMPLETED = 128;

    /**
     * Mapped onto ExoPlayer's repeat mode in applyRepeatMode; a new player starts with
     * REPEAT_DISABLED.
     */
    public enum RepeatMode {REPEAT_DISABLED, REPEAT_ONE}

    /** How far a fast forward or rewind jumps, in ms. */
    private static final int FAST_SEEK_MS = 10000;
    /**
     * The progress loop period: the seek bar and time text refresh twice a second while playing.
     */
    private static final int PROGRESS_INTERVAL_MS = 500;

    private final String debugTag;
    protected final Context context;

    private SimpleExoPlayer player;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Bound to the main looper, so the posted runnables touch the views on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Holds -1 until the first changeState. updateState compares against it, so repeated ExoPlayer
     * callbacks do not run the same on... method again.
     */
    private int currentState = -1;
    /**
     * False from each playUrl until the player first reaches READY. It decides whether buffering
     * is shown as STATE_LOADING (the first load) or STATE_BUFFERING (a later stall).
     */
    private boolean isPrepared;
    /**
     * True while the seek-bar thumb is dragged; meanwhile updateState leaves the state alone and
     * updateProgress leaves the progress alone.
     */
    private boolean isSeeking;
    /**
     * Records whether playback was running when the drag began, so onStopTrackingTouch knows
     * whether to resume.
     */
    private boolean wasPlaying;
    private RepeatMode repeatMode = RepeatMode.REPEAT_DISABLED;

    private String videoTitle, videoUrl, videoThumbnailUrl, uploaderName;
    private Bitmap videoThumbnail;
    private boolean startedFromNewPipe;
    private List<VideoStream> videoStreamsList;
    private AudioStream audioStream;
    private int selectedIndexStream;
    private long videoStartPos = -1;
    /** The audio to merge with the stream played next, null when that stream has its own sound. */
    private String mergeAudioUrl;

    private View rootView;
    protected LinearLayout ll_small_window_header, ll_header_controls;
    protected ImageView iv_small_window_close;
    private TextView titleTextView;
    private SurfaceView surfaceView;
    private ImageView endScreen, controlAnimationView;
    private View loadingPanel, controlsRoot;
    private TextView currentDisplaySeek, playbackTime;
    private ImageButton playPauseButton, fastForwardButton, fastRewindButton;
    private SeekBar playbackSeekBar;
    /**
     * The fade length that hideControlsRunnable uses, stored by hideControls before it runs or
     * posts the runnable.
     */
    private long hideDuration;

    private final Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            AnimationUtils.animateView(controlsRoot, false, hideDuration, 0);
        }
    };

    private final Runnable progressLoop = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            // Reposts itself only while ExoPlayer reports playing, so the loop stops on its own on
            // pause, buffering or end; onPlaying starts it again.
            if (player != null && player.isPlaying()) handler.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    public VideoPlayer(String debugTag, Context context) {
        this.debugTag = debugTag;
        this.context = context;
    }

    /*//////////////////////////////////////////////////////////////////////////
    // Setup
    //////////////////////////////////////////////////////////////////////////*/

    public void setup(View rootView) {
        // The order matters: the listeners and the player's surface need the views that initViews
        // finds.
        this.rootView = rootView;
        initViews(rootView);
        initListeners();

        player = new SimpleExoPlayer.Builder(context).build();
        player.addListener(this);
        player.setVideoSurfaceView(surfaceView);
        // Applies a repeat mode chosen before setup, because onRepeatClicked reaches only a player
        // that already exists.
        applyRepeatMode();

        IntentFilter intentFilter = new IntentFilter();
        // The subclass fills the filter first, because the filter is passed to registerReceiver
        // just below. With no actions added, the receiver gets nothing.
        setupBroadcastReceiver(intentFilter);
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                onBroadcastReceived(intent);
            }
        };
        // API 33 added the exported flag. RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent
        // from this app.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(broadcastReceiver, intentFilter);
        }
    }

    /**
     * Every id must exist in the inflated layout. A missing id leaves its field null, and the
     * first use of that view throws.
     */
    public void initViews(View view) {
        ll_small_window_header = (LinearLayout) view.findViewById(R.id.ll_small_window_header);
        ll_header_controls = (LinearLayout) view.findViewById(R.id.ll_header_controls);
        iv_small_window_close = (ImageView) view.findViewById(R.id.iv_small_window_close);
        titleTextView = (TextView) view.findViewById(R.id.titleTextView);
        surfaceView = (SurfaceView) view.findViewById(R.id.surfaceView);
        endScreen = (ImageView) view.findViewById(R.id.endScreen);
        loadingPanel = view.findViewById(R.id.loading_panel);
        controlAnimationView = (ImageView) view.findViewById(R.id.controlAnimationView);
        currentDisplaySeek = (TextView) view.findViewById(R.id.currentDisplaySeek);
        controlsRoot = view.findViewById(R.id.playbackControlRoot);
        playPauseButton = (ImageButton) view.findViewById(R.id.playPauseButton);
        fastForwardButton = (ImageButton) view.findViewById(R.id.fastForwardButton);
        fastRewindButton = (ImageButton) view.findViewById(R.id.fastRewindButton);
        playbackSeekBar = (SeekBar) view.findViewById(R.id.playbackSeekBar);
        playbackTime = (TextView) view.findViewById(R.id.playbackTime);
    }

    protected void initListeners() {
        playbackSeekBar.setOnSeekBarChangeListener(this);
        playPauseButton.setOnClickListener(this);
        fastForwardButton.setOnClickListener(this);
        fastRewindButton.setOnClickListener(this);
    }

    /**
     * Adds the actions the receiver registered in setup listens to. The base adds none.
     */
    protected void setupBroadcastReceiver(IntentFilter intentFilter) {
    }

    public void onBroadcastReceived(Intent intent) {
    }

    /*//////////////////////////////////////////////////////////////////////////
    // Playback
    //////////////////////////////////////////////////////////////////////////*/

    /**
     * Plays the selected entry of the streams list from the start position, merged with the audio
     * stream when that entry is video-only.
     */
    public void play(boolean autoPlay) {
        // Does nothing before setup, after destroyPlayer, or when there are no streams; no state
        // change is reported in those cases.
        if (player == null || videoStreamsList == null || videoStreamsList.isEmpty()) return;
        // An out-of-range index falls back to the first stream. For example, index 5 with three
        // streams plays entry 0, and the field keeps 0 afterwards.
        if (selectedIndexStream < 0 || selectedIndexStream >= videoStreamsList.size()) selectedIndexStream = 0;
        VideoStream stream = videoStreamsList.get(selectedIndexStream);
        // Recomputed on every call, so a stream with its own sound never keeps the audio url of a
        // previous stream. It is also null when no audio stream was set.
        mergeAudioUrl = stream.isVideoOnly && audioStream != null ? audioStream.url : null;
        // getSuffixById turns the numeric format id into a suffix, which playUrl uses only in its
        // log line.
        playUrl(stream.url, MediaFormat.getSuffixById(stream.format), autoPlay);
    }

    /**
     * Loads url (and the pending audio to merge) from the start position, playing at once when
     * isAlreadyStarted is true.
     */
    public void playUrl(String url, String format, boolean isAlreadyStarted) {
        Log.d(debugTag, "playUrl() called with: url = [" + url + "], format = [" + format + "]");
        if (player == null) return;
        isPrepared = false;
        // endScreen stays over the surface, showing the thumbnail, until onRenderedFirstFrame
        // hides it.
        endScreen.setVisibility(View.VISIBLE);
        // Reported at once, so the loading panel and the reset seek bar show before the first
        // ExoPlayer callback.
        changeState(STATE_LOADING);

        // Both sources come from one factory, so the video and the merged audio use the same HTTP
        // data source setup.
        ProgressiveMediaSource.Factory factory = new ProgressiveMediaSource.Factory(
                new DefaultDataSourceFactory(context, new DefaultHttpDataSource.Factory()));
        MediaSource source = factory.createMediaSource(MediaItem.fromUri(url));
        if (mergeAudioUrl != null) {
            // MergingMediaSource plays the two sources together as one item: the video comes from
            // the first and the sound from the second.
            source = new MergingMediaSource(source, factory.createMediaSource(MediaItem.fromUri(mergeAudioUrl)));
        }
        // For example, a start position of 90000 begins 90 s in, while -1 or 0 begins at 0.
        player.setMediaSource(source, videoStartPos > 0 ? videoStartPos : 0);
        player.prepare();
        // With false the player is prepared but stays paused, which updateState reports as
        // STATE_PAUSED once the player is READY.
        player.setPlayWhenReady(isAlreadyStarted);
    }

    public void destroyPlayer() {
        // Stops the progress loop first, so it cannot run against a released player.
        handler.removeCallbacks(progressLoop);
        if (player == null) return;
        player.removeListener(this);
        player.release();
        // With the field null, every later call that checks player returns early; setup is needed
        // to get a new player.
        player = null;
    }

    public void destroy() {
        // Drops every pending runnable on this handler, including a delayed hide of the controls.
        handler.removeCallbacksAndMessages(null);
        destroyPlayer();
        if (broadcastReceiver != null) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; catching it keeps the teardown going.
            try {
                context.unregisterReceiver(broadcastReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            broadcastReceiver = null;
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /*//////////////////////////////////////////////////////////////////////////
    // States
    //////////////////////////////////////////////////////////////////////////*/

    @Override
    public void onPlaybackStateChanged(int state) {
        // updateState reads the state from the player itself rather than from the argument.
        updateState();
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        updateState();
    }

    @Override
    public void onRenderedFirstFrame() {
        // The first video frame is on screen, so the thumbnail over it is removed.
        endScreen.setVisibility(View.GONE);
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // The subclass decides how the error is shown; the current state is left unchanged.
        onError(error);
    }

    /**
     * Maps ExoPlayer's state to ours. Both listener calls may come for one change, so a state is
     * only reported when it differs from the current one.
     */
    private void updateState() {
        // While the seek bar is dragged, the player changes the drag causes are ignored.
        // onStopTrackingTouch calls updateState itself afterwards.
        if (player == null || isSeeking) return;
        int state;
        switch (player.getPlaybackState()) {
            case Player.STATE_BUFFERING:
                // For example, right after playUrl isPrepared is false, so buffering stays
                // STATE_LOADING. After the first READY, a stall reports STATE_BUFFERING.
                state = isPrepared ? STATE_BUFFERING : STATE_LOADING;
                break;
            case Player.STATE_READY:
                isPrepared = true;
                // READY with playWhenReady false, as after play(false) or a pause, becomes
                // STATE_PAUSED.
                state = player.getPlayWhenReady() ? STATE_PLAYING : STATE_PAUSED;
                break;
            case Player.STATE_ENDED:
                state = STATE_COMPLETED;
                break;
            default:
                // IDLE and any other ExoPlayer state change nothing here.
                return;
        }
        if (state != currentState) changeState(state);
    }

    public int getCurrentState() {
        return currentState;
    }

    /**
     * Public and unconditional: it sets currentState and runs the matching on... method even when
     * the state has not changed. An unknown value only sets the field.
     */
    public void changeState(int state) {
        currentState = state;
        switch (state) {
            case STATE_LOADING:
                onLoading();
                break;
            case STATE_PLAYING:
                onPlaying();
                break;
            case STATE_BUFFERING:
                onBuffering();
                break;
            case STATE_PAUSED:
                onPaused();
                break;
            case STATE_PAUSED_SEEK:
                onPausedSeek();
                break;
            case STATE_COMPLETED:
                onCompleted();
                break;
        }
    }

    public void onLoading() {
        loadingPanel.setVisibility(View.VISIBLE);
        // Progress resets to 0 for the new item; updateProgress sets the maximum later.
        playbackSeekBar.setProgress(0);
        playPauseButton.setImageResource(R.drawable.ic_play_arrow_white);
    }

    public void onPlaying() {
        loadingPanel.setVisibility(View.GONE);
        playPauseButton.setImageResource(R.drawable.ic_pause_white);
        // Passing -1 hides any center icon left from a fast seek.
        showAndAnimateControl(-1, true);
        // Removing the loop first keeps only one loop running when onPlaying is called again.
        handler.removeCallbacks(progressLoop);
        handler.post(progressLoop);
    }

    public void onBuffering() {
        loadingPanel.setVisibility(View.VISIBLE);
    }

    public void onPaused() {
        loadingPanel.setVisibility(View.GONE);
        playPauseButton.setImageResource(R.drawable.ic_play_arrow_white);
        // One last refresh, because the loop stops reposting once the player is not playing.
        updateProgress();
    }

    public void onPausedSeek() {
        loadingPanel.setVisibility(View.GONE);
        // A duration of 0 shows the controls at once and cancels any pending hide, so they stay
        // visible during the drag.
        showControls(0);
        AnimationUtils.animateView(currentDisplaySeek, true, 300, 0);
    }

    public void onCompleted() {
        loadingPanel.setVisibility(View.GONE);
        playPauseButton.setImageResource(R.drawable.ic_play_arrow_white);
        // Fills the bar to its end, which updateProgress has set to the duration in ms when the
        // duration was known.
        playbackSeekBar.setProgress(playbackSeekBar.getMax());
    }

    public abstract void onError(Exception exception);

    public void onThumbnailReceived(Bitmap thumbnail) {
        // endScreen is null before setup, and then the bitmap is only kept by setVideoThumbnail.
        if (endScreen != null) endScreen.setImageBitmap(thumbnail);
    }

    private void updateProgress() {
        if (player == null) return;
        // C.TIME_UNSET until the duration is known. Until then the maximum stays as it was and the
        // time text shows 0 for the total.
        long duration = player.getDuration();
        // The int casts limit positions to Integer.MAX_VALUE ms, about 24.8 days.
        if (duration != C.TIME_UNSET) playbackSeekBar.setMax((int) duration);
        if (!isSeeking) playbackSeekBar.setProgress((int) player.getCurrentPosition());
        playbackSeekBar.setSecondaryProgress((int) player.getBufferedPosition());
        // For example, at 65000 ms of 245000 ms this shows the strings for 65 s and 245 s;
        // getDurationString receives whole seconds.
        playbackTime.setText(Localization.getDurationString(player.getCurrentPosition() / 1000)
                + " / " + Localization.getDurationString(duration == C.TIME_UNSET ? 0 : duration / 1000));
    }

    /*//////////////////////////////////////////////////////////////////////////
    // Repeat
    //////////////////////////////////////////////////////////////////////////*/

    public RepeatMode getCurrentRepeatMode() {
        return repeatMode;
    }

    public void onRepeatClicked() {
        // Each click flips between the two modes; applyRepeatMode passes the new mode on only if
        // the player exists.
        repeatMode = repeatMode == RepeatMode.REPEAT_ONE ? RepeatMode.REPEAT_DISABLED : RepeatMode.REPEAT_ONE;
        applyRepeatMode();
    }

    private void applyRepeatMode() {
        if (player != null) {
            // Before setup the player is null; setup calls this later, so the choice is not lost.
            player.setRepeatMode(repeatMode == RepeatMode.REPEAT_ONE ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF);
        }
    }

    /*//////////////////////////////////////////////////////////////////////////
    // Controls
    //////////////////////////////////////////////////////////////////////////*/

    @Override
    public void onClick(View v) {
        // The view is compared by identity against the buttons found in initViews; any other click
        // is ignored here.
        if (v == playPauseButton) onVideoPlayPause();
        else if (v == fastForwardButton) onFastForward();
        else if (v == fastRewindButton) onFastRewind();
    }

    public abstract void onFullScreenButtonClicked();

    /**
     * Toggles play and pause; after the end it plays again from the start.
     */
    public void onVideoPlayPause() {
        if (player == null) return;
        // For example, in STATE_COMPLETED a tap seeks to 0 and plays. In any other state it flips
        // playWhenReady, which updateState then reports as playing or paused.
        if (currentState == STATE_COMPLETED) {
            player.seekTo(0);
            player.setPlayWhenReady(true);
        } else {
            player.setPlayWhenReady(!player.getPlayWhenReady());
        }
    }

    public void onFastForward() {
        if (player == null) return;
        long duration = player.getDuration();
        long target = player.getCurrentPosition() + FAST_SEEK_MS;
        // Clamped to the duration when it is known: at 235000 ms of 240000 ms it seeks to 240000,
        // not 245000. With an unknown duration it seeks the full 10 s ahead.
        player.seekTo(duration != C.TIME_UNSET ? Math.min(target, duration) : target);
        showAndAnimateControl(android.R.drawable.ic_media_ff, true);
    }

    public void onFastRewind() {
        if (player == null) return;
        // Never goes below 0: at 4000 ms it seeks to 0.
        player.seekTo(Math.max(0, player.getCurrentPosition() - FAST_SEEK_MS));
        showAndAnimateControl(android.R.drawable.ic_media_rew, true);
    }

    public void onDismiss(PopupMenu menu) {
        Log.d(debugTag, "onDismiss() called");
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags update the seek preview, not progress set by updateProgress. For example,
        // progress 125000 shows the string for 125 s.
        if (fromUser) currentDisplaySeek.setText(Localization.getDurationString(progress / 1000));
    }

    /** Pauses while the thumb is dragged. */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        wasPlaying = isPlaying();
        // Set first, so the pause below is not reported as STATE_PAUSED.
        isSeeking = true;
        if (player != null) player.setPlayWhenReady(false);
        // Reports the drag state itself, which shows the controls and the seek preview.
        changeState(STATE_PAUSED_SEEK);
    }

    /** Seeks to the thumb and plays on if it was playing. */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        isSeeking = false;
        AnimationUtils.animateView(currentDisplaySeek, false, 200, 0);
        if (player == null) return;
        // Progress is in ms, because updateProgress sets the maximum and the progress from
        // ExoPlayer positions in ms.
        player.seekTo(seekBar.getProgress());
        if (wasPlaying) player.setPlayWhenReady(true);
        // Reports the state after the seek, since the callbacks during the drag were skipped.
        // Because currentState is still PAUSED_SEEK, the comparison in updateState turns it into
        // PLAYING or PAUSED.
        updateState();
    }

    public boolean wasPlaying() {
        return wasPlaying;
    }

    public void showControls(long duration) {
        // Cancels any pending hide, so controls shown now are not hidden by an earlier timer.
        handler.removeCallbacks(hideControlsRunnable);
        AnimationUtils.animateView(controlsRoot, true, duration, 0);
    }

    public void hideControls(long duration, long delay) {
        handler.removeCallbacks(hideControlsRunnable);
        hideDuration = duration;
        // A delay of 0 or less hides the controls at once on the calling thread instead of
        // posting.
        if (delay <= 0) hideControlsRunnable.run();
        else handler.postDelayed(hideControlsRunnable, delay);
    }

    public void showControlsThenHide() {
        showControls(300);
        // Shows the controls, then hides them 2000 ms later. A new call cancels the pending hide
        // and starts the 2000 ms wait again.
        hideControls(300, 2000);
    }

    public boolean isControlsVisible() {
        // A null controlsRoot, as before setup, counts as not visible.
        return controlsRoot != null && controlsRoot.getVisibility() == View.VISIBLE;
    }

    /**
     * Shows drawableId big in the middle of the video; goneOnEnd fades it out again, otherwise it
     * stays. -1 hides it at once.
     */
    public void showAndAnimateControl(int drawableId, boolean goneOnEnd) {
        if (drawableId == -1) {
            // Hides the icon with a duration of 0, so there is no fade.
            AnimationUtils.animateView(controlAnimationView, false, 0, 0);
            return;
        }
        controlAnimationView.setImageResource(drawableId);
        if (goneOnEnd) {
            AnimationUtils.animateView(controlAnimationView, true, 0, 0);
            AnimationUtils.animateView(controlAnimationView, false, 400, 300);
        } else {
            AnimationUtils.animateView(controlAnimationView, true, 300, 0);
        }
    }

    public View getControlsRoot() {
        return controlsRoot;
    }

    public View getLoadingPanel() {
        return loadingPanel;
    }

    public TextView getCurrentDisplaySeek() {
        return currentDisplaySeek;
    }

    /*//////////////////////////////////////////////////////////////////////////
    // Getters and setters
    //////////////////////////////////////////////////////////////////////////*/

    public SimpleExoPlayer getPlayer() {
        return player;
    }

    public View getRootView() {
        return rootView;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
        // Updates the title view at once if setup has run; otherwise only the field is set, and a
        // later setup does not copy it into the view.
        if (titleTextView != null) titleTextView.setText(videoTitle);
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setVideoThumbnailUrl(String videoThumbnailUrl) {
        this.videoThumbnailUrl = videoThumbnailUrl;
    }

    public Bitmap getVideoThumbnail() {
        return videoThumbnail;
    }

    /** Keeps the thumbnail and hands it to onThumbnailReceived. */
    public void setVideoThumbnail(Bitmap videoThumbnail) {
        this.videoThumbnail = videoThumbnail;
        // onThumbnailReceived can be overridden, so subclasses see every new thumbnail here.
        onThumbnailReceived(videoThumbnail);
    }

    public String getUploaderName() {
        return uploaderName;
    }

    public void setUploaderName(String uploaderName) {
        this.uploaderName = uploaderName;
    }

    public void setStartedFromNewPipe(boolean startedFromNewPipe) {
        this.startedFromNewPipe = startedFromNewPipe;
    }

    public List<VideoStream> getVideoStreamsList() {
        return videoStreamsList;
    }

    public void setVideoStreamsList(List<VideoStream> videoStreamsList) {
        // Kept by reference; play reads it each time it runs, so a new list takes effect on the
        // next play.
        this.videoStreamsList = videoStreamsList;
    }

    public void setAudioStream(AudioStream audioStream) {
        this.audioStream = audioStream;
    }

    public void setSelectedIndexStream(int selectedIndexStream) {
        // Not checked here; play replaces an out-of-range index with 0.
        this.selectedIndexStream = selectedIndexStream;
    }

    /** The position play starts from, in ms; -1 (or 0) starts at the beginning. */
    public void setVideoStartPos(long videoStartPos) {
        this.videoStartPos = videoStartPos;
    }
}
