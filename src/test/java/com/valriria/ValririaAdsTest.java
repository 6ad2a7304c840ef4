/*
 * Robolectric tests that drive the ad SDK against the stub server, which the class starts once
 * before any test. Each test builds a resumed host activity and loads an ad whose listener is the
 * Events recorder. It then pumps the main looper with awaitEvents until the SDK's own threads have
 * reported, and asserts on the recorded sequence. Activities the SDK starts are taken from the
 * host's shadow, built by hand, and their views reached by child position. Tracking reports are
 * checked through the log lines read by reports. Two tests change process-wide state, the default
 * proxy selector and the SDK's cookie store, and restore it in finally blocks.
 */
package com.valriria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.valriria.c.AdNetwork;
import com.valriria.c.HttpMethod;
import com.valriria.core.network.SdkInitializer;
import com.valriria.identifier.AdvertisingIdCallback;
import com.valriria.identifier.AdvertisingIdFetcher;
import com.valriria.mediation.AdBuilderFactory;
import com.valriria.mediation.AdLoadListener;
import com.valriria.coverad.ValririaCoverAD;
import com.valriria.coverad.ValririaCoverADListener;
import com.valriria.coverad.ValririaCoverActivity;
import com.valriria.coverad.utils.ConnectionManager;
import com.valriria.coverad.utils.CustomConnection;
import com.valriria.network.HttpRequest;
import com.valriria.network.ImageRequest;
import com.valriria.network.ResponseCallback;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import tw.rallafen.project.hichannelandroid.StubServerHelper;

/**
 * The SDK's ads against the stub server (stubs/server/data/ads.json): the cover ad, the
 * interstitial, the native ad and the AdMob mediation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ValririaAdsTest {

    /**
     * What the SDK reported, in order.
     */
    static class Events extends ValririaADListener implements ValririaCoverADListener {
        /**
         * One list serves both listener interfaces, and equivalent events get the same word, so
         * every ad type's assertions read alike.
         */
        final List<String> list = new ArrayList<>();

        @Override public void onAdLoaded(String message) { list.add("loaded"); }
        @Override public void onAdFailLoaded(String message) { list.add("failed: " + message); }
        @Override public void onAdClosed() { list.add("closed"); }
        @Override public void onAdClicked() { list.add("clicked"); }
        @Override public void onLoaded() { list.add("loaded"); }
        @Override public void onLoadFail(String message) { list.add("failed: " + message); }
        @Override public void onClick() { list.add("clicked"); }
    }

    /**
     * Play services that take a moment to answer, as a device's do; a lookup interrupted meanwhile
     * fails.
     */
    @Implements(AdvertisingIdClient.class)
    public static class SlowPlayServices {
        /**
         * Replaces the static lookup for the test that names this shadow in its Config; other
         * tests keep the default.
         */
        @Implementation
        public static AdvertisingIdClient.Info getAdvertisingIdInfo(Context context) throws IOException {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // Turns the interruption into the IOException that the real method declares, so
                // callers see an ordinary lookup failure.
                throw new IOException(e);
            }
            // The test at the end expects exactly this id to reach its callback.
            return new AdvertisingIdClient.Info("38400000-8cf0-11bd-b23e-10b96e40000d", false);
        }
    }

    /**
     * What a request reported, in order.
     */
    static class Answers extends ResponseCallback {
        final List<String> list = new ArrayList<>();

        @Override public void onSuccess(int code, String response) { list.add(code + " " + response); }
        @Override public void onSuccess(int code, Bitmap bitmap) { list.add(code + " image"); }
        @Override public void onFail(String message) { list.add("failed: " + message); }
    }

    /**
     * JUnit makes a new instance for each test method, so each test starts with an empty recorder.
     */
    private final Events events = new Events();
    private Activity host;

    @BeforeClass
    public static void startServer() throws Exception {
        StubServerHelper.ensureStarted();
    }

    @Before
    public void setUp() {
        // setup runs the host through create, start and resume, so the activities it starts are
        // recorded by its shadow.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Runs the main looper until the SDK, answering from its own threads, has reported count events.
     */
    private void awaitEvents(int count) throws InterruptedException {
        // At most 300 rounds of 50 ms, about 15 seconds, after which it returns without failing;
        // the assertion that follows then shows what did arrive.
        for (int i = 0; i < 300 && events.list.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One more idle delivers callbacks posted just as the count was reached, so the final list
        // is complete.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The reports the ad sent to its tracking URLs (each from a thread of its own) whose URL holds
     * part, once they have had time to arrive.
     */
    private static List<String> reports(String part) throws InterruptedException {
        List<String> sent = new ArrayList<>();
        // Polls every 50 ms, at most 100 times (about 5 seconds). Once a matching line is seen, it
        // waits 10 more polls, so a late duplicate report would also be counted. With no match at
        // all, it returns an empty list at the limit.
        for (int i = 0, quiet = 0; i < 100 && quiet < 10; i++) {
            Thread.sleep(50);
            // ShadowLog keeps every line, so each pass rebuilds the list from the whole log rather
            // than adding to it.
            sent.clear();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Valriria.AdTracker"))
                if (item.msg.contains(part))
                    sent.add(item.msg);
            quiet = sent.isEmpty() ? 0 : quiet + 1;
        }
        return sent;
    }

    private ValririaNativeAD nativeAd(String unitId, String slotId) {
        ValririaNativeAD ad = new ValririaNativeAD(host);
        ad.setAdUnit(unitId, slotId);
        ad.setAdListener(events);
        return ad;
    }

    /**
     * The first child of the content frame is the layout the ad activity set; the tests reach its
     * parts by index.
     */
    private static ViewGroup adRoot(Activity activity) {
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void coverAdLoadsShowsFullScreenAndReportsTheClick() throws Exception {
        ValririaCoverAD ad = new ValririaCoverAD(host, "hichannel_cover", "cover_key_0001");
        ad.setListener(events);
        ad.loadAd();
        awaitEvents(1);
        assertEquals(Arrays.asList("loaded"), events.list);

        ad.show();
        // getNextStartedActivity consumes the intent, so the later call after the click gets the
        // landing-page intent, not this one.
        Intent shown = shadowOf(host).getNextStartedActivity();
        assertEquals(ValririaCoverActivity.class.getName(), shown.getComponent().getClassName());
        ValririaCoverActivity cover = Robolectric.buildActivity(ValririaCoverActivity.class, shown).setup().get();
        WebView page = (WebView) adRoot(cover).getChildAt(0);
        // Child 0 is the WebView showing the ad's picture URL.
        assertEquals("https://media.example/ad/cover-0001_P.png", shadowOf(page).getLastLoadedUrl());

        // Child 1 is the tap target: it reports the click, finishes the cover activity and opens
        // the landing page with ACTION_VIEW.
        adRoot(cover).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("loaded", "clicked"), events.list);
        assertTrue(cover.isFinishing());
        Intent action = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, action.getAction());
        assertEquals("https://media.example/ad/landing.html", action.getDataString());
    }

    @Test
    public void coverAdReportsFailureWhenTheServerHasNoAdOrCannotBeReached() throws Exception {
        // The server has no ad for this pair and answers with the "No ad." message.
        ValririaCoverAD ad = new ValririaCoverAD(host, "unknown_app", "unknown_key");
        ad.setListener(events);
        ad.loadAd();
        awaitEvents(1);
        assertEquals(Arrays.asList("failed: No ad."), events.list);

        // The load request of a cover ad that gets an error status, or no connection, fails.
        final BlockingQueue<String> results = new LinkedBlockingQueue<>();
        ConnectionManager.ConnectionListener listener = new ConnectionManager.ConnectionListener() {
            @Override
            public void onConnectionSuccess(CustomConnection connection) {
                results.add("success " + connection.getBody());
            }

            @Override
            public void onConnectionFail(CustomConnection connection) {
                results.add("fail " + connection.getRequestType() + " '" + connection.getBody() + "'");
            }
        };
        // The first request reaches a known host at a path it does not serve. The second one, with
        // no context set, goes to a host that cannot be resolved. Both must report failure with an
        // empty body.
        ConnectionManager.newRequest().setContext(host).setListener(listener).setRequestType(0)
                .send("https://www.coverhost.example/no/such/path", "appId=a");
        // poll gives null after 15 seconds with no answer, which fails the comparison instead of
        // hanging.
        assertEquals("fail 0 ''", results.poll(15, TimeUnit.SECONDS));
        ConnectionManager.newRequest().setRequestType(0).setListener(listener)
                .send("https://unknown-host.example/auth/", "appId=a");
        assertEquals("fail 0 ''", results.poll(15, TimeUnit.SECONDS));
    }

    @Test
    public void interstitialLoadsShowsItsPictureOnceAndClosesBeforeTheHostResumes() throws Exception {
        ValririaInterstitialAD ad = new ValririaInterstitialAD(host);
        ad.setAdUnit("hichannel_cpm", "cpm_key_0001");
        // With the frequency lock on, the second show below must start no second activity, as the
        // null check after it confirms.
        ad.setFrequencyLock(true);
        ad.setAdListener(events);
        ad.loadAd();
        awaitEvents(1);
        assertEquals(Arrays.asList("loaded"), events.list);

        ad.show();
        ad.show();
        Intent shown = shadowOf(host).getNextStartedActivity();
        assertEquals(ValririaInterstitialActivity.class.getName(), shown.getComponent().getClassName());
        assertNull(shadowOf(host).getNextStartedActivity());
        ValririaInterstitialActivity screen = Robolectric.buildActivity(ValririaInterstitialActivity.class, shown).setup().get();
        ImageView picture = (ImageView) adRoot(screen).getChildAt(0);
        // A decoded bitmap of the served picture must be on screen, checked by its width.
        assertEquals(120, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());

        // Child 1 opens the landing page and child 2 closes; only the close finishes the activity
        // and adds "closed".
        adRoot(screen).getChildAt(1).performClick();
        Intent landing = shadowOf(host).getNextStartedActivity();
        assertEquals("https://media.example/ad/landing.html?ad=cpm-0001", landing.getDataString());

        adRoot(screen).getChildAt(2).performClick();
        assertEquals(Arrays.asList("loaded", "clicked", "closed"), events.list);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void interstitialThatWillNotShowReportsFailedOnce() throws Exception {
        ValririaInterstitialAD ad = new ValririaInterstitialAD(host);
        ad.setAdListener(events);
        ad.setAdUnit("unknown_app", "unknown_key");
        ad.loadAd();
        awaitEvents(1);
        // A blank app id fails before any request, with the SDK's own message instead of the
        // server's.
        ad.setAdUnit(" ", "cpm_key_0001");
        ad.loadAd();
        awaitEvents(2);
        // The extra wait and idle give a duplicate failure report time to show up, so the list
        // proves that each load failed once.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("failed: No ad.", "failed: AppId and AppKey is required."), events.list);

        // After failed loads, show must start nothing.
        ad.show();
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void nativeAdLoadBringsTheServersAdToItsListener() throws Exception {
        ValririaNativeAD ad = new ValririaNativeAD(host);
        ad.setAdUnit("native_unit", "native_slot");
        ad.setAdListener(events);
        ad.loadAd();
        awaitEvents(1);
        assertEquals(Arrays.asList("loaded"), events.list);
        assertTrue(ad.isReady());
        assertEquals("聽廣播，抽好禮", ad.getData().getString("title"));
    }

    @Test
    public void nativeAdReportsFailedWhenTheAnswerHoldsNoAd() throws Exception {
        // This unit's answer carries no native ad, so parsing it fails with "Data error.".
        nativeAd("hichannel_cpm", "cpm_key_0001").loadAd();
        awaitEvents(1);
        assertEquals(Arrays.asList("failed: Data error."), events.list);
    }

    @Test
    public void nativeAdReportsFailedWhenItsRequestCannotConnect() throws Exception {
        // The default is saved so the finally block can restore it and later tests connect
        // normally.
        ProxySelector direct = ProxySelector.getDefault();
        // The network is down: every connection is refused.
        ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", 9)));
        try {
            nativeAd("native_unit", "native_slot").loadAd();
            awaitEvents(1);
        } finally {
            ProxySelector.setDefault(direct);
        }
        assertEquals(Arrays.asList("failed: Connection error."), events.list);
    }

    @Test
    public void nativeAdViewRegisteredBeforeTheAdArrivesCountsItsImpressionOnceItHas() throws Exception {
        ValririaNativeAD ad = nativeAd("native_unit", "native_slot");
        // The view is registered while no ad is loaded yet; the exposure report must still be
        // sent, once, after the ad arrives.
        ad.registerView(new FrameLayout(host));
        ad.loadAd();
        awaitEvents(1);
        assertEquals(Arrays.asList("loaded"), events.list);
        assertEquals(Arrays.asList("https://api.adservice.example/report/exposure?ad=native-0001 -> 200"),
                reports("exposure"));
    }

    @Test
    public void tapOnARegisteredNativeAdReportsOneClickAndOpensItsPage() throws Exception {
        ValririaNativeAD ad = nativeAd("native_unit", "native_slot");
        ad.loadAd();
        awaitEvents(1);
        FrameLayout adView = new FrameLayout(host);
        ad.registerView(adView);
        // A down and an up 100 ms later at the same point make a tap; the expected result is one
        // landing-page start and one click report.
        adView.dispatchTouchEvent(MotionEvent.obtain(1000, 1000, MotionEvent.ACTION_DOWN, 5, 5, 0));
        adView.dispatchTouchEvent(MotionEvent.obtain(1000, 1100, MotionEvent.ACTION_UP, 5, 5, 0));

        assertEquals("https://media.example/ad/landing.html?ad=native-0001",
                shadowOf(host).getNextStartedActivity().getDataString());
        assertEquals(Arrays.asList("https://api.adservice.example/report/click?ad=native-0001 -> 200"),
                reports("click"));
    }

    @Test
    public void nativeAdTrackingPageGetsOnlyTheCookiesOfItsOwnHost() throws Exception {
        // The SDK's cookie store is static and shared by every test, so the finally block empties
        // it.
        CookieStore cookies = SdkInitializer.cookieManager.getCookieStore();
        cookies.add(URI.create("https://api.adservice.example/"), new HttpCookie("ad_session", "a1"));
        cookies.add(URI.create("https://media.example/"), new HttpCookie("media_session", "m1"));
        try {
            ValririaNativeAD ad = nativeAd("native_unit", "native_slot");
            ad.loadAd();
            awaitEvents(1);
            FrameLayout adView = new FrameLayout(host);
            ad.registerView(adView);

            // Registering adds a WebView as the ad view's first child, loading the impression URL.
            String page = shadowOf((WebView) adView.getChildAt(0)).getLastLoadedUrl();
            assertEquals("https://api.adservice.example/report/impression?ad=native-0001", page);
            // Only the cookie of the tracking page's own host reaches the WebView's cookie
            // manager; the other host's is left out.
            assertEquals("ad_session=a1", android.webkit.CookieManager.getInstance().getCookie(page));
        } finally {
            cookies.removeAll();
        }
    }

    @Test
    @Config(shadows = SlowPlayServices.class)
    public void advertisingIdArrivesWhenPlayServicesTakeAMoment() throws Exception {
        // The fetcher keeps the id in a static field, so the test sets it before fetching to keep
        // an earlier test's value from carrying over.
        ReflectionHelpers.setStaticField(AdvertisingIdFetcher.class, "advertisingId", "");
        AdvertisingIdFetcher.fetch(host, new AdvertisingIdCallback() {
            @Override
            public void onResult(String id) {
                // The id goes into the event list so awaitEvents can wait for it like any ad
                // event.
                events.list.add(id);
            }
        });
        awaitEvents(1);
        assertEquals(Arrays.asList("38400000-8cf0-11bd-b23e-10b96e40000d"), events.list);
    }

    @Test
    public void postRequestSendsItsBodyAndGetsTheAnswer() throws Exception {
        Answers answers = new Answers();
        new HttpRequest(host, HttpMethod.POST, new URL("https://www.coverhost.example/portal/sdk_api_v2/auth/"),
                "appId=hichannel_cover&appKey=cover_key_0001&advertisingId=38400000-8cf0-11bd-b23e-10b96e40000d")
                .setCallback(answers).execute();
        // Only one idle is given before the check, and exactly one answer must be recorded by
        // then.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, answers.list.size());
        // The full answer is the assertion message, so a mismatch shows what the server sent.
        assertTrue(answers.list.get(0), answers.list.get(0).startsWith(
                "200 {\"pid\":\"https://www.coverhost.example/portal/report/action?ad=cover-0001\""));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imageRequestForWhatIsNoImageFails() throws Exception {
        Answers answers = new Answers();
        new ImageRequest(host, HttpMethod.GET, new URL("https://media.example/ad/landing.html"))
                .setCallback(answers).execute();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("failed: Get image fail"), answers.list);
    }

    @Test
    public void requestWithoutACallbackIsSentAndEnds() throws Exception {
        HttpRequest request = new HttpRequest(host, HttpMethod.GET, new URL("https://api.adservice.example/report/exposure?ad=cpm-0001"));
        request.execute();
        shadowOf(Looper.getMainLooper()).idle();
        // With no callback set, the request must still run; its final URL equals the one
        // requested, so it was not redirected.
        assertEquals("https://api.adservice.example/report/exposure?ad=cpm-0001", request.finalUrl.toString());
    }

    @Test
    public void admobMediationFallsThroughToTheNextUnitThenShowsTheBanner() {
        // The first unit id is empty, so mediation must move on to the second one.
        AdBuilderFactory factory = new AdBuilderFactory(AdNetwork.AdMob, host,
                new ArrayList<>(Arrays.asList("", "ca-app-pub-0000000000000000/2222222222")));
        factory.setListener(new AdLoadListener() {
            @Override
            public void onAdLoaded() {
                events.list.add("loaded");
            }

            @Override
            public void onAdFailedToLoad() {
                events.list.add("failed");
            }
        });
        ViewGroup container = new android.widget.FrameLayout(host);
        factory.getBuilder().loadBanner(container);
        shadowOf(Looper.getMainLooper()).idle();

        // A single "loaded" and no "failed" show that a unit that is passed over reports nothing
        // to the listener.
        assertEquals(Arrays.asList("loaded"), events.list);
        assertEquals(1, container.getChildCount());
        // The banner added to the container is the one built for the second unit.
        assertEquals("Ad ca-app-pub-0000000000000000/2222222222",
                ((AdView) container.getChildAt(container.getChildCount() - 1)).getText().toString());
    }
}
