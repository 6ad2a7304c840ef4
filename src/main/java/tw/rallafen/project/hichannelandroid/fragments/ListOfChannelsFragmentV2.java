/*
 * Shows the main channel list and drives it from four tabs: all channels, a category popup menu,
 * favorites, and a check-in tab that appears only when the activity list has entries. On resume it
 * registers for service results, asks the view model for activities and requests the channel list.
 * The list callback stores the list in the ChannelManager singleton and loads the frequency map if
 * it is absent. Then it builds a list filtered by the current radio and tab type and starts a
 * detail fetch that runs until one succeeds. Tab and popup handlers write the tab and radio type
 * into ChannelManager and request a new filtered list, and ChannelManager is the state that every
 * path reads. Navigation covers this fragment with a child, and the child's view-destroy callback
 * restores the menu, the title and the rows.
 */
package tw.rallafen.project.hichannelandroid.fragments;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import tw.rallafen.project.hichannelandroid.Constants;
import tw.rallafen.project.hichannelandroid.GlideApp;
import tw.rallafen.project.hichannelandroid.MainApplication;
import tw.rallafen.project.hichannelandroid.R;
import tw.rallafen.project.hichannelandroid.activities.MainActivity;
import tw.rallafen.project.hichannelandroid.async.HbChannelFrequencyMap;
import tw.rallafen.project.hichannelandroid.async.api.HbAllChannelDetailApiCaller;
import tw.rallafen.project.hichannelandroid.async.api.HbChannelListApiCaller;
import tw.rallafen.project.hichannelandroid.dialogs.ConfirmEmailDialog;
import tw.rallafen.project.hichannelandroid.enumerations.ListType;
import tw.rallafen.project.hichannelandroid.enumerations.RadioType;
import tw.rallafen.project.hichannelandroid.enumerations.TabType;
import tw.rallafen.project.hichannelandroid.interfaces.HbActivity;
import tw.rallafen.project.hichannelandroid.interfaces.HbChannelFrequency;
import tw.rallafen.project.hichannelandroid.interfaces.IdPlaceWrapper;
import tw.rallafen.project.hichannelandroid.models.ChannelManager;
import tw.rallafen.project.hichannelandroid.models.HbActivityViewModel;
import tw.rallafen.project.hichannelandroid.utils.AnalyticUtils;
import tw.rallafen.project.hichannelandroid.utils.ApiUtils;
import tw.rallafen.project.hichannelandroid.widgets.PopupMenuLayout;
import tw.rallafen.project.rtbaseframework.app.BaseActivity;
import tw.rallafen.project.rtbaseframework.app.dialogs.BaseDialogFragment;
import tw.rallafen.project.rtbaseframework.app.fragments.BaseFragment;
import tw.rallafen.project.rtbaseframework.interfaces.AsyncApiCallback;
import tw.rallafen.project.rtbaseframework.interfaces.ServiceReceiver;
import tw.rallafen.project.rtbaseframework.reactives.ApiCodeException;
import tw.rallafen.project.rtbaseframework.reactives.ApiHashMapDelegate;
import tw.rallafen.project.rtbaseframework.reactives.ApiMapDataBuilder;
import tw.rallafen.project.rtbaseframework.utils.JSONUtils;

public class ListOfChannelsFragmentV2 extends BaseChannelListFragment {

    // region Objects to Checkin =====================================================================================================
    private HbActivityViewModel mViewModel;
    /**
     * Shown only while the activity list is non-empty, and hidden again once the activity image
     * loads into the icon.
     */
    private TextView mCheckInLabel;
    /**
     * Receives the first activity's image through CheckInIconCallback, and is hidden whenever the
     * activity list is null or empty.
     */
    private ImageView mCheckInIcon;
    // endregion =====================================================================================================================

    private PopupMenuLayout mPopupMenuLayout;
    /**
     * Shows the title of the selected radio type, or the all-channels string whenever the radio
     * type is reset to default.
     */
    private TextView mCurrentCategory;
    /**
     * The tab handlers switch its text between favorite plus category and category alone; it is
     * null-checked because the lookup may not find it.
     */
    private TextView mCategoryLabel;
    /**
     * Holds a caller only while a list request is in flight; its callback, a new call or onPause
     * sets it back to null.
     */
    private HbChannelListApiCaller mListApiCaller;
    private View mCheckInTab;
    private View mAllTab;
    private View mCategoryTab;
    private View mFavoriteTab;
    /**
     * Holds a loader only while the raw frequency resource is being read; its callback sets it
     * back to null.
     */
    private HbChannelFrequencyMap mHbChannelFrequencyMap;
    private HbAllChannelDetailApiCaller mDetailApiCaller;
    /**
     * True from the start of the popup animation until onMenuStateChanged, so repeated category
     * clicks do not restart the animation.
     */
    private boolean isPlayingAmination;
    /**
     * Set on every category click and cleared only when the popup reports it has collapsed;
     * holderCellClicker ignores row taps while it is set.
     */
    private boolean clickLock;
    /**
     * Set by the details child when a favorite changes, cleared on each navigation, and read in
     * reloadFavoriteIfNeeded when the child's view is destroyed.
     */
    private boolean needToReloadFavorite;
    /**
     * Becomes true after the first successful detail fetch, so later list loads by this instance
     * skip the fetch.
     */
    private boolean hasDetailMapResult = false;
    /**
     * Set when switching to the favorite tab and used up by the next filtered-list callback, which
     * may then show the rating dialog.
     */
    private boolean pendingRatingDialog = false;
    /**
     * One receiver object, so the one that onResume adds is the one that onPause removes.
     */
    private final ServiceReceiver mServiceReceiverCallback = this::myServiceReceiverCallback;

    /**
     * Turns on the options menu so that onCreateOptionsMenu is called for this fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Removes items already in the menu so that the inflation below leaves only this
        // fragment's entries and adds no duplicates.
        if (menu != null && menu.size() > 0) {
            menu.clear();
        }

        inflater.inflate(R.menu.fragment_channel_list, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The search item logs an analytics event and covers this fragment with the search screen;
        // any other item goes to the superclass.
        switch (menuItem.getItemId()) {
            case R.id.actionSearch:
                AnalyticUtils.googleLogCustomEvent("首頁", "Topbar_搜尋");
                conductNavigation(new SearchSwipeBack());
                return true;

            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_channel_list_v2, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Views are bound before observing because activityChangedObserver writes to the check-in
        // views without null checks, and the observer can fire as soon as this fragment's
        // lifecycle becomes active.
        uiInitialization(view);

        (mViewModel = ViewModelProviders.of(getActivity()).get(HbActivityViewModel.class))
                .getTabActivityList().observe(this, this::activityChangedObserver);
    }

    @Override
    public void onResume() {
        // Registers the service receiver, then asks for activities and reloads the list, so
        // results that arrive during the reload still reach this fragment.
        super.onResume();
        updateActionBarTitle();
        registerSimpleResultReceiver();

        mViewModel.getActivityListInBackground();
        requestToReloadData();
    }

    @Override
    public void onPause() {
        // Removes the same receiver object and drops both API callers. A dropped detail fetch
        // leaves hasDetailMapResult false, so the next resume tries it again.
        super.onPause();
        removeSimpleResultReceiver();

        disposeHbChannelListApiCaller();
        disposeHbChannelDetailApiCaller();
    }

    @Override
    protected int getResourceIdForEmptyState() {
        // Returned to the base class as the layout for the empty-state header.
        return R.layout.empty_state_header_channel_list;
    }

    // region Initialization =========================================================================================================

    private void uiInitialization(View view) {
        // Setup views.
        final Integer[] VIEW_IDS = {
                R.id.currentCategory, R.id.categoryLabel, R.id.checkInLabel, R.id.checkInIcon, R.id.favoriteTab, R.id.categoryTab,
                R.id.allTab, R.id.checkInTab, R.id.popupMenu, R.id.swipe_refresh, R.id.recycler_view
        };

        // Each id is looked up in turn, and an id missing from the layout leaves its field null.
        View pickedView;
        boolean isCheckIn, isDefault;

        // One listener is shared by all four tabs; myViewsClickCallback tells them apart by view
        // id.
        View.OnClickListener onClickListener = this::myViewsClickCallback;

        for (Integer id : VIEW_IDS) {
            pickedView = view.findViewById(id);

            if (pickedView != null) {

                switch (id) {
                    case R.id.currentCategory:
                        mCurrentCategory = (TextView) pickedView;
                        mCurrentCategory.setText(R.string.all_channels);
                        break;

                    case R.id.categoryLabel:
                        // Keep a reference only.
                        mCategoryLabel = (TextView) pickedView;
                        break;

                    case R.id.checkInLabel:
                        mCheckInLabel = (TextView) pickedView;

                        // Initially hide it out.
                        mCheckInLabel.setVisibility(View.GONE);
                        break;

                    case R.id.checkInIcon:
                        mCheckInIcon = (ImageView) pickedView;

                        // Initially hide it out.
                        mCheckInIcon.setVisibility(View.GONE);
                        break;

                    case R.id.checkInTab:
                    case R.id.categoryTab:
                    case R.id.allTab:
                    case R.id.favoriteTab:

                        // The check-in tab stays hidden until the view model reports activities.
                        // The other three tabs start disabled and are first enabled by
                        // filteredIdPlaceWrapperListCallback. The check-in tab is the only one
                        // left enabled from the start.
                        isCheckIn = id == R.id.checkInTab;
                        isDefault = id == R.id.allTab;

                        if (isCheckIn) {
                            mCheckInTab = pickedView;

                            // Hide before getting callback from HbActivityViewModel.
                            mCheckInTab.setVisibility(View.GONE);
                        } else if (isDefault) {
                            mAllTab = pickedView;
                        } else if (id == R.id.categoryTab) {
                            mCategoryTab = pickedView;
                        }

                        if (!isCheckIn) {
                            // Avoid the clicking procedure.
                            pickedView.setEnabled(false);
                            if (id == R.id.favoriteTab) mFavoriteTab = pickedView;
                        }

                        pickedView.setOnClickListener(onClickListener);
                        break;

                    case R.id.popupMenu:
                        mPopupMenuLayout = (PopupMenuLayout) pickedView;

                        // Hide behind the parent view firstly.
                        mPopupMenuLayout.setVisibility(View.INVISIBLE);
                        mPopupMenuLayout.setPopupMenuCallback(new MyPopupMenuCallback());

                        mPopupMenuLayout.registerGlobalLayoutEvent();
                        break;

                    case R.id.recycler_view:
                        setupRecyclerView((RecyclerView) pickedView);
                        break;

                    case R.id.swipe_refresh:
                        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) pickedView;

                        setupSwipeRefreshLayout(swipeRefreshLayout);

                        // The offsets are in dp and converted to pixels: at density 2.0 the start
                        // is -42 px and the end is 162 px, so the spinner starts above the layout
                        // and comes to rest 162 px down.
                        final float density = getResources().getDisplayMetrics().density;
                        int offsetStart = (int) (-21 * density);
                        int offsetEnd = (int) (81 * density);

                        // Place the progress circle out of parent side.
                        swipeRefreshLayout.setProgressViewOffset(false, offsetStart, offsetEnd);
                        swipeRefreshLayout.setColorSchemeResources(R.color.orange_001);
                        break;
                }
            }
        }
    }

    /**
     * The tapped view is disabled before its handler runs. The all and favorite tabs stay disabled
     * until the filtered list arrives, or until their handler finds the tab already selected. The
     * category and check-in tabs are enabled again at once because they only open the popup or the
     * dialog.
     */
    private void myViewsClickCallback(View view) {
        // Avoid abusive clicks.
        view.setEnabled(false);

        switch (view.getId()) {
            case R.id.allTab:
                tabAllHandler();
                break;

            case R.id.categoryTab:
                tabCategoryHandler();
                view.setEnabled(true);
                break;

            case R.id.favoriteTab:
                tabFavoriteHandler();
                break;

            case R.id.checkInTab:
                showEmailDialog();
                view.setEnabled(true);
                break;
        }
    }

    // endregion =====================================================================================================================

    // region Actions ================================================================================================================

    @Override
    protected final void requestToReloadData() {
        // isLoadingData belongs to the base class; this method only sets it, and it drops any
        // request made while the flag is already set.
        if (isLoadingData) return;

        isLoadingData = true;

        // The loading look replaces the rows only when there are none, so a refresh with data
        // already shown keeps the current rows visible.
        if (isRecyclerAdapterEmpty()) {
            recyclerViewDisplaysLoadingLooks();
        }

        try {
            callChannelListApi();
        } catch (Exception ignore) {
        }
    }

    /**
     * Runs after each list is submitted, and keeps swipe refresh off while the favorite tab is
     * selected.
     */
    @Override
    protected final void afterRecyclerAdapterHasSubmittedList() {
        // Disable pull-to-refresh states when FavoriteTab is selected.
        if (ChannelManager.getInstance().getTabType() == TabType.FAVORITE) {
            disableSwipeRefresh();
        }
    }

    /**
     * Joins three strings by case. With a radio type set, the result is the base text, then the
     * category title, then channel. With the default radio type on a tab other than favorite, it
     * is the base text and then channel. On the favorite tab it is the base text, then favorite,
     * then channel.
     */
    @Override
    protected final String getStringForEmptyState() {
        String[] stringArray = new String[3];
        stringArray[0] = getString(R.string.empty_state_channel_list);
        stringArray[1] = getString(R.string.channel);
        stringArray[2] = getString(R.string.favorite);

        RadioType currentRadioType = ChannelManager.getInstance().getRadioType();

        boolean isRadioTypeNotDefault = currentRadioType != RadioType.DEFAULT;
        String categoryTitle;

        if (isRadioTypeNotDefault) {
            categoryTitle = ApiUtils.getCategoryTitle(getContext(), currentRadioType);
        } else {
            // The empty title is never used, because only the first branch below reads
            // categoryTitle.
            categoryTitle = "";
        }

        String textWithSpecifiedInfo;

        if (isRadioTypeNotDefault) {
            // Display the category with radio type specified.
            textWithSpecifiedInfo = stringArray[0] + categoryTitle + stringArray[1];
        } else if (ChannelManager.getInstance().getTabType() != TabType.FAVORITE) {
            textWithSpecifiedInfo = stringArray[0] + stringArray[1];
        } else {
            textWithSpecifiedInfo = stringArray[0] + stringArray[2] + stringArray[1];
        }

        return textWithSpecifiedInfo;
    }

    @Override
    protected final void holderCellClicker(IdPlaceWrapper idPlaceWrapper, int position) {
        // Both guards drop the tap: one while the category popup is in use, the other while a
        // child fragment already covers this one.
        if (clickLock) {
            // Ignore cell clicks while the popup menu is in use.
            return;
        }

        if (getHasBeenShroudedByChildFlag()) {
            return;
        }

        // Compares the tapped id with the wrapper stored in ChannelManager. No stored wrapper, or
        // a different id, stores the tapped one, and a different id also takes the playing service
        // out of foreground. The same id sets needToShowPlayButton to true for the details screen.
        boolean idPlaceWrapperIdentical = false;
        IdPlaceWrapper currentWrapper = ChannelManager.getInstance().getIdPlaceWrapper();

        if (currentWrapper == null) {
            // Take this into memory for which one to play first.
            ChannelManager.getInstance().updateIdPlaceWrapper(idPlaceWrapper);
        } else if (!currentWrapper.getId().equals(idPlaceWrapper.getId())) {
            ChannelManager.getInstance().updateIdPlaceWrapper(idPlaceWrapper);

            if (ChannelManager.getInstance().isMediaPlayerPlaying()) {
                // Take the service off the foreground mode.
                sendIntentToService("_service_stop_foreground");
            }
        } else {
            idPlaceWrapperIdentical = true;
        }

        // The analytics report and the list type are set for every tap that passes the guards,
        // whether or not the channel changed.
        reportFirebaseAnalyticsWhenHolderCellIsClicked("首頁");

        mViewModel.needToShowPlayButton = idPlaceWrapperIdentical;
        // Use the list to rebuild playing list.
        ChannelManager.getInstance().updateListType(ListType.MAIN_PAGE);

        DetailsOfChannelSwipeBack swipeBack = new DetailsOfChannelSwipeBack();
        // The details child sets the flag when it reports a favorite change;
        // onDestroyViewGetCalled later reads it to decide whether to refilter the list.
        swipeBack.setFavoriteChangedListener(() -> needToReloadFavorite = true);

        conductNavigation(swipeBack);
    }

    // endregion =====================================================================================================================

    // region Handler ================================================================================================================

    private void shrinkPopupMenuIfNeeded() {
        // Collapses the category popup only when it is open, so switching tabs also closes the
        // menu.
        if (mPopupMenuLayout.isExpanded()) {
            mPopupMenuLayout.playShrankAnimation();
        }
    }

    private void tabFavoriteHandler() {
        AnalyticUtils.googleLogCustomEvent("首頁", "Topbar_最愛");

        shrinkPopupMenuIfNeeded();
        boolean isTopEndItemEnabledToClick;

        // Favorite tab already selected with the default radio type means there is nothing to
        // load, so only the tab that the click disabled is enabled again.
        if (ChannelManager.getInstance().getRadioType() == RadioType.DEFAULT
                && ChannelManager.getInstance().getTabType() == TabType.FAVORITE) {
            isTopEndItemEnabledToClick = true;
        } else {
            isTopEndItemEnabledToClick = false;
        }

        if (isTopEndItemEnabledToClick) {
            mFavoriteTab.setEnabled(true);
        } else {
            // All three tabs stay disabled until filteredIdPlaceWrapperListCallback enables them.
            // This keeps a second tab switch from starting before the first filtered list arrives.
            mFavoriteTab.setEnabled(false);
            mCategoryTab.setEnabled(false);
            mAllTab.setEnabled(false);

            if (mCategoryLabel != null) {
                String text = getString(R.string.favorite) + getString(R.string.category);
                mCategoryLabel.setText(text);
            }

            disableSwipeRefresh();
            // The tab type is written before updateActionBarTitle reads it. The radio type is
            // reset so that the favorite list is not also filtered by a category.
            ChannelManager.getInstance().updateTabType(TabType.FAVORITE);
            ChannelManager.getInstance().updateRadioType(RadioType.DEFAULT);
            mCurrentCategory.setText(R.string.all_channels);

            updateActionBarTitle();
            setMenuVisibility(false);

            // The rating dialog is shown after the favorite list has arrived, not at the time of
            // the click.
            pendingRatingDialog = true;

            recyclerViewDisplaysLoadingLooks();
            getFilteredIdPlaceWrapperList();
        }
    }

    private void tabCategoryHandler() {
        AnalyticUtils.googleLogCustomEvent("首頁", "Topbar_分類");

        // clickLock is set on every category click, while the animation starts only if none is
        // playing; onMenuStateChanged clears both flags.
        clickLock = true;

        if (!isPlayingAmination) {
            isPlayingAmination = true;
            // Swipe refresh is turned off while the popup is in use and turned on again when it
            // collapses, unless the favorite tab is selected.
            disableSwipeRefresh();

            mPopupMenuLayout.playAnimation();
        }
    }

    private void tabAllHandler() {
        AnalyticUtils.googleLogCustomEvent("首頁", "Topbar_全部");

        shrinkPopupMenuIfNeeded();
        boolean isTopItemEnabledToClick;

        // Default tab with the default radio type is already the all-channels view, so only the
        // all tab is enabled again.
        if (ChannelManager.getInstance().getRadioType() == RadioType.DEFAULT
                && ChannelManager.getInstance().getTabType() == TabType.DEFAULT) {
            isTopItemEnabledToClick = true;
        } else {
            isTopItemEnabledToClick = false;
        }

        if (isTopItemEnabledToClick) {
            mAllTab.setEnabled(true);
        } else {
            // All three tabs stay disabled until the filtered list arrives; this is the same
            // locking that tabFavoriteHandler uses.
            mFavoriteTab.setEnabled(false);
            mCategoryTab.setEnabled(false);
            mAllTab.setEnabled(false);

            if (mCategoryLabel != null) {
                String text = getString(R.string.category);
                mCategoryLabel.setText(text);
            }

            // Unlike the favorite tab, the all tab allows pull-to-refresh again.
            enableSwipeRefresh();
            ChannelManager.getInstance().updateTabType(TabType.DEFAULT);
            ChannelManager.getInstance().updateRadioType(RadioType.DEFAULT);

            mCurrentCategory.setText(R.string.all_channels);
            updateActionBarTitle();

            recyclerViewDisplaysLoadingLooks();
            getFilteredIdPlaceWrapperList();
        }
    }

    // endregion =====================================================================================================================

    // region Other Methods =========================================================================================================

    private void updateActionBarTitle() {
        // Nothing changes while a child covers this fragment; onDestroyViewGetCalled calls this
        // method again once the child's view is gone.
        if (getHasBeenShroudedByChildFlag()) {
            return;
        }
        if (!isAdded()) return;

        MainActivity activity = (MainActivity) getActivity();
        if (activity == null) return;

        // Checking whether the Favorite Tab is pressed. Also we can decide what LOGO to display accordingly.
        boolean isTabFavoriteSelected = ChannelManager.getInstance().getTabType() == TabType.FAVORITE;

        // The favorite tab gets a text title with the logo and menu hidden. Any other tab gets a
        // blank title with the logo and menu shown.
        if (isTabFavoriteSelected) {
            // Show "Favorite Channels" at the action bar title.
            setUpActionBar(getString(R.string.favorite_channels), false, true);

            activity.setVisibilityForAppLogoInToolbar(false);
            setMenuVisibility(false);
        } else {
            // Show the app LOGO at the action bar title.
            setMenuVisibility(true);
            setUpActionBar(" ", false, true);

            activity.setVisibilityForAppLogoInToolbar(true);
        }

        activity.setDrawerToggleIcon(false);
    }

    /**
     * The field is set to null after disposal, so a later call does nothing and the null check
     * shows that no request is held.
     */
    private void disposeHbChannelListApiCaller() {
        if (mListApiCaller != null) {
            mListApiCaller.rxDisposableIfNeeded();
            mListApiCaller = null;
        }
    }

    private void disposeHbChannelDetailApiCaller() {
        if (mDetailApiCaller != null) {
            mDetailApiCaller.rxDisposableIfNeeded();
            mDetailApiCaller = null;
        }
    }

    /**
     * Same pattern for the frequency map loader, which is disposed only when a new load begins.
     */
    private void disposeChannelFrequencyMap() {
        if (mHbChannelFrequencyMap != null) {
            mHbChannelFrequencyMap.rxDisposableIfNeeded();
            mHbChannelFrequencyMap = null;
        }
    }

    private void callChannelListApi() {
        // Any earlier list caller is dropped first, so at most one list request is held at a time.
        disposeHbChannelListApiCaller();

        mListApiCaller = new HbChannelListApiCaller(this::channelListApiCallback);
        mListApiCaller.executeApiCall();
    }

    /**
     * On error the list shows an empty result. On success the list is stored, and the filtered
     * list and the detail fetch both wait until a frequency map exists.
     */
    private void channelListApiCallback(List<IdPlaceWrapper> idPlaceWrapperList, Throwable throwable) {
        mListApiCaller = null;

        if (throwable != null) {
            onQueriedDataAvailable(new ArrayList<>());
        } else {
            ChannelManager.getInstance().updateIdPlaceList(idPlaceWrapperList);

            // If the map is already loaded, both steps run now; if not,
            // ChannelFrequencyMapCallback runs them once the map has been loaded.
            if (ChannelManager.getInstance().isChannelFrequencyMapAvailable()) {
                getFilteredIdPlaceWrapperList();
                findChannelDetailInBackground(idPlaceWrapperList);
            } else {
                loadChannelFrequencyMap(idPlaceWrapperList);
            }
        }
    }

    private void loadChannelFrequencyMap(List<IdPlaceWrapper> idPlaceWrapperList) {
        disposeChannelFrequencyMap();

        // Reads the raw frequency resource with the application context; the callback keeps the
        // wrapper list to pass on to the detail fetch.
        mHbChannelFrequencyMap = new HbChannelFrequencyMap(
                MainApplication.getInstance().getApplicationContext(),
                R.raw.frequency, new ChannelFrequencyMapCallback(idPlaceWrapperList)
        );
        mHbChannelFrequencyMap.executeApiCall();
    }

    private void activityChangedObserver(List<HbActivity> hbActivityList) {
        // A null or empty list hides the tab, label and icon together; only the first activity
        // supplies the title and image.
        boolean isExisting = hbActivityList != null && !hbActivityList.isEmpty();

        mCheckInTab.setVisibility(isExisting ? View.VISIBLE : View.GONE);
        mCheckInLabel.setVisibility(isExisting ? View.VISIBLE : View.GONE);
        mCheckInIcon.setVisibility(isExisting ? View.VISIBLE : View.GONE);

        if (isExisting) {
            HbActivity hbActivity = hbActivityList.get(0);

            // An empty or null title leaves the label's current text in place.
            if (hbActivity.getTitle() != null && !hbActivity.getTitle().isEmpty()) {
                mCheckInLabel.setText(hbActivity.getTitle());
            }

            if (hbActivity.getImageUrl() != null) {
                // The same drawable is used as placeholder and error image, so a failed load still
                // shows an icon.
                GlideApp.with(this)
                        .load(hbActivity.getImageUrl())
                        .placeholder(R.drawable.img_01_activity_icon)
                        .error(R.drawable.img_01_activity_icon)
                        .into(new CheckInIconCallback());
            }
        }
    }

    private void callCheckInApi() {
        // Does nothing if no activity is loaded. Otherwise it sends the stored email, the first
        // activity's identifier, a fixed channel string and an empty facebookToken.
        List<HbActivity> hbActivityList = mViewModel.getTabActivityList().getValue();

        if (hbActivityList == null || hbActivityList.isEmpty()) {
            return;
        }

        String email = MainApplication.getInstance().getLocalCustomEmail();
        HbActivity hbActivity = hbActivityList.get(0);

        ApiHashMapDelegate dataMap = new ApiMapDataBuilder()
                .setData("email", email)
                .setData("channel", "下方選單")
                .setData("aid", hbActivity.getIdentifier())
                .setData("facebookToken", "");

        mViewModel.activityCheckInInBackground(dataMap, this::hbActivityCheckInCallback);
    }

    private void hbActivityCheckInCallback(JSONObject jsonObject, Throwable ex) {
        Context context = MainApplication.getInstance().getApplicationContext();
        String message = "";
        String title = "";

        // Only an ApiCodeException produces a message: its option code is parsed as JSON for
        // errmessage, and its status code goes into the title. Any other throwable, or a parse
        // failure, leaves the message empty.
        if (ex != null) {
            try {
                String statusCode = "", optionCode = "";

                if (ex instanceof ApiCodeException) {
                    ApiCodeException exception = (ApiCodeException) ex;

                    statusCode = exception.getStatusCode();
                    optionCode = exception.getOptionCode();

                    JSONObject errorJSON = new JSONObject(optionCode);
                    title = context.getString(R.string.error_code, statusCode);
                    message += JSONUtils.getStringFromJSON(errorJSON, "errmessage", getLogTag(), true);
                }

            } catch (Exception e) {
                // Do nothing.
            }
        } else {
            try {
                // The data object and its number are read only as a check, and the number's value
                // is not kept. If either read throws ApiCodeException, the message stays empty.
                jsonObject = JSONUtils.getJSONObjectFromJSON(jsonObject, "data", getLogTag(), true);
                JSONUtils.getIntegerFromJSON(jsonObject, "number", getLogTag(), true);

                message += context.getString(R.string.check_in_successfully);
            } catch (ApiCodeException apiOpCodeException) {
                // Do nothing.
            }
        }

        // No dialog is shown when neither branch produced a message.
        if (!message.isEmpty()) {
            showAlertDialog(true, title, message, null, null, null, null);
        }
    }

    private void sendIntentToService(String action) {
        // Does nothing when the fragment is detached or has no activity, so the service request is
        // then dropped.
        if (!isAdded()) return;

        MainActivity activity = (MainActivity) getActivity();
        if (activity == null) return;

        activity.sendIntentToService(action, "");
    }

    /**
     * Public entry point that shows the app info screen through the same shroud navigation.
     */
    public void navigateToAppInfo() {
        conductNavigation(new AppInfoSwipeBack());
    }

    /**
     * Returns early when the fragment is detached, when the activity is missing, or when a child
     * already covers it; a second navigation is then ignored.
     */
    private void conductNavigation(BaseFragment baseFragment) {
        if (!isAdded()) return;

        BaseActivity activity = (BaseActivity) getActivity();
        if (activity == null) return;

        if (getHasBeenShroudedByChildFlag()) {
            return;
        }

        // Clearing the flag here means that only the child opened now can ask for a favorite
        // reload.
        needToReloadFavorite = false;
        setMenuVisibility(false);

        // The flag blocks row taps, title updates and navigation until the child's view-destroy
        // listener clears it.
        setHasBeenShroudedByChildFlag(true);
        baseFragment.setonViewDestroyListener(this::onDestroyViewGetCalled);

        if (activity instanceof MainActivity) {
            ((MainActivity) activity).setVisibilityForAppLogoInToolbar(false);
        }

        // The detail fetch is dropped while a child covers the list. If it had not succeeded, the
        // next list load starts it again.
        disposeHbChannelDetailApiCaller();

        activity.replacePushOrShroudFragment(null, baseFragment,
                BaseActivity.NavigationMode.SHROUD, R.id.fragment_container);
    }

    private void onDestroyViewGetCalled() {
        // Undoes the shroud state, then refreshes the rows and the title, in that order, because
        // updateActionBarTitle returns early while the flag is still set.
        if (!isAdded()) return;

        setMenuVisibility(true);
        setHasBeenShroudedByChildFlag(false);

        reloadFavoriteIfNeeded();
        updateActionBarTitle();
    }

    private void reloadFavoriteIfNeeded() {
        /*
         * If this flag is not assigned, refresh the channel list directly.
         * Otherwise, reload the filtered list when the favorite tab is selected.
         * */

        if (!needToReloadFavorite) {
            // Rows are refreshed through a post to the main looper rather than by refiltering.
            new Handler(Looper.getMainLooper()).post(this::recyclerViewRefreshCurrentLooks);
            return;
        }

        TabType currentTabType = ChannelManager.getInstance().getTabType();

        if (TabType.FAVORITE == currentTabType) {
            if (isRecyclerAdapterEmpty()) {
                recyclerViewDisplaysLoadingLooks();
            }

            // Ask for favorites when this tab is selected.
            getFilteredIdPlaceWrapperList();
        } else {
            new Handler(Looper.getMainLooper()).post(this::recyclerViewRefreshCurrentLooks);
        }
    }

    /**
     * Filters by whatever radio type and tab type ChannelManager holds right now, so callers write
     * those values before calling.
     */
    private void getFilteredIdPlaceWrapperList() {
        ChannelManager.getInstance().getIdPlaceListByRadioType(
                ChannelManager.getInstance().getRadioType(),
                ChannelManager.getInstance().getTabType(),
                this::filteredIdPlaceWrapperListCallback
        );
    }

    private void filteredIdPlaceWrapperListCallback(List<IdPlaceWrapper> filteredList, Throwable throwable) {
        // Enables all three tabs whatever the result, which ends the lock set by the tab handlers.
        mFavoriteTab.setEnabled(true);
        mCategoryTab.setEnabled(true);
        mAllTab.setEnabled(true);

        // Create an empty list if any error happens.
        List<IdPlaceWrapper> wrapperList = new ArrayList<>();

        // The new list is filled only on success, so an error shows an empty list instead of the
        // rows shown before.
        if (throwable == null) {
            wrapperList.addAll(filteredList);
        }

        // Display is posted to the main looper, while ChannelManager's current list is updated
        // right away with the same list.
        new Handler(Looper.getMainLooper()).post(() -> onQueriedDataAvailable(wrapperList));
        ChannelManager.getInstance().updateCurrentChannelList(wrapperList);
        showGooglePlayRatingDialogIfNeeded();
    }

    private void showGooglePlayRatingDialogIfNeeded() {
        if (!pendingRatingDialog) {
            return;
        }

        // The flag is cleared before the commit check, so a dialog skipped here is not tried again
        // later.
        pendingRatingDialog = false;

        if (!isAllowedToCommitFragmentTransaction()) {
            return;
        }

        ((MainActivity) getActivity()).showGooglePlayRatingDialog();
    }

    private void findChannelDetailInBackground(List<IdPlaceWrapper> idPlaceWrapperList) {
        // After one successful fetch, later list loads skip it for the life of this instance.
        if (hasDetailMapResult) {
            return;
        }

        disposeHbChannelDetailApiCaller();

        mDetailApiCaller = new HbAllChannelDetailApiCaller(idPlaceWrapperList, this::channelDetailCallback);
        mDetailApiCaller.executeApiCall();
    }

    private void channelDetailCallback(String response, Throwable throwable) {
        mDetailApiCaller = null;

        // Only success sets the flag, and an error leaves it false so the next list callback tries
        // again.
        if (throwable == null) {
            hasDetailMapResult = true;
            new Handler(Looper.getMainLooper()).post(this::recyclerViewRefreshCurrentLooks);
        }
    }

    /**
     * Passes the single mServiceReceiverCallback instance, the same one that
     * removeSimpleResultReceiver later removes.
     */
    private void registerSimpleResultReceiver() {
        if (!isAdded()) return;

        MainActivity activity = (MainActivity) getActivity();
        if (activity == null) return;

        activity.addServiceReceiverCallback(mServiceReceiverCallback);
    }

    private void removeSimpleResultReceiver() {
        if (!isAdded()) return;

        MainActivity activity = (MainActivity) getActivity();
        if (activity == null) return;

        activity.removeServiceReceiverCallback(mServiceReceiverCallback);
    }

    /**
     * A null bundle or any other result code is ignored.
     */
    private void myServiceReceiverCallback(int resultCode, Bundle data) {
        // Each handled code ends by posting a refresh of the rows to the main looper.
        if (data == null) return;

        switch (resultCode) {
            case Constants.SERVICE_INT.ON_MEDIA_ERROR_HAPPENS:
                onError(data);
                break;

            case Constants.SERVICE_INT.ON_DEMAND_TO_UPDATE_UI:
                onDemandToUpdateUi(data);
                break;

            // Obtain the most recent MediaPlayer's state.
            case Constants.SERVICE_INT.PLAYER_STATE_RESPONSE:
                reactToMediaPlayerState(data);
                break;
        }
    }

    private void reactToMediaPlayerState(Bundle data) {
        // Refreshes only for the started and paused states; a missing key or any other state is
        // ignored.
        if (!data.containsKey("_get_media_player_state"))
            return;

        String stateString = data.getString("_get_media_player_state", "");
        boolean statePlayerIsPlaying = "_media_player_state_started".equals(stateString);

        if (statePlayerIsPlaying || "_media_player_state_pause".equals(stateString)) {
            new Handler(Looper.getMainLooper()).post(this::recyclerViewRefreshCurrentLooks);
        }
    }

    /**
     * Any media error refreshes the rows; the bundle contents are not read.
     */
    private void onError(Bundle data) {
        new Handler(Looper.getMainLooper()).post(this::recyclerViewRefreshCurrentLooks);
    }

    /**
     * A UI update request from the service only refreshes the rows; the bundle contents are not
     * read.
     */
    private void onDemandToUpdateUi(Bundle data) {
        new Handler(Looper.getMainLooper()).post(this::recyclerViewRefreshCurrentLooks);
    }

    private void showEmailDialog() {
        // Opens the dialog with the stored email filled in. The delegate keeps the confirmed email
        // and acts on it in onNotification.
        String previousEmail = MainApplication.getInstance().getLocalCustomEmail();

        showDialogFragment(new ConfirmEmailDialog()
                .setDecisionMadeListener(new ConfirmEmailDialog.Delegate() {
                    private String email;

                    @Override
                    public void onEmailConfirmed(String email) {
                        this.email = email;
                    }

                    @Override
                    public void onNotification(DialogFragment dialogFragment, BaseDialogFragment.DialogAction action) {
                        // The dialog is dismissed for every action, and only CONFIRM goes on to
                        // validate and check in.
                        dialogFragment.dismiss();

                        if (action != BaseDialogFragment.DialogAction.CONFIRM) {
                            return;
                        }

                        boolean isMatched = Patterns.EMAIL_ADDRESS.matcher(email).matches();

                        // A valid address is saved before the check-in, which reads it back from
                        // MainApplication. An invalid one shows an alert whose listener opens this
                        // dialog again.
                        if (isMatched) {
                            MainApplication.getInstance().updateLocalCustomEmail(email);
                            callCheckInApi();
                        } else {
                            Context context = MainApplication.getInstance().getApplicationContext();
                            showAlertDialog(true, null, context.getString(R.string.invalid_email_input), null, null, (dialog, which) -> showEmailDialog(), null);
                        }
                    }
                }).setEmail(previousEmail));

    }

    // endregion =====================================================================================================================

    private class MyPopupMenuCallback implements PopupMenuLayout.PopupMenuCallback {

        /**
         * Picking the current radio type does nothing. The tab type is left unchanged, so the
         * category filter combines with the selected tab.
         */
        @Override
        public void onItemClicked(RadioType radioType) {
            if (ChannelManager.getInstance().getRadioType() != radioType) {
                ChannelManager.getInstance().updateRadioType(radioType);

                mCurrentCategory.setText(ApiUtils.getCategoryTitle(getContext(), radioType));
                recyclerViewDisplaysLoadingLooks();
                getFilteredIdPlaceWrapperList();
            }
        }

        /**
         * Called when the popup animation ends. Only the collapsed state clears clickLock and can
         * turn swipe refresh back on.
         */
        @Override
        public void onMenuStateChanged(boolean currentUiStateIsExpanded) {
            isPlayingAmination = false;

            if (!currentUiStateIsExpanded) {
                clickLock = false;

                // Enable the pull-to-refresh states unless FavoriteTab is selected.
                if (ChannelManager.getInstance().getTabType() != TabType.FAVORITE) {
                    enableSwipeRefresh();
                }
            }
        }
    }

    /**
     * Keeps the wrapper list from the list response so that, once the map is loaded, the detail
     * fetch covers that same list.
     */
    private class ChannelFrequencyMapCallback implements AsyncApiCallback<Map<String, List<HbChannelFrequency>>> {
        private List<IdPlaceWrapper> mWrapperList;

        private ChannelFrequencyMapCallback(List<IdPlaceWrapper> wrapperList) {
            mWrapperList = wrapperList;
        }

        /**
         * Clears the loader field, stores the map it received, then runs the same two steps as the
         * list callback does when a map already exists.
         */
        @Override
        public void onApiHasResponse(Map<String, List<HbChannelFrequency>> freqMap, Throwable e) {
            mHbChannelFrequencyMap = null;

            ChannelManager.getInstance().updateChannelFrequencyMap(freqMap);

            getFilteredIdPlaceWrapperList();
            findChannelDetailInBackground(mWrapperList);
        }
    }

    /**
     * Glide target for the check-in image that updates this fragment's views directly.
     */
    private class CheckInIconCallback extends SimpleTarget<Drawable> {

        /**
         * Once the image is set, the text label is hidden and the icon alone represents the
         * activity.
         */
        @Override
        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
            mCheckInIcon.setImageDrawable(resource);
            mCheckInLabel.setVisibility(View.GONE);
        }

    }

}
