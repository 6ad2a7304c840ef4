/*
 * Covers launch, the update prompt, the drawer, the exit on a double back press and the ad shown
 * on return from another app, checked through the type of the top activity and the screen text.
 * One test changes the stub server's published version and puts it back in a finally block, since
 * the server is reached from every test.
 */
package tw.rallafen.project.hichannelandroid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.firebase.messaging.FirebaseMessaging;
import com.valriria.ValririaInterstitialActivity;
import com.valriria.coverad.ValririaCoverActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Set;

import tw.rallafen.project.hichannelandroid.AppHost;
import tw.rallafen.project.hichannelandroid.activities.MainActivity;

/**
 * The launch and the main screen, as the user meets them.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchAndMainJobsTest {

    @Test
    public void launchShowsTheCoverAdThenTheChannelList() throws Exception {
        final AppHost host = new AppHost().launch();
        // The cover ad comes first; the back press on the next line closes it.
        assertEquals(ValririaCoverActivity.class, host.top().getClass());

        host.back();
        assertEquals(MainActivity.class, host.top().getClass());
        assertTrue(host.screen(), host.screen().contains("  * 新聞24 | 新聞 | 全台"));
    }

    @Test
    public void aNewerVersionOnTheServerAsksForTheUpdate() throws Exception {
        final AppHost host = new AppHost();
        // The newer version is published before launch so that the launch-time check sees it.
        JobHost.publishAppVersion("9.9.9");
        try {
            host.launch();
            assertTrue(host.screen(), host.screen().contains("發現新版本，請更新至最新版本"));

            host.tap("更新");
            assertTrue(host.screen(), host.screen().contains(
                    "outside the app: opened https://play.google.com/store/apps/details?id=tw.rallafen.project.hichannelandroid"));
        } finally {
            // Runs even when an assertion fails, restoring 1.8.7, the version the info screen
            // reports.
            JobHost.publishAppVersion("1.8.7");
        }
    }

    @Test
    public void mainScreenDrawerTopicAndBackToExit() throws Exception {
        final AppHost host = JobHost.atChannelList();
        // The private topic set is read by reflection; subscribing to "hi_channel" is part of
        // startup.
        final Set<String> topics = ReflectionHelpers.getField(FirebaseMessaging.getInstance(), "mTopics");
        assertTrue(topics.contains("hi_channel"));

        host.tap("開啟選單");
        assertTrue(host.screen().contains("客服資訊"));
        host.tap("關閉");
        assertFalse(host.screen().contains("客服資訊"));

        // The first back press only shows a toast, and the second one finishes the activity,
        // leaving no top activity.
        host.back();
        assertTrue(host.screen().contains("toast: 再按一次返回鍵離開"));
        host.back();
        assertNull(host.top());
    }

    @Test
    public void comingBackFromAnotherAppShowsTheInterstitial() throws Exception {
        final AppHost host = JobHost.atChannelList();
        host.tap("開啟選單");
        host.tap("隱私權政策");
        assertTrue(host.screen().startsWith("== outside the app: opened http"));

        // Coming back from the browser shows the interstitial before the main screen.
        host.back();
        assertEquals(ValririaInterstitialActivity.class, host.top().getClass());
        host.tap("CloseButtonView");
        assertEquals(MainActivity.class, host.top().getClass());
    }
}
