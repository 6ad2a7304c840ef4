/*
 * Wraps one android.media.MediaPlayer, tracks its lifecycle in its own MediaPlayState field and
 * forwards player events to a single Listener. The expected call order is openMedia or
 * openMediaWithHeader to reach STATE_IDLE, then prepareMediaPlayer to start async preparation. The
 * inner callbacks' onPrepared then sets STATE_PREPARED, and only after that are startMediaPlayer,
 * pauseMediaPlayer and stopMediaPlayer used. Each state change made by the public methods calls
 * onDemandToUpdateUi with the old and new state. When playback completes or fails, the inner
 * callbacks release the player and build a fresh one, so the wrapper is ready for another
 * openMedia.
 */
package tw.rallafen.project.hichannelandroid;

import android.content.Context;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.PowerManager;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Set;

public class MediaPlayerWrapper2 {

    public static final int RESULT_SIZE_CHANGED = 10001;
    /**
     * Message to UI for updating UI status.
     */
    public static final int RESULT_UI_UPDATE = 10002;
    /**
     * MediaPlayer has been prepared.
     * @see MediaPlayer.OnPreparedListener
     */
    public static final int RESULT_MEDIA_PREPARED = 10003;
    /**
     * MediaPlayer buffering update.
     * @see MediaPlayer.OnBufferingUpdateListener
     */
    public static final int RESULT_BUFFER_UPDATE = 10004;
    /**
     * MediaPlayer has an error.
     * @see MediaPlayer.OnErrorListener
     */
    public static final int RESULT_ON_ERROR = 10005;

    public static final String TIME_TEXT = "_media_player_time_text";
    public static final String STATE_PREVIOUS = "_previous_media_player_state";
    public static final String STATE_NEW = "_new_media_player_state";

    private static final String TAG = MediaPlayerWrapper2.class.getSimpleName();

    /**
     * Null only after releaseMediaPlayer and before the next newInstanceOfMediaPlayer; the
     * playback and query methods check for null before touching it, the openMedia methods do not.
     */
    private MediaPlayer mPlayer = null;
    /**
     * One callback object is registered for all six listener types on every new player, so events
     * from each rebuilt instance reach the same handlers.
     */
    private MyMediaPlayerCallbacks mPlayerCallback = new MyMediaPlayerCallbacks();
    private boolean mStreamMusicFlag;
    private Listener mCallback;
    /**
     * Kept here because MediaPlayer has no state getter; it returns to STATE_DEFAULT whenever a
     * player is created, reset or released.
     */
    private MediaPlayState mMediaPlayState = MediaPlayState.STATE_DEFAULT;

    public enum MediaPlayState {
        STATE_DEFAULT,
        STATE_IDLE,
        STATE_PREPARED,
        STATE_STARTED,
        STATE_PAUSED,
        STATE_STOPPED,
        STATE_COMPLETE,
        STATE_ERROR,
    }

    public interface Listener {
        void onMediaPlayerPrepared();
        void onBufferingUpdate(int bufferPercent);
        void onError(int what, int extra);
        void onCompletion();
        void onInfo(int what, int extra);
        void onVideoSizeChanged(int width, int height);
        void onDemandToUpdateUi(MediaPlayState oldState, MediaPlayState newState,
                                String time, int playProgress);
    }

    public MediaPlayerWrapper2(boolean streamMusicFlag) {
        mStreamMusicFlag = streamMusicFlag;
        newInstanceOfMediaPlayer();
    }

    public void setMediaPlayerWrapperListener(Listener callback) {
        mCallback = callback;
    }

    public boolean hasMediaPlayerInstance() {
        return (mPlayer != null);
    }

    public MediaPlayState getMediaPlayState() {
        return mMediaPlayState;
    }

    /**
     * Does nothing if a player already exists, so a second call keeps the current instance and its
     * state; mStreamMusicFlag is read only here, at creation.
     */
    public void newInstanceOfMediaPlayer() {
        if (mPlayer != null)
            return;

        mPlayer = new MediaPlayer();
        if (mStreamMusicFlag)
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        mPlayer.setLooping(false);
        mPlayer.setOnErrorListener(mPlayerCallback);
        mPlayer.setOnPreparedListener(mPlayerCallback);
        mPlayer.setOnInfoListener(mPlayerCallback);
        mPlayer.setOnCompletionListener(mPlayerCallback);
        mPlayer.setOnBufferingUpdateListener(mPlayerCallback);
        mPlayer.setOnVideoSizeChangedListener(mPlayerCallback);

        mMediaPlayState = MediaPlayState.STATE_DEFAULT;
    }

    /**
     * Applies only to the current instance; after releaseMediaPlayer or a completion or error
     * rebuild, the new player has no wake mode until this is called again.
     */
    public void setWakeLock(Context context) {
        if (mPlayer != null)
            mPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
    }

    /**
     * MediaPlayer.reset() returns the player to its Idle state so openMedia can be called again
     * without allocating a new player; the listener gets "00:00" and progress 0.
     */
    public void resetMediaPlayer() {
        if (mPlayer != null) {
            mPlayer.reset();
            MediaPlayState oldState = mMediaPlayState;
            MediaPlayState newState = MediaPlayState.STATE_DEFAULT;
            // The listener runs before mMediaPlayState is assigned, so getMediaPlayState() called
            // inside the callback still returns the old state.
            if (mCallback != null)
                mCallback.onDemandToUpdateUi(oldState, newState, "00:00", 0);
            mMediaPlayState = newState;
        }
    }

    /**
     * Frees the native player and drops the reference; unlike reset, the listener gets a null time
     * text, and newInstanceOfMediaPlayer must run before anything can play again.
     */
    public void releaseMediaPlayer() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;

            MediaPlayState oldState = mMediaPlayState;
            MediaPlayState newState = MediaPlayState.STATE_DEFAULT;
            if (mCallback != null)
                mCallback.onDemandToUpdateUi(oldState, newState, null, 0);
            mMediaPlayState = newState;
        }
    }

    /**
     * Only the URI's path is used and opened as a local file, so the URI must name a file-system
     * path; a player instance must exist.
     */
    public void openMedia(Uri mediaUri) throws Exception {
        if(mediaUri == null)
            throw new IllegalArgumentException("mediaUri cannot be null!!");

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(new File(mediaUri.getPath()));
            mPlayer.setDataSource(fis.getFD());
            // Set only if setDataSource did not throw; the stream is closed afterwards, which
            // MediaPlayer allows once setDataSource(FileDescriptor) returns.
            mMediaPlayState = MediaPlayState.STATE_IDLE;
        } finally {
            if (fis != null) {
                try {fis.close();} catch (IOException e) {/*who care*/}
            }
        }
    }

    /**
     * Sets a local file path or an http(s) URL as the data source.
     * @param mediaPath
     * @throws Exception
     */
    public void openMedia(String mediaPath) throws Exception {
        if (mediaPath == null)
            throw new IllegalArgumentException("mediaPath cannot be null!!");
        if (mediaPath.isEmpty())
            throw new IllegalArgumentException("mediaPath cannot be empty!!");

        // Network URLs go to MediaPlayer as strings; anything else, such as /sdcard/a.mp3, is
        // opened as a local file through a descriptor.
        if (mediaPath.startsWith("http://") || mediaPath.startsWith("https://")) {
            mPlayer.setDataSource(mediaPath);
            mMediaPlayState = MediaPlayState.STATE_IDLE;
        } else {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(new File(mediaPath));
                mPlayer.setDataSource(fis.getFD());
                mMediaPlayState = MediaPlayState.STATE_IDLE;
            } finally {
                if (fis != null) {
                    try {fis.close();} catch (IOException e) {/*who care*/}
                }
            }
        }
    }

    /**
     * Uses MediaPlayer's Context-based setDataSource, which accepts content, file and network URIs
     * with request headers; headerMap must not be null because keySet() is called on it.
     */
    public void openMediaWithHeader(Context context, Uri mediaUri, Map<String, String> headerMap) throws Exception {
        Set<String> keySet = headerMap.keySet();
        for (String key : keySet) {
            String value = headerMap.get(key);
        }

        mPlayer.setDataSource(context, mediaUri, headerMap);
        mMediaPlayState = MediaPlayState.STATE_IDLE;
    }

    /**
     * Acts only in STATE_IDLE, i.e. after a successful openMedia; the state becomes STATE_PREPARED
     * later, when onPrepared fires, and stays STATE_IDLE if prepareAsync throws.
     */
    public void prepareMediaPlayer() {
        if (mPlayer == null)
            return;
        if (mMediaPlayState != MediaPlayState.STATE_IDLE)
            return;

        try {
            mPlayer.prepareAsync();
        } catch (Exception e) {
        }
    }

    /**
     * The state field is not consulted, so callers must invoke this only once the player is
     * prepared or paused.
     */
    public void startMediaPlayer() {
        if (mPlayer == null)
            return;

        mPlayer.start();

        MediaPlayState oldState = mMediaPlayState;
        MediaPlayState newState = MediaPlayState.STATE_STARTED;

        // A non-negative position sends a null time text and progress -1; a negative one sends
        // "00:00" and 0.
        if (mPlayer.getCurrentPosition() >= 0) {
            if (mCallback != null)
                mCallback.onDemandToUpdateUi(oldState, newState, null, -1);
        } else {
            if (mCallback != null)
                mCallback.onDemandToUpdateUi(oldState, newState, "00:00", 0);
        }
        mMediaPlayState = newState;
    }

    public void pauseMediaPlayer() {
        if (mPlayer == null)
            return;

        /**
         * Logic : MediaPlayer.pause() can be called only in Started state.
         */
        if (mMediaPlayState == MediaPlayState.STATE_STARTED) {
            mPlayer.pause();

            MediaPlayState oldState = mMediaPlayState;
            MediaPlayState newState = MediaPlayState.STATE_PAUSED;

            if (mCallback != null)
                mCallback.onDemandToUpdateUi(oldState, newState, null, -1);
            mMediaPlayState = newState;
        }
    }

    /**
     * Only PREPARED, STARTED or PAUSED stop the player and move to STATE_COMPLETE. In any other
     * state nothing changes and the listener is not called.
     */
    public void stopMediaPlayer() {
        if (mPlayer == null)
            return;

        if (mMediaPlayState == MediaPlayState.STATE_PREPARED ||
                mMediaPlayState == MediaPlayState.STATE_STARTED ||
                mMediaPlayState == MediaPlayState.STATE_PAUSED)
        {
            mPlayer.stop();

            MediaPlayState oldState = mMediaPlayState;
            MediaPlayState newState = MediaPlayState.STATE_COMPLETE;

            if (mCallback != null)
                mCallback.onDemandToUpdateUi(oldState, newState, "00:00", 0);

            mMediaPlayState = newState;
        }
    }

    /**
     * Returns null outside STATE_PREPARED, including once playback has started; size changes
     * during playback arrive through Listener.onVideoSizeChanged.
     */
    public Point getVideoSize() {
        if (mPlayer == null)
            return null;
        if (mMediaPlayState != MediaPlayState.STATE_PREPARED)
            return null;

        int videoWidth = mPlayer.getVideoWidth();
        int videoHeight = mPlayer.getVideoHeight();
        return new Point(videoWidth, videoHeight);
    }

    /**
     * A null holder is ignored rather than clearing the current display.
     */
    public void setSurfaceHolderToMediaPlayer(SurfaceHolder surfaceHolder) {
        if (mPlayer != null) {
            if (surfaceHolder != null) {
                mPlayer.setDisplay(surfaceHolder);
            }
        }
    }

    /**
     * -1 without a player; otherwise MediaPlayer's position in milliseconds.
     */
    public int getCurrentPlayPosition() {
        if (mPlayer != null) {
            return mPlayer.getCurrentPosition();
        }

        return -1;
    }

    /**
     * -1 without a player; otherwise MediaPlayer's duration in milliseconds.
     */
    public int getTotalDuration() {
        if (mPlayer != null) {
            return mPlayer.getDuration();
        }

        return -1;
    }

    /**
     * Return current playing progress.
     * Return -1, if there's no MediaPlayer instance or not on playing status.
     * @return Current Play Progress
     */
    public int getCurrentPlayProgress() {
        if (mPlayer != null) {
            if (mMediaPlayState == MediaPlayState.STATE_STARTED) {
                int currentPos = mPlayer.getCurrentPosition();
                int totalTime = mPlayer.getDuration();

                double position = currentPos;
                double duration = totalTime;
                // Done in double so the ratio keeps its fraction: 45000 ms of 180000 ms gives
                // 0.25, times 100, truncated to 25.
                double percentage = position/duration;
                int percentageFixed = (int) (percentage * 100);
                // A duration of -1 makes 5000/-1 negative, clamped to 0; a zero duration gives
                // Infinity, cast to Integer.MAX_VALUE and clamped to 100, or NaN for 0/0, which
                // casts to 0.
                if (percentageFixed < 0)
                    percentageFixed = 0;
                else if (percentageFixed > 100)
                    percentageFixed = 100;

                return percentageFixed;
            }
        }

        return -1;
    }


    /**
     * Turns MediaPlayer events into Listener calls and, for completion and errors, also replaces
     * the player.
     */
    private class MyMediaPlayerCallbacks
            implements MediaPlayer.OnErrorListener,
                       MediaPlayer.OnPreparedListener,
                       MediaPlayer.OnCompletionListener,
                       MediaPlayer.OnInfoListener,
                       MediaPlayer.OnBufferingUpdateListener,
                       MediaPlayer.OnVideoSizeChangedListener
    {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // The listener hears onCompletion first; releaseMediaPlayer then reports a change from
            // the current state to STATE_DEFAULT, and a new player with no data source takes over.
            if (mCallback != null)
                mCallback.onCompletion();

            releaseMediaPlayer();
            newInstanceOfMediaPlayer();
        }

        @Override
        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
            if (mCallback != null)
                mCallback.onError(what, extra);

            // Set before releasing so the following onDemandToUpdateUi reports STATE_ERROR as the
            // old state.
            mMediaPlayState = MediaPlayState.STATE_ERROR;
            releaseMediaPlayer();
            newInstanceOfMediaPlayer();
            // Returning true marks the error as handled, so MediaPlayer does not also call
            // onCompletion.
            return true;
        }

        @Override
        public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
            if (mCallback != null)
                mCallback.onInfo(what, extra);
            return true;
        }

        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            // Set before notifying, so the listener can call getVideoSize or startMediaPlayer from
            // onMediaPlayerPrepared.
            mMediaPlayState = MediaPlayState.STATE_PREPARED;
            if (mCallback != null)
                mCallback.onMediaPlayerPrepared();
        }

        @Override
        public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
            if (mCallback != null)
                mCallback.onBufferingUpdate(percent);
        }

        @Override
        public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
            if (mCallback != null)
                mCallback.onVideoSizeChanged(width, height);
        }
    }
}
