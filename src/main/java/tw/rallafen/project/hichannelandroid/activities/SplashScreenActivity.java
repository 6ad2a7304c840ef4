/*
 * Launch screen that finishes at once if it is a duplicate launcher instance; otherwise it checks
 * the app version and, once the app is up to date, loads an interstitial ad. The ad callback
 * either shows the ad or moves on, and hasCpcAdBeenShown links this to onResume: once the ad has
 * been shown, clicked or has failed, the next resume opens MainActivity and finishes the splash.
 */
package tw.rallafen.project.hichannelandroid.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.valriria.coverad.ValririaCoverADListener;

import tw.rallafen.project.hichannelandroid.R;
import tw.rallafen.project.hichannelandroid.widgets.LogHelper;

public final class SplashScreenActivity extends BaseAppActivity {

    /**
     * Whether the CPC AD has been shown, or its loading has failed.
     */
    private boolean hasCpcAdBeenShown = false;

    private boolean hasCpcAdBeenLoad = false;

    private CpcInterstitialAdCallback cpcInterstitialAdCallback = new CpcInterstitialAdCallback();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 以下兩個 if 區塊是用來強制閃頁只能有一個的檢查
        // 如果此Activity不是出現在最上層StackRoot的話，finish，不繼續進行
        if (!isTaskRoot()) {
            // Android 會以為只要此Activity是從 ACTION_MAIN 與 CATEGORY_LAUNCHER
            // 進入的，就會產生多餘的閃頁，此部份要攔截掉
            final Intent intent = getIntent();
            final String intentAction = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null
                    && intentAction.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }

        setContentView(R.layout.activity_splash_screen);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        // The transparent logo and navigation icon, together with the empty title, leave the
        // toolbar blank.
        toolbar.setLogo(android.R.color.transparent);
        toolbar.setNavigationIcon(android.R.color.transparent);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // try to hide the title
            actionBar.setTitle("");
        }

        addValririaCpcListener(cpcInterstitialAdCallback);

        // 必須接著嘗試確認新版本，才能知道要不要進行下面AD的處理。
        checkAppVersionInBackground();

    }

    @Override
    public void onResume() {
        super.onResume();
        if (hasCpcAdBeenShown) {
            // On the first resume the flag is still false, so nothing happens; after returning
            // from the shown ad it is true, and the switch is posted to run after onResume
            // returns.
            new Handler(Looper.getMainLooper()).post(this::switchToNextActivity);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 移除廣告監聽器
        removeValririaCpcListener(cpcInterstitialAdCallback);
    }

    @Override
    protected void appUpToDateHandler() {
        // 載入 CPC 廣告
        if (!hasCpcAdBeenLoad) {
            haveAbertCpcInterstitialAdLoad();
        }
    }


    /**
     * 切換到下個 Activity 的方法
     */
    private void switchToNextActivity() {
        final Intent i = new Intent(SplashScreenActivity.this, MainActivity.class);
        startActivity(i);
        // Finishing takes the splash out of the task, so pressing back in MainActivity does not
        // return to it.
        finish();
    }



    private class CpcInterstitialAdCallback implements ValririaCoverADListener {
        @Override
        public void onLoaded() {
            LogHelper.info(getLogTag(), "CpcInterstitialAdCallback - onLoaded");

            // Example: the first onLoaded sets the flag and shows the ad; a later onLoaded finds
            // it already set and goes straight to MainActivity.
            if (!hasCpcAdBeenShown) {
                hasCpcAdBeenShown = true;

                // 顯示 CPC 廣告
                SplashScreenActivity.this.haveValririaCpcInterstitialAdShow();

                // 不執行 switchToNextActivity, 因為當 Activity 切回到前方後會執行 onResume, 把 switchToNextActivity 呼叫
            } else {
                // has been shown already
                new Handler(Looper.getMainLooper()).post(SplashScreenActivity.this::switchToNextActivity);
            }
        }

        @Override
        public void onLoadFail(String msg) {
            hasCpcAdBeenShown = true;

            // CPC 廣告載入失敗, 直接切換到下個 Activity
            new Handler(Looper.getMainLooper()).post(SplashScreenActivity.this::switchToNextActivity);
        }

        @Override
        public void onClick() {
            // Counting a click as shown lets onResume move on when the user comes back from
            // wherever the click led.
            hasCpcAdBeenShown = true;
        }

    }

}
