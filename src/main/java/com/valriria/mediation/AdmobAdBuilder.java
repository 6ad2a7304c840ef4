/*
 * Loads AdMob banners and interstitials, trying unit ids in list order and moving to the next id
 * each time a load fails. The listener gets onAdLoaded on the first success, or onAdFailedToLoad
 * only after the last id fails, so it must be set before loading. show displays the interstitial
 * from the latest loadInterstitial call.
 */
package com.valriria.mediation;

import android.content.Context;
import android.view.ViewGroup;

import com.valriria.util.AdLog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class AdmobAdBuilder extends AdBuilder {
    /**
     * Shared by banner and interstitial loads and never reset, so a later load starts at the last
     * id reached.
     */
    private int unitIndex = 0;
    private AdView adView = null;
    private InterstitialAd interstitialAd = null;

    AdmobAdBuilder(Context context, ArrayList unitIds) {
        super(context, unitIds);
    }

    @Override
    public void show() {
        interstitialAd.show();
    }

    @Override
    public void loadBanner(final ViewGroup container) {
        String unitId = unitIds.get(unitIndex).toString();
        AdLog.debug("AdmobAdBuilder", "Request Banner Ad with UnitId: " + unitId);
        adView = new AdView(context);
        adView.setAdUnitId(unitId);
        adView.setAdSize(AdSize.SMART_BANNER);
        final AdRequest adRequest = new AdRequest.Builder().build();
        // The view joins the container before the request is sent, so the container holds it while
        // it loads.
        container.addView(adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // The failed view is removed and destroyed because each retry builds a fresh
                // AdView and adds it to the container.
                container.removeView(adView);
                adView.destroy();
                // Fall back to the next unit id while any remain
                if (unitIndex < unitIds.size() - 1) {
                    // With three ids, failures advance the index 0→1→2, and a failure at index 2
                    // goes to the listener instead.
                    unitIndex++;
                    loadBanner(container);
                } else {
                    listener.onAdFailedToLoad();
                }
            }
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                listener.onAdLoaded();
            }
        });
        adView.loadAd(adRequest);
    }

    @Override
    public void loadInterstitial() {
        String unitId = unitIds.get(unitIndex).toString();
        AdLog.debug("AdmobAdBuilder", "Request Interstitial Ad with UnitId: " + unitId);
        // Each attempt creates a new InterstitialAd that replaces the field, so show uses the most
        // recent one.
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(unitId);
        AdRequest request = new AdRequest.Builder().build();
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // Fall back to the next unit id while any remain
                if (unitIndex < unitIds.size() - 1) {
                    unitIndex++;
                    loadInterstitial();
                } else {
                    listener.onAdFailedToLoad();
                }
            }
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                listener.onAdLoaded();
            }
        });
        interstitialAd.loadAd(request);
    }

}
