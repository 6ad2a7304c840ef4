/*
 * Shows the cover ad's page full screen and turns the user's choice into a local broadcast.
 * onCreate stacks the WebView, a transparent tap layer and the close mark in a FrameLayout, each
 * drawn on top of the one before. The tap layer, the close mark and back all go through report,
 * which broadcasts the action and then finishes.
 */
package com.valriria.coverad;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valriria.ui.CloseButtonView;

/**
 * Shows the cover ad page (extra "url") full screen. A tap on the ad sends the "click" broadcast
 * that ValririaCoverAD listens for, the close mark or back sends "close"; either one finishes.
 */
public class ValririaCoverActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);

        WebView webView = new WebView(this);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        // The page comes from the "url" extra of the intent that started this activity.
        webView.loadUrl(getIntent().getStringExtra("url"));
        root.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Taps land on this transparent layer above the page, so the page's own links stay inert.
        View tapArea = new View(this);
        tapArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report("click");
            }
        });
        root.addView(tapArea, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // 48 dp in pixels, the same size as the interstitial's close mark; at a density of 3.0 it
        // is 144.
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        CloseButtonView closeButton = new CloseButtonView(this, size);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report("close");
            }
        });
        // Added last so it lies above the tap layer; a tap on it reports close, not click.
        root.addView(closeButton, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END));

        setContentView(root);
    }

    @Override
    public void onBackPressed() {
        // Back is treated the same as the close mark.
        report("close");
    }

    private void report(String action) {
        // LocalBroadcastManager keeps the broadcast inside this app's process; the listener
        // matches on the intent action and reads the "action" extra. finish follows every report.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ValririaCoverAD").putExtra("action", action));
        finish();
    }
}
