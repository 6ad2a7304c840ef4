/*
 * Exercises a channel's details, playback, share, the sleep timer, the playback service, the
 * player wrapper and the rating prompt. Most tests start from JobHost.atChannel("新聞24"), which
 * leaves that channel playing. The real player is reached by reflection, through the
 * ForegroundService's wrapper, so tests can check isPlaying() and fire its listeners. Timing cases
 * move the main looper's clock with idle and idleFor, and call host.settle() before reading
 * results.
 */
package tw.rallafen.project.hichannelandroid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.security.SecureRandom;
import java.time.Duration;

import tw.rallafen.project.hichannelandroid.AppHost;
import tw.rallafen.project.hichannelandroid.ForegroundService;
import tw.rallafen.project.hichannelandroid.MediaPlayerWrapper2;

/**
 * Details and playback, share, the sleep timer, the playback service and rating.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackJobsTest {

    /**
     * The player is read again on every call rather than cached, so each check sees whatever
     * player the wrapper holds at that moment.
     */
    private static MediaPlayer player(AppHost host) {
        final Object wrapper = ReflectionHelpers.getField(host.service(ForegroundService.class), "mMediaPlayerWrapper");
        return ReflectionHelpers.getField(wrapper, "mPlayer");
    }

    @Test
    public void detailsShowTheProgramsAndPlayPauseAndStepThroughChannels() throws Exception {
        final AppHost host = JobHost.atChannel("新聞24");
        String screen = host.screen();
        assertTrue(screen, screen.contains("title: 頻道播放"));
        assertTrue(screen, screen.contains("  * 06:00~08:00 | 整點新聞\n"));
        assertTrue(screen, screen.contains("  * 播放中 | 10:00~11:00 | 財經快報\n"));
        // While playing, the notification offers the pause action.
        assertTrue(screen, screen.contains("notification: 新聞24 | 財經快報 [暫停]"));
        assertTrue(player(host).isPlaying());

        host.tap("暫停");
        assertTrue(host.screen().contains("notification: 新聞24 | 財經快報 [播放]"));
        host.tap("播放");
        host.tap("CloseButtonView");
        assertTrue(player(host).isPlaying());

        host.tap("下一台");
        screen = host.screen();
        // Traced from 新聞24: next gives 綜合娛樂網, the first previous goes back to 新聞24, and the second
        // previous gives 生活好聲音.
        assertTrue(screen, screen.contains("綜合娛樂網\n綜合\n高雄\n"));
        assertTrue(screen, screen.contains("notification: 綜合娛樂網"));
        host.tap("上一台");
        host.tap("上一台");
        assertTrue(host.screen().contains("生活好聲音\n生活\n台中\n"));
    }

    @Test
    public void playTappedBeforeTheFirstAdAnswersStillLoadsTheChannel() throws Exception {
        final AppHost host = JobHost.atChannelList();
        View row = host.find("新聞24");
        // find returns the view holding the text, so this climbs its parents until it reaches the
        // clickable row.
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        // The click is performed directly, without host.tap, so only the main looper idles before
        // play is tapped.
        row.performClick();
        // The details show while the first interstitial is still on its way.
        shadowOf(Looper.getMainLooper()).idle();
        host.tap("播放");
        // Each pass closes one ad and tries the rating prompt, until tap reports that no
        // CloseButtonView is left.
        while (host.tap("CloseButtonView")) {
            host.tap("稍後再說");
        }
        final String screen = host.screen();
        assertTrue(screen, screen.contains("  * 播放中 | 10:00~11:00 | 財經快報\n"));
        assertTrue(player(host).isPlaying());
    }

    @Test
    public void aChannelSwitchLeftForAnotherAppLoadsOnReturn() throws Exception {
        final AppHost host = JobHost.atChannel("新聞24");
        // Home is pressed before the next channel's answers arrive.
        host.find("下一台").performClick();
        host.home();
        host.back();
        host.tap("CloseButtonView");
        final String screen = host.screen();
        // On return the details show the next channel's program, so the switch that was left
        // pending went ahead.
        assertTrue(screen, screen.contains("  * 播放中 | 06:00~09:00 | 歡樂早點名\n"));
        assertTrue(screen, screen.contains("notification: 綜合娛樂網 | 歡樂早點名 [暫停]"));
        assertTrue(player(host).isPlaying());
    }

    @Test
    public void shareReportsThePost() throws Exception {
        final AppHost host = JobHost.atChannel("新聞24");
        host.menu("分享");
        host.tap("CloseButtonView");
        assertTrue(host.screen(), host.screen().contains("-- dialog --\n分享成功"));
    }

    @Test
    public void sleepTimerStopsPlaybackAndCanBeCancelled() throws Exception {
        final AppHost host = JobHost.atChannel("新聞24");
        final AlarmManager alarms = (AlarmManager) host.app().getSystemService(Context.ALARM_SERVICE);
        host.menu("定時關閉");
        host.type("0");
        host.type("1");
        host.tap("完成");
        assertTrue(host.screen().contains("定時關閉設定完成"));
        host.tap("OK");
        // Completing the form schedules exactly one alarm.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        assertEquals(1, host.alarms());
        // Once the alarm has been handled, playback is stopped and the notification offers play
        // again.
        assertFalse(player(host).isPlaying());
        assertTrue(host.screen().contains("notification: 新聞24 | 財經快報 [播放]"));

        host.menu("定時關閉");
        host.type("1");
        host.type("0");
        host.tap("完成");
        host.tap("OK");
        host.menu("定時關閉");
        host.tap("取消定時");
        // After a timer is set and then cancelled, no alarm is left scheduled.
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void notificationPausesAndPlaysAndPlaybackComesBackAfterAnError() throws Exception {
        final AppHost host = JobHost.atChannel("新聞24");
        // The same action with an empty argument toggles playback: first pause, then play.
        host.notificationAction("");
        assertFalse(player(host).isPlaying());
        host.notificationAction("");
        assertTrue(player(host).isPlaying());

        final AudioManager audio = (AudioManager) host.app().getSystemService(Context.AUDIO_SERVICE);
        // The focus listener is called directly; a loss pauses playback and the gain below resumes
        // it.
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        host.settle();
        assertFalse(player(host).isPlaying());
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        host.settle();
        assertTrue(player(host).isPlaying());

        final MediaPlayer failed = player(host);
        shadowOf(failed).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        host.settle();
        assertTrue(host.screen().contains("播放失敗，請稍後再試"));
        // 31 s is past the longest retry delay of 30 s, so the retry has run and playback is back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        host.settle();
        assertTrue(player(host).isPlaying());
    }

    @Test
    public void aStopCancelsTheRetryOfALaterErrorAfterAnEarlierOneRan() throws Exception {
        final AppHost host = JobHost.atChannel("新聞24");
        final ForegroundService service = host.service(ForegroundService.class);
        final MediaPlayerWrapper2 wrapper = ReflectionHelpers.getField(service, "mMediaPlayerWrapper");
        // Every retry waits the longest delay, 30 s, so the retries run in the order of the errors.
        ReflectionHelpers.setField(service, "mSecureRandom", new SecureRandom() {
            @Override
            public int nextInt(int bound) {
                // bound - 1 is the largest value nextInt may return, so each retry gets the
                // longest delay.
                return bound - 1;
            }
        });
        final ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The first error's time, used below to idle to just past the first retry.
        final long firstError = SystemClock.uptimeMillis();
        shadowOf(player(host)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        host.settle();
        host.back();
        // The next channel cancels the first retry; it fails too and schedules the second one.
        host.tap("下一台");
        assertTrue(player(host).isPlaying());
        shadowOf(player(host)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        host.settle();
        host.back();
        // The cancelled first retry runs; the second one still waits when playback is stopped.
        looper.idleFor(Duration.ofMillis(firstError + 30_100 - SystemClock.uptimeMillis()));
        assertTrue(host.tap("暫停"));
        // Runs past the second retry's due time; after the pause, the wrapper is expected to stay
        // in STATE_DEFAULT.
        looper.idleFor(Duration.ofSeconds(31));
        host.settle();
        assertEquals(MediaPlayerWrapper2.MediaPlayState.STATE_DEFAULT, wrapper.getMediaPlayState());
    }

    @Test
    public void thePlayerWrapperStopsItsPlayerAndPassesOnTheVideoSize() throws Exception {
        final AppHost host = JobHost.atChannel("新聞24");
        final MediaPlayerWrapper2 wrapper =
                ReflectionHelpers.getField(host.service(ForegroundService.class), "mMediaPlayerWrapper");
        final MediaPlayer player = player(host);
        wrapper.stopMediaPlayer();
        assertFalse(player.isPlaying());

        // An array, because the anonymous listener can only write into effectively final local
        // variables.
        final int[] size = new int[2];
        wrapper.setMediaPlayerWrapperListener(new MediaPlayerWrapper2.Listener() {
            @Override public void onMediaPlayerPrepared() { }
            @Override public void onBufferingUpdate(int bufferPercent) { }
            @Override public void onError(int what, int extra) { }
            @Override public void onCompletion() { }
            @Override public void onInfo(int what, int extra) { }
            @Override public void onDemandToUpdateUi(MediaPlayerWrapper2.MediaPlayState oldState,
                    MediaPlayerWrapper2.MediaPlayState newState, String time, int playProgress) { }

            @Override
            public void onVideoSizeChanged(int width, int height) {
                size[0] = width;
                size[1] = height;
            }
        });
        // The device reports the video's size through the listener the player holds.
        final MediaPlayer.OnVideoSizeChangedListener deviceListener =
                ReflectionHelpers.getField(player, "mOnVideoSizeChangedListener");
        deviceListener.onVideoSizeChanged(player, 640, 360);
        assertEquals(640, size[0]);
        assertEquals(360, size[1]);
    }

    @Test
    public void ratingPromptOpensTheStoreOrCloses() throws Exception {
        AppHost host = JobHost.atChannelList();
        host.tap("新聞24");
        host.tap("CloseButtonView");
        // The first channel opened in a fresh session brings the rating prompt, and rating opens
        // the store page.
        host.tap("給我們評分");
        assertTrue(host.screen(), host.screen().contains(
                "outside the app: opened https://play.google.com/store/apps/details?id=tw.rallafen.project.hichannelandroid"));

        // A new host starts a second flow, where the prompt appears on the Favourites tab instead.
        host = JobHost.atChannelList();
        host.tap("最愛");
        host.tap("稍後再說");
        // Choosing later closes the prompt, and no other dialog is left on screen.
        assertFalse(host.screen().contains("-- dialog --"));
    }
}
