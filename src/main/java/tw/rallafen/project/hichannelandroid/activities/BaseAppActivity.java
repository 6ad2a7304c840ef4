/*
 * Provides shared behaviour for the app's activities: fragment navigation into one container, an
 * app version check on return to the foreground, loading of a CPM interstitial and a cover ad with
 * their events passed on to registered listeners, a Play Store rating prompt and Facebook link
 * sharing. Two flags set in onCreate and onPause drive postResumeHandler: the version check runs
 * only after a pause, and the CPM ad loads only when that check finds the app current. Facebook
 * share results reach FbShareCallback only through onActivityResult, which feeds callbackManager.
 */
package tw.rallafen.project.hichannelandroid.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.valriria.ValririaADListener;
import com.valriria.ValririaInterstitialAD;
import com.valriria.coverad.ValririaCoverAD;
import com.valriria.coverad.ValririaCoverADListener;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.List;

import tw.rallafen.project.hichannelandroid.Constants;
import tw.rallafen.project.hichannelandroid.R;
import tw.rallafen.project.hichannelandroid.async.api.CheckAppVersionApiCaller;
import tw.rallafen.project.hichannelandroid.dialogs.GooglePlayRatingDialog;
import tw.rallafen.project.hichannelandroid.widgets.LogHelper;
import tw.rallafen.project.rtbaseframework.app.BaseActivity;
import tw.rallafen.project.rtbaseframework.app.dialogs.BaseDialogFragment;
import tw.rallafen.project.rtbaseframework.utils.CodeUtils;
import tw.rallafen.project.rtbaseframework.utils.SharedPreferencesUtils;

abstract class BaseAppActivity extends BaseActivity {

    /**
     * Created the first time a version check runs and reused afterwards, so it stays null if no
     * check ever ran.
     */
    private CheckAppVersionApiCaller checkAppVersionApiCaller;

    private ValririaInterstitialAD valririaCpmInterstitialAD;
    private ValririaCoverAD valririaCoverAD;

    /**
     * Listener on the cover ad itself; it relays each event to valririaCpcCallbackList.
     */
    private final ValririaCpcInterstitialAdCallback internalCpcValririaAdCallback = new ValririaCpcInterstitialAdCallback();
    /**
     * Add methods skip listeners already present, so neither list holds duplicates; events go out
     * in the order listeners were added.
     */
    private final List<ValririaCoverADListener> valririaCpcCallbackList = new ArrayList<>();
    private final List<ValririaADListener> valririaCpmCallbackList = new ArrayList<>();

    /**
     * Shared by every share dialog from shareToFacebook; it learns the outcome only when
     * onActivityResult passes on a Facebook request code.
     */
    private final CallbackManager callbackManager = CallbackManager.Factory.create();

    /**
     * False after onCreate and true after onPause, so the first resume skips the version check and
     * later resumes run it once.
     */
    private boolean goOverAgain;
    /**
     * True after onCreate, false after each pause; appUpToDateHandler loads the CPM ad only while
     * it is false, so a first launch shows no CPM ad.
     */
    private boolean hasCpmAdBeenShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        goOverAgain = false;
        hasCpmAdBeenShown = true;
    }

    @Override
    public void onPause() {

        super.onPause();
        goOverAgain = true;
        hasCpmAdBeenShown = false;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // Lets the version API caller clean up along with the activity; skipped when no check ever
        // created it.
        rxDisposableIfNeeded();

        clearAllValririaCpcListeners();
        clearAllValririaCpmListeners();
        releaseValririaCpmInterstitialAD();
        releaseValririaCpmInterstitialAD();
    }

    /**
     * Both handlers route to the same call, passing the outgoing fragment before the incoming one,
     * with fragment_container as the target; being final, subclasses cannot change this.
     */
    @Override
    protected final void pendingReplacementHandler(Fragment to, Fragment from, NavigationMode navigationMode, int stackingTrace) {
        replacePushOrShroudFragment(from, to, navigationMode, R.id.fragment_container);
    }

    @Override
    protected final void pendingNavigationHandler(Fragment to, Fragment from, NavigationMode navigationMode, int stackingTrace) {
        replacePushOrShroudFragment(from, to, navigationMode, R.id.fragment_container);
    }

    /**
     * Schedules the next rating prompt: a decision made at time T stores T plus
     * GOOGLE_PLAY_RATING_DURATION, and doesNeedToShowGooglePlayRatingDialog turns true from that
     * instant on.
     */
    private void updateNextGooglePlayRatingTarget() {

        final long delayRatingTimeMillis = Constants.ParameterValue.GOOGLE_PLAY_RATING_DURATION;
        final long nextGooglePlayRatingTimeMillis = System.currentTimeMillis() + delayRatingTimeMillis;
        SharedPreferencesUtils.updateLongInSharePreference(this, "_google_play_rating", nextGooglePlayRatingTimeMillis);
    }

    private boolean doesNeedToShowGooglePlayRatingDialog() {

        final long goal = SharedPreferencesUtils.retrieveLongFromSharePreference(this, "_google_play_rating");
        final long current = System.currentTimeMillis();
        return goal <= current;
    }

    public void showGooglePlayRatingDialog() {

        // Records that the prompt was shown as soon as it is displayed, before the user decides.
        showDialogFragment(new GooglePlayRatingDialog().setDecisionMadeListener(this::rateAppDialogCallback));
        SharedPreferencesUtils.updateBooleanInSharePreference(this, "has_been_shown", true);
    }

    /**
     * Any decision, confirm or not, pushes the next prompt back by the full duration; only CONFIRM
     * opens the store page.
     */
    private void rateAppDialogCallback(DialogFragment dialog, BaseDialogFragment.DialogAction dialogAction) {

        dialog.dismiss();
        updateNextGooglePlayRatingTarget();

        if (dialogAction == BaseDialogFragment.DialogAction.CONFIRM) {
            final Intent googleAppDetailIntent = new Intent(Intent.ACTION_VIEW);
            googleAppDetailIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=tw.rallafen.project.hichannelandroid&hl=zh_TW"));
            startActivity(googleAppDetailIntent);
        }
    }

    /**
     * Worked trace: launch gives goOverAgain false, so appUpToDateHandler runs but loads nothing
     * because hasCpmAdBeenShown is true; after a pause and resume, goOverAgain is reset and the
     * version check runs, and an up-to-date result then loads the CPM ad because the pause cleared
     * hasCpmAdBeenShown.
     */
    protected final void postResumeHandler() {

        if (goOverAgain) {

            // Cleared before the check so a further resume without another pause does not repeat
            // it.
            goOverAgain = false;

            checkAppVersionInBackground();

        } else {

            appUpToDateHandler();
        }
    }

    protected final void checkAppVersionInBackground() {

        if (checkAppVersionApiCaller == null) {
            checkAppVersionApiCaller = new CheckAppVersionApiCaller(this::checkAppVersionCallback);
        }

        checkAppVersionApiCaller.executeApiCall();
    }

    private void rxDisposableIfNeeded() {

        if (checkAppVersionApiCaller != null) {
            checkAppVersionApiCaller.rxDisposableIfNeeded();
        }
    }

    /**
     * A null version is turned into an empty string so compareAppVersion always gets a non-null
     * argument.
     */
    private void checkAppVersionCallback(String appLatestVersion, Throwable throwable) {

        if (appLatestVersion == null) {
            appLatestVersion = "";
        }

        compareAppVersion(appLatestVersion);

    }

    private void compareAppVersion(String versionString) {

        try {

            // Compares the installed version from resources with the latest one; zero or above
            // counts as up to date.
            final int result = CodeUtils.compareAppVersion(getString(R.string.app_version), versionString);

            final boolean appVersionUpToDate = (result >= 0);

            if (appVersionUpToDate) {

                appUpToDateHandler();

            } else {

                // When the app is out of date, appUpToDateHandler is not called, so no CPM ad
                // loads on this path; only the positive button has a handler.
                showAlertDialog(
                        true,
                        null,
                        getString(R.string.app_version_new_version),
                        getString(R.string.action_update),
                        getString(R.string.action_cancel),
                        this::versionDialogCallback,
                        null
                );
            }

        } catch (Exception e) {

            // Any exception while comparing is treated as up to date, so the ad flow still goes
            // on.
            appUpToDateHandler();
        }
    }

    private void versionDialogCallback(DialogInterface dialog, int which) {

        dialog.dismiss();

        CodeUtils.openBrowser(this, "https://play.google.com/store/apps/details?id=tw.rallafen.project.hichannelandroid&hl=zh_TW");

    }

    protected void appUpToDateHandler() {

        if (!hasCpmAdBeenShown) {
            haveAbertCpmInterstitialAdLoad();
        }
    }

    public boolean hasCpmAdBeenShown() {
        return hasCpmAdBeenShown;
    }

    /**
     * Each call asks the SDK to load again; what happens next depends on the listeners in
     * valririaCpmCallbackList.
     */
    public void haveAbertCpmInterstitialAdLoad() {

        // Built once and reused. Its events go to valririaADListener, which passes them on to the
        // registered listeners.
        if (valririaCpmInterstitialAD == null) {

            valririaCpmInterstitialAD = new ValririaInterstitialAD(this);
            // set app id and app key
            valririaCpmInterstitialAD.setAdUnit(getString(R.string.valriria_interstitial_ad_app_id), getString(R.string.valriria_interstitial_ad_app_key));
            // Turns on the SDK's frequency lock for this ad unit.
            valririaCpmInterstitialAD.setFrequencyLock(true);
            valririaCpmInterstitialAD.setAdListener(valririaADListener);
        }

        valririaCpmInterstitialAD.loadAd();
    }

    private void releaseValririaCpmInterstitialAD() {

        if (valririaCpmInterstitialAD != null) {
            valririaCpmInterstitialAD.destroy();
        }
    }

    public void haveValririaCpmInterstitialAdShow() {

        if (valririaCpmInterstitialAD != null) {
            valririaCpmInterstitialAD.show();
        }
    }

    public void clearAllValririaCpmListeners() {

        valririaCpmCallbackList.clear();
    }

    public void addValririaCpmListener(ValririaADListener listener) {

        // Uses equals, so a listener added twice is stored once.
        if (!valririaCpmCallbackList.contains(listener)) {

            valririaCpmCallbackList.add(listener);
        }
    }

    public void removeValririaCpmListener(ValririaADListener listener) {

        valririaCpmCallbackList.remove(listener);
    }

    /**
     * A successful load is relayed to the listeners and then shown at once by the internal
     * callback.
     */
    public void haveAbertCpcInterstitialAdLoad() {

        if (valririaCoverAD == null) {

            // Built once and reused. Its events go to internalCpcValririaAdCallback.
            valririaCoverAD = new ValririaCoverAD(
                    this,
                    getString(R.string.valriria_cover_ad_app_id),
                    getString(R.string.valriria_cover_ad_app_key));

            valririaCoverAD.setListener(internalCpcValririaAdCallback);
        }

        valririaCoverAD.loadAd();
    }

    public void haveValririaCpcInterstitialAdShow() {

        if (valririaCoverAD != null) {
            valririaCoverAD.show();
        }
    }

    public void clearAllValririaCpcListeners() {

        valririaCpcCallbackList.clear();
    }

    public void addValririaCpcListener(ValririaCoverADListener listener) {

        if (!valririaCpcCallbackList.contains(listener)) {

            valririaCpcCallbackList.add(listener);
        }
    }

    public void removeValririaCpcListener(ValririaCoverADListener listener) {

        valririaCpcCallbackList.remove(listener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only Facebook request codes are handled here; other results end with the superclass.
        if (FacebookSdk.isFacebookRequestCode(requestCode)) {

            callbackManager.onActivityResult(requestCode, resultCode, data);

            // The fragment in the left menu container also receives Facebook results, when one is
            // attached.
            final Fragment leftMenu = getSupportFragmentManager().findFragmentById(R.id.left_menu_container);
            if (leftMenu != null) {
                leftMenu.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public void shareToFacebook(String channelId) {

        // A null or empty channel id returns without showing anything.
        if (channelId == null || channelId.isEmpty()) {
            return;
        }

        final String shareUrl = "http://radio.example/radio/app.do?channel_id=" + channelId;
        final FbShareCallback fbShareCallback = new FbShareCallback();
        final ShareLinkContent shareLinkContent = new ShareLinkContent.Builder().setContentUrl(Uri.parse(shareUrl)).build();
        // Each share builds a new dialog and callback but registers them on the shared
        // callbackManager, so results still arrive through onActivityResult.
        final ShareDialog shareDialog = new ShareDialog(BaseAppActivity.this);

        shareDialog.registerCallback(callbackManager, fbShareCallback);
        // AUTOMATIC lets the Facebook SDK pick how the share dialog is presented.
        shareDialog.show(shareLinkContent, ShareDialog.Mode.AUTOMATIC);
    }

    /**
     * When registered as a CPM listener, it shows the ad once it loads and marks it as shown after
     * a failed load or a close, so appUpToDateHandler does not load it again until the next pause.
     */
    class ActivityCpmInterstitialAdCallback extends ValririaADListener {

        @Override
        public void onAdLoaded(String message) {
            haveValririaCpmInterstitialAdShow();
        }

        @Override
        public void onAdFailLoaded(String message) {
            hasCpmAdBeenShown = true;
        }

        @Override
        public void onAdClosed() {
            hasCpmAdBeenShown = true;
        }
    }

    /**
     * Assigned during construction, before onCreate, so it is already set when
     * haveAbertCpmInterstitialAdLoad attaches it to the ad; every event calls super and then
     * reaches each registered listener.
     */
    private ValririaADListener valririaADListener = new ValririaADListener() {

        @Override
        public void onAdLoaded(String message) {
            super.onAdLoaded(message);

            for (ValririaADListener l : valririaCpmCallbackList) {
                l.onAdLoaded(message);
            }
        }

        @Override
        public void onAdFailLoaded(String message) {
            super.onAdFailLoaded(message);

            for (ValririaADListener l : valririaCpmCallbackList) {
                l.onAdFailLoaded(message);
            }
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();

            for (ValririaADListener l : valririaCpmCallbackList) {
                l.onAdClosed();
            }
        }
    };

    /**
     * Forwards loaded, failed and click events to every registered cover ad listener.
     */
    private class ValririaCpcInterstitialAdCallback implements ValririaCoverADListener {

        @Override
        public void onLoaded() {
            LogHelper.info(getLogTag(), "ValririaCpcInterstitialAdCallback- onLoaded");

            for (ValririaCoverADListener callback : valririaCpcCallbackList) {
                callback.onLoaded();
            }

            // Listeners hear about the load before the ad is shown.
            haveValririaCpcInterstitialAdShow();
        }

        @Override
        public void onLoadFail(String message) {
            LogHelper.info(getLogTag(), "ValririaCpcInterstitialAdCallback - onLoadFail: " + message);
            for (ValririaCoverADListener callback : valririaCpcCallbackList) {
                callback.onLoadFail(message);
            }
        }

        @Override
        public void onClick() {

            for (ValririaCoverADListener callback : valririaCpcCallbackList) {
                callback.onClick();
            }
        }
    }

    private class FbShareCallback implements FacebookCallback<Sharer.Result> {

        @Override
        public void onSuccess(Sharer.Result result) {

            // The confirmation dialog appears only when the result carries a post id; otherwise
            // success passes silently.
            final String shareId = result.getPostId();
            if (shareId != null) {
                showAlertDialog(true, null, getString(R.string.fb_share_successfully), null, null, null, null);
            }
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onError(FacebookException e) {
            // The exception's message is shown as the dialog text.
            final String message = e.getMessage();
            showAlertDialog(true, null, message, null, null, null, null);
        }
    }
}
