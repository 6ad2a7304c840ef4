/*
 * Picks the ad builder for a network at construction, exposes it, and forwards listener
 * registration to it.
 */
package com.valriria.mediation;

import android.content.Context;

import com.valriria.c.AdNetwork;

import java.util.ArrayList;

public class AdBuilderFactory {
    private AdNetwork adType;
    private Context context;
    private ArrayList unitIds;
    private AdBuilder builder = null;

    public AdBuilderFactory(AdNetwork adType, Context context,ArrayList unitIds) {
        this.adType = adType;
        this.context = context;
        this.unitIds = unitIds;
        // Built eagerly, so getBuilder and setListener work right after construction.
        createBuilder();
    }

    private void createBuilder() {
        if (adType == AdNetwork.AdMob) {
            builder = new AdmobAdBuilder(context, unitIds);
        } else if (adType == AdNetwork.Ironsrc) {
            builder = new IronsrcAdBuilder(context, unitIds);
        } else {
            // Any other network yields no builder, so getBuilder returns null and callers must
            // check it before use.
            builder = null;
        }
    }

    public AdBuilder getBuilder(){
        return builder;
    }

    public void setListener(AdLoadListener listener) {
        builder.setListener(listener);
    }
}
