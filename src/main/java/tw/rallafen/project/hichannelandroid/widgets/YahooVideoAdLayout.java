/*
 * A FrameLayout that plays a video ad on a SurfaceView it creates itself, with a loading spinner
 * and a remaining-seconds countdown drawn over the video. The host calls onCreateView, onResume,
 * onPause and onDestroyView in that order. Surface callbacks and the player listener both lead
 * into prepareOrPlay, which acts only while resumed and moves the player from idle to prepared to
 * started. A daemon Timer posts TICK messages to a main-looper handler that refreshes the
 * countdown. A completion reached within the last second releases the player and notifies the
 * host.
 */
package tw.rallafen.project.hichannelandroid.widgets;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import tw.rallafen.project.hichannelandroid.MediaPlayerWrapper2;
import tw.rallafen.project.hichannelandroid.R;
import tw.rallafen.project.rtbaseframework.restapi.OkHttpUtils;

// 雅虎廣告專屬的 play video layout
public class YahooVideoAdLayout extends FrameLayout {

    /**
     * Message code for countdown refreshes in MyUiHandler; the timer period of 100 ms in
     * scheduleTimer is a separate literal.
     */
    private static final int TICK = 100;

    //***********
    //Handle life cycle
    //***********
    private enum LifeCycleState {
        CREATE,
        RESUME,
        PAUSE,
        DESTROY,
        DEFAULT
    }

    /**
     * Gates playback: prepareOrPlay does nothing unless this is RESUME, and surfaceDestroyed
     * re-registers for a new surface only in RESUME.
     */
    private LifeCycleState mLifeCycleState = LifeCycleState.DEFAULT;

    //***********
    //Callback
    //***********
    public interface YahooAdMediaCallback {

        /**
         * Run from this layout's own click listener.
         */
        void handleClickThrough();
        /**
         * Called from adjustMediaSize just before the surface is resized, and only once the video
         * size and the holder are both known.
         */
        void setWindowFormat();
        /**
         * Fires once the player reports completion within the last second of the ad, after the
         * player has been released.
         */
        void onComplete();
        /**
         * Fires only for the two MediaPlayer error codes handled in onError.
         */
        void onError();

    }

    private YahooAdMediaCallback mYahooAdMediaCallback;

    private MediaPlayerWrapper2 mWrapper;
    private View mPrepareBlock;
    private View mTimeBlock;
    private TextView mTimeText;
    private MyUiHandler mUiHandler;
    private SurfaceView mSurfaceView;
    private SurfaceHolderCallback mSurfaceHolderCallback = new SurfaceHolderCallback();
    private SurfaceHolder mHolder;

    private Timer mTimer = null;

    /**
     * Set while mSurfaceHolderCallback is registered and no surface event has arrived yet, so
     * setupSurfaceHolderAsync does not register again; each of the three surface callbacks clears
     * it.
     */
    private boolean setupHolderLock;
    private int mVideoWidth;
    private int mVideoHeight;
    /**
     * adjustMediaSize returns early until this is true; resetSurfaceViewAndHolder clears it.
     */
    private boolean mIsVideoSizeKnown = false;

    /**
     * Once true, setupSurfaceHolderAsync returns at once, so a finished ad is not prepared again
     * on the next resume.
     */
    public boolean hasAdPlayedCompletely;
    /**
     * Set by issueTrackingEventRequest and cleared just before the completion call.
     */
    public boolean lockIssueTrackingEventRequest;

    public YahooVideoAdLayout(Context context) {
        super(context);
    }

    public YahooVideoAdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YahooVideoAdLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    private static String getLogTag() {
        return YahooVideoAdLayout.class.getSimpleName();
    }

    public void setYahooAdMediaCallback(YahooAdMediaCallback callback) {
        mYahooAdMediaCallback = callback;
    }

    /**
     * Expects the child views prepareBlock (containing prepareBar), timeBlock and timeText to be
     * present already; mPrepareBlock and prepareBar are dereferenced at once, so a missing one
     * throws.
     */
    public void onCreateView() {
        mLifeCycleState = LifeCycleState.CREATE;
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The view is disabled only while handleClickThrough runs synchronously, then
                // enabled again.
                view.setEnabled(false);
                if (mYahooAdMediaCallback != null) {
                    mYahooAdMediaCallback.handleClickThrough();
                }
                view.setEnabled(true);
            }
        });
        mWrapper = new MediaPlayerWrapper2(false);
        mWrapper.setMediaPlayerWrapperListener(new MediaPlayerCallback());
        // Bound to the main looper, so TICK messages posted from the Timer thread update views on
        // the UI thread.
        mUiHandler = new MyUiHandler(Looper.getMainLooper());
        mPrepareBlock = findViewById(R.id.prepareBlock);
        ProgressBar prepareBar  = mPrepareBlock.findViewById(R.id.prepareBar);
        // Multiplying the RGB channels by zero and adding full RGB draws the spinner white, with
        // its alpha unchanged.
        prepareBar.getIndeterminateDrawable().setColorFilter(
                new LightingColorFilter(0xFF000000, 0x00FFFFFF));
        mTimeBlock = findViewById(R.id.timeBlock);
        mTimeText = findViewById(R.id.timeText);
        mTimeText.setText("");
        initSurfaceHolder();
    }

    //
    //注意生命週期,使用時請注意
    //
    //提醒！
    ///Figure out an effective strategy to stop video play back when app goes into background.
    ///To stop MediaPlayer, simply use an instance of MediaPlayerWrapper

    public void onResume() {
        // The surface may already exist from earlier; setupSurfaceHolderAsync then calls
        // prepareOrPlay directly with the kept holder.
        mLifeCycleState = LifeCycleState.RESUME;
        setupSurfaceHolderAsync();
    }

    public void onPause() {
        mLifeCycleState = LifeCycleState.PAUSE;
        // The timer is cancelled first, so no further TICK reads the position of a player that is
        // being stopped.
        cancelTimerIfNeeded();
        mWrapper.pauseMediaPlayer();
        mWrapper.stopMediaPlayer();

    }

    /**
     * Pending TICK messages are dropped and the surface view is removed, so a later prepareOrPlay
     * finds no surface; mWrapper is released but not cleared.
     */
    public void onDestroyView() {
        mLifeCycleState = LifeCycleState.DESTROY;
        mWrapper.stopMediaPlayer();
        mWrapper.resetMediaPlayer();
        mWrapper.releaseMediaPlayer();
        releaseUiHandler();
        resetSurfaceViewAndHolder();
    }

    private class MediaPlayerCallback implements MediaPlayerWrapper2.Listener {

        @Override
        public void onVideoSizeChanged(int width, int height) {
            mVideoWidth = width;
            mVideoHeight = height;
            mIsVideoSizeKnown = true;
            adjustMediaSize();
        }

        @Override
        public void onInfo(int what, int extra) {

        }

        @Override
        public void onMediaPlayerPrepared() {
            // The size is read again at prepare time, so the surface is resized even if
            // onVideoSizeChanged has not fired; prepareOrPlay then sees STATE_PREPARED and starts
            // playback.
            Point point = mWrapper.getVideoSize();
            if (point != null) {
                mVideoWidth = point.x;
                mVideoHeight = point.y;
                mIsVideoSizeKnown = true;
                adjustMediaSize();
            }
            hideProgressBar();
            prepareOrPlay();
        }

        @Override
        public void onDemandToUpdateUi(MediaPlayerWrapper2.MediaPlayState oldState,
                                       MediaPlayerWrapper2.MediaPlayState newState,
                                       String originMethodName,int statusCode) {

            // With both states null there is no transition to react to.
            if (newState == null && oldState == null) {
                return;
            }
            if (oldState == MediaPlayerWrapper2.MediaPlayState.STATE_PREPARED &&
                    newState == MediaPlayerWrapper2.MediaPlayState.STATE_STARTED) {
                // The first timer tick comes only 1000 ms after start, so the full length is shown
                // at once, for example 15 seconds for a 15000 ms ad.
                setInitialTimeText();
                showTimeText();

            } else if (newState == MediaPlayerWrapper2.MediaPlayState.STATE_COMPLETE) {
                int totalTimeInSecond = (int) Math.floor(
                        mWrapper.getTotalDuration() / 1000.0);
                int currentPositionInSecond = (int) Math.floor(
                        mWrapper.getCurrentPlayPosition() / 1000.0);
                // Completion counts when the position is in the last whole second or the one
                // before: a 15000 ms ad that reports completion at 14990 ms gives 14 >= 15 - 1. A
                // stop earlier in the ad runs none of the steps below.
                if (currentPositionInSecond >= totalTimeInSecond - 1) {

                    hasAdPlayedCompletely = true;
                    lockIssueTrackingEventRequest = false;
                    issueTrackingEventRequest(true);
                    cancelTimerIfNeeded();
                    hideTimeText();
                    mWrapper.resetMediaPlayer();
                    mWrapper.releaseMediaPlayer();

                    if (mYahooAdMediaCallback != null) {
                        mYahooAdMediaCallback.onComplete();
                    }
                }
            }

        }

        @Override
        public void onBufferingUpdate(int percent) {

        }

        @Override
        public void onCompletion() {

        }

        /**
         * The timer is stopped and the countdown hidden for every error code, whatever its value.
         */
        @Override
        public void onError(int what, int extra) {
            cancelTimerIfNeeded();
            hideTimeText();
            String errorMessage = "";
            switch (what) {
                case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                    errorMessage += " (001)";
                    break;
                case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                    errorMessage += " (100)";
                    break;
            }
            // errorMessage stays empty for any code other than the two constants above, so the
            // host is told only about those two.
            if (errorMessage.length() > 0 && mYahooAdMediaCallback != null) {
                mYahooAdMediaCallback.onError();
            }
        }

    }

    private class SurfaceHolderCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            setupHolderLock = false;
            if (holder == null) {
                return;
            }
            // Keeping the holder lets adjustMediaSize read its frame and lets
            // removeSurfaceHolderCallback detach later.
            mHolder = holder;
            mWrapper.setSurfaceHolderToMediaPlayer(holder);
            prepareOrPlay();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            setupHolderLock = false;
            // While resumed, a destroyed surface is followed by a new registration, so playback
            // can resume on the next surface; after pause nothing is registered.
            if (mLifeCycleState == LifeCycleState.RESUME) {
                setupSurfaceHolderAsync();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            setupHolderLock = false;
            // The changed surface's holder is kept, for adjustMediaSize, the immediate play path in
            // setupSurfaceHolderAsync and the removal of the callback.
            mHolder = holder;
        }
        
    }

    private class MyUiHandler extends Handler {

        private MyUiHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Each TICK refreshes the countdown and may trigger the halfway tracking call; any
            // other message gets default Handler handling.
            if (msg.what == TICK) {
                updateTimeText();
                return;
            }
            super.handleMessage(msg);
        }

    }

    private void addViewToContainer(View view) {
        if (view == null) {
            return;
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        addView(view, layoutParams);
        // The overlays are raised above the SurfaceView just added, with the prepare block last so
        // the spinner sits on top of the countdown.
        mTimeBlock.bringToFront();
        mPrepareBlock.bringToFront();
        mTimeBlock.invalidate();
        mPrepareBlock.invalidate();
        invalidate();
    }

    private void removeViewFromContainer(View view) {
        if (view == null) {
            return;
        }
        removeView(view);
    }

    private void initSurfaceHolder() {
        mSurfaceView = new SurfaceView(getContext());
        addViewToContainer(mSurfaceView);
        setupSurfaceHolderAsync();
    }

    /**
     * Called from onCreateView and onResume and after a surface is lost while resumed.
     */
    private void setupSurfaceHolderAsync() {
        if (hasAdPlayedCompletely) {
            return;
        }
        if (setupHolderLock) {
            return;
        }
        // With a surface already kept, playback proceeds now, and the callback is still added for
        // later surface changes.
        if (mHolder != null) {
            prepareOrPlay();
        }
        SurfaceHolder holder = mSurfaceView.getHolder();
        if (holder == null) {
            return;
        }
        setupHolderLock = true;
        holder.addCallback(mSurfaceHolderCallback);
    }

    /**
     * Detaches only through the kept holder, and clears it so adjustMediaSize and
     * setupSurfaceHolderAsync stop using the old surface.
     */
    private void removeSurfaceHolderCallback() {
        if (mHolder != null) {
            mHolder.removeCallback(mSurfaceHolderCallback);
            mHolder = null;
        }
    }

    private void resetSurfaceViewAndHolder() {
        removeSurfaceHolderCallback();
        if (mSurfaceView != null) {
            removeViewFromContainer(mSurfaceView);
            mSurfaceView = null;
        }
        mIsVideoSizeKnown = false;
    }

    /**
     * Fits the video into the surface frame while keeping its aspect ratio; setWindowFormat runs
     * first only when the size, holder, surface view and callback are all present.
     */
    private void adjustMediaSize() {

        if (!mIsVideoSizeKnown) {
            return;
        }

        if (mHolder == null || mSurfaceView == null) {
            return;
        }

        if (mYahooAdMediaCallback == null) {
            return;
        }
        mYahooAdMediaCallback.setWindowFormat();

        int videoWidth = mVideoWidth;
        int videoHeight = mVideoHeight;
        Rect rect = mHolder.getSurfaceFrame();
        int screenWidth = rect.width();
        int screenHeight = rect.height();
        ViewGroup.LayoutParams layoutParams = mSurfaceView.getLayoutParams();
        // Portrait video fills the height first: a 720x1280 video in a 1920x1080 frame gets height
        // 1080 and width (720/1280)*1080 = 607; if that width overflows, it falls back to full
        // width.
        if (videoHeight > videoWidth) {
            layoutParams.height = screenHeight;
            layoutParams.width = (int) ((videoWidth / (float) videoHeight) * screenHeight);
            if (layoutParams.width > screenWidth) {
                layoutParams.width = screenWidth;
                layoutParams.height = (int) ((videoHeight / (float) videoWidth) * screenWidth);
            }
        } else {
            // Landscape and square videos fill the width first: a 1280x720 video in a 1080x1920
            // frame gets width 1080 and height (720/1280)*1080 = 607; if that height overflows, it
            // falls back to full height.
            layoutParams.width = screenWidth;
            layoutParams.height = (int) ((videoHeight / (float) videoWidth) * screenWidth);
            if (layoutParams.height > screenHeight) {
                layoutParams.height = screenHeight;
                layoutParams.width = (int) ((videoWidth / (float) videoHeight) * screenHeight);
            }
        }
        //When we call setLayoutParams, the view will be laid out again because all sizes might have been changed.
        mSurfaceView.setLayoutParams(layoutParams);
    }

    public void resetMediaPlayer() {
        mWrapper.resetMediaPlayer();
    }

    protected void openVideoFromUrl() {
    }

    /**
     * Acts only while resumed, and chooses a step from the current player state; states other than
     * the four below are left alone.
     */
    public void prepareOrPlay() {
        if (mLifeCycleState != LifeCycleState.RESUME) {
            return;
        }
        MediaPlayerWrapper2.MediaPlayState state = mWrapper.getMediaPlayState();
        // Idle: the spinner is shown and preparation starts; onMediaPlayerPrepared hides the
        // spinner and calls back here to start.
        if (state == MediaPlayerWrapper2.MediaPlayState.STATE_IDLE) {
            showProgressBar();
            openVideoFromUrl();
            mWrapper.prepareMediaPlayer();
        } else if (state == MediaPlayerWrapper2.MediaPlayState.STATE_PREPARED) {
            issueImpressionListRequest();
            mWrapper.startMediaPlayer();
            scheduleTimer();
        } else if (state == MediaPlayerWrapper2.MediaPlayState.STATE_PAUSED) {
            mWrapper.startMediaPlayer();
            scheduleTimer();
        } else if (state == MediaPlayerWrapper2.MediaPlayState.STATE_COMPLETE) {
            mWrapper.startMediaPlayer();
            scheduleTimer();
        }

    }

    /**
     * Starts the player only from STATE_PAUSED and schedules no timer.
     */
    private void startPlayerIfNeeded() {
        if (mWrapper == null) {
            return;
        }
        if (mWrapper.getMediaPlayState() == MediaPlayerWrapper2.MediaPlayState.STATE_PAUSED) {
            mWrapper.startMediaPlayer();
        }
    }

    private void showProgressBar() {
        if (mPrepareBlock != null) {
            mPrepareBlock.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgressBar() {
        if (mPrepareBlock != null) {
            mPrepareBlock.setVisibility(View.INVISIBLE);
        }
    }

    private void showTimeText() {
        if (mTimeBlock != null) {
            mTimeBlock.setVisibility(View.VISIBLE);
        }
    }

    private void hideTimeText() {
        if (mTimeBlock != null) {
            mTimeBlock.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Passing null removes every pending message and runnable, including queued TICKs.
     */
    private void releaseUiHandler() {
        if (mUiHandler != null) {
            try {
                mUiHandler.removeCallbacksAndMessages(null);
            } catch (RuntimeException ignore) {}
        }
    }

    /**
     * Runs on the Timer's background thread and only posts a message, leaving the view work to
     * mUiHandler.
     */
    private TimerTask createTimerTask() {
        return new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = TICK;
                mUiHandler.sendMessage(message);
            }
        };
    }

    /**
     * A daemon Timer whose first tick comes after 1000 ms and then every 100 ms; the null check
     * keeps one timer at a time.
     */
    private void scheduleTimer() {
        if (mTimer == null) {
            mTimer = new Timer(true);
            mTimer.schedule(createTimerTask(), 1000, 100);
        }
    }

    /**
     * A cancelled Timer cannot be reused, so the field is cleared and scheduleTimer builds a new
     * one.
     */
    private void cancelTimerIfNeeded() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Both times are floored to whole seconds before subtracting: a 15000 ms ad at 6400 ms shows
     * 15 - 6 = 9 remaining.
     */
    private void updateTimeText() {
        double totalSeconds = mWrapper.getTotalDuration() / 1000.0;
        int totalTimeInSecond = (int) Math.floor(totalSeconds);
        double currentSeconds = mWrapper.getCurrentPlayPosition() / 1000.0;
        int remainingSeconds = totalTimeInSecond - (int) Math.floor(currentSeconds);
        String timeStr = getContext().getString(R.string.remaining) +
                " " + remainingSeconds +
                " " + getContext().getString(R.string.second);

        mTimeText.setText(timeStr);

        // Past half of the unrounded length, for example 7.5 s of a 15000 ms ad, every later tick
        // calls the tracking method again with false.
        if (currentSeconds > totalSeconds / 2.0f) {
            issueTrackingEventRequest(false);
        }
    }

    private void setInitialTimeText() {
        int totalTimeInSecond = (int) Math.floor(
                mWrapper.getTotalDuration() / 1000.0);
        String timeStr =
                getContext().getString(R.string.remaining) + " " +
                        totalTimeInSecond + " " +
                        getContext().getString(R.string.second);
        mTimeText.setText(timeStr);
    }

    /**
     * Only sets the public lock flag, whatever isComplete is.
     */
    private void issueTrackingEventRequest(boolean isComplete) {
        lockIssueTrackingEventRequest = true;
    }

    /**
     * Builds a GET request for apiUrl on the client from OkHttpUtils and sends it asynchronously;
     * the result arrives on an OkHttp thread.
     */
    private void issueYahooNativeAdTrackingRequest(String apiUrl) {
        Request.Builder builder = new Request.Builder().url(apiUrl);
        OkHttpClient client;
        client = OkHttpUtils.getInstance(false);
        Call mCall = client.newCall(builder.build());
        mCall.enqueue(new MyOkhttpCallback(apiUrl));
    }


    private class MyOkhttpCallback implements Callback {

        private String apiUrl;

        private MyOkhttpCallback(String apiUrl) {
            this.apiUrl = apiUrl;
        }

        @Override
        public void onFailure(Call call, IOException e) {
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // The response is closed without being read, which frees its connection.
            response.close();
        }
    }

    private void issueImpressionListRequest() {
    }

}
