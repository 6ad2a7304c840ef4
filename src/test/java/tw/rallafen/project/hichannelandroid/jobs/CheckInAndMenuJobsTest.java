/*
 * Drives check-in, push messages, the email setting and the left drawer through JobHost taps and
 * reads the rendered screen text. Dialogs appear in that text after "-- dialog --", and
 * notifications after "notification: ". The email given in one step is kept by the application and
 * reused by later steps of the same test.
 */
package tw.rallafen.project.hichannelandroid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tw.rallafen.project.hichannelandroid.AppHost;
import tw.rallafen.project.hichannelandroid.MainApplication;
import tw.rallafen.project.hichannelandroid.activities.AlertActivity;

/**
 * Check-in, push messages, the email and the left menu.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckInAndMenuJobsTest {

    /**
     * Types the address, ticks the consent label and confirms, in the order the check-in and email
     * forms expect.
     */
    private static void confirmEmail(AppHost host, String email) {
        host.type(email);
        host.tap("我同意提供 Email");
        host.tap("確認");
    }

    @Test
    public void checkInFromTheTabRefusesABadEmailThenChecksInOnce() throws Exception {
        final AppHost host = JobHost.atChannelList();
        host.tap("簽到");
        confirmEmail(host, "not-an-email");
        // A malformed address is refused with a dialog, before any check-in happens.
        assertTrue(host.screen().contains("-- dialog --\nEmail 格式錯誤，請重新輸入"));

        host.tap("OK");
        confirmEmail(host, "tab.listener@example.test");
        assertTrue(host.screen(), host.screen().contains("-- dialog --\n簽到成功"));

        host.back();
        // This time no email is typed, so the address confirmed before is used again, and the
        // server is expected to answer with code 009.
        host.tap("簽到");
        host.tap("我同意提供 Email");
        host.tap("確認");
        assertTrue(host.screen(), host.screen().contains("-- dialog --\n錯誤代碼：009"));
    }

    @Test
    public void checkInFromAChannelWithAnActivity() throws Exception {
        final AppHost host = JobHost.atChannel("新聞24");
        host.tap("簽到");
        confirmEmail(host, "channel.listener@example.test");
        assertTrue(host.screen(), host.screen().contains("-- dialog --\n簽到成功"));
    }

    @Test
    public void pushShowsAnAlertInFrontAndANotificationBehind() throws Exception {
        final AppHost host = JobHost.atChannelList();
        // With the app in front, a push shows as an in-app dialog.
        host.push("今晚系統維護");
        assertTrue(host.screen().contains("-- dialog --\n今晚系統維護"));
        host.tap("我知道了");

        assertTrue(host.tap("開啟選單"));
        // Opening the privacy policy puts the app behind another one, so the next pushes become
        // notifications.
        assertTrue(host.screen(), host.tap("隱私權政策"));
        host.push("今晚節目異動");
        host.push("明早節目異動");
        // Two pushes were sent, and the newest one is expected in the notification text.
        assertTrue(host.screen(), host.screen().contains("notification: 電台廣播 | 明早節目異動"));
        host.notificationTap("明早節目異動");
        // Tapping the notification opens the message in AlertActivity.
        assertEquals(AlertActivity.class, host.top().getClass());
        assertTrue(host.screen(), host.screen().contains("-- dialog --\n明早節目異動"));
        host.tap("關閉");
        assertFalse(host.top() instanceof AlertActivity);
    }

    @Test
    public void leftMenuKeepsTheEmailShowsAppInfoAndThePrivacyPolicy() throws Exception {
        final AppHost host = JobHost.atChannelList();
        host.tap("開啟選單");
        host.tap("Email 設定");
        confirmEmail(host, "menu.listener@example.test");
        // The confirmed address is stored on the application, not only shown in the form.
        assertEquals("menu.listener@example.test", MainApplication.getInstance().getLocalCustomEmail());

        host.tap("開啟選單");
        host.tap("客服資訊");
        final String screen = host.screen();
        assertTrue(screen, screen.contains("title: 客服資訊"));
        assertTrue(screen, screen.contains("  * 版本 | 1.8.7\n"));
        assertTrue(screen, screen.contains("  * 網路狀態 | 行動網路\n"));

        host.back();
        host.tap("開啟選單");
        host.tap("隱私權政策");
        // The policy opens outside the app, and the screen text starts by saying so.
        assertTrue(host.screen().startsWith("== outside the app: opened http"));
        host.back();
        host.tap("CloseButtonView");
        host.tap("開啟選單");
        host.tap("關閉");
        // Once the drawer is closed, its items cannot be found, so find returns null.
        assertNull(host.find("客服資訊"));
    }
}
