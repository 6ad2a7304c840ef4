package com.valriria;

/**
 * Ad events, all no-ops by default: override the ones you need. Called on the main thread.
 */
public class ValririaADListener {
    public void onAdLoaded(String message) {
    }

    public void onAdFailLoaded(String message) {
    }

    public void onAdClosed() {
    }

    public void onAdClicked() {
    }

    public void onAdImpression() {
    }
}
