/*
 * Wraps SearchFragmentV2 in the swipe-back container. The pager adapter, built on the child
 * fragment manager, supplies a new search fragment as the main page each time it is asked.
 */
package tw.rallafen.project.hichannelandroid.fragments;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import tw.rallafen.project.rtbaseframework.app.fragments.BaseSwipeBackFragment;

public class SearchSwipeBack extends BaseSwipeBackFragment {

    @Override
    protected BaseSwipeBackFragment.BaseSwipeBackPagerAdapter getViewPagerAdapter() {
        return new MyViewPagerAdapter(getChildFragmentManager());
    }

    private class MyViewPagerAdapter extends BaseSwipeBackFragment.BaseSwipeBackPagerAdapter {

        private MyViewPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        protected Fragment getMainFragment() {
            return new SearchFragmentV2();
        }
    }
}
