/*
 * Wraps DetailsOfChannelFragmentV2 in the swipe-back container and forwards a favorite-changed
 * listener to it. The listener is stored here and copied into each DetailsOfChannelFragmentV2 when
 * getMainFragment creates it, so it must be set before the pager asks for the main page; a later
 * call does not reach a fragment already created.
 */
package tw.rallafen.project.hichannelandroid.fragments;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import tw.rallafen.project.rtbaseframework.app.fragments.BaseSwipeBackFragment;

public class DetailsOfChannelSwipeBack extends BaseSwipeBackFragment {

    private DetailsOfChannelFragmentV2.FavoriteChangedListener mFavoriteChangedCallback;

    public DetailsOfChannelSwipeBack() { }

    protected void setFavoriteChangedListener(DetailsOfChannelFragmentV2.FavoriteChangedListener aListener) {

        mFavoriteChangedCallback = aListener;
    }

    @NonNull
    @Override
    protected BaseSwipeBackPagerAdapter getViewPagerAdapter() {

        return new MyViewPagerAdapter(getChildFragmentManager());
    }

    private class MyViewPagerAdapter extends BaseSwipeBackPagerAdapter {

        private MyViewPagerAdapter(FragmentManager aFragmentManager) {

            super(aFragmentManager);
        }

        @NonNull
        @Override
        protected Fragment getMainFragment() {

            DetailsOfChannelFragmentV2 fragment = new DetailsOfChannelFragmentV2();
            fragment.setFavoriteChangedListener(mFavoriteChangedCallback);

            return fragment;
        }
    }
}
