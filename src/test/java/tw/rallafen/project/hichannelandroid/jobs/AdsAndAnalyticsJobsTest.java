/*
 * Checks the ads on a channel's details screen and the analytics events that user actions send.
 * The Flurry agent is replaced through a Robolectric shadow that only records calls, while the
 * Google Analytics tracker and Firebase Analytics are read through their private fields by
 * reflection. The VAST test calls the parser directly and needs no host.
 */
package tw.rallafen.project.hichannelandroid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Pair;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryEventRecordStatus;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tw.rallafen.project.hichannelandroid.AppHost;
import tw.rallafen.project.hichannelandroid.MainApplication;
import tw.rallafen.project.hichannelandroid.R;
import tw.rallafen.project.hichannelandroid.models.YahooAdResponseImpl;

/**
 * The ads on the details screen (the cover ad and the interstitial are met in the launch and
 * channel tests), and the analytics events.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsAndAnalyticsJobsTest {

    /** Records what reaches FlurryAgent.logEvent. */
    @Implements(FlurryAgent.class)
    public static class RecordingFlurryAgent {
        /**
         * Static, so it outlives a single test. The analytics test clears it first so that its
         * assertion sees only its own events.
         */
        static final List<String> EVENTS = new ArrayList<>();

        @Implementation
        public static FlurryEventRecordStatus logEvent(String eventId, Map<String, String> parameters) {
            EVENTS.add(eventId + " " + parameters);
            // Returning the recorded status means the app sees each logEvent call as successful.
            return FlurryEventRecordStatus.kFlurryEventRecorded;
        }
    }

    @Test
    public void detailsShowTheFlurryNativeAdAndTheAd2ictionFloatAd() throws Exception {
        final AppHost host = JobHost.atChannel("新聞24");
        final String screen = host.screen();
        assertTrue(screen, screen.contains("Ad in YOUR_FLURRY_AD_SPACE\nBy Flurry\n"));
        assertTrue(screen, screen.contains("Ad2iction float ad YOUR_AD2ICTION_BANNER_ID"));
        final ImageView adImage = host.top().findViewById(R.id.adImage);
        // A BitmapDrawable shows that the ad image was loaded, not only that the view exists.
        assertTrue(adImage.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void videoAdResponseIsReadPastTrackingEventsItDoesNotKeep() throws Exception {
        final YahooAdResponseImpl response = new YahooAdResponseImpl.GetYahooAdResponseFromXmlString().apply(
                "<VAST><Ad><InLine><Impression>https://ads.example/imp</Impression><Creatives><Creative><Linear>"
                        + "<TrackingEvents><Tracking event=\"start\">https://ads.example/start</Tracking>"
                        + "<Tracking event=\"complete\">https://ads.example/complete</Tracking></TrackingEvents>"
                        + "<MediaFiles><MediaFile>https://ads.example/video.mp4</MediaFile></MediaFiles>"
                        + "</Linear></Creative></Creatives></InLine></Ad></VAST>");
        // With true, the test expects the "complete" tracking URL, not the "start" one, although
        // both appear in the XML.
        assertEquals("https://ads.example/complete", response.getTrackingEventUrl(true));
        assertEquals("https://ads.example/video.mp4", response.getAdMediaUrl());
        // Only the impression URL ends up in this list; the tracking URLs are read through
        // getTrackingEventUrl.
        assertEquals("[https://ads.example/imp]", response.getImpressionUrlList().toString());
    }

    @Test
    @Config(shadows = RecordingFlurryAgent.class)
    public void analyticsEventsReachTheirServices() throws Exception {
        // The list is static, so events from earlier runs have to go before the taps below.
        RecordingFlurryAgent.EVENTS.clear();
        final AppHost host = JobHost.atChannelList();
        host.tap("開啟選單");
        host.tap("關閉");
        host.tap("分類");
        host.tap("新聞");
        host.tap("新聞24");
        host.tap("CloseButtonView");

        final List<Map<String, String>> hits = ReflectionHelpers.getField(
                MainApplication.getInstance().getDefaultTracker(), "mSentHits");
        final List<String> actions = new ArrayList<>();
        for (Map<String, String> hit : hits) {
            // Each sent hit becomes "category/action" from its "&ec" and "&ea" values, so the
            // checks below can match on one string.
            actions.add(hit.get("&ec") + "/" + hit.get("&ea"));
        }
        assertTrue(actions.toString(), actions.contains("首頁/Topbar_選單"));
        assertTrue(actions.toString(), actions.contains("首頁/Topbar_分類"));
        assertTrue(actions.toString(), actions.contains("首頁/Topbar_列表_新聞24頻道"));

        final List<Pair<String, Bundle>> firebaseEvents = ReflectionHelpers.getField(
                FirebaseAnalytics.getInstance(host.app()), "mEvents");
        // Only the last Firebase event is checked, the one logged when the channel starts to play.
        final Pair<String, Bundle> played = firebaseEvents.get(firebaseEvents.size() - 1);
        assertEquals("播放新聞24頻道", played.first);
        assertEquals("新聞24頻道", played.second.getString("name"));

        // The exact list text shows that exactly one Flurry event was logged, with a single
        // channel_name parameter.
        assertEquals("[channel_playback {channel_name=新聞24}]", RecordingFlurryAgent.EVENTS.toString());
    }
}
