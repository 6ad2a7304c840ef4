/*
 * Drives the channel list tabs through JobHost and checks the text that host.screen() renders,
 * where each row appears as "  * " followed by fields joined by " | ". The All, Category and
 * Favourites tabs and search are reached by tapping visible labels, and the last test calls the
 * summary parser and the table SQL directly. Favourites state carries across taps within one test,
 * which is why the favourites test dismisses rating prompts between steps.
 */
package tw.rallafen.project.hichannelandroid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import tw.rallafen.project.hichannelandroid.AppHost;
import tw.rallafen.project.hichannelandroid.R;
import tw.rallafen.project.hichannelandroid.models.ChannelDetailImpl;
import tw.rallafen.project.hichannelandroid.models.ChannelManager;
import tw.rallafen.project.hichannelandroid.models.ChannelSummaryImpl;

/**
 * All, Category, Favourites with adding and removing one, and search.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelListJobsTest {

    @Test
    public void allTabListsTheServersChannelsAndPullReloadsThem() throws Exception {
        final AppHost host = JobHost.atChannelList();
        final String screen = host.screen();
        // A single contains check over three rows also fixes their order in the list.
        assertTrue(screen, screen.contains("  * 晨光音樂台 | 音樂 | 台北\n  * 生活好聲音 | 生活 | 台中\n  * 新聞24 | 新聞 | 全台\n"));
        assertTrue(screen, screen.contains("  * 交通廣播網 | 交通 | 全台\n"));
        final RecyclerView list = host.top().findViewById(R.id.recycler_view);
        final ImageView image = list.getChildAt(0).findViewById(R.id.itemImage);
        // The first row's image is loaded as a bitmap, not left as a placeholder.
        assertTrue(image.getDrawable() instanceof BitmapDrawable);

        // pull() reports whether a pull-to-refresh took place.
        assertTrue(host.pull());
        final SwipeRefreshLayout refresh = host.top().findViewById(R.id.swipe_refresh);
        assertFalse(refresh.isRefreshing());
        // After the reload finishes, the spinner is off and the screen text matches the text from
        // before the pull.
        assertEquals(screen, host.screen());
    }

    @Test
    public void categoryNarrowsTheList() throws Exception {
        final AppHost host = JobHost.atChannelList();
        host.tap("分類");
        host.tap("新聞");

        final String screen = host.screen();
        assertTrue(screen, screen.contains("  * 新聞24 | 新聞 | 全台\n"));
        assertFalse(screen, screen.contains("晨光音樂台"));
    }

    @Test
    public void aChannelAddedToFavouritesShowsUnderFavouritesUntilRemoved() throws Exception {
        final AppHost host = JobHost.atChannel("新聞24");
        host.tap("加入最愛");
        assertTrue(host.screen().contains("已加入最愛"));
        host.back();

        host.tap("最愛");
        String screen = host.screen();
        assertTrue(screen, screen.contains("title: 我的最愛"));
        assertTrue(screen, screen.contains("  * 播放中 | 新聞24 | 新聞 | 全台\n"));
        assertFalse(screen, screen.contains("晨光音樂台"));
        // Opening Favourites here also brings up the rating dialog, which the next tap dismisses.
        assertTrue(screen, screen.contains("-- dialog --\n喜歡這個 App 嗎？請給我們評分"));

        host.tap("稍後再說");
        host.tap("新聞24");
        host.tap("CloseButtonView");
        host.tap("加入最愛");
        // A second tap on the same button, with the channel already a favourite, is expected to
        // remove it, so the confirmation text is not shown.
        assertFalse(host.screen().contains("已加入最愛"));
        host.back();
        host.tap("稍後再說");
        // With the only favourite removed, the tab shows its empty-state row.
        assertTrue(host.screen(), host.screen().contains("  * 目前沒有最愛頻道"));
    }

    @Test
    public void aListBehindAnotherAppHearsNoPlayerResults() throws Exception {
        final AppHost host = JobHost.atChannelList();
        host.home();
        host.back();
        host.tap("CloseButtonView");
        host.home();
        // Both fields are private, so the receiver and its callback list are reached by
        // reflection. The list is expected to be empty while the app is behind another one.
        final List<?> receivers = ReflectionHelpers.getField(
                ReflectionHelpers.getField(host.top(), "mSimpleResultReceiver"), "mCallbackList");
        assertTrue(receivers.toString(), receivers.isEmpty());
    }

    @Test
    public void searchFindsByNameAndByFrequency() throws Exception {
        final AppHost host = JobHost.atChannelList();
        host.menu("搜尋");
        assertTrue(host.screen().contains("title: 搜尋"));

        host.type("新聞");
        assertTrue(host.screen().contains("  * 新聞24 | 新聞 | 全台\n"));
        // A frequency string, not a name, is expected to find the channel.
        host.type("1161");
        assertTrue(host.screen().contains("  * 交通廣播網 | 交通 | 全台\n"));
        host.type("不存在的頻道");
        assertTrue(host.screen().contains("  * 找不到符合的頻道"));

        // Before the frequency table is stored, the search still matches by name.
        ReflectionHelpers.setField(ChannelManager.getInstance(), "mChannelFrequencyMap", null);
        host.type("新聞");
        assertTrue(host.screen(), host.screen().contains("  * 新聞24 | 新聞 | 全台\n"));
    }

    @Test
    public void theChannelTablesTakeAnUnknownTypeAndADetailLinkedToItsSummary() throws Exception {
        final JSONObject channel = new JSONObject().put("channel_id", "900").put("channel_title", "試播台")
                .put("channel_image", "900.png").put("program_name", "試播").put("radio_type", "9");
        // An unknown radio_type such as "9" comes back as "0" after the summary is converted to
        // JSON and back.
        assertEquals("0", ChannelSummaryImpl.convertJSonObject(channel, 0).toJSONObject().getString("radio_type"));

        // Passing null creates a database that exists only in memory.
        final SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL(ChannelSummaryImpl.getTableCreationSQL());
        // Each execSQL throws on SQL it cannot run, so reaching close() is the check that both
        // creation statements are accepted.
        db.execSQL(ChannelDetailImpl.getTableCreationWithForeignKeySQL("Summary", "_id", "channelid"));
        db.close();
    }
}
