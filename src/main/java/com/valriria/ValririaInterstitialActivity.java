/*
 * Full-screen view of the ad that ValririaInterstitialAD.show published in its static showing
 * field. onCreate stacks three layers in a FrameLayout, each later one drawn on top: the creative,
 * a transparent tap layer that passes taps to the ad's onClick, and the close mark. The close mark
 * and back both go through close, which tells the ad before the activity finishes.
 */
package com.valriria;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valriria.c.BackgroundColor;
import com.valriria.ui.CloseButtonView;

/**
 * Shows the interstitial that ValririaInterstitialAD.show opened: its picture, or its page, full
 * screen on a dimmed background, with the close mark at the top right. Closing (mark or back)
 * reports onAdClosed before the activity finishes.
 */
public class ValririaInterstitialActivity extends Activity {
    private ValririaInterstitialAD ad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here; when no ad is showing, the activity finishes without building a view.
        ad = ValririaInterstitialAD.showing;
        if (ad == null) {
            finish();
            return;
        }
        // Window features must be requested before setContentView adds the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(BackgroundColor.InsterstitialBackground.getColor());

        View content;
        // An image ad shows its bitmap scaled to fit; otherwise the ad's url loads in a WebView.
        if (ad.image != null) {
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setImageBitmap(ad.image);
            content = imageView;
        } else {
            WebView webView = new WebView(this);
            // Overview mode with a wide viewport zooms the page out to fit the screen width.
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.loadUrl(ad.url);
            content = webView;
        }
        root.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Taps land on this transparent layer above the creative.
        View tapArea = new View(this);
        tapArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.onClick();
            }
        });
        // Added after the creative and filling the screen, so it takes the touches instead of the
        // creative beneath it.
        root.addView(tapArea, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // 48 dp in pixels: at a density of 2.0 this is 96, and the cast drops any fraction.
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        CloseButtonView closeButton = new CloseButtonView(this, size);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        // Added last, so it lies above the tap layer, and a tap on it closes the ad instead of
        // counting as a click.
        root.addView(closeButton, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END));

        setContentView(root);
    }

    @Override
    public void onBackPressed() {
        close();
    }

    private void close() {
        // The ad is told first, so the listener hears onAdClosed before the activity goes away.
        ad.onClosed();
        finish();
    }
}
