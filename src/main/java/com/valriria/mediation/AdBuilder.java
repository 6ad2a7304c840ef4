/*
 * Base for per-network ad loaders. It holds the context, the ordered list of unit ids to try, and
 * the listener that subclasses notify when a load ends.
 */
package com.valriria.mediation;

import android.content.Context;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class AdBuilder {
    Context context;
    ArrayList unitIds;
    AdLoadListener listener;

    AdBuilder(Context context, ArrayList unitIds) {
        this.context = context;
        this.unitIds = unitIds;
    }

    public void setListener(AdLoadListener listener) {
        this.listener = listener;
    }

    abstract public void show();

    abstract public void loadBanner(ViewGroup container);

    abstract public void loadInterstitial();

}
