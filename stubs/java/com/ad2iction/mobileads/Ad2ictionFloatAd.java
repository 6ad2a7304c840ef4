// Stand-in for Ad2iction's float ad (com.ad2iction:mobileads), which no registry here serves.
// loadAd answers its listener on the main looper with loaded, then shown, for one plain ad.

package com.ad2iction.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Ad2ictionFloatAd {

    private final String mAdUnitId;
    private FloatAdListener mListener;

    public Ad2ictionFloatAd(Activity activity, String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setFloatAdListener(FloatAdListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Nothing is reported after destroy().
                if (mListener != null) {
                    mListener.onFloatAdLoaded(Ad2ictionFloatAd.this);
                }
                if (mListener != null) {
                    mListener.onFloatAdShown(Ad2ictionFloatAd.this);
                }
            }
        });
    }

    public void destroy() {
        mListener = null;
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
