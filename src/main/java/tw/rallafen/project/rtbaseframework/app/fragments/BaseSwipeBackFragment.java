/*
 * Lays out a fragment as a two-page ViewPager, with a blackout page at position 0 and the
 * subclass's main fragment at position 1, so that swiping the content away leaves the screen.
 * onCreateView inflates the layout, and onViewCreated treats its root as the pager. It installs
 * the adapter the subclass supplies, opens on page 1 and registers a listener. When page 0 becomes
 * selected, the listener calls onBackPressed on the hosting activity, cast to BaseActivity, as
 * long as the fragment is still added.
 */
package tw.rallafen.project.rtbaseframework.app.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import tw.rallafen.project.rtbaseframework.R;
import tw.rallafen.project.rtbaseframework.adapters.BaseViewPagerAdapter;
import tw.rallafen.project.rtbaseframework.app.BaseActivity;
import tw.rallafen.project.rtbaseframework.widgets.LogWrapper;

public abstract class BaseSwipeBackFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.base_fragment_swipe_back, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // The layout's root view must be a ViewPager; any other root makes this cast throw,
            // and the catch below only logs it, leaving the pager without an adapter.
            ViewPager vp = (ViewPager) view;
            vp.setAdapter(getViewPagerAdapter());
            // A limit of 2 keeps both pages of the two-page adapter alive, so the main fragment is
            // not torn down while the blackout page shows.
            vp.setOffscreenPageLimit(2);
            // Opening on page 1 shows the main fragment, with the blackout page reachable by
            // swiping toward position 0.
            vp.setCurrentItem(1);
            vp.addOnPageChangeListener(new MyPagerPageChangeHandler());
        } catch (Exception e) {
            LogWrapper.showLog(Log.ERROR, getLogTag(), "Exception on setup ViewPager", e);
        }
    }

    protected abstract BaseSwipeBackPagerAdapter getViewPagerAdapter();

    /**
     * - Receive ViewPager Page Change Event - Call Activity's onBackPressed()
     */
    private class MyPagerPageChangeHandler implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            LogWrapper.showLog(Log.INFO, getLogTag(), "onPageSelected - position: " + position);
            // Only landing on page 0, the blackout page, triggers back navigation; returning to
            // page 1 does nothing.
            if (position != 0) {
                return;
            }
            // A fragment that is no longer added has no host activity to go back in.
            if (!isAdded()) {
                return;
            }
            BaseActivity activity = (BaseActivity) getActivity();
            if (activity == null) {
                return;
            }
            activity.onBackPressed();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                LogWrapper.showLog(Log.INFO, getLogTag(), "onPageScrollStateChanged - SCROLL_STATE_IDLE");
            } else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                LogWrapper.showLog(Log.INFO, getLogTag(), "onPageScrollStateChanged - SCROLL_STATE_DRAGGING");
            } else if (state == ViewPager.SCROLL_STATE_SETTLING) {
                LogWrapper.showLog(Log.INFO, getLogTag(), "onPageScrollStateChanged - SCROLL_STATE_SETTLING");
            }
        }
    }

    public abstract class BaseSwipeBackPagerAdapter extends BaseViewPagerAdapter<String> {
        public BaseSwipeBackPagerAdapter(FragmentManager fm) {
            super(fm);
            // Two pages: a blackout page to swipe back to and the main page
            List<String> tempList = new ArrayList<>();
            // These two strings give the base adapter an item set of size two; getItem below picks
            // pages by position, not by this text.
            tempList.add("AAA");
            tempList.add("BBB");
            setItemSet(tempList);
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than 1 gets a fresh BlackOutFragment, so position 0 is the
            // blackout page and position 1 the subclass's main fragment.
            if (position != 1) {
                return new BlackOutFragment();
            } else {
                return getMainFragment();
            }
        }

        protected abstract Fragment getMainFragment();
    }
}
