/*
 * Hosts the main screen: a toolbar, a side drawer holding a menu fragment, and a content container
 * that starts with the channel list. onCreate builds these in a fixed order, and onResume and
 * onPause pair up registration of a service result callback and of a local broadcast receiver that
 * shows push messages as a dialog. Commands reach ForegroundService through sendIntentToService;
 * the start command carries a result receiver, whose replies update the flag read by
 * hasForegroundService. Back presses close an open drawer first, then pop fragments, and quitting
 * from an empty back stack takes two presses.
 */
package tw.rallafen.project.hichannelandroid.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessaging;

import tw.rallafen.project.hichannelandroid.Constants;
import tw.rallafen.project.hichannelandroid.ForegroundService;
import tw.rallafen.project.hichannelandroid.R;
import tw.rallafen.project.hichannelandroid.SimpleResultReceiver;
import tw.rallafen.project.hichannelandroid.fragments.LeftMenuFragment;
import tw.rallafen.project.hichannelandroid.fragments.ListOfChannelsFragmentV2;
import tw.rallafen.project.hichannelandroid.utils.AnalyticUtils;
import tw.rallafen.project.rtbaseframework.app.BaseActivity;
import tw.rallafen.project.rtbaseframework.interfaces.ServiceReceiver;
import tw.rallafen.project.rtbaseframework.models.SideMenuData;
import tw.rallafen.project.rtbaseframework.utils.CodeUtils;

public class MainActivity extends BaseAppActivity {

    /**
     * Counts back presses with an empty back stack: at 0 the next press shows the quit hint, at 1
     * the next press finishes. onResume resets it, so after leaving and returning two presses are
     * needed again.
     */
    private int mCountBackPress = 0;
    private DrawerLayout mDrawerLayout;
    private Toolbar mToolbar;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Changed only by handleForegroundStateChanged when the service reports its state; onCreate
     * starts it at false.
     */
    private boolean hasForegroundService;
    /**
     * Built on the main looper in onCreate, so service results are handled on the UI thread; it is
     * null before then, which the add and remove methods check.
     */
    private SimpleResultReceiver mSimpleResultReceiver;
    /**
     * A single instance for the activity's life, so the object added in onResume is the same one
     * removed in onPause, and onDestroy can read whether any result arrived.
     */
    private final MyServiceReceiverCallback mServiceReceiverCallback = new MyServiceReceiverCallback();

    private ActivityCpmInterstitialAdCallback activityCpmInterstitialAdCallback = new ActivityCpmInterstitialAdCallback();
    /**
     * Created in onResume and nulled in onPause, so each resume registers a fresh receiver and the
     * null check in onPause avoids a second unregister.
     */
    private BroadcastReceiver mBroadcastReceiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the toolbar and drawer lookups below, which would
        // otherwise find nothing.
        setContentView(R.layout.activity_main);

        //註冊 topic for FirebaseMessaging
        FirebaseMessaging.getInstance().subscribeToTopic("hi_channel");


        hasForegroundService = false;
        mSimpleResultReceiver = new SimpleResultReceiver(new Handler(Looper.getMainLooper()));

        addValririaCpmListener(activityCpmInterstitialAdCallback);


        // Set the action bar
        mToolbar = findViewById(R.id.toolbar);
        setupToolbarAsActionBar(mToolbar, false);

        // Set the menu of the sliding panel
        mDrawerLayout = findViewById(R.id.drawer_layout);
        mDrawerLayout.setBackgroundColor(Color.WHITE);

        // Runs after mToolbar and mDrawerLayout are assigned, because the toggle is built from
        // both.
        initializedActionBarDrawerToggle();

        initializedEntryFragment();

        initializedLeftMenu();

    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        postResumeHandler();
    }

    /**
     * Override onResume to register Broadcast
     */
    @Override
    public void onResume() {
        super.onResume();
        mCountBackPress = 0;

        addServiceReceiverCallback(mServiceReceiverCallback);

        if (mBroadcastReceiver == null) {
            mBroadcastReceiver = new MyBroadcastReceiver();
        }
        // Only broadcasts with the "FCM_MESSAGE" action reach MyBroadcastReceiver, and only
        // between onResume and onPause.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(mBroadcastReceiver, new IntentFilter("FCM_MESSAGE"));

    }


    @Override
    public void onPause() {
        super.onPause();

        removeServiceReceiverCallback(mServiceReceiverCallback);

        if (null != mBroadcastReceiver) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The stop command is sent only if the service ever answered with data while this activity
        // lived; a reply with any result code counts.
        if (mServiceReceiverCallback.hasReceivedResult) {
            sendIntentToService("_service_stop_foreground", null);
        }
    }

    @Override
    public void onBackPressed() {
        // Check if menu is on.
        if (closeNavigationViewIfNeeded()) {
            return;
        }

        // Pushed fragments are popped one per press before quitting is considered.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            pop();
        } else { // Check if we should quit the app
            // Example: with an empty back stack the first press shows the hint and sets the count
            // to 1; a second press before any onResume finishes with RESULT_CANCELED.
            if (mCountBackPress == 0) {
                mCountBackPress += 1;
                Toast.makeText(this,
                        getResources().getString(R.string.hint_to_quit_app),
                        Toast.LENGTH_LONG).show();
            } else if (mCountBackPress == 1) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        }
    }

    private void initializedActionBarDrawerToggle() {
        // setup the ActionBarDrawerToggle
        mDrawerToggle = new ActionBarDrawerToggle(
                this,
                mDrawerLayout,                      //DrawerLayout object
                mToolbar,
                R.string.navigation_drawer_open,    //"open drawer" description for accessibility
                R.string.navigation_drawer_close    //"close drawer" description for accessibility
        ) {
            // Opening the drawer logs an analytics event and hides the soft keyboard so it does
            // not cover the menu.
            @Override
            public void onDrawerOpened(View drawerView) {

                super.onDrawerOpened(drawerView);
                AnalyticUtils.googleLogCustomEvent(
                        "首頁",
                        "Topbar_選單");
                hideSoftKeyboard();
            }
        };

        mDrawerLayout.addDrawerListener(mDrawerToggle); //set/register drawerToggle as drawer listener


        // Sync the state of DrawerToggle and the DrawerLayout, to ensure that the
        // hamburger icon looks correct.
        mDrawerToggle.syncState();
    }

    /**
     * 切換 Toolbar 左上角圖示: 返回鍵或側邊選單開關
     */
    public void setDrawerToggleIcon(boolean showBack) {
        // In back mode the drawer is locked closed so it cannot be swiped open and the icon
        // becomes the back image; otherwise the default indicator returns and swiping is allowed
        // again.
        if (showBack) {
            // show the back image
            mDrawerToggle.setHomeAsUpIndicator(R.drawable.list_btn_back);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            // show the drag menu
            mDrawerToggle.setHomeAsUpIndicator(null);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }

        // set click listener for the custom menu item
        mDrawerToggle.setToolbarNavigationClickListener(v -> {
            // The toggle uses this listener only while its drawer indicator is disabled, which is
            // back mode, where a tap acts like the back button.
            if (showBack) {
                onBackPressed();
            }
        });

        // the drawer indicator is controlled manually
        mDrawerToggle.setDrawerIndicatorEnabled(!showBack);
        // Redraws the indicator to match the mode just chosen.
        mDrawerToggle.syncState();
    }

    /**
     * Returns true when either drawer was open and is now closing, letting onBackPressed consume
     * the press; false when the layout is missing or both drawers are closed.
     */
    private boolean closeNavigationViewIfNeeded() {
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        if (drawerLayout != null) {
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
                return true;
            } else if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
                drawerLayout.closeDrawer(GravityCompat.END);
                return true;
            }
        }
        return false;
    }

    public void showToolbarHomeIcon(boolean visible) {
        if (visible) {
            mToolbar.setLogo(R.mipmap.ic_launcher);
        } else {
            // Setting a transparent color resource as the logo hides it.
            mToolbar.setLogo(android.R.color.transparent);
        }
    }

    private void initializedEntryFragment() {
        ListOfChannelsFragmentV2 entryFragment = new ListOfChannelsFragmentV2();
        // The channel list goes into fragment_container, the container that
        // navigateToAppInfoIfNeeded later inspects.
        replacePushOrShroudFragment(
                null,
                entryFragment,
                BaseActivity.NavigationMode.REPLACE,
                R.id.fragment_container);
    }

    private void initializedLeftMenu() {
        LeftMenuFragment leftMenuFragment = new LeftMenuFragment();
        // Taps in the side menu are routed back to menuActionCallback.
        leftMenuFragment.setMenuActionCallback((action, entity, shouldHandle) ->
                menuActionCallback(action, entity, shouldHandle));

        replacePushOrShroudFragment(
                null,
                leftMenuFragment,
                BaseActivity.NavigationMode.REPLACE,
                R.id.left_menu_container);
    }

    private void menuActionCallback(String action, Object entity, boolean shouldHandle) {
        // Only SideMenuData entities flagged shouldHandle are acted on, yet the drawer is closed
        // afterwards in every case.
        if (entity instanceof SideMenuData && shouldHandle) {
            SideMenuData realEntity = (SideMenuData) entity;
            handleMenuItem(realEntity);
        }
        closeNavigationViewIfNeeded();
    }

    private void handleMenuItem(SideMenuData realEntity) {
        // Dispatches on the menu title used as a key; unknown titles do nothing beyond the drawer
        // closing in menuActionCallback.
        switch (realEntity.getMenuTitle()) {
            case "_menus_close":
                closeNavigationViewIfNeeded();
                break;
            case "_customer_service":
                navigateToAppInfoIfNeeded();
                break;
            case "_privacy_policy":
                // 使用瀏覽器看條款
                CodeUtils.openBrowser(this, "http://www.hinet.net/privacy.html");
                break;
            default:
                break;
        }
    }

    private void navigateToAppInfoIfNeeded() {
        Fragment nowFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // App info opens only when the channel list is the current content fragment; otherwise the
        // customer service item does nothing.
        if (nowFragment != null && nowFragment instanceof ListOfChannelsFragmentV2) {
            ((ListOfChannelsFragmentV2) nowFragment).navigateToAppInfo();
        }
    }

    /**
     * 向{@link ForegroundService}註冊自己的監聽器
     * 以便從{@link ForegroundService}拿結果
     */
    public void addServiceReceiverCallback(ServiceReceiver receiverCallback) {
        // Before onCreate creates the receiver, registration is skipped without error.
        if (mSimpleResultReceiver != null) {
            mSimpleResultReceiver.addServiceReceiverCallback(receiverCallback);
        }
    }

    /**
     * 解除向{@link ForegroundService}註冊的監聽器
     */
    public void removeServiceReceiverCallback(ServiceReceiver receiverCallback) {
        if (mSimpleResultReceiver != null) {
            mSimpleResultReceiver.removeServiceReceiverCallback(receiverCallback);
        }
    }

    /**
     * 向{@link ForegroundService}發送指令
     */
    public void sendIntentToService(String serviceAction, String channelPlaybackUrl) {
        // A null action sends nothing.
        if (serviceAction == null) {
            return;
        }
        Intent i = new Intent(this, ForegroundService.class);
        i.setAction(serviceAction);
        // Only the start command attaches mSimpleResultReceiver, the object through which service
        // replies reach the registered callbacks.
        if ("_service_start_foreground".equals(serviceAction)) {
            i.putExtra("_receiver_result", mSimpleResultReceiver);
        }
        // The playback URL is attached only when non-empty; null or an empty string leaves the
        // extra absent.
        if (channelPlaybackUrl != null && !channelPlaybackUrl.isEmpty()) {
            i.putExtra("_channel_playback_url", channelPlaybackUrl);
        }
        // From Android 8.0 on, startForegroundService is used, which obliges the started service
        // to call startForeground shortly afterwards.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(i);
        } else {
            startService(i);
        }
    }

    /**
     * Reflects the last state the service reported; false until a FOREGROUND_STATE_CHANGED result
     * says it started.
     */
    public boolean hasForegroundService() {
        return hasForegroundService;
    }


    private class MyServiceReceiverCallback implements ServiceReceiver {
        private boolean hasReceivedResult = false;

        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {
            // Results without data are ignored entirely and do not set hasReceivedResult.
            if (resultData == null) {
                return;
            }
            if (!hasReceivedResult) {
                hasReceivedResult = true;
            }
            // Only FOREGROUND_STATE_CHANGED changes the foreground flag, but any other code with
            // non-null data still sets hasReceivedResult.
            if (resultCode == Constants.SERVICE_INT.FOREGROUND_STATE_CHANGED) {
                handleForegroundStateChanged(resultData);
            }
        }

        private void handleForegroundStateChanged(Bundle resultData) {
            // A missing state key leaves the flag unchanged; a present key with any value other
            // than the started marker, including null, sets it to false.
            if (!resultData.containsKey("_foreground_service_state")) {
                return;
            }
            String foregroundState = resultData.getString("_foreground_service_state");
            hasForegroundService = "_foreground_service_started".equals(foregroundState);
        }

        /**
         * onReceiveResult的互動工具
         */
        @Deprecated
        private void reactToMediaPlayerState(Bundle resultData) {
            if (resultData.containsKey("_get_media_player_state")) {
                resultData.getString("_get_media_player_state");
            }
        }


        /**
         * onReceiveResult的互動工具
         */
        @Deprecated
        private void onDemandToUpdateUi(Bundle resultData) {
            if (resultData.containsKey("_player_new_state")) {
                resultData.getString("_player_new_state");
            }
        }

    }

    /**
     * For the message from FCM
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without extras are ignored.
            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                return;
            }

            // 將解構成可以顯示的字串
            final String broadcastString = retrieveInfoFromIntent(bundle);

            // 如果取不到字串, 就不顯示
            if (broadcastString != null && !broadcastString.isEmpty()) {
                showAlertDialog(true,
                        null,
                        broadcastString,
                        getString(R.string.action_got_it),
                        getString(R.string.action_close),
                        null,
                        null);
            }

        }
    }

    /**
     * Builds the dialog text from the FCM_MSG_BODY extra; without that key the result stays empty
     * and the receiver shows no dialog.
     */
    private String retrieveInfoFromIntent(final Bundle bundle) {
        String broadcastString = "";
        if (bundle.containsKey("FCM_MSG_BODY")) {
            broadcastString += bundle.getString("FCM_MSG_BODY");
        }
        return broadcastString;
    }

    public void setVisibilityForAppLogoInToolbar(boolean visibility) {
        // Does nothing if called before onCreate assigns the toolbar, or if the toolbar has no
        // logo view.
        if (mToolbar == null) {
            return;
        }
        ImageView appLogo = mToolbar.findViewById(R.id.appLogo);
        if (appLogo != null) {
            appLogo.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }

}
