package tw.rallafen.project.rtbaseframework.adapters;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * A fragment pager with one page per item of the item set.
 */
public abstract class BaseViewPagerAdapter<T> extends FragmentStatePagerAdapter {

    private List<T> mItemSet;

    public BaseViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setItemSet(List<T> itemSet) {
        mItemSet = itemSet;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItemSet == null ? 0 : mItemSet.size();
    }
}
