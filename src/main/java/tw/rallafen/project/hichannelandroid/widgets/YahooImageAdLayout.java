/*
 * Shows one native ad from the Flurry SDK inside a frame. The host binds the child views with
 * onCreateView, creates the ad object with initializeAdNative, and brackets the session with
 * startAdSession and stopAdSession. adNativeFetch then requests an ad. When it arrives, the
 * callback shows the frame, fills the image and text views from the named assets, and registers
 * the frame for impression tracking. resetAdNative ends the session and destroys the ad object.
 */
package tw.rallafen.project.hichannelandroid.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.flurry.android.FlurryAgent;
import com.flurry.android.ads.FlurryAdErrorType;
import com.flurry.android.ads.FlurryAdNative;
import com.flurry.android.ads.FlurryAdNativeListener;

import tw.rallafen.project.hichannelandroid.GlideApp;
import tw.rallafen.project.hichannelandroid.R;

public class YahooImageAdLayout extends FrameLayout {

    /**
     * Null until initializeAdNative; adNativeFetch and destroyAdNative skip their work while it is
     * null.
     */
    private FlurryAdNative mFlurryAdNative = null;

    private ImageView mAdImage;
    private ImageView mSponsorImage;
    private TextView mTitleView;
    private TextView mSponsorName;

    public YahooImageAdLayout(final Context context) {
        super(context);
    }

    public YahooImageAdLayout(final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
    }

    public YahooImageAdLayout(final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private static String getLogTag() {

        return YahooImageAdLayout.class.getSimpleName();
    }

    /**
     * Must run before an ad arrives, because parseAssets writes into these views.
     */
    public void onCreateView() {

        mAdImage = findViewById(R.id.adImage);
        mSponsorImage = findViewById(R.id.sponsorImage);
        mTitleView = findViewById(R.id.title);
        mSponsorName = findViewById(R.id.sponsorName);
    }

    public void initializeAdNative() {

        // The ad space id comes from a string resource, so it can be changed without editing code.
        final String adSpaceId = getContext().getString(R.string.yahoo_flurry_ad_space);
        mFlurryAdNative = new FlurryAdNative(getContext(), adSpaceId);
    }

    public void startAdSession() {

        FlurryAgent.onStartSession(getContext());
    }

    public void stopAdSession() {

        FlurryAgent.onEndSession(getContext());
    }

    public void adNativeFetch() {

        if (mFlurryAdNative != null) {

            // The listener is attached just before each fetch, and results arrive later in
            // FlurryAdNativeCallback.
            mFlurryAdNative.setListener(new FlurryAdNativeCallback());
            mFlurryAdNative.fetchAd();
        }
    }

    public void resetAdNative() {

        // Ends the session first and then destroys the ad object.
        stopAdSession();
        destroyAdNative();
    }

    public void destroyAdNative() {

        if (mFlurryAdNative != null) {

            mFlurryAdNative.destroy();
        }
    }

    /**
     * Each asset is looked up by name and skipped when absent. The two images load through Glide
     * asynchronously into their views, and the text fields are set only when the value is
     * non-null. A source of "Example News" shows as "By Example News".
     */
    public void parseAssets(final FlurryAdNative adNative) {

        LogHelper.warn(getLogTag(), "parseAssets");

        if (adNative.getAsset("secHqImage") != null) {

            final String url = adNative.getAsset("secHqImage").getValue();

            // Parse to ImageView =>  mAdImage
            GlideApp.with(getContext())
                    .load(url)
                    .into(mAdImage);
        }

        if (adNative.getAsset("secHqBrandingLogo") != null) {

            final String url = adNative.getAsset("secHqBrandingLogo").getValue();

            // Parse to ImageView =>  mSponsorImage
            GlideApp.with(getContext())
                    .load(url)
                    .into(mSponsorImage);
        }

        if (adNative.getAsset("headline") != null) {

            final String headline = adNative.getAsset("headline").getValue();

            // Parse to TextView => Title
            if (headline != null) {

                mTitleView.setText(headline);
            }
        }

        if (adNative.getAsset("source") != null) {

            final String source = adNative.getAsset("source").getValue();

            // Parse to TextView => Sponsor
            if (source != null) {

                mSponsorName.setText("By " + source);
            }
        }

        if (adNative.getAsset("summary") != null) {

            adNative.getAsset("summary").getValue();
        }

        if (adNative.getAsset("appCategory") != null) {

            adNative.getAsset("appCategory").getValue();
        }
    }

    private class FlurryAdNativeCallback implements FlurryAdNativeListener {

        @Override
        public void onFetched(final FlurryAdNative adNative) {

            // The frame becomes visible before the assets fill in, and tracking is attached only
            // after the views are populated.
            setVisibility(VISIBLE);
            parseAssets(adNative);

            // Instruct the FlurryAgent to start tracking impressions for the view.
            adNative.setTrackingView(YahooImageAdLayout.this);
        }

        @Override
        public void onShowFullscreen(final FlurryAdNative adNative) {

            // These event handlers only log, so they produce no output while LogHelper's flag is
            // off.
            LogHelper.info(getLogTag(), "FlurryAdNativeCallback - onShowFullscreen");
        }

        @Override
        public void onCloseFullscreen(final FlurryAdNative adNative) {

            LogHelper.info(getLogTag(), "FlurryAdNativeCallback - onCloseFullscreen");
        }

        @Override
        public void onAppExit(final FlurryAdNative adNative) {

            LogHelper.info(getLogTag(), "FlurryAdNativeCallback - onAppExit");
        }

        @Override
        public void onClicked(final FlurryAdNative adNative) {

            LogHelper.info(getLogTag(), "FlurryAdNativeCallback - onClicked");
        }

        @Override
        public void onImpressionLogged(final FlurryAdNative adNative) {

            LogHelper.info(getLogTag(), "FlurryAdNativeCallback - onImpressionLogged");
        }

        @Override
        public void onExpanded(final FlurryAdNative adNative) {

            LogHelper.info(getLogTag(), "FlurryAdNativeCallback - onExpanded");
        }

        @Override
        public void onCollapsed(final FlurryAdNative adNative) {

            LogHelper.info(getLogTag(), "FlurryAdNativeCallback - onCollapsed");
        }

        @Override
        public void onError(
                final FlurryAdNative adNative,
                final FlurryAdErrorType flurryAdErrorType,
                final int errorCode) {

            // Only fetch errors are logged, with the numeric code appended; other error types are
            // ignored.
            if (flurryAdErrorType != null && flurryAdErrorType.equals(FlurryAdErrorType.FETCH)) {

                LogHelper.error(getLogTag(), "onError " + errorCode);
            }
        }
    }
}
