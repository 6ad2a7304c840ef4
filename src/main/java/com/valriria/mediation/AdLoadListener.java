/*
 * Load-result hooks with empty defaults; subclasses override only what they need.
 */
package com.valriria.mediation;

public abstract class AdLoadListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad() {
    }
}
