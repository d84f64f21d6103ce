package com.cysaren.xxword.utilitis;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.cysaren.xxword.columns.SwitchPreparedListener;
import com.cysaren.xxword.columns.VideoInfoListener;

/**
 * A VideoView that exposes its MediaPlayer and playback state to the screens using it.
 *
 * The view keeps its own prepared, error, completion and info listeners on the player; the ones
 * callers set (setOnPreparedListener or setMyPreparedListener, setOnErrorListener,
 * setOnCompletionListener) run after the view has updated its state. Several fields are kept
 * under more than one name because different screens read different names; each group is always
 * set together.
 */
public class CustomVideoView extends VideoView {
    /** The prepared player, null before the first prepare and after release. Same as player. */
    public MediaPlayer mediaPlayer;
    public MediaPlayer player;
    /** Duration in ms, known once prepared. */
    public int duration;

    /** The path last given to setVideoPath. */
    public String path;
    public String filePath;
    public String videoPath;
    public String currentUrl;

    /** From setVideoPath until prepared or failed. */
    public boolean preparing;
    public boolean loading;
    public boolean busy;
    /** While the player reports buffering. */
    public boolean isBuffering;
    /** Set when playback reaches the end, cleared by start. */
    public boolean completed;
    public boolean finished;
    public boolean isCompleted;
    /** Set when the player reported an error, cleared by setVideoPath. */
    public boolean error;
    public boolean isError;
    /** The player has been stopped and released; it is unusable until prepared again. */
    public boolean released;
    public boolean stopped;
    /** From a seekTo until the player reports the seek done. */
    public boolean isSeeking;
    public boolean playing;
    public boolean hasPlayed;

    /** Sizes callers store for switching layouts. */
    public int width;
    public int height;
    public int fullWidth;
    public int fullHeight;
    /**
     * While both are positive the view is measured to this box, keeping the video's aspect ratio.
     */
    public int videoWidth;
    public int videoHeight;
    /** While both are positive the view is measured to exactly this size; 1 x 1 hides the video. */
    public int scaleWidth;
    public int scaleHeight;

    /** Shown while the video loads. */
    public View mVideoLoadingView;
    /** Shown while the player buffers. */
    public View controlsView;
    public MediaPlayer.OnPreparedListener mReadyListener;
    public MediaPlayer.OnErrorListener errorListener;
    public MediaPlayer.OnCompletionListener completionListener;

    public CustomVideoView(Context context) {
        super(context);
        initPlayer();
    }

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPlayer();
    }

    public CustomVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPlayer();
    }

    /**
     * Puts the view's own listeners on the player and clears the playback state.
     */
    public final void initPlayer() {
        final SwitchPreparedListener onReady = new SwitchPreparedListener(18, this);
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                player = mp;
                setPreparing(false);
                released = false;
                stopped = false;
                error = false;
                isError = false;
                // Stores mediaPlayer and duration, hides the loading view and calls mReadyListener.
                onReady.onPrepared(mp);
            }
        });
        super.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                setPreparing(false);
                error = true;
                isError = true;
                playing = false;
                hasPlayed = false;
                isBuffering = false;
                if (mVideoLoadingView != null) {
                    mVideoLoadingView.setVisibility(View.GONE);
                }
                // Without a caller's listener, or when it returns false, VideoView shows its own
                // error message and then reports completion.
                return errorListener != null && errorListener.onError(mp, what, extra);
            }
        });
        super.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                setCompleted(true);
                playing = false;
                if (completionListener != null) {
                    completionListener.onCompletion(mp);
                }
            }
        });
        super.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    isBuffering = true;
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    isBuffering = false;
                }
                // Shows controlsView while buffering.
                return new VideoInfoListener(4, CustomVideoView.this).onInfo(mp, what, extra);
            }
        });
        this.mediaPlayer = null;
        this.player = null;
        this.duration = 0;
        setPreparing(false);
        setCompleted(false);
        this.error = false;
        this.isError = false;
        this.isBuffering = false;
        this.isSeeking = false;
        this.playing = false;
        this.hasPlayed = false;
        this.released = false;
        this.stopped = false;
    }

    /**
     * Stops and releases the current video, forgets its path and clears the state.
     */
    public final void reset() {
        stopPlayback();
        setPath(null);
        initPlayer();
    }

    /**
     * Sets the loading view and its visibility and clears the playback state. A path already set
     * counts as loading again, since the player is prepared anew once the view is shown.
     */
    public final void prepareVideo(View loadingView, int visibility) {
        setLoadingBar(loadingView, visibility);
        initPlayer();
        setPreparing(this.path != null);
    }

    public final void setLoadingBar(View loadingView, int visibility) {
        this.mVideoLoadingView = loadingView;
        if (loadingView != null) {
            loadingView.setVisibility(visibility);
        }
    }

    public final void setProgressBar(View loadingView, int visibility) {
        setLoadingBar(loadingView, visibility);
    }

    public final void setLoadingVisibility(View loadingView, int visibility) {
        setLoadingBar(loadingView, visibility);
    }

    public final void setChildVisibility(View loadingView, int visibility) {
        setLoadingBar(loadingView, visibility);
    }

    public final void setMyPreparedListener(MediaPlayer.OnPreparedListener listener) {
        this.mReadyListener = listener;
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        this.mReadyListener = listener;
    }

    @Override
    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        this.errorListener = listener;
    }

    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        this.completionListener = listener;
    }

    /**
     * Gives the view the app's video box: the screen width less 40 px, and 0.56 of that as
     * height. Callers read the size back from getLayoutParams().
     */
    public final void prepareSize() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null) {
            return;
        }
        int boxWidth = getResources().getDisplayMetrics().widthPixels - 40;
        lp.width = boxWidth;
        lp.height = (int) (boxWidth * 0.56);
        setLayoutParams(lp);
    }

    public final void setVideoWidth(int width) {
        this.videoWidth = width;
    }

    public final void setVideoHeight(int height) {
        this.videoHeight = height;
    }

    @Override
    public void setVideoPath(String path) {
        setPath(path);
        setPreparing(true);
        setCompleted(false);
        this.error = false;
        this.isError = false;
        this.released = false;
        this.stopped = false;
        this.hasPlayed = false;
        if (this.mVideoLoadingView != null) {
            this.mVideoLoadingView.setVisibility(View.VISIBLE);
        }
        super.setVideoPath(path);
    }

    @Override
    public void start() {
        setCompleted(false);
        this.playing = true;
        this.hasPlayed = true;
        super.start();
    }

    @Override
    public void pause() {
        this.playing = false;
        super.pause();
    }

    @Override
    public void seekTo(int msec) {
        // Only a prepared player reports the end of a seek.
        this.isSeeking = this.mediaPlayer != null && !this.released;
        super.seekTo(msec);
    }

    @Override
    public void stopPlayback() {
        markReleased();
        super.stopPlayback();
    }

    @Override
    protected void onDetachedFromWindow() {
        // VideoView releases its player with the surface.
        markReleased();
        super.onDetachedFromWindow();
    }

    @Override
    public void setVisibility(int visibility) {
        // Hiding destroys the surface and with it the player; showing again prepares a new one.
        if (visibility != View.VISIBLE && getVisibility() == View.VISIBLE) {
            markReleased();
        }
        super.setVisibility(visibility);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (this.scaleWidth > 0 && this.scaleHeight > 0) {
            setMeasuredDimension(this.scaleWidth, this.scaleHeight);
            return;
        }
        if (this.videoWidth > 0 && this.videoHeight > 0) {
            int outerWidth = getDefaultSize(this.videoWidth, widthMeasureSpec);
            int outerHeight = getDefaultSize(this.videoHeight, heightMeasureSpec);
            // Cross-multiplying compares the two aspect ratios without division.
            if (this.videoWidth * outerHeight > this.videoHeight * outerWidth) {
                outerHeight = outerWidth * this.videoHeight / this.videoWidth;
            } else if (this.videoWidth * outerHeight < this.videoHeight * outerWidth) {
                outerWidth = outerHeight * this.videoWidth / this.videoHeight;
            }
            setMeasuredDimension(outerWidth, outerHeight);
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void markReleased() {
        this.released = true;
        this.stopped = true;
        this.mediaPlayer = null;
        this.player = null;
        this.playing = false;
        this.isSeeking = false;
        this.isBuffering = false;
        setPreparing(false);
    }

    private void setPath(String path) {
        this.path = path;
        this.filePath = path;
        this.videoPath = path;
        this.currentUrl = path;
    }

    private void setPreparing(boolean value) {
        this.preparing = value;
        this.loading = value;
        this.busy = value;
    }

    private void setCompleted(boolean value) {
        this.completed = value;
        this.finished = value;
        this.isCompleted = value;
    }
}
