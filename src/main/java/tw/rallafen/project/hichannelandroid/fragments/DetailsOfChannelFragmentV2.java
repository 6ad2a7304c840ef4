/*
 * Plays one radio channel through a media service owned by the activity and shows the channel's
 * program list, favorite state and check-in activity. After the activity is created, an
 * interstitial ad is requested. When that ad fails, or on the first resume after it closes,
 * callApiIfNeeded starts the queries: a favorite lookup and an activity list, plus a playback URL
 * call that chains into a channel detail call. The detail result fills the list and then asks the
 * service to start in the foreground or to report its state. Service results come back through
 * MyServiceReceiverCallback, which turns each reported player state into the next command (open
 * and prepare, prepare, or play) until playback starts. Previous and next buttons point
 * ChannelManager at another channel and repeat the same chain. The api caller fields are non-null
 * only while a call is in flight: onPause disposes them, and the next onResume restarts the
 * queries.
 */
package tw.rallafen.project.hichannelandroid.fragments;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ad2iction.mobileads.Ad2ictionErrorCode;
import com.ad2iction.mobileads.Ad2ictionFloatAd;
import com.valriria.ValririaADListener;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import tw.rallafen.project.hichannelandroid.Constants;
import tw.rallafen.project.hichannelandroid.GlideApp;
import tw.rallafen.project.hichannelandroid.MainApplication;
import tw.rallafen.project.hichannelandroid.MediaPlayerWrapper2;
import tw.rallafen.project.hichannelandroid.R;
import tw.rallafen.project.hichannelandroid.activities.MainActivity;
import tw.rallafen.project.hichannelandroid.async.api.HbChannelDetailApiCaller;
import tw.rallafen.project.hichannelandroid.async.api.HbPlaybackUrlApiCaller;
import tw.rallafen.project.hichannelandroid.async.database.HbFavorChannelAddition;
import tw.rallafen.project.hichannelandroid.async.database.HbFavorChannelQuery;
import tw.rallafen.project.hichannelandroid.async.database.HbFavorChannelRemoval;
import tw.rallafen.project.hichannelandroid.dialogs.ConfirmEmailDialog;
import tw.rallafen.project.hichannelandroid.interfaces.ChannelDetail;
import tw.rallafen.project.hichannelandroid.interfaces.ChannelSummary;
import tw.rallafen.project.hichannelandroid.interfaces.HbActivity;
import tw.rallafen.project.hichannelandroid.interfaces.IdPlaceWrapper;
import tw.rallafen.project.hichannelandroid.interfaces.RadioProgram;
import tw.rallafen.project.hichannelandroid.models.ChannelManager;
import tw.rallafen.project.hichannelandroid.models.HbActivityViewModel;
import tw.rallafen.project.hichannelandroid.models.PlaybackResponse;
import tw.rallafen.project.hichannelandroid.recyclerview.RadioProgramDecoration;
import tw.rallafen.project.hichannelandroid.recyclerview.adapters.ProgramListAdapter;
import tw.rallafen.project.hichannelandroid.recyclerview.viewholders.ChannelSummaryItem;
import tw.rallafen.project.hichannelandroid.utils.ApiUtils;
import tw.rallafen.project.hichannelandroid.widgets.LogHelper;
import tw.rallafen.project.hichannelandroid.widgets.YahooImageAdLayout;
import tw.rallafen.project.rtbaseframework.adapters.EmptyStateListAdapter;
import tw.rallafen.project.rtbaseframework.app.BaseActivity;
import tw.rallafen.project.rtbaseframework.app.dialogs.BaseDialogFragment;
import tw.rallafen.project.rtbaseframework.app.fragments.BaseFragment;
import tw.rallafen.project.rtbaseframework.interfaces.AsyncApiCallback;
import tw.rallafen.project.rtbaseframework.interfaces.ServiceReceiver;
import tw.rallafen.project.rtbaseframework.reactives.ApiCodeException;
import tw.rallafen.project.rtbaseframework.reactives.ApiHashMapDelegate;
import tw.rallafen.project.rtbaseframework.reactives.ApiMapDataBuilder;
import tw.rallafen.project.rtbaseframework.utils.CodeUtils;
import tw.rallafen.project.rtbaseframework.utils.JSONUtils;
import tw.rallafen.project.rtbaseframework.utils.SharedPreferencesUtils;
import tw.rallafen.project.rtbaseframework.widgets.DefaultAnimationCallback;
import tw.rallafen.project.rtbaseframework.widgets.ScrollToPositionRunnable;

/**
 * Several methods cast getActivity() to MainActivity without an instanceof check, so the fragment
 * must be hosted by that activity. The current channel is never stored here: each query reads it
 * from ChannelManager when it runs.
 */
public class DetailsOfChannelFragmentV2 extends BaseFragment {

    /**
     * Chooses what the shared ad callback does after an ad fails or closes. FOR_THE_FIRST_TIME
     * starts the channel queries, PLAY_BUTTON_CLICK opens the cached playback URL, and DEFAULT
     * does nothing.
     */
    private enum AdberUseCase {
        FOR_THE_FIRST_TIME,
        PLAY_BUTTON_CLICK,
        DEFAULT
    }

    /**
     * Chains the playback URL result into the channel detail call. It uses the wrapper captured
     * when the URL was requested rather than reading ChannelManager again, so the detail call is
     * made for the same channel as the URL call.
     */
    private class PlaybackUrlCallback
            implements AsyncApiCallback<PlaybackResponse> {

        private final IdPlaceWrapper mCachedWrapper;

        private PlaybackUrlCallback(IdPlaceWrapper wrapper) {
            mCachedWrapper = wrapper;
        }

        /**
         * Return data.
         *
         * @param data      generic type.
         * @param throwable any exception.
         */
        @Override
        public void onApiHasResponse(PlaybackResponse data, Throwable throwable) {
            // Clearing the field marks that no URL call is in flight, which the in-flight check in
            // onPause relies on.
            mPlaybackUrlApiCaller = null;
            // On failure the loading block is hidden and mPlaybackResponse is cleared, so nothing
            // of a previous channel is played or highlighted. The channel detail call below still
            // runs, so the program list loads even when no playback URL could be fetched.
            if (throwable != null) {
                manipulateLoadingProgressBar(false);
                mPlaybackResponse = null;
            } else {
                mPlaybackResponse = data;
            }
            callChannelDetailApi(mCachedWrapper);
        }
    }

    /**
     * One instance serves both interstitial requests. adberUseCase decides what happens once the
     * ad fails or is closed. A load overwrites it, except a first-time follow-up still pending, so
     * only the most recent request's follow-up runs, and the first-time one always does.
     */
    private class ValririaCpmInterstitialAdCallback extends ValririaADListener {

        /**
         * Starts as DEFAULT, so a fail or close reported before any load request triggers nothing.
         */
        private AdberUseCase adberUseCase = AdberUseCase.DEFAULT;

        /**
         * The ad is shown by the activity, and only while this fragment is still attached. A load
         * reported after detachment is dropped.
         */
        @Override
        public void onAdLoaded(String uid) {
            if (!isAdded()) {
                return;
            }
            if (getActivity() == null) {
                return;
            }
            ((MainActivity) getActivity()).haveValririaCpmInterstitialAdShow();
        }

        /**
         * Without an ad to wait for, the pending follow-up runs immediately. For a play tap,
         * mPlaybackResponse is the result cached by PlaybackUrlCallback: null means no URL is
         * known yet, and nothing is sent.
         */
        @Override
        public void onAdFailLoaded(String uid) {
            switch (adberUseCase) {
                case FOR_THE_FIRST_TIME:
                    callApiIfNeeded();
                    break;
                case PLAY_BUTTON_CLICK:
                    if (mPlaybackResponse != null) {
                        sendIntentToService("_media_player_open_and_prepare", mPlaybackResponse.getUrl());
                    }
                    break;
            }
        }

        /**
         * The first-time case only raises the flag, and onResume then runs the queries. The
         * play-tap case opens the cached URL immediately, as a failed load does.
         */
        @Override
        public void onAdClosed() {
            switch (adberUseCase) {
                case FOR_THE_FIRST_TIME:
                    doesNeedToWaitValririaADFirstTime = true;
                    break;
                case PLAY_BUTTON_CLICK:
                    if (mPlaybackResponse != null) {
                        sendIntentToService("_media_player_open_and_prepare", mPlaybackResponse.getUrl());
                    }
                    break;
            }
        }
    }

    /**
     * Runnable that sets the play and pause buttons from a player state. It is posted to the main
     * looper, or kept in mPendingButtonUpdate until onResume. STATE_STARTED shows pause and hides
     * the loading block; any other state, including null, shows play.
     */
    private class PlayPauseButtonUpdate implements Runnable {

        private final MediaPlayerWrapper2.MediaPlayState mState;

        private PlayPauseButtonUpdate(MediaPlayerWrapper2.MediaPlayState mediaPlayState) {
            mState = mediaPlayState;
        }

        @Override
        public void run() {
            if (mState != null && mState == MediaPlayerWrapper2.MediaPlayState.STATE_STARTED) {
                manipulateLoadingProgressBar(false);
                mPlayBtn.setVisibility(View.INVISIBLE);
                mPauseBtn.setVisibility(View.VISIBLE);
            } else {
                mPlayBtn.setVisibility(View.VISIBLE);
                mPauseBtn.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Registered in onResume and removed in onPause, so the service's results reach this fragment
     * only while it is resumed.
     */
    private class MyServiceReceiverCallback implements ServiceReceiver {

        /**
         * Do whatever on the directional 'bundle'.
         *
         * @param resultCode result code sent by the media service.
         * @param bundle     could be null-able.
         */
        @Override
        public void onReceiveResult(int resultCode, Bundle bundle) {
            // Each result code is sent to its own handler below. A null bundle and any other code
            // are ignored.
            if (bundle == null) {
                return;
            }
            switch (resultCode) {
                case Constants.SERVICE_INT.FOREGROUND_STATE_CHANGED:
                    handleForegroundStateChanged(bundle);
                    break;
                case Constants.SERVICE_INT.MEDIA_PREPARE_COMPLETE:
                    onMediaPlayerPrepared(bundle);
                    break;
                case Constants.SERVICE_INT.ON_MEDIA_ERROR_HAPPENS:
                    onError(bundle);
                    break;
                case Constants.SERVICE_INT.ON_DEMAND_TO_UPDATE_UI:
                    onDemandToUpdateUi(bundle);
                    break;
                case Constants.SERVICE_INT.ON_BUFFER_UPDATED:
                    onBufferingUpdate(bundle);
                    break;
                case Constants.SERVICE_INT.ON_VIDEO_SIZE_CHANGED:
                    onVideoSizeChanged(bundle);
                    break;
                case Constants.SERVICE_INT.PLAYER_STATE_RESPONSE:
                    reactToMediaPlayerState(bundle);
                    break;
                case Constants.SERVICE_INT.PLAYER_STATE_CHANGE:
                    // A missing key gives "" and a null value gives "null". Neither matches the
                    // started state, so both show the play button.
                    String state = bundle.containsKey("_get_media_player_state") ?
                            bundle.getString("_get_media_player_state") + "" : "";
                    changePlayPauseButtonsVisibilities(state);
                    break;
            }
        }

        /**
         * First half of the startup handshake: once the service reports that it runs in the
         * foreground, the player's state is requested. The answer comes back as
         * PLAYER_STATE_RESPONSE and is handled by reactToMediaPlayerState.
         */
        private void handleForegroundStateChanged(Bundle bundle) {
            if (bundle == null) {
                return;
            }
            String state = bundle.containsKey("_foreground_service_state") ?
                    bundle.getString("_foreground_service_state") : "";
            if ("_foreground_service_started".equals(state)) {
                sendIntentToService("_get_media_player_state", null);
            }
        }

        /**
         * Play starts only when the service reports the prepared state, and only while attached.
         * Each such report also logs one playback analytics event.
         */
        private void onMediaPlayerPrepared(Bundle bundle) {
            if (!bundle.containsKey(
                    "_media_player_prepare")) {
                return;
            }
            String prepareState = bundle.getString(
                    "_media_player_prepare");
            if (!"_media_player_state_prepared".equals(
                    prepareState)) {
                return;
            }
            if (!isAdded()) {
                return;
            }
            MainActivity activity = ((MainActivity) getActivity());
            if (activity == null) {
                return;
            }
            activity.sendIntentToService("_media_player_play", null);
            reportAnalyticsData();
        }

        /**
         * Maps the player's reported state to the next command, stepping the player toward
         * playing. Default opens and prepares the cached URL, prepared and complete send play,
         * stopped sends prepare, and started just hides the loading block. Any other string sends
         * nothing.
         */
        private void reactToMediaPlayerState(Bundle bundle) {
            String state = bundle.containsKey("_get_media_player_state") ?
                    bundle.getString("_get_media_player_state") + "" : "";
            if ("_media_player_state_default".equals(state)) {
                if (mPlaybackResponse != null) {
                    sendIntentToService(
                            "_media_player_open_and_prepare",
                            mPlaybackResponse.getUrl());
                }
            } else if ("_media_player_state_prepared"
                    .equals(state)) {
                sendIntentToService("_media_player_play", null);
            } else if ("_media_player_state_started"
                    .equals(state)) {
                manipulateLoadingProgressBar(false);
            } else if ("_media_player_state_stopped"
                    .equals(state)) {
                sendIntentToService("_media_player_prepare", null);
            } else if ("_media_player_state_complete"
                    .equals(state)) {
                sendIntentToService("_media_player_play", null);
            }
        }

        /**
         * A missing key gives Integer.MIN_VALUE, which matches neither error constant. Only
         * MEDIA_ERROR_UNKNOWN and MEDIA_ERROR_SERVER_DIED make message non-empty.
         */
        private void onError(Bundle bundle) {
            int what = bundle.containsKey("_error_what") ?
                    bundle.getInt("_error_what") : Integer.MIN_VALUE;
            int extra = bundle.containsKey("_error_extra") ?
                    bundle.getInt("_error_extra") : Integer.MIN_VALUE;
            String message = "";
            if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
                message += " (001)";
            } else if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
                message += " (100)";
            }

            // message only decides whether the dialog appears; the dialog's text is always
            // mPlayErrorMessage.
            if (message.length() > 0) {
                showAlertDialog(true, null, mPlayErrorMessage, null, null, null, null);
            }
        }

        /**
         * Uses the same three paths as changePlayPauseButtonsVisibilities. On the main thread the
         * buttons are set directly, from another thread a PlayPauseButtonUpdate is posted, and
         * while transactions are not allowed the update is kept for onResume. A later pending
         * update replaces an earlier one, so only the newest state is applied.
         */
        @Deprecated
        private void onDemandToUpdateUi(Bundle bundle) {
            String preState = bundle.containsKey("_player_previous_state") ?
                    bundle.getString("_player_previous_state") + "" : "";
            String newState = bundle.containsKey("_player_new_state") ?
                    bundle.getString("_player_new_state") + "" : "";
            String timeText = bundle.containsKey("_time_text") ?
                    bundle.getString("_time_text") + "" : "";
            int percent = bundle.containsKey("_progress_percent") ?
                    bundle.getInt("_progress_percent") : Integer.MIN_VALUE;
            LogHelper.debug(getLogTag(), "onDemandToUpdateUi - " +
                    "preState: " + preState + ", " +
                    "newState: " + newState);

            if (isAllowedToCommitFragmentTransaction()) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    if ("_media_player_state_started"
                            .equals(newState)) {
                        mPlayBtn.setVisibility(View.INVISIBLE);
                        mPauseBtn.setVisibility(View.VISIBLE);
                    } else {
                        mPlayBtn.setVisibility(View.VISIBLE);
                        mPauseBtn.setVisibility(View.INVISIBLE);
                    }
                } else {
                    new Handler(Looper.getMainLooper())
                            .post(new PlayPauseButtonUpdate(ApiUtils.stringToState(newState)));
                }
            } else {
                mPendingButtonUpdate = new PlayPauseButtonUpdate(ApiUtils.stringToState(newState));
            }
        }

        private void onBufferingUpdate(Bundle bundle) {

        }

        private void onVideoSizeChanged(Bundle bundle) {

        }
    }

    /**
     * Length in milliseconds of the expand and shrink animation, set in onCreate.
     */
    private long mDuration;
    private Interpolator mInterpolator;
    private ImageView mPlayBtn;
    private ImageView mPauseBtn;
    private View mLoadingBlock;
    private ProgressBar mLoadingProgressBar;
    private RecyclerView mRecyclerView;
    private View mListBlock;
    private ImageView mArrowIcon;
    private TextView mBarTitle;
    private String mPlayErrorMessage;
    /**
     * Adapter for the program list. When a query returns no programs, emptyAdapter replaces it in
     * the RecyclerView until requestToReloadData puts it back.
     */
    private ProgramListAdapter mRecyclerViewAdapter;

    private HbChannelDetailApiCaller mDetailApiCaller;
    /**
     * Last known favorite state of the current channel. It changes only on a successful query,
     * addition or removal, and is reset to false on a channel switch.
     */
    private boolean mHasExistedInFavorite;
    /**
     * False while the list block sits at -verticalDiff, true at translation 0. It flips only when
     * an animation ends.
     */
    private boolean expanded = false;
    /**
     * True from the start to the end of an expand or shrink animation; playAnimation ignores taps
     * while it is set.
     */
    private boolean isListAnimating;
    /**
     * Set when the first-time ad closes, or when a pause drops calls in flight. onResume clears it
     * and runs callApiIfNeeded.
     */
    private boolean doesNeedToWaitValririaADFirstTime;
    /**
     * A single final instance, so the listener added for each load and removed in onDestroyView is
     * always the same object.
     */
    private final ValririaCpmInterstitialAdCallback valririaCpmCallback = new ValririaCpmInterstitialAdCallback();
    private ChannelSummaryItem mChannelSummaryHolder;
    /**
     * This field and the favor query, addition and removal fields are non-null only while their
     * call is in flight. Each callback nulls its own field, and onPause tests all of them.
     */
    private HbPlaybackUrlApiCaller mPlaybackUrlApiCaller;
    /**
     * Latest playback URL result, or null after a failure. It is read by the ad callback, by
     * reactToMediaPlayerState and by findCurrentlyPlayingProgram.
     */
    private PlaybackResponse mPlaybackResponse;
    private HbFavorChannelQuery mFavorChannelQuery;
    private HbFavorChannelAddition mFavorChannelAddition;
    private HbFavorChannelRemoval mFavorChannelRemoval;
    private ProgressBar mAdd2FavoriteProgressBar;
    private ImageView mIconAdd2Favorite;
    private TextView mLabelAdd2Favorite;
    private View mRootView;
    /**
     * Button update held back because fragment transactions were not allowed. onResume posts it
     * once and clears it.
     */
    private Runnable mPendingButtonUpdate;
    private EmptyStateListAdapter emptyAdapter;
    private FavoriteChangedListener mFavoriteChangedCallback;
    private ImageView mCheckInIcon;
    private HbActivityViewModel mViewModel;
    private TextView mDateView;
    /**
     * True once the channel queries have started for this instance. A pause that drops calls in
     * flight sets it back to false.
     */
    private boolean hasInitialized;

    private final MyServiceReceiverCallback mServiceReceiverCallback =
            new MyServiceReceiverCallback();
    /**
     * Vertical distance the list block slides, measured once on the first global layout. It stays
     * 0 if the ad layout or the control block is missing.
     */
    private float verticalDiff;
    private Ad2ictionFloatAd mFloatAd;
    private YahooImageAdLayout mYahooImageAdLayout;

    /**
     * Finishes a toggle of the program list: updates the state flags, then the bar title and arrow
     * icon.
     */
    private class MyAnimationCallback extends DefaultAnimationCallback {

        /**
         * {@link Animator.AnimatorListener}
         */
        @Override
        public void onAnimationEnd(Animator animation) {
            // expanded flips only when the animation ends. playAnimation ignores taps until then,
            // so each animation is built from the value the last one left.
            expanded = !expanded;
            isListAnimating = false;
            try {
                // getString throws once the fragment is detached, which is why the title update is
                // wrapped in a try.
                String barTitle = expanded ? getString(R.string.shrink_program_list) :
                        getString(R.string.expand_program_list);
                int arrowId = expanded ? R.drawable.bar_arrow_down : R.drawable.bar_arrow_up;
                mBarTitle.setText(barTitle);
                mArrowIcon.setImageResource(arrowId);
            } catch (Exception e) {
                //ignore
            }
        }

        @Override
        public void onAnimationStart(Animator animation) {

        }
    }

    /**
     * The ViewModel is scoped to the activity, so its data is shared with other fragments of the
     * same activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mViewModel = ViewModelProviders.of(getActivity()).get(HbActivityViewModel.class);
        mDuration = 250;
        mInterpolator = new AccelerateDecelerateInterpolator();
        mPlayErrorMessage = getString(R.string.fail_to_play_media);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Any items already in the menu are cleared first, so only this fragment's items appear.
        if (menu.size() > 0) {
            menu.clear();
        }
        inflater.inflate(R.menu.fragment_details_of_channels, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.actionShare:
                shareToFacebook();
                return true;
            case R.id.actionTimer:
                conductNavigation(new TimerSwipeBack());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDestroyOptionsMenu() {
        // Hides the menu before the framework tears it down; conductNavigation and its child
        // listener also toggle this visibility.
        setMenuVisibility(false);
        super.onDestroyOptionsMenu();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mRootView must be assigned before registerGlobalLayoutEvent, which adds its listener to
        // that view.
        mRootView = inflater.inflate(R.layout.fragment_details_of_channel_v4, container, false);
        registerGlobalLayoutEvent();
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        uiInitialization(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // First step of the startup chain: the channel queries wait on this ad's failure or
        // closing.
        haveValririaCpmInterstitialAdLoad(AdberUseCase.FOR_THE_FIRST_TIME);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof MainActivity && isAdded()) {
            ((MainActivity) getActivity()).setVisibilityForAppLogoInToolbar(false);
            ((MainActivity) getActivity()).setDrawerToggleIcon(true);
            setUpActionBar(getString(R.string.title_channel_playback), true, true);
        }

        // The receiver is registered before the state request below, so the service's answer can
        // reach this fragment.
        registerSimpleResultReceiver();
        if (mPendingButtonUpdate != null) {
            new Handler(Looper.getMainLooper()).post(mPendingButtonUpdate);
            mPendingButtonUpdate = null;
        }

        // A channel still loading may have had the player's answer to its play request come while
        // paused, with no receiver registered, so the player's state is asked for again.
        if (hasInitialized && mLoadingBlock.getVisibility() == View.VISIBLE) {
            onPlayOrPauseButtonClicked2();
        }

        // This is set when the first-time ad was closed, or when a pause dropped queries in
        // flight. It is cleared before the call so that a later resume does not repeat it.
        if (doesNeedToWaitValririaADFirstTime) {
            doesNeedToWaitValririaADFirstTime = false;
            callApiIfNeeded();
        }

        // The image ad gets a new session on each resume, matching resetAdNative in onPause. The
        // field is used without a null check, so the layout must contain the yahooImageAd view.
        mYahooImageAdLayout.initializeAdNative();
        mYahooImageAdLayout.startAdSession();
        mYahooImageAdLayout.adNativeFetch();
    }

    @Override
    public void onPause() {
        super.onPause();
        // After this, service results are no longer delivered to this fragment until the next
        // onResume.
        removeSimpleResultReceiver();
        if (mYahooImageAdLayout != null) {
            mYahooImageAdLayout.resetAdNative();
        }
        // All in-flight queries are dropped on pause. If any was in flight, the next resume runs
        // callApiIfNeeded again, which issues them for the current channel.
        if (mPlaybackUrlApiCaller != null || mDetailApiCaller != null || mFavorChannelQuery != null
                || mFavorChannelAddition != null || mFavorChannelRemoval != null) {
            hasInitialized = false;
            doesNeedToWaitValririaADFirstTime = true;
        }
        disposeApiCallers();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The Valriria listener is removed so the activity keeps no reference to this fragment's
        // callback after the view is gone.
        onDestroyOptionsMenu();
        if (getActivity() instanceof MainActivity && isAdded()) {
            ((MainActivity) getActivity()).removeValririaCpmListener(valririaCpmCallback);
        }

        // The float ad created in uiInitialization is destroyed with the view, since a new one is
        // built each time the view is created.
        if (mFloatAd != null) {
            mFloatAd.destroy();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards permission results to the float ad, which may have asked for them.
        mFloatAd.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Binds the header to the current channel at position 0, then looks up each child by id and
     * wires it. A missing child is skipped and leaves its field null.
     */
    private void uiInitialization(View view) {
        mChannelSummaryHolder = new ChannelSummaryItem(view);
        IdPlaceWrapper wrapper = ChannelManager.getInstance().getIdPlaceWrapper();
        mChannelSummaryHolder.onBind(wrapper, 0);
        view.setOnClickListener(null);
        for (Integer id : new Integer[]{R.id.yahooImageAd, R.id.loadingBlock, R.id.loadingProgressBar,
                R.id.playButton, R.id.pauseButton, R.id.previousButton, R.id.nextButton,
                R.id.checkInIcon, R.id.iconAdd2Favorite, R.id.labelAdd2Favorite, R.id.favoriteProgressBar,
                R.id.itemDate, R.id.recycler_view}) {
            // Views absent from the layout are skipped rather than failing, so later code that
            // uses their fields assumes the layout has them.
            View child = view.findViewById(id);
            if (child == null) {
                continue;
            }
            switch (id) {
                case R.id.yahooImageAd:
                    mYahooImageAdLayout = (YahooImageAdLayout) child;
                    mYahooImageAdLayout.onCreateView();
                    break;
                case R.id.loadingBlock:
                    mLoadingBlock = child;
                    mLoadingBlock.setOnClickListener(v -> myViewsClickCallback(v));
                    break;
                case R.id.loadingProgressBar:
                    mLoadingProgressBar = (ProgressBar) child;
                    break;
                case R.id.playButton:
                    mPlayBtn = (ImageView) child;
                    mPlayBtn.setOnClickListener(v -> myViewsClickCallback(v));
                    break;
                case R.id.pauseButton:
                    mPauseBtn = (ImageView) child;
                    mPauseBtn.setOnClickListener(v -> myViewsClickCallback(v));
                    break;
                case R.id.previousButton:
                    child.setOnClickListener(v -> myViewsClickCallback(v));
                    break;
                case R.id.nextButton:
                    child.setOnClickListener(v -> myViewsClickCallback(v));
                    break;
                case R.id.checkInIcon:
                    mCheckInIcon = (ImageView) child;
                    // The check-in icon stays hidden until activityChangedObserver receives a
                    // non-empty activity list.
                    mCheckInIcon.setVisibility(View.GONE);
                    mCheckInIcon.setOnClickListener(v -> myViewsClickCallback(v));
                    break;
                case R.id.iconAdd2Favorite:
                    mIconAdd2Favorite = (ImageView) child;
                    // Disabled until the first favorite query answers and re-enables it through
                    // manipulateIconAdd2FavoriteAndProgressBar.
                    mIconAdd2Favorite.setEnabled(false);
                    child.setOnClickListener(v -> myViewsClickCallback(v));
                    break;
                case R.id.labelAdd2Favorite:
                    mLabelAdd2Favorite = (TextView) child;
                    break;
                case R.id.favoriteProgressBar:
                    mAdd2FavoriteProgressBar = (ProgressBar) child;
                    break;
                case R.id.itemDate:
                    mDateView = (TextView) child;
                    // mDateView must be assigned before updateDateView writes to it.
                    updateDateView();
                    break;
                case R.id.recycler_view:
                    mRecyclerView = (RecyclerView) child;
                    //initialize recycler view.
                    setupRecyclerView(mRecyclerView);
                    break;
            }
        }

        // When needToShowPlayButton is true, the pause button is shown and the play button hidden.
        if (mViewModel.needToShowPlayButton) {
            mPlayBtn.setVisibility(View.INVISIBLE);
            mPauseBtn.setVisibility(View.VISIBLE);
        } else {
            mPlayBtn.setVisibility(View.VISIBLE);
            mPauseBtn.setVisibility(View.INVISIBLE);
        }

        // A new float ad is created and loaded each time the view is built.
        mFloatAd = new Ad2ictionFloatAd(getActivity(), getString(R.string.ad2iction_ad_banner_id));
        mFloatAd.setFloatAdListener(new Ad2ictionFloatAd.FloatAdListener() {
            @Override
            public void onFloatAdLoaded(Ad2ictionFloatAd floatad) {

            }

            @Override
            public void onFloatAdFailed(Ad2ictionFloatAd floatAd, Ad2ictionErrorCode ad2ictionErrorCode) {
                LogHelper.info("Ad2iction", "error code:" + ad2ictionErrorCode.toString());
            }

            @Override
            public void onFloatAdShown(Ad2ictionFloatAd floatAd) {

            }

            @Override
            public void onFloatAdExpanded(Ad2ictionFloatAd floatAd) {

            }

            @Override
            public void onFloatAdCollapsed(Ad2ictionFloatAd floatAd) {

            }

            @Override
            public void onFloatAdDismissed(Ad2ictionFloatAd floatAd) {

            }

            @Override
            public void onFloatAdClicked(Ad2ictionFloatAd floatAd) {

            }
        });
        mFloatAd.loadAd();
    }

    /**
     * Lets a parent be told after a favorite is added or removed successfully; failed calls do not
     * notify it.
     */
    protected interface FavoriteChangedListener {
        void onChannelFavoriteStateChanged();
    }

    protected void setFavoriteChangedListener(
            FavoriteChangedListener listener) {
        mFavoriteChangedCallback = listener;
    }

    /**
     * The view is disabled only while this synchronous dispatch runs, and asynchronous work it
     * starts continues after re-enabling. Play shows the loading block and requests an
     * interstitial, so playback starts only after that ad fails or closes. Clicks on the loading
     * block and progress bar are consumed without action.
     */
    private void myViewsClickCallback(View view) {
        view.setEnabled(false);
        switch (view.getId()) {
            case R.id.loadingBlock:
                break;
            case R.id.loadingProgressBar:
                break;
            case R.id.playButton:
                manipulateLoadingProgressBar(true);
                haveValririaCpmInterstitialAdLoad(AdberUseCase.PLAY_BUTTON_CLICK);
                break;
            case R.id.pauseButton:
                sendIntentToService("_media_player_pause_stop", null);
                break;
            case R.id.previousButton:
                previousNextButtonsClickHandler(false);
                break;
            case R.id.nextButton:
                previousNextButtonsClickHandler(true);
                break;
            case R.id.checkInIcon:
                showEmailDialog();
                break;
            case R.id.iconAdd2Favorite:
                // Toggles the stored state: a channel already in favorites is removed, any other
                // is added.
                if (mHasExistedInFavorite) {
                    removeChannelSummaryFromSQLiteIfNeeded();
                } else {
                    addChannelSummaryToSQLiteIfNeeded();
                }
                break;
        }
        view.setEnabled(true);
    }

    /**
     * The empty-state adapter is built here but attached only by onQueriedDataAvailable when no
     * programs arrive.
     */
    private void setupRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerViewAdapter = new ProgramListAdapter();
        emptyAdapter = new EmptyStateListAdapter(
                getString(R.string.empty_state_program),
                R.layout.empty_state_header_program);
        recyclerView.setAdapter(mRecyclerViewAdapter);
        recyclerView.addItemDecoration(new RadioProgramDecoration(getContext()));
    }

    /**
     * Adapter swaps run in a runnable posted to the main looper. A null or empty list shows the
     * empty state. Otherwise the adapter receives a copy taken before posting, and the original
     * list is used to find the playing program.
     */
    private void onQueriedDataAvailable(List<RadioProgram> data) {
        if (data == null || data.isEmpty()) {
            new Handler(Looper.getMainLooper()).post(() -> mRecyclerView.setAdapter(emptyAdapter));
        } else {
            List<RadioProgram> allPrograms = new ArrayList<>(data);
            new Handler(Looper.getMainLooper()).post(() -> {
                mRecyclerViewAdapter.removeAllExistingData(true);
                mRecyclerViewAdapter.allNewDataSet(allPrograms, true);
                findCurrentlyPlayingProgram(data);
            });
        }
    }

    /**
     * Returns without changes when no program name is known. Otherwise position is the index of
     * the first program whose non-empty name equals the playing name and that has begun, or
     * data.size() when none matches. For example, with programs A, B, C and B playing and begun,
     * the position is 1. With D playing, it is 3.
     */
    private void findCurrentlyPlayingProgram(List<RadioProgram> data) {
        if (mPlaybackResponse == null || mPlaybackResponse.getProgramName() == null
                || mPlaybackResponse.getProgramName().isEmpty()) {
            return;
        }
        int position = 0;
        String referenceProgramName = mPlaybackResponse.getProgramName();
        for (RadioProgram program : data) {
            if (program.getProgramName() != null && !program.getProgramName().isEmpty()
                    && referenceProgramName.equals(program.getProgramName()) && program.hasBegun()) {
                break;
            }
            position += 1;
        }
        // The adapter uses this index to mark the playing row, and the posted runnable scrolls the
        // list to it.
        mRecyclerViewAdapter.currentlyPlayingPosition = position;
        new Handler(Looper.getMainLooper())
                .post(new ScrollToPositionRunnable(position, mRecyclerView));
    }

    /**
     * Empties the program adapter and attaches it again, replacing the empty-state adapter if it
     * was shown. It then restarts the URL and detail chain for the current channel, and any
     * exception from that call is swallowed.
     */
    private void requestToReloadData() {
        mRecyclerViewAdapter.removeAllExistingData(false);
        mRecyclerViewAdapter.notifyDataSetChanged();
        mRecyclerView.setAdapter(mRecyclerViewAdapter);
        try {
            callPlaybackUrlApi();
        } catch (Exception e) {
        }
    }

    /**
     * Writes today's date in the pattern yyyy/MM/dd, followed by a space and the localized weekday
     * name from getDayOfWeek.
     */
    private void updateDateView() {
        Calendar cal = Calendar.getInstance();
        String time = CodeUtils.convertDateToString(cal.getTime(), "yyyy/MM/dd")
                + " " + getDayOfWeek(cal);
        mDateView.setText(time);
    }

    private String getDayOfWeek(Calendar cal) {
        String dayOfWeek = "";
        // Any other value of Calendar.DAY_OF_WEEK gives an empty string.
        switch (cal.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                dayOfWeek = getString(R.string.sunday);
                break;
            case Calendar.MONDAY:
                dayOfWeek = getString(R.string.monday);
                break;
            case Calendar.TUESDAY:
                dayOfWeek = getString(R.string.tuesday);
                break;
            case Calendar.WEDNESDAY:
                dayOfWeek = getString(R.string.wednesday);
                break;
            case Calendar.THURSDAY:
                dayOfWeek = getString(R.string.thursday);
                break;
            case Calendar.FRIDAY:
                dayOfWeek = getString(R.string.friday);
                break;
            case Calendar.SATURDAY:
                dayOfWeek = getString(R.string.saturday);
                break;
        }
        return dayOfWeek;
    }

    /**
     * A null wrapper means there is no channel in that direction, and nothing changes. The player
     * is stopped first. The highlight is cleared with Integer.MIN_VALUE, the loading block is
     * shown and the header is rebound.
     */
    private void previousNextButtonsClickHandler(boolean isNext) {
        IdPlaceWrapper ipWrapper = ChannelManager.getInstance().getNextIdPlaceWrapper(isNext);
        if (ipWrapper == null) {
            return;
        }

        //stop
        sendIntentToService("_media_player_stop", null);

        //view re-setup.
        if (mRecyclerViewAdapter != null) {
            mRecyclerViewAdapter.currentlyPlayingPosition = Integer.MIN_VALUE;
        }
        manipulateLoadingProgressBar(true);
        mChannelSummaryHolder.onBind(ipWrapper, 0);

        //盡量把所有需要存來存去的變數置為初始狀態
        mHasExistedInFavorite = false;
        updateAdd2Favorite();
        // Must run before the two queries below, because both read the current channel from
        // ChannelManager.
        ChannelManager.getInstance().updateIdPlaceWrapper(ipWrapper);

        //fetch channel summary info.
        findChannelSummaryInBackground();
        requestToReloadData();
        updateDateView();
    }

    /**
     * Traces of the use-case rule: the first call sets FOR_THE_FIRST_TIME, because DEFAULT differs
     * from it. A play tap before the queries start finds hasInitialized false and
     * FOR_THE_FIRST_TIME, so it keeps the first-time follow-up. Once callApiIfNeeded has run, any
     * call overwrites the use case.
     */
    private void haveValririaCpmInterstitialAdLoad(AdberUseCase useCase) {
        if (!isAdded()) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        MainActivity activity = ((MainActivity) getActivity());
        // The use case is set before loading, because the load may finish and call back before
        // this method returns. A play tap before the first-time follow-up keeps that follow-up,
        // whose queries start playback too.
        if (hasInitialized || valririaCpmCallback.adberUseCase != AdberUseCase.FOR_THE_FIRST_TIME) {
            valririaCpmCallback.adberUseCase = useCase;
        }
        // The listener is added again for each load; removal happens once, in onDestroyView.
        activity.addValririaCpmListener(valririaCpmCallback);
        activity.haveAbertCpmInterstitialAdLoad();
    }

    private void callApiIfNeeded() {
        // The channel queries run once per fragment instance, and again only after a pause dropped
        // them. The flag is set before the work begins, so a second ad callback does nothing.
        if (hasInitialized) {
            return;
        }
        hasInitialized = true;
        // The favorite and activity queries run alongside the URL call. The loading block stays up
        // until the player reports started or the URL call fails.
        findChannelSummaryInBackground();
        manipulateLoadingProgressBar(true);
        try {
            callPlaybackUrlApi();
        } catch (Exception e) {
        }
    }

    /**
     * Each dispose method calls rxDisposableIfNeeded and then nulls its field. Callbacks of
     * disposed calls are therefore not expected, and the fields read as idle afterwards.
     */
    private void disposeApiCallers() {
        disposeDetailApiCallers();
        disposePlaybackUrlApiCallers();
        disposeFavorChannelQuery();
        disposeFavorChannelAddition();
        disposeFavorChannelRemoval();
    }

    private void disposeDetailApiCallers() {
        if (mDetailApiCaller != null) {
            mDetailApiCaller.rxDisposableIfNeeded();
            mDetailApiCaller = null;
        }
    }

    private void disposePlaybackUrlApiCallers() {
        if (mPlaybackUrlApiCaller != null) {
            mPlaybackUrlApiCaller.rxDisposableIfNeeded();
            mPlaybackUrlApiCaller = null;
        }
    }

    private void disposeFavorChannelQuery() {
        if (mFavorChannelQuery != null) {
            mFavorChannelQuery.rxDisposableIfNeeded();
            mFavorChannelQuery = null;
        }
    }

    private void disposeFavorChannelAddition() {
        if (mFavorChannelAddition != null) {
            mFavorChannelAddition.rxDisposableIfNeeded();
            mFavorChannelAddition = null;
        }
    }

    private void disposeFavorChannelRemoval() {
        if (mFavorChannelRemoval != null) {
            mFavorChannelRemoval.rxDisposableIfNeeded();
            mFavorChannelRemoval = null;
        }
    }

    /**
     * Does nothing when the current channel has no summary, and the loading block then stays
     * visible. Any earlier URL call is disposed first, and the callback chains into
     * callChannelDetailApi.
     */
    private void callPlaybackUrlApi() {
        IdPlaceWrapper wrapper = ChannelManager.getInstance().getIdPlaceWrapper();
        ChannelSummary summary = ChannelManager.getInstance().retrieveChannelSummary(wrapper);
        if (summary == null) {
            return;
        }

        disposePlaybackUrlApiCallers();

        mPlaybackUrlApiCaller = new HbPlaybackUrlApiCaller(
                summary.getChannelId(),
                new PlaybackUrlCallback(wrapper));
        mPlaybackUrlApiCaller.executeApiCall();
    }

    /**
     * Builds the detail caller for the wrapper passed in by PlaybackUrlCallback.
     * channelDetailCallback nulls the field again once it answers.
     */
    private void callChannelDetailApi(IdPlaceWrapper wrapper) {
        ChannelSummary summary = ChannelManager.getInstance().retrieveChannelSummary(wrapper);
        if (summary == null) {
            return;
        }

        disposeDetailApiCallers();
        if (mDetailApiCaller == null) {
            mDetailApiCaller = new HbChannelDetailApiCaller(
                    wrapper,
                    summary.getChannelId(),
                    (data, error) -> channelDetailCallback(data, error));
        }
        mDetailApiCaller.executeApiCall();
    }

    /**
     * A failure shows the empty-state list. Null data with no error leaves the list untouched. In
     * every case the service is then asked to start or to report its state, which continues
     * playback through reactToMediaPlayerState.
     */
    private void channelDetailCallback(ChannelDetail data, Throwable throwable) {
        mDetailApiCaller = null;
        if (throwable != null) {
            //fail to query channel detail(primarily program list).
            onQueriedDataAvailable(new ArrayList<>());
        } else if (data != null) {
            //proceed.
            onQueriedDataAvailable(data.getProgramList());
        }
        onPlayOrPauseButtonClicked2();
        // The rating prompt check runs after each channel detail answer.
        showGooglePlayRatingDialogIfNeeded();
    }

    /**
     * Three paths, chosen by thread and lifecycle. On the main thread with transactions allowed,
     * the buttons change at once, and started also hides the loading block. From another thread a
     * PlayPauseButtonUpdate is posted. When transactions are not allowed, the update is kept in
     * mPendingButtonUpdate for onResume.
     */
    private void changePlayPauseButtonsVisibilities(String state) {
        if (isAllowedToCommitFragmentTransaction()) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                if ("_media_player_state_started".equals(state)) {
                    manipulateLoadingProgressBar(false);
                    mPlayBtn.setVisibility(View.INVISIBLE);
                    mPauseBtn.setVisibility(View.VISIBLE);
                } else {
                    mPlayBtn.setVisibility(View.VISIBLE);
                    mPauseBtn.setVisibility(View.INVISIBLE);
                }
            } else {
                new Handler(Looper.getMainLooper()).post(new PlayPauseButtonUpdate(
                        ApiUtils.stringToState(state)));
            }
        } else {
            mPendingButtonUpdate = new PlayPauseButtonUpdate(
                    ApiUtils.stringToState(state));
        }
    }

    /**
     * Starts the foreground service if it is not running; its FOREGROUND_STATE_CHANGED result then
     * leads to a state request. Otherwise the state is requested directly. Either way,
     * reactToMediaPlayerState decides the next command.
     */
    private void onPlayOrPauseButtonClicked2() {
        if (!isAdded()) {
            return;
        }
        MainActivity activity = ((MainActivity) getActivity());
        if (activity == null) {
            return;
        }
        String action = !activity.hasForegroundService() ?
                "_service_start_foreground" :
                "_get_media_player_state";
        activity.sendIntentToService(action, null);
    }

    /**
     * Commands are dropped without notice while the fragment is detached.
     */
    private void sendIntentToService(String action, String data) {
        if (!isAdded()) {
            return;
        }
        MainActivity activity = ((MainActivity) getActivity());
        if (activity == null) {
            return;
        }
        activity.sendIntentToService(action, data);
    }

    private void registerSimpleResultReceiver() {
        if (!isAdded()) {
            return;
        }
        MainActivity activity = ((MainActivity) getActivity());
        if (activity == null) {
            return;
        }
        activity.addServiceReceiverCallback(mServiceReceiverCallback);
    }

    private void removeSimpleResultReceiver() {
        if (!isAdded()) {
            return;
        }
        MainActivity activity = ((MainActivity) getActivity());
        if (activity == null) {
            return;
        }
        activity.removeServiceReceiverCallback(mServiceReceiverCallback);
    }

    // -----------------------------------------------------------------
    //
    // methods to handle navigation.
    //
    // -----------------------------------------------------------------
    private void conductNavigation(BaseFragment who) {
        if (!isAdded()) {
            return;
        }
        BaseActivity activity = ((BaseActivity) getActivity());
        if (activity == null) {
            return;
        }
        mYahooImageAdLayout.resetAdNative();
        setMenuVisibility(false);
        setHasBeenShroudedByChildFlag(true);
        who.setonViewDestroyListener(new BaseFragment.onViewDestroyListener() {
            @Override
            public void onDestroyViewGetCalled() {
                if (!isAdded()) {
                    return;
                }
                setMenuVisibility(true);
                setHasBeenShroudedByChildFlag(false);
                setUpActionBar(getString(R.string.title_channel_playback), true, true);
                //Hide appLogo in toolbar.
                MainActivity mainActivity = ((MainActivity) getActivity());
                if (mainActivity != null) {
                    mainActivity.setVisibilityForAppLogoInToolbar(false);
                }
                mYahooImageAdLayout.initializeAdNative();
                mYahooImageAdLayout.startAdSession();
                mYahooImageAdLayout.adNativeFetch();
            }
        });
        activity.replacePushOrShroudFragment(null, who, BaseActivity.NavigationMode.SHROUD, R.id.fragment_container);
    }

    /**
     * Shows the rating dialog whenever the stored has_been_shown flag reads false, and only while
     * fragment transactions are allowed.
     */
    private void showGooglePlayRatingDialogIfNeeded() {
        if (!isAllowedToCommitFragmentTransaction()) {
            return;
        }

        if (!SharedPreferencesUtils.retrieveBooleanFromSharePreference(getContext(),
                "has_been_shown")) {
            ((MainActivity) getActivity()).showGooglePlayRatingDialog();
        }
    }

    //region asynchronous rendering for list row
    public void registerGlobalLayoutEvent() {
        mRootView.getViewTreeObserver().
                addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        constructReferenceRect();
                        CodeUtils.removeOnGlobalLayoutEvent(mRootView, this);
                        playInitialAnimation();
                    }
                });
    }

    /**
     * constructReferenceRect立即執行是有問題的，
     * 執行時機需要能夠確保得到正確的left, top, right, bottom.
     */
    private void constructReferenceRect() {
        mListBlock = mRootView.findViewById(R.id.listBlock);
        // The bottom bar toggles the list. Disabling it only covers the synchronous call, and
        // playAnimation's own flag blocks taps while an animation runs.
        mListBlock.findViewById(R.id.bottomBar).
                setOnClickListener(view -> {
                    view.setEnabled(false);
                    playAnimation();
                    view.setEnabled(true);
                });

        mBarTitle = mListBlock.findViewById(R.id.listBarTitle);
        mArrowIcon = mListBlock.findViewById(R.id.arrowIcon);
        //1.freezing rect motion with a rect.
        RectF refDestinationRect = null;
        if (mYahooImageAdLayout != null) {
            refDestinationRect = new RectF();
            refDestinationRect.set(
                    mYahooImageAdLayout.getLeft(),
                    mYahooImageAdLayout.getTop(),
                    mYahooImageAdLayout.getRight(),
                    mYahooImageAdLayout.getBottom()
            );
        }
        //2.freezing move motion-motion.
        RectF refSourceRect = null;
        View view = mRootView.findViewById(R.id.controlBlock);
        if (view != null) {
            refSourceRect = new RectF();
            refSourceRect.set(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        }
        if (refSourceRect != null && refDestinationRect != null) {
            LogHelper.debug(getLogTag(),
                    "refDestinationRect.top: " + refDestinationRect.bottom +
                            "  refSourceRect.top: " + refSourceRect.bottom +
                            "  verticalDiff: " + verticalDiff);
            // The list slides by the gap between the bottoms of the two views. For example, an ad
            // bottom of 900 and a control bottom of 600 give 300, so the list rests at -300.
            verticalDiff = refDestinationRect.bottom - refSourceRect.bottom;
        }
    }

    /**
     * @return ObjectAnimator 展開/縮小動畫.
     */
    private ObjectAnimator createExpandOrShrankAnimations() {
        //from.
        float fromY = expanded ? 0 : -verticalDiff;
        //to.
        float toY = expanded ? -verticalDiff : 0;

        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(
                mListBlock, "translationY", fromY, toY);
        objectAnimator.setDuration(mDuration);
        objectAnimator.setInterpolator(mInterpolator);
        return objectAnimator;
    }

    /**
     * The flag is set before start and cleared by MyAnimationCallback, so a second tap during the
     * animation does nothing.
     */
    public void playAnimation() {
        if (isListAnimating) {
            return;
        }
        isListAnimating = true;
        ObjectAnimator animator = createExpandOrShrankAnimations();
        animator.addListener(new MyAnimationCallback());
        animator.start();
    }

    /**
     * A zero-length animation, so on the first layout the list jumps to -verticalDiff. That
     * matches expanded being false.
     */
    private ObjectAnimator createInitialAnimation() {
        //from.
        float fromY = 0;
        //to.
        float toY = -verticalDiff;

        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(
                mListBlock, "translationY", fromY, toY);
        objectAnimator.setDuration(0);
        objectAnimator.setInterpolator(mInterpolator);
        return objectAnimator;
    }

    public void playInitialAnimation() {
        ObjectAnimator animator = createInitialAnimation();
        animator.start();
    }
    //endregion

    //region Activity's check in mechanism.
    private void activityChangedObserver(List<HbActivity> activities) {
        boolean hasActivity = activities != null && !activities.isEmpty();
        mCheckInIcon.setVisibility(hasActivity ? View.VISIBLE : View.GONE);
        if (hasActivity) {
            HbActivity activity = activities.get(0);
            if (activity.getImageUrl() != null) {
                GlideApp.with(this)
                        .load(activity.getImageUrl())
                        .placeholder(R.drawable.img_01_activity_icon)
                        .error(R.drawable.img_01_activity_icon)
                        .into(mCheckInIcon);
            }
        }
    }

    /**
     * Uses the current value of the view model's activity list for the channel. If that list has
     * not loaded yet or is empty, nothing is sent. Only the first activity is checked in, with the
     * locally stored email.
     */
    private void callCheckInApi() {
        IdPlaceWrapper wrapper = ChannelManager.getInstance().getIdPlaceWrapper();
        if (wrapper == null) {
            return;
        }
        ChannelSummary summary = ChannelManager.getInstance().retrieveChannelSummary(wrapper);
        if (summary == null) {
            return;
        }
        List<HbActivity> activities = mViewModel.getChannelActivityList(
                summary.getChannelId()).getValue();
        if (activities == null || activities.isEmpty()) {
            return;
        }
        String email = MainApplication.getInstance().getLocalCustomEmail();
        HbActivity activity = activities.get(0);
        ApiHashMapDelegate map = new ApiMapDataBuilder()
                .setData("email", email)
                .setData("channel", summary.getChannelId())
                .setData("aid", activity.getIdentifier())
                .setData("facebookToken", "");
        mViewModel.activityCheckInInBackground(map,
                (data, throwable) -> hbActivityCheckInCallback(data, throwable));
    }

    /**
     * On an ApiCodeException, the exception's option code is parsed as JSON for errmessage. A
     * parse failure leaves the message empty, so no dialog appears. Other throwables show nothing.
     * On success, the message appears only if data.number can be read. A dialog shows only when
     * detailMessage is non-empty, and errorCode is passed along with it.
     */
    private void hbActivityCheckInCallback(JSONObject data, Throwable throwable) {
        Context context = MainApplication.getInstance().getApplicationContext();
        String detailMessage = "", errorCode = "";
        if (throwable != null) {
            if (throwable instanceof ApiCodeException) {
                String myErrorCode = ((ApiCodeException) throwable).getStatusCode();
                String errorReason = ((ApiCodeException) throwable).getOptionCode();
                //require error code and error reason.
                try {
                    JSONObject jsObject = new JSONObject(errorReason);
                    errorCode += context.getString(R.string.error_code, myErrorCode);
                    detailMessage += JSONUtils.getStringFromJSON(jsObject,
                            "errmessage", getLogTag(), true);
                } catch (Exception ignore) {

                }
            }
        } else {
            try {
                JSONObject object = JSONUtils.getJSONObjectFromJSON(data,
                        "data", getLogTag(), true);
                JSONUtils.getIntegerFromJSON(object,
                        "number", getLogTag(), true);
                detailMessage += context.getString(R.string.check_in_successfully);
            } catch (ApiCodeException ignore) {
            }
        }

        if (!detailMessage.isEmpty()) {
            showAlertDialog(true, errorCode,
                    detailMessage, null, null, null, null);
        }
    }
    //endregion

    //region use SQLite to have my own favorite channels.
    /**
     * Find corresponding channel summary.
     */
    private void findChannelSummaryInBackground() {
        IdPlaceWrapper wrapper = ChannelManager.getInstance().getIdPlaceWrapper();
        if (wrapper == null) {
            return;
        }
        ChannelSummary summary = ChannelManager.getInstance().retrieveChannelSummary(wrapper);
        if (summary == null) {
            return;
        }
        //reset.
        mViewModel.resetChannelActivityList();
        //query activity again.
        mViewModel.getChannelActivityList(summary.getChannelId()).observe(this,
                data -> activityChangedObserver(data)
        );
        // The favorite icon stays disabled, with its spinner shown, until
        // channelSummaryFoundCallback runs.
        manipulateIconAdd2FavoriteAndProgressBar(true);
        disposeFavorChannelQuery();
        //query summary.
        mFavorChannelQuery = new HbFavorChannelQuery(summary.getChannelId(),
                (data, error) -> channelSummaryFoundCallback(data, error));
        mFavorChannelQuery.executeApiCall();
    }

    /**
     * On failure the previous value is kept; after a channel switch that value is false. The
     * spinner is hidden and the icon refreshed either way.
     */
    private void channelSummaryFoundCallback(Boolean hasExisted, Throwable throwable) {
        mFavorChannelQuery = null;
        if (throwable == null) {
            mHasExistedInFavorite = hasExisted;
        }
        manipulateIconAdd2FavoriteAndProgressBar(false);
        updateAdd2Favorite();
    }

    /**
     * INVISIBLE rather than GONE, so hiding the loading block does not shift the layout.
     */
    private void manipulateLoadingProgressBar(boolean isShow) {
        mLoadingBlock.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        mLoadingProgressBar.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * The icon is disabled exactly while the spinner shows, so a second favorite request cannot
     * start from the icon.
     */
    private void manipulateIconAdd2FavoriteAndProgressBar(boolean willStartProgress) {
        mAdd2FavoriteProgressBar.setVisibility(willStartProgress ?
                View.VISIBLE : View.INVISIBLE);
        mIconAdd2Favorite.setEnabled(!willStartProgress);
    }

    private void addChannelSummaryToSQLiteIfNeeded() {
        IdPlaceWrapper wrapper = ChannelManager.getInstance().getIdPlaceWrapper();
        if (wrapper == null) {
            return;
        }
        ChannelSummary summary = ChannelManager.getInstance().retrieveChannelSummary(wrapper);
        if (summary == null) {
            return;
        }
        try {
            // Serialization runs before the spinner is shown. If it throws, the icon is left
            // enabled and nothing is started.
            JSONObject object = summary.toJSONObject();
            disposeFavorChannelAddition();
            manipulateIconAdd2FavoriteAndProgressBar(true);
            mFavorChannelAddition = new HbFavorChannelAddition(object.toString(), wrapper,
                    (data, error) -> favorChannelAdditionCallback(data, error));
            mFavorChannelAddition.executeApiCall();
        } catch (ApiCodeException e) {
        }
    }

    /**
     * Success marks the channel as a favorite and notifies the listener. Failure keeps the old
     * state. Either way the spinner is hidden and the icon redrawn.
     */
    private void favorChannelAdditionCallback(IdPlaceWrapper wrapper, Throwable throwable) {
        mFavorChannelAddition = null;
        if (throwable == null) {
            mHasExistedInFavorite = true;
            if (mFavoriteChangedCallback != null) {
                mFavoriteChangedCallback.onChannelFavoriteStateChanged();
            }
        }
        manipulateIconAdd2FavoriteAndProgressBar(false);
        updateAdd2Favorite();
    }

    private void removeChannelSummaryFromSQLiteIfNeeded() {
        IdPlaceWrapper wrapper = ChannelManager.getInstance().getIdPlaceWrapper();
        if (wrapper == null) {
            return;
        }
        ChannelSummary summary = ChannelManager.getInstance().retrieveChannelSummary(wrapper);
        if (summary == null) {
            return;
        }
        // Any earlier removal still in flight is disposed before the new one starts.
        disposeFavorChannelRemoval();
        manipulateIconAdd2FavoriteAndProgressBar(true);
        mFavorChannelRemoval = new HbFavorChannelRemoval(summary.getChannelId(), wrapper,
                (data, throwable) -> favorChannelRemovalCallback(data, throwable));
        mFavorChannelRemoval.executeApiCall();
    }

    /**
     * Mirrors favorChannelAdditionCallback: success clears the state and notifies the listener.
     */
    private void favorChannelRemovalCallback(IdPlaceWrapper data, Throwable throwable) {
        mFavorChannelRemoval = null;
        if (throwable == null) {
            mHasExistedInFavorite = false;
            if (mFavoriteChangedCallback != null) {
                mFavoriteChangedCallback.onChannelFavoriteStateChanged();
            }
        }
        manipulateIconAdd2FavoriteAndProgressBar(false);
        updateAdd2Favorite();
    }

    /**
     * Picks both the icon and the label from the single mHasExistedInFavorite flag, so the two
     * always agree.
     */
    private void updateAdd2Favorite() {
        int imageId = mHasExistedInFavorite ?
                R.drawable.has_existed_in_favorite :
                R.drawable.add_to_my_favorite;
        int textId = mHasExistedInFavorite ?
                R.string.has_existed_in_favorite :
                R.string.add_to_my_favorite;
        mIconAdd2Favorite.setImageResource(imageId);
        mLabelAdd2Favorite.setText(textId);
    }
    //endregion

    //region Analytics.
    /**
     * Reports the title of the playing channel to Flurry.
     */
    private void reportAnalyticsData() {
        String title = ChannelManager.getInstance().getAnalyticChannelTitle();
        // An empty title logs nothing; otherwise one event is logged with the title under the
        // channel-name key.
        if (title.length() > 0) {
            Map<String, String> map = new HashMap<>();
            map.put(getString(R.string.analytic_key_channel_name), title);
            FlurryAgent.logEvent(getString(R.string.analytic_key_channel_playback), map);
        }
    }
    //endregion

    //region share channel to FaceBook.
    private void shareToFacebook() {
        // Shares by channel id, and only while fragment transactions are allowed; a channel
        // without a summary shares nothing.
        IdPlaceWrapper wrapper = ChannelManager.getInstance().getIdPlaceWrapper();
        ChannelSummary summary = ChannelManager.getInstance().retrieveChannelSummary(wrapper);
        if (summary == null) {
            return;
        }
        if (!isAllowedToCommitFragmentTransaction()) {
            return;
        }
        ((MainActivity) getActivity()).shareToFacebook(summary.getChannelId());
    }
    //endregion

    private void showEmailDialog() {
        // The dialog opens prefilled with the locally stored email.
        String custom = MainApplication.getInstance().getLocalCustomEmail();
        showDialogFragment(new ConfirmEmailDialog()
                .setDecisionMadeListener(new ConfirmEmailDialog.Delegate() {
                    // Holds the latest address reported by the dialog, which onNotification reads
                    // after a confirm.
                    private String email;

                    @Override
                    public void onEmailConfirmed(String output) {
                        email = output;
                    }

                    @Override
                    public void onNotification(DialogFragment sender, BaseDialogFragment.DialogAction action) {
                        sender.dismiss();
                        // Any action other than CONFIRM just closes the dialog.
                        if (action != BaseDialogFragment.DialogAction.CONFIRM) {
                            return;
                        }
                        // A valid address is stored and then used for the check-in. An invalid one
                        // shows an alert whose button reopens this dialog, so it repeats until a
                        // valid address is confirmed or the user cancels.
                        if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                            //update local custom email.
                            MainApplication.getInstance().updateLocalCustomEmail(email);
                            //call checkIn api.
                            callCheckInApi();
                        } else {
                            Context context = MainApplication.getInstance().getApplicationContext();
                            showAlertDialog(true, null, context.getString(
                                    R.string.invalid_email_input),
                                    null, null, (dialog, which) -> {
                                        //recursive flow
                                        showEmailDialog();
                                    }, null);
                        }
                    }
                }).setEmail(custom));

    }
}
