/*
 * Checks the application start and the async callers one rule at a time, away from the screens.
 * Each test creates an AppHost, gives a caller a callback that records into an Answer, starts it
 * with executeApiCall, and calls host.settle() before reading anything. Several calls can be
 * started before one settle, as in the playback and detail tests. The expected values come from
 * the stub server and from the ChannelManager and MyDbHelper singletons, which the callers fill
 * and the tests read back afterwards.
 */
package tw.rallafen.project.hichannelandroid.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import io.reactivex.plugins.RxJavaPlugins;
import tw.rallafen.project.hichannelandroid.AppHost;
import tw.rallafen.project.hichannelandroid.Constants;
import tw.rallafen.project.hichannelandroid.MainApplication;
import tw.rallafen.project.hichannelandroid.R;
import tw.rallafen.project.hichannelandroid.async.api.HbActivityCheckInApiCaller;
import tw.rallafen.project.hichannelandroid.async.api.HbChannelDetailApiCaller;
import tw.rallafen.project.hichannelandroid.async.api.HbAllChannelDetailApiCaller;
import tw.rallafen.project.hichannelandroid.async.api.HbPlaybackUrlApiCaller;
import tw.rallafen.project.hichannelandroid.async.database.HbFavorChannelAddition;
import tw.rallafen.project.hichannelandroid.async.database.HbFavorChannelRemoval;
import tw.rallafen.project.hichannelandroid.interfaces.HbChannelFrequency;
import tw.rallafen.project.hichannelandroid.interfaces.IdPlaceWrapper;
import tw.rallafen.project.hichannelandroid.models.ChannelManager;
import tw.rallafen.project.hichannelandroid.models.IdPlaceImpl;
import tw.rallafen.project.hichannelandroid.models.MyDbHelper;
import tw.rallafen.project.hichannelandroid.models.PlaybackResponse;
import tw.rallafen.project.rtbaseframework.reactives.ApiCodeException;
import tw.rallafen.project.rtbaseframework.reactives.ApiMapDataBuilder;
import tw.rallafen.project.rtbaseframework.reactives.AppRxJavaErrorHandler;
import tw.rallafen.project.rtbaseframework.utils.SharedPreferencesUtils;

/**
 * The application's start and the rules of the async callers that the jobs rest on, against the
 * stub server: error codes, the auth header, the favourites' SQLite rows, partial results.
 */
@RunWith(RobolectricTestRunner.class)
public class AsyncCallersTest {

    /** The value and the error a caller answered with, once the host has settled. */
    private static final class Answer<T> {
        T value;
        Throwable error;
        /**
         * Counts callback invocations, so a test can prove that a callback ran even when it left
         * both value and error null, as the favourites test does with two calls expecting a count
         * of 2.
         */
        int count;

        /**
         * Its shape matches the callers' callbacks, so it is passed as a method reference such as
         * bad::set. Each call overwrites value and error, so only the last answer is kept while
         * count keeps adding up.
         */
        void set(T value, Throwable error) {
            this.value = value;
            this.error = error;
            count++;
        }
    }

    /**
     * The channels in these tests differ only by id; the place argument and the cell type are
     * fixed.
     */
    private static IdPlaceWrapper channel(String id) {
        return new IdPlaceImpl(id, 0, Constants.CellType.TYPE_ITEM);
    }

    @Test
    public void applicationStartSetsTheRxErrorHandlerAndKeepsItsUuid() throws Exception {
        // The host is built only for its effect on the application; the instance is dropped and
        // the application is reached through MainApplication.getInstance().
        new AppHost();
        final MainApplication app = MainApplication.getInstance();
        assertTrue(RxJavaPlugins.getErrorHandler() instanceof AppRxJavaErrorHandler);
        final String uuid = SharedPreferencesUtils.retrieveStringFromSharePreference(app, "_app_uuid");
        // 36 is the length of a UUID in its usual text form: 32 hex digits plus 4 hyphens.
        assertEquals(36, uuid.length());
        // mParams is private to the tracker, so it is read by reflection; the check is that the
        // stored uuid became the tracker's "&uid" value.
        final Map<String, String> trackerValues = ReflectionHelpers.getField(app.getDefaultTracker(), "mParams");
        assertEquals(uuid, trackerValues.get("&uid"));
    }

    @Test
    public void playbackNeedsANumericChannelIdAndDecryptsTheAnswer() throws Exception {
        final AppHost host = new AppHost();
        final Answer<PlaybackResponse> bad = new Answer<>();
        // A non-numeric id. This call and the next one are both started before the single settle
        // below.
        new HbPlaybackUrlApiCaller("abc", bad::set).executeApiCall();
        final Answer<PlaybackResponse> good = new Answer<>();
        new HbPlaybackUrlApiCaller("207", good::set).executeApiCall();
        host.settle();

        // If the error is not an ApiCodeException the cast throws ClassCastException, and if it is
        // null getStatusCode throws NullPointerException; either way the test fails.
        assertEquals("99998", ((ApiCodeException) bad.error).getStatusCode());
        assertEquals("財經快報", good.value.getProgramName());
        assertEquals("https://media.example/stream/207.mp3", good.value.getUrl());
    }

    @Test
    public void detailsOfAnUnknownChannelFailAndAreLeftOutOfTheList() throws Exception {
        final AppHost host = new AppHost();
        final Answer<Object> detail = new Answer<>();
        new HbChannelDetailApiCaller(channel("999"), "999", detail::set).executeApiCall();
        final Answer<String> all = new Answer<>();
        // The list holds one known and one unknown id, so the list caller meets the same failure
        // as the single-detail call above.
        new HbAllChannelDetailApiCaller(Arrays.asList(channel("207"), channel("999")), all::set).executeApiCall();
        host.settle();

        assertEquals("99995", ((ApiCodeException) detail.error).getStatusCode());
        // The list caller answers with a value, not an error, even though one of its channels
        // failed.
        assertEquals("1", all.value);
        assertEquals("全台", ChannelManager.getInstance().retrieveChannelDetail(channel("207")).getChannelArea());
        // Only the failed channel has no detail stored; 207's detail was kept.
        assertNull(ChannelManager.getInstance().retrieveChannelDetail(channel("999")));
    }

    @Test
    public void favouritesAreStoredOnceAndRemovingAnAbsentOneSucceeds() throws Exception {
        final AppHost host = new AppHost();
        final String summary = new JSONObject().put("channel_id", "207").put("channel_title", "新聞24").toString();
        final Answer<IdPlaceWrapper> added = new Answer<>();
        new HbFavorChannelAddition(summary, channel("207"), added::set).executeApiCall();
        host.settle();
        // The same summary is added a second time after the first has settled.
        new HbFavorChannelAddition(summary, channel("207"), added::set).executeApiCall();
        host.settle();
        assertEquals(2, added.count);
        assertNull(added.error);
        // Both additions answered without error, yet only one row is stored, so a duplicate does
        // not make a second row.
        assertEquals(1, MyDbHelper.getInstance().findSummaryAscendingOrderByPlace(0, 0).size());

        final Answer<IdPlaceWrapper> removed = new Answer<>();
        new HbFavorChannelRemoval("207", channel("207"), removed::set).executeApiCall();
        host.settle();
        // This removal targets a row the first removal already deleted, and it still answers
        // without error.
        new HbFavorChannelRemoval("207", channel("207"), removed::set).executeApiCall();
        host.settle();
        assertEquals(2, removed.count);
        assertNull(removed.error);
        assertTrue(MyDbHelper.getInstance().findSummaryAscendingOrderByPlace(0, 0).isEmpty());
    }

    @Test
    public void frequencyTableGroupsRowsByChannel() throws Exception {
        final AppHost host = new AppHost();
        final Answer<Map<String, List<HbChannelFrequency>>> map = new Answer<>();
        new HbChannelFrequencyMap(host.app(), R.raw.frequency, map::set).executeApiCall();
        host.settle();

        final List<String> frequencies = new ArrayList<>();
        for (HbChannelFrequency frequency : map.value.get("211")) {
            frequencies.add(frequency.getType() + " " + frequency.getFrequency());
        }
        // Comparing lists also checks the order of one channel's rows, FM before AM.
        assertEquals(Arrays.asList("FM 104.9", "AM 1161"), frequencies);
        // The map has 7 keys, one per channel found in the raw table.
        assertEquals(7, map.value.size());
    }

    @Test
    public void checkInToAnUnknownActivityCarriesTheServersCodeAndMessage() throws Exception {
        final AppHost host = new AppHost();
        final Answer<JSONObject> answer = new Answer<>();
        // The empty facebookToken and the aid "999" go to the server as they are.
        new HbActivityCheckInApiCaller(answer::set).setApiData(new ApiMapDataBuilder()
                .setData("email", "someone@example.test").setData("channel", "207")
                .setData("aid", "999").setData("facebookToken", "")).executeApiCall();
        host.settle();

        final ApiCodeException error = (ApiCodeException) answer.error;
        assertEquals("007", error.getStatusCode());
        // The option code holds JSON text. new JSONObject throws if it is not JSON, and getString
        // throws if "errmessage" is absent, so either failure ends the test.
        assertNotNull(new JSONObject(error.getOptionCode()).getString("errmessage"));
    }
}
