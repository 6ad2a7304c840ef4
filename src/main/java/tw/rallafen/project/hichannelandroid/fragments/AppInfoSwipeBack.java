/*
 * Wraps AppInfoFragment in the swipe-back container: getViewPagerAdapter gives the base class a
 * pager adapter on the child fragment manager, whose main page is a new AppInfoFragment each time
 * getMainFragment is called.
 */
package tw.rallafen.project.hichannelandroid.fragments;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import tw.rallafen.project.rtbaseframework.app.fragments.BaseSwipeBackFragment;

public class AppInfoSwipeBack extends BaseSwipeBackFragment {

    public AppInfoSwipeBack() {  }

    @NonNull
    @Override
    protected BaseSwipeBackPagerAdapter getViewPagerAdapter() {

        return new MyViewPagerAdapter(getChildFragmentManager());
    }

    private class MyViewPagerAdapter extends BaseSwipeBackPagerAdapter {

        public MyViewPagerAdapter(FragmentManager aFragmentManager) {

            super(aFragmentManager);
        }

        @NonNull
        @Override
        protected Fragment getMainFragment() {

            return new AppInfoFragment();
        }
    }
}
