/*
 * Plays a radio stream inside a started foreground service that is driven only by string actions
 * on the intents handed to onStartCommand. handleIntentAction routes each action to a handler, and
 * each handler changes the MediaPlayerWrapper2 state, updates the ChannelManager playing flag,
 * rebuilds the ongoing notification and reports the new state through the ResultReceiver supplied
 * by a "_service_start_foreground" intent. Notification buttons are PendingIntents aimed back at
 * this service, so a tap re-enters the same dispatch. Player errors and unexpected completion post
 * a RetryTask after a random 5 to 30 second delay, which fetches a fresh playback URL through
 * HbPlaybackUrlApiCaller and reopens it. Audio focus, the Wi-Fi lock and the retry objects are
 * shared fields that stopping and onDestroy release.
 */
package tw.rallafen.project.hichannelandroid;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.os.ResultReceiver;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.security.SecureRandom;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import tw.rallafen.project.hichannelandroid.activities.MainActivity;
import tw.rallafen.project.hichannelandroid.async.api.HbPlaybackUrlApiCaller;
import tw.rallafen.project.hichannelandroid.interfaces.ChannelSummary;
import tw.rallafen.project.hichannelandroid.interfaces.IdPlaceWrapper;
import tw.rallafen.project.hichannelandroid.models.ChannelManager;
import tw.rallafen.project.hichannelandroid.models.PlaybackResponse;
import tw.rallafen.project.hichannelandroid.utils.AnalyticUtils;
import tw.rallafen.project.hichannelandroid.utils.ApiUtils;
import tw.rallafen.project.rtbaseframework.app.BaseService;
import tw.rallafen.project.rtbaseframework.interfaces.AsyncApiCallback;
import tw.rallafen.project.rtbaseframework.utils.SharedPreferencesUtils;

public class ForegroundService extends BaseService {
    private static final String HEADER_KEY_REFERER = "Referer";
    private static final String HEADER_VALUE_REFERER = "https://radio.example/";

    /**
     * Retry delay bounds in seconds, used only by scheduleRetry.
     */
    private static final int MIN_DELAY_TIME = 5;
    private static final int MAX_DELAY_TIME = 30;
    /**
     * EXCLUSIVE is the 25 second span; INCLUSIVE is 26, so nextInt(INCLUSIVE) yields 0 to 25 and
     * adding MIN_DELAY_TIME gives 5 to 30 with both ends reachable.
     */
    private static final int EXCLUSIVE = MAX_DELAY_TIME - MIN_DELAY_TIME;
    private static final int INCLUSIVE = EXCLUSIVE + 1;

    // No audio focus; playback gets paused.
    private static final int AUDIO_NO_FOCUS_NO_DUCK = 0;

    // Focus lost transiently but ducking is allowed; playback goes on.
    private static final int AUDIO_NO_FOCUS_CAN_DUCK = 1;

    // Audio focus is held.
    private static final int AUDIO_FOCUSED = 2;

    /**
     * Created once in onCreate and never replaced; stopResetAndReleaseMediaPlayer calls
     * newInstanceOfMediaPlayer on this same wrapper so later open actions still have a player to
     * use.
     */
    private MediaPlayerWrapper2 mMediaPlayerWrapper;
    private WifiManager.WifiLock mWifiLock;
    private AudioManager mAudioManager;
    private AudioFocusChangeCallback mAudioFocusCallback;
    /**
     * Starts as no-focus and is written by onCreate, tryToGetAudioFocus, giveUpAudioFocus and the
     * focus listener; the AUDIO_FOCUSED value makes tryToGetAudioFocus skip a new request.
     */
    private int mAudioFocus = AUDIO_NO_FOCUS_NO_DUCK;

    /**
     * Set only by a start-foreground intent carrying the extra; every send checks it for null, so
     * state changes before that point are reported to no one.
     */
    private ResultReceiver mResultReceiver;

    // Handle delay task.
    private Handler mHandler;
    /**
     * The one retry currently scheduled, or null; cancelling only flags it and leaves it posted,
     * so its run method must check isCancel itself.
     */
    private RetryTask mRetryTask;
    // For retry.
    private String mCachedUrl;
    private SecureRandom mSecureRandom = new SecureRandom();
    /**
     * The callback and caller of an in-flight URL request; both are cleared when the response
     * arrives or when cancelRetryTaskIfNeeded runs.
     */
    private PlaybackUrlCallback mPlaybackUrlCallback;
    private HbPlaybackUrlApiCaller mPlaybackUrlApiCaller;

    // Whether "startForeground" has been called, so "stopForeground" only runs after it.
    private boolean hasInvolvedStartForeground = false;

    /* ------------------------------ Override methods ------------------------------ */

    @Override
    public void onCreate() {
        super.onCreate();
        hasInvolvedStartForeground = false;
        mMediaPlayerWrapper = new MediaPlayerWrapper2(true);
        mMediaPlayerWrapper.setMediaPlayerWrapperListener(new MediaPlayerEventCallback());
        // The wake lock is set up with the application context, not this service, so it is tied to
        // the process context.
        mMediaPlayerWrapper.setWakeLock(getApplicationContext());
        WifiManager mWifiManager = (WifiManager) this
                .getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        // A full-mode Wi-Fi lock keeps the network up while streaming with the screen off; the
        // prepare and open actions acquire it, and stopping or onDestroy releases it.
        mWifiLock = mWifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "uAmp_lock");
        // Not reference counted: prepare and open may both acquire it, and one release frees it.
        mWifiLock.setReferenceCounted(false);
        mAudioFocusCallback = new AudioFocusChangeCallback();
        mAudioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // The result is recorded, so giveUpAudioFocus abandons a focus granted here.
        if (mAudioManager.requestAudioFocus(mAudioFocusCallback, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            mAudioFocus = AUDIO_FOCUSED;
        }
        // Get handler with thread looper.
        mHandler = new Handler(Looper.myLooper());
        // Notification channels exist only from Android O on; this id must equal the one passed to
        // NotificationCompat.Builder in getNotification, and low importance keeps the notification
        // silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = getString(R.string.app_name);
            String channelId = "net.hinet.project.hichannelandroid.ANDROID";
            NotificationChannel channel = new NotificationChannel(channelId, name,
                    NotificationManager.IMPORTANCE_LOW);
            NotificationManager mNotificationManager = (NotificationManager) this
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    public void onDestroy() {
        // Release task.
        cancelRetryTaskIfNeeded();
        // Stop and release MediaPlayer.
        if (mMediaPlayerWrapper != null) {
            giveUpAudioFocus();
            mMediaPlayerWrapper.stopMediaPlayer();
            mMediaPlayerWrapper.releaseMediaPlayer();
            // Resets the shared playing flag so code reading ChannelManager does not report
            // playback after the service is gone.
            ChannelManager.getInstance().updateMediaPlayerPlayingFlag(
                    "_media_player_state_default");
            // Detaching the listener keeps late player callbacks from calling into this destroyed
            // service.
            mMediaPlayerWrapper.setMediaPlayerWrapperListener(null);
        }
        releaseWifiLock();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Handle intent actions.
        handleIntentAction(intent);
        // With START_STICKY the system may restart the service after killing it and pass a null
        // intent, which handleIntentAction ignores.
        return START_STICKY;
    }

    private void acquireWifiLock() {
        if (mWifiLock != null) {
            mWifiLock.acquire();
        }
    }

    private void releaseWifiLock() {
        if (mWifiLock != null && mWifiLock.isHeld()) {
            mWifiLock.release();
        }
    }

    /* ------------------------------ Handle event from Intent ------------------------------ */

    private void handleIntentAction(Intent intent) {
        // Check null reference.
        if (intent == null || intent.getAction() == null) {
            return;
        }
        // Handle actions.
        String targetAction = intent.getAction();
        // Unknown actions match no case and have no effect. "_media_player_stop" and
        // "_media_player_pause_stop" both fully release the player; they differ only in the
        // notification left behind: no button for the first, a Play button that reopens the cached
        // URL for the second.
        switch (targetAction) {
            case "_service_start_foreground":
                handleStartForegroundEvent(intent, "_service_start_foreground");
                break;
            case "_service_stop_foreground":
                handleStopForegroundEvent("_service_stop_foreground");
                break;
            case "_get_media_player_state":
                replyCurrentStateIfNeeded();
                break;
            case "_media_player_prepare":
                // Prepares whatever media the wrapper already has open; the Wi-Fi lock is taken
                // first so buffering is covered.
                acquireWifiLock();
                mMediaPlayerWrapper.prepareMediaPlayer();
                break;
            case "_media_player_play":
                playMediaIfNeeded();
                break;
            case "_media_player_pause":
                pausePlayingIfNeeded();
                break;
            case "_media_player_stop":
                stopResetAndReleaseMediaPlayer("_do_nothing");
                break;
            case "_media_player_pause_stop":
                stopResetAndReleaseMediaPlayer("_media_player_open_and_prepare");
                break;
            case "_media_player_open_and_prepare":
                acquireWifiLock();
                openMediaFromUrl(intent);
                break;
            case "_timer_triggered":
                handleTimerEvent(intent);
                break;
            case "_termination":
                // stopSelf leads to onDestroy, which releases the player, focus and Wi-Fi lock.
                stopSelf();
                break;
        }
    }

    /**
     * The receiver is stored after startForeground but before the notify call, so the start
     * intent's own "_foreground_service_started" already reaches the receiver it carried; a later
     * start intent without the extra keeps the previous receiver.
     */
    private void handleStartForegroundEvent(Intent intent, String actionEvent) {
        // This id is also used by updateNotification, so every later update replaces this
        // foreground notification rather than adding another.
        startForeground(Constants.SERVICE_INT.FOREGROUND_NOTIFICATION_ID,
                getNotification("_do_nothing"));
        hasInvolvedStartForeground = true;
        // Obtain result receiver.
        if (intent.hasExtra("_receiver_result")) {
            Parcelable parcelable = intent.getParcelableExtra("_receiver_result");
            if (parcelable != null) {
                mResultReceiver = (ResultReceiver) parcelable;
            }
        }
        // Callback state.
        sendForegroundStateChangeNotify(actionEvent);
    }

    /**
     * The stopped state is sent before stopSelf so the receiver hears it while the service still
     * exists; the flag guard keeps stopForeground from running unless startForeground did, and any
     * exception is swallowed so stopSelf still runs.
     */
    private void handleStopForegroundEvent(String actionEvent) {
        sendForegroundStateChangeNotify(actionEvent);
        try {
            if (hasInvolvedStartForeground) {
                stopForeground(true);
                hasInvolvedStartForeground = false;
            }
        } catch (Exception exception) {
            // Nothing.
        }
        stopSelf();
    }

    private void sendForegroundStateChangeNotify(String actionEvent) {
        // Prevent null reference.
        if (mResultReceiver == null) {
            return;
        }
        // Send callback to activity.
        Bundle bundle = new Bundle();
        // Any other action would send an empty state string; the two callers only pass the two
        // values handled here.
        String foregroundServiceStateValue = "";
        if (actionEvent.equals("_service_start_foreground")) {
            foregroundServiceStateValue = "_foreground_service_started";
        } else if (actionEvent.equals("_service_stop_foreground")) {
            foregroundServiceStateValue = "_foreground_service_stopped";
        }
        bundle.putString("_foreground_service_state", foregroundServiceStateValue);
        mResultReceiver.send(Constants.SERVICE_INT.FOREGROUND_STATE_CHANGED, bundle);
    }

    private void handleTimerEvent(Intent intent) {
        // Zeroing the stored trigger time records that the timer has fired.
        SharedPreferencesUtils.updateLongInSharePreference(this,
                "_timer_preference_trigger_at", 0L);
        // Stop playing ancient url and launch play action.
        stopResetAndReleaseMediaPlayer("_media_player_open_and_prepare");
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        // Get UUID of alarm.
        String uuidRandom = "";
        if (bundle.containsKey("_uuid_random")) {
            uuidRandom = bundle.getString("_uuid_random", uuidRandom);
        }
        // Get trigger time.
        long triggerAt = 0;
        if (bundle.containsKey("_timer_trigger_at")) {
            triggerAt = bundle.getLong("_timer_trigger_at", triggerAt);
            try {
                Date date = new Date(triggerAt);
            } catch (Exception exception) {
                // Nothing.
            }
        }
    }

    private void replyCurrentStateIfNeeded() {
        // Prevent null reference.
        if (mResultReceiver == null) {
            return;
        }
        // Ask for current state.
        Bundle bundle = new Bundle();
        // Sent under PLAYER_STATE_RESPONSE so a reply to a query is told apart from the
        // PLAYER_STATE_CHANGE messages sent by play, pause and stop.
        String stateValue = ApiUtils.stateToString(mMediaPlayerWrapper.getMediaPlayState());
        bundle.putString("_get_media_player_state", stateValue);
        mResultReceiver.send(Constants.SERVICE_INT.PLAYER_STATE_RESPONSE, bundle);
    }

    /**
     * Only PREPARED and PAUSED start the player; in any other state, such as STARTED or DEFAULT, a
     * play request does nothing. After starting, the notification gets a Pause button whose
     * "_media_player_pause_stop" action fully stops and releases the stream rather than pausing
     * it.
     */
    private void playMediaIfNeeded() {
        MediaPlayerWrapper2.MediaPlayState mediaPlayState = mMediaPlayerWrapper.getMediaPlayState();
        if (mediaPlayState == MediaPlayerWrapper2.MediaPlayState.STATE_PREPARED) {
            tryToGetAudioFocus();
            // Start playing.
            mMediaPlayerWrapper.startMediaPlayer();
            // Update state.
            ChannelManager.getInstance().updateMediaPlayerPlayingFlag(
                    "_media_player_state_started");
            // Update notification.
            updateNotification("_media_player_pause_stop");
            // Send callback to main activity.
            Bundle bundle = new Bundle();
            // The state is read after startMediaPlayer so the receiver gets the state the player
            // reached, not the one it left.
            String stateValue = ApiUtils.stateToString(mMediaPlayerWrapper.getMediaPlayState());
            bundle.putString("_get_media_player_state", stateValue);
            if (mResultReceiver != null) {
                mResultReceiver.send(Constants.SERVICE_INT.PLAYER_STATE_CHANGE, bundle);
            }
            // Report [play] event to firebase analytic.
            reportFirebaseAnalytics();
        } else if (mediaPlayState == MediaPlayerWrapper2.MediaPlayState.STATE_PAUSED) {
            // Resuming from PAUSED runs the same steps as a first start, including the play
            // analytics event, so each resume is logged as a play.
            tryToGetAudioFocus();
            // Resume playing.
            mMediaPlayerWrapper.startMediaPlayer();
            // Update state.
            ChannelManager.getInstance().updateMediaPlayerPlayingFlag(
                    "_media_player_state_started");
            // Update notification.
            updateNotification("_media_player_pause_stop");
            // Send callback to main activity.
            Bundle bundle = new Bundle();
            String stateValue = ApiUtils.stateToString(mMediaPlayerWrapper.getMediaPlayState());
            bundle.putString("_get_media_player_state", stateValue);
            if (mResultReceiver != null) {
                mResultReceiver.send(Constants.SERVICE_INT.PLAYER_STATE_CHANGE, bundle);
            }
            // Report [play] event to firebase analytic.
            reportFirebaseAnalytics();

        }
    }

    /**
     * Reached from the pause intent and from loss of audio focus; only a STARTED player is paused.
     * The notification then gets a Play button sending "_media_player_play", which resumes through
     * the PAUSED branch of playMediaIfNeeded.
     */
    private void pausePlayingIfNeeded() {
        MediaPlayerWrapper2.MediaPlayState mediaPlayState = mMediaPlayerWrapper.getMediaPlayState();
        if (mediaPlayState == MediaPlayerWrapper2.MediaPlayState.STATE_STARTED) {
            // Pause playing.
            mMediaPlayerWrapper.pauseMediaPlayer();
            // Update state.
            ChannelManager.getInstance().updateMediaPlayerPlayingFlag(
                    "_media_player_state_pause");
            // Update notification.
            updateNotification("_media_player_play");
            // Send callback to main activity.
            Bundle bundle = new Bundle();
            String stateValue = ApiUtils.stateToString(mMediaPlayerWrapper.getMediaPlayState());
            bundle.putString("_get_media_player_state", stateValue);
            if (mResultReceiver != null) {
                mResultReceiver.send(Constants.SERVICE_INT.PLAYER_STATE_CHANGE, bundle);
            }
        }
    }

    /**
     * Retries are cancelled first so a posted RetryTask or a URL response still in flight cannot
     * reopen the stream after this stop. The player is then stopped, reset, released and rebuilt
     * so a later open has a fresh instance. actionEvent only selects the notification button;
     * "_do_nothing" matches no case in getNotification, so no button is shown.
     */
    private void stopResetAndReleaseMediaPlayer(String actionEvent) {
        // Cancel tasks.
        cancelRetryTaskIfNeeded();
        // Give up audio focus.
        giveUpAudioFocus();
        // Give up wifi lock.
        releaseWifiLock();
        // Stop.
        mMediaPlayerWrapper.stopMediaPlayer();
        // Reset.
        mMediaPlayerWrapper.resetMediaPlayer();
        // Release.
        mMediaPlayerWrapper.releaseMediaPlayer();
        // Re-initialize.
        mMediaPlayerWrapper.newInstanceOfMediaPlayer();
        // Update state.
        ChannelManager.getInstance().updateMediaPlayerPlayingFlag(
                "_media_player_state_default");
        // Notify.
        updateNotification(actionEvent);
        // Send callback to main activity.
        Bundle bundle = new Bundle();
        // Read after the player is rebuilt, so the reported state is that of the fresh instance.
        String stateValue = ApiUtils.stateToString(mMediaPlayerWrapper.getMediaPlayState());
        bundle.putString("_get_media_player_state", stateValue);
        if (mResultReceiver != null) {
            mResultReceiver.send(Constants.SERVICE_INT.PLAYER_STATE_CHANGE, bundle);
        }
    }

    /**
     * An intent without extras or without the URL key opens nothing.
     */
    private void openMediaFromUrl(Intent intent) {
        // Check extra bundle.
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        // Get channel url.
        String playbackUrl = null;
        if (bundle.containsKey("_channel_playback_url")) {
            playbackUrl = bundle.getString("_channel_playback_url");
        } else {
            return;
        }
        // Open media url and prepare player.
        openMediaUrlAndPrepare(playbackUrl);
    }

    /* ------------------------------ Media player relevant methods ------------------------------ */

    private void openMediaUrlAndPrepare(String targetUrl) {
        // Open media and prepare.
        Uri mediaUri = Uri.parse(targetUrl);
        // Construct HTTP header.
        Map<String, String> headerMap = new HashMap<>();
        // Platforms before Lollipop get a trailing CRLF on the header value.
        String refererValue = HEADER_VALUE_REFERER;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            refererValue += "\r\n";
        }
        headerMap.put(HEADER_KEY_REFERER, refererValue);
        // Any exception from opening or preparing is swallowed, and mCachedUrl is then left
        // unchanged, so a later notification Play button still carries the previous URL.
        try {
            mMediaPlayerWrapper.openMediaWithHeader(getApplicationContext(),
                    mediaUri, headerMap);
            // Prepare for playing in background.
            mMediaPlayerWrapper.prepareMediaPlayer();
            // Cache url.
            mCachedUrl = targetUrl;
        } catch (Exception exception) {
            // Nothing.
        }
    }

    /* ------------------------------ Notification and relevant methods ------------------------------ */

    private Notification getNotification(String typeOptional) {
        // Get icon for notification.
        Bitmap iconBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.notification_block_icon_192);
        // Construct PendingIntent.
        PendingIntent pendingIntent = new PendingIntentBuilder()
                .setIntentContextSource(this)
                .setIntentTargetClass(MainActivity.class)
                .setAction("_open_main_activity")
                .setEnableFlag(true)
                .build();
        // Update notification text from ChannelManager.
        IdPlaceWrapper idPlaceWrapper = ChannelManager.getInstance().getIdPlaceWrapper();
        ChannelSummary channelSummary = null;
        if (idPlaceWrapper != null) {
            channelSummary = ChannelManager.getInstance().retrieveChannelSummary(idPlaceWrapper);
        }
        String contentTitle = "";
        String contentText = "";
        if (channelSummary != null) {
            contentTitle = channelSummary.getChannelTitle();
        }
        if (channelSummary != null) {
            contentText = channelSummary.getProgramName();
        }
        // Construct notification builder.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this,
                "net.hinet.project.hichannelandroid.ANDROID")
                .setContentTitle(contentTitle)
                .setTicker(contentTitle)
                .setContentText(contentText)
                .setSmallIcon(R.drawable.notification_status_bar_icon_96)
                .setLargeIcon(Bitmap.createScaledBitmap(iconBitmap, 128, 128, false))
                .setContentIntent(pendingIntent)
                // Let notification can't be swiped.
                .setOngoing(true)
                // Set to show content text without limit of character length per time.
                .setStyle(new NotificationCompat.BigTextStyle().bigText(contentText));
        if (typeOptional != null) {
            if ("_media_player_play".equals(typeOptional)) {
                builder.addAction(android.R.drawable.ic_media_play, getString(R.string.action_play),
                        getPlayRelevantPendingIntent("_media_player_play"));
            } else if ("_media_player_open_and_prepare".equals(typeOptional)) {
                builder.addAction(android.R.drawable.ic_media_play, getString(R.string.action_play),
                        getPlayRelevantPendingIntent("_media_player_open_and_prepare"));
            } else if ("_media_player_pause_stop".equals(typeOptional)) {
                builder.addAction(android.R.drawable.ic_media_pause, getString(R.string.action_pause),
                        getPlayRelevantPendingIntent("_media_player_pause_stop"));
            } else if ("_open_main_activity".equals(typeOptional)) {
                builder.addAction(android.R.drawable.ic_media_play, getString(R.string.action_play),
                        pendingIntent);
            }
        }
        // Complete build.
        return builder.build();
    }

    /**
     * Reusing the startForeground id replaces the foreground notification in place instead of
     * posting a second one.
     */
    private void updateNotification(String typeOptional) {
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
        notificationManagerCompat.notify(Constants.SERVICE_INT.FOREGROUND_NOTIFICATION_ID,
                getNotification(typeOptional));
    }

    /**
     * The button intent targets this service, so a tap returns through onStartCommand to
     * handleIntentAction. Only the open-and-prepare action carries mCachedUrl, captured when the
     * notification is built; if it is null no URL extra is added and openMediaFromUrl opens
     * nothing.
     */
    private PendingIntent getPlayRelevantPendingIntent(String action) {
        // Get normal pending intent to handle play event from service.
        PendingIntentBuilder builder = new PendingIntentBuilder()
                .setIntentContextSource(this)
                .setIntentTargetClass(ForegroundService.class)
                .setAction(action)
                .setEnableServiceFlag(true);
        if ("_media_player_open_and_prepare".equals(action)) {
            builder.setMediaUrl(mCachedUrl);
        }
        // Complete build.
        return builder.build();
    }

    /**
     * Requests focus before each start or resume unless it is already held, so repeated plays do
     * not stack requests.
     */
    private void tryToGetAudioFocus() {
        // Only request audio focus once.
        if (mAudioFocus == AUDIO_FOCUSED) {
            return;
        }
        // Try to get audio focus.
        int result = mAudioManager.requestAudioFocus(mAudioFocusCallback,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            mAudioFocus = AUDIO_FOCUSED;
        }
    }

    /**
     * The state drops to no-focus only when abandoning succeeds; otherwise it stays AUDIO_FOCUSED
     * and the next tryToGetAudioFocus makes no new request.
     */
    private void giveUpAudioFocus() {
        if (mAudioFocus == AUDIO_FOCUSED) {
            int result = mAudioManager.abandonAudioFocus(mAudioFocusCallback);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                mAudioFocus = AUDIO_NO_FOCUS_NO_DUCK;
            }
        }
    }

    /**
     * Without a handler no retry can be posted, so the call is dropped.
     */
    private void scheduleRetry() {
        // Prevent null reference.
        if (mHandler == null) {
            return;
        }
        // Execute task for 5~30 seconds delay.
        long delayTime = (mSecureRandom.nextInt(INCLUSIVE) + MIN_DELAY_TIME) * 1000L;
        // Destroy old task.
        cancelRetryTaskIfNeeded();
        // Create retry task.
        mRetryTask = new RetryTask();
        mHandler.postDelayed(mRetryTask, delayTime);
    }

    /**
     * Tasks are flagged rather than removed from the handler, so a cancelled RetryTask still runs
     * at its time and returns on its isCancel check.
     */
    private void cancelRetryTaskIfNeeded() {
        // Handle task.
        if (mRetryTask != null) {
            mRetryTask.isCancel = true;
            mRetryTask = null;
        }
        // Handle api callback.
        if (mPlaybackUrlCallback != null) {
            mPlaybackUrlCallback.isCancel = true;
            mPlaybackUrlCallback = null;
        }
        // Handle api caller.
        if (mPlaybackUrlApiCaller != null) {
            mPlaybackUrlApiCaller.rxDisposableIfNeeded();
            mPlaybackUrlApiCaller = null;
        }
    }

    /**
     * With no channel summary the chain ends here and no further retry is scheduled.
     */
    private void callPlaybackUrlApi() {
        // Check channel id and api instance.
        IdPlaceWrapper placeWrapper = ChannelManager.getInstance().getIdPlaceWrapper();
        ChannelSummary channelSummary = ChannelManager.getInstance().retrieveChannelSummary(placeWrapper);
        if (channelSummary == null) {
            return;
        }
        // Construct call back.
        mPlaybackUrlCallback = new PlaybackUrlCallback();
        // Execute api method.
        if (mPlaybackUrlApiCaller == null) {
            mPlaybackUrlApiCaller = new HbPlaybackUrlApiCaller(
                    channelSummary.getChannelId(), mPlaybackUrlCallback);
        }
        mPlaybackUrlApiCaller.executeApiCall();
    }

    // Report playing event to firebase analytic.
    private void reportFirebaseAnalytics() {
        // Get audio title.
        String description = ChannelManager.getInstance().getAnalyticChannelTitle();
        if (description.length() > 0) {
            String title = description + getString(R.string.radio_channel);
            String id = getString(R.string.action_play) + title;
            AnalyticUtils.firebaseLogCustomEvent(this, id,
                    "name", title);
        }
    }


    /* ------------------------------ Internal call back ------------------------------ */

    private class MediaPlayerEventCallback implements MediaPlayerWrapper2.Listener {

        @Override
        public void onVideoSizeChanged(int width, int height) {

        }

        /**
         * Preparing never starts playback here; the player stays PREPARED until a play action or a
         * regained audio focus calls playMediaIfNeeded. The notification is updated only when a
         * receiver is present.
         */
        @Override
        public void onMediaPlayerPrepared() {
            // Send callback to activity.
            if (mResultReceiver != null) {
                Bundle bundle = new Bundle();
                bundle.putString("_media_player_prepare",
                        "_media_player_state_prepared");
                mResultReceiver.send(Constants.SERVICE_INT.MEDIA_PREPARE_COMPLETE, bundle);
                // Update notification.
                updateNotification("_media_player_play");
            }
        }

        @Override
        public void onDemandToUpdateUi(MediaPlayerWrapper2.MediaPlayState previousState,
                                       MediaPlayerWrapper2.MediaPlayState newState,
                                       String timeText, int progressValue) {
            // Prevent null reference.
            if (mResultReceiver == null) {
                return;
            }
            // The bundle is built but not sent.
            Bundle bundle = new Bundle();
            bundle.putString("_player_previous_state", ApiUtils.stateToString(previousState));
            bundle.putString("_player_new_state", ApiUtils.stateToString(newState));
            bundle.putString("_time_text", timeText);
            bundle.putInt("_progress_percent", progressValue);
        }

        /**
         * IO and timeout errors are kept from the UI, but a retry is still scheduled for them. For
         * example a timeout while STARTED sends nothing to the receiver and posts a retry, while
         * an error in PAUSED or DEFAULT posts none.
         */
        @Override
        public void onError(int whatCode, int extraCode) {
            // Check if reporting to UI is needed.
            boolean isUiNeeded = true;
            if (extraCode == MediaPlayer.MEDIA_ERROR_IO) {
                isUiNeeded = false;
            }
            if (extraCode == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
                isUiNeeded = false;
            }
            if (mResultReceiver != null && isUiNeeded) {
                Bundle bundle = new Bundle();
                bundle.putInt("_error_what", whatCode);
                bundle.putInt("_error_extra", extraCode);
                mResultReceiver.send(Constants.SERVICE_INT.ON_MEDIA_ERROR_HAPPENS, bundle);
            }
            if (mMediaPlayerWrapper != null) {
                MediaPlayerWrapper2.MediaPlayState mediaPlayState
                        = mMediaPlayerWrapper.getMediaPlayState();
                if (mediaPlayState == MediaPlayerWrapper2.MediaPlayState.STATE_IDLE
                        || mediaPlayState == MediaPlayerWrapper2.MediaPlayState.STATE_PREPARED
                        || mediaPlayState == MediaPlayerWrapper2.MediaPlayState.STATE_STARTED) {
                    // Re-connect streaming.
                    scheduleRetry();
                }
            }
        }

        @Override
        public void onInfo(int whatCode, int extraCode) {

        }

        @Override
        public void onBufferingUpdate(int percentage) {

        }

        /**
         * Completion while STARTED means the live stream ended without a user stop, so a reconnect
         * is scheduled.
         */
        @Override
        public void onCompletion() {
            if (mMediaPlayerWrapper != null) {
                MediaPlayerWrapper2.MediaPlayState mediaPlayState
                        = mMediaPlayerWrapper.getMediaPlayState();
                if (mediaPlayState == MediaPlayerWrapper2.MediaPlayState.STATE_STARTED) {
                    // Re-connect streaming if onCompletion callback comes before user stop playing.
                    scheduleRetry();
                }
            }
        }
    }

    /**
     * Maps system focus changes onto mAudioFocus and then acts on it: loss and transient loss
     * pause, ducking keeps playing, and gain calls playMediaIfNeeded, which also starts a stream
     * that is prepared but was never played.
     */
    private class AudioFocusChangeCallback implements AudioManager.OnAudioFocusChangeListener {

        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    mAudioFocus = AUDIO_FOCUSED;
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:      // Long-running event.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    mAudioFocus = AUDIO_NO_FOCUS_NO_DUCK;
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    mAudioFocus = AUDIO_NO_FOCUS_CAN_DUCK;
                    break;
            }
            // Handle focus state.
            switch (mAudioFocus) {
                case AUDIO_FOCUSED :
                    playMediaIfNeeded();
                    break;
                case AUDIO_NO_FOCUS_CAN_DUCK :
                    // Nothing.
                    break;
                case AUDIO_NO_FOCUS_NO_DUCK :
                    pausePlayingIfNeeded();
                    break;
            }
        }
    }

    /**
     * A posted reconnect attempt that asks for a fresh playback URL when it runs.
     */
    private class RetryTask implements Runnable {

        /**
         * Set by cancelRetryTaskIfNeeded; a flagged task still runs but returns early.
         */
        private boolean isCancel = false;

        @Override
        public void run() {
            // Cleared only while this task is the current one: a cancelled older task that runs
            // late must not drop the reference to a newer task, which a stop still has to cancel.
            if (mRetryTask == this) {
                mRetryTask = null;
            }
            if (isCancel) {
                return;
            }
            if (mMediaPlayerWrapper == null) {
                return;
            }
            // Check state.
            MediaPlayerWrapper2.MediaPlayState mediaPlayState
                    = mMediaPlayerWrapper.getMediaPlayState();
            // The URL is fetched only when the player is in DEFAULT at run time; in any other
            // state the retry ends without scheduling another.
            if (mediaPlayState == MediaPlayerWrapper2.MediaPlayState.STATE_DEFAULT) {
                callPlaybackUrlApi();
            }
        }
    }

    /**
     * Receives the playback URL response; on failure it schedules another retry, on success it
     * opens and prepares the new URL unless cancelled.
     */
    private class PlaybackUrlCallback implements AsyncApiCallback<PlaybackResponse> {

        private boolean isCancel = false;

        @Override
        public void onApiHasResponse(PlaybackResponse value, Throwable exception) {
            // Recycle.
            mPlaybackUrlCallback = null;
            mPlaybackUrlApiCaller = null;
            if (exception != null) {
                // Failure: retry later.
                scheduleRetry();
            } else {
                // Success.
                mCachedUrl = value.getUrl();
                if (!isCancel) {
                    openMediaUrlAndPrepare(mCachedUrl);
                }
            }
        }
    }

    /* ------------------------------ Internal builder ------------------------------ */

    private static class PendingIntentBuilder {
        private Context bContext;
        private Class<?> bTarget;
        private String bAction;
        private String bMediaUrl;
        private boolean enableFlag;
        private boolean enableService;

        private PendingIntentBuilder setIntentContextSource(Context context) {
            this.bContext = context;
            return this;
        }

        private PendingIntentBuilder setIntentTargetClass(Class<?> target) {
            this.bTarget = target;
            return this;
        }

        private PendingIntentBuilder setAction(String value) {
            this.bAction = value;
            return this;
        }

        private PendingIntentBuilder setMediaUrl(String url) {
            this.bMediaUrl = url;
            return this;
        }

        private PendingIntentBuilder setEnableFlag(boolean value) {
            this.enableFlag = value;
            return this;
        }

        private PendingIntentBuilder setEnableServiceFlag(boolean value) {
            this.enableService = value;
            return this;
        }

        private PendingIntent build() {
            // Create an intent that opens the target class.
            Intent intent = new Intent(bContext, bTarget);
            // Set action if with request from notification UI.
            if (bAction != null) {
                intent.setAction(bAction);
            }
            // Set url if with request from notification UI.
            if (bMediaUrl != null) {
                // The URL extra is attached only for the open-and-prepare action, the one action
                // whose handler reads it.
                if ("_media_player_open_and_prepare".equals(this.bAction)) {
                    intent.putExtra("_channel_playback_url", bMediaUrl);
                }
            }
            // Enable flag.
            if (enableFlag) {
                // setFlags replaces any flags on the intent rather than adding to them.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
            if (enableService) {
                // The request code with FLAG_CANCEL_CURRENT replaces any earlier PendingIntent
                // whose intent matches by action and target. Extras are not part of that match, so
                // a rebuilt open-and-prepare action carries the latest URL. Intents with different
                // actions stay separate.
                return PendingIntent.getService(bContext, Constants.SERVICE_INT.PENDING_INTENT_REQUEST_CODE,
                        intent, PendingIntent.FLAG_CANCEL_CURRENT);
            } else {
                return PendingIntent.getActivity(bContext, Constants.SERVICE_INT.PENDING_INTENT_REQUEST_CODE,
                        intent, PendingIntent.FLAG_CANCEL_CURRENT);
            }
        }
    }
}
