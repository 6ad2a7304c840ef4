// Stand-in for Ad2iction's float ad (com.ad2iction:mobileads), which no registry here serves.
// loadAd shows one plain text ad floating at the bottom of the activity, then answers its listener
// on the main looper with loaded, then shown; destroy takes the ad away.

package com.ad2iction.mobileads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class Ad2ictionFloatAd {

    private final Activity mActivity;
    private final String mAdUnitId;
    private FloatAdListener mListener;
    private TextView mAdView;

    public Ad2ictionFloatAd(Activity activity, String adUnitId) {
        mActivity = activity;
        mAdUnitId = adUnitId;
    }

    public void setFloatAdListener(FloatAdListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Nothing is shown or reported after destroy().
                if (mListener == null) {
                    return;
                }
                mAdView = new TextView(mActivity);
                mAdView.setText("Ad2iction float ad " + mAdUnitId);
                mAdView.setTextColor(Color.WHITE);
                mAdView.setBackgroundColor(Color.DKGRAY);
                ((ViewGroup) mActivity.findViewById(android.R.id.content)).addView(mAdView, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
                mListener.onFloatAdLoaded(Ad2ictionFloatAd.this);
                if (mListener != null) {
                    mListener.onFloatAdShown(Ad2ictionFloatAd.this);
                }
            }
        });
    }

    public void destroy() {
        mListener = null;
        if (mAdView != null && mAdView.getParent() != null) {
            ((ViewGroup) mAdView.getParent()).removeView(mAdView);
        }
        mAdView = null;
    }

    /**
     * The stand-in asks for no permission, so it has nothing to do with the answer.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public interface FloatAdListener {

        void onFloatAdLoaded(Ad2ictionFloatAd floatAd);

        void onFloatAdFailed(Ad2ictionFloatAd floatAd, Ad2ictionErrorCode errorCode);

        void onFloatAdShown(Ad2ictionFloatAd floatAd);

        void onFloatAdExpanded(Ad2ictionFloatAd floatAd);

        void onFloatAdCollapsed(Ad2ictionFloatAd floatAd);

        void onFloatAdDismissed(Ad2ictionFloatAd floatAd);

        void onFloatAdClicked(Ad2ictionFloatAd floatAd);
    }
}
