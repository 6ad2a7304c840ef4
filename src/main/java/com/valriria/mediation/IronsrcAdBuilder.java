/*
 * Builder the factory picks for the Ironsrc network. Its show and load methods have empty bodies,
 * so calls return without loading anything or notifying the listener.
 */
package com.valriria.mediation;

import android.content.Context;
import android.view.ViewGroup;

import java.util.ArrayList;

public class IronsrcAdBuilder extends AdBuilder {
    IronsrcAdBuilder(Context context, ArrayList unitIds) {
        super(context, unitIds);
    }

    @Override
    public void show() {

    }

    @Override
    public void loadBanner(ViewGroup container) {

    }

    @Override
    public void loadInterstitial() {

    }

}
