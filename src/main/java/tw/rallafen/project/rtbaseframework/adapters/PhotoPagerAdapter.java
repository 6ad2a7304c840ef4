/*
 * Keeps a list of items for a ViewPager and matches each page object to its view by identity,
 * which means instantiateItem has to return the page view itself that destroyItem later removes.
 * Setters and appenders change the list under mLock and then call notifyDataSetChanged so the
 * pager recounts pages through getCount. getItemObject and getCount read the list without taking
 * the lock.
 */
package tw.rallafen.project.rtbaseframework.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class PhotoPagerAdapter<T> extends PagerAdapter {

    private Context mContext;
    private List<T> mItemSet;
    private byte[] mLock = new byte[0];

    public PhotoPagerAdapter(Context context) {
        this.mContext  = context;
        this.mItemSet  = new ArrayList<>();
    }

    public void setItemSet(List<T> itemSet) {
        // A null or empty list is ignored rather than clearing the pager, so the current items
        // stay. Otherwise the given list reference itself is stored, and later appends and
        // removals change that same list.
        if (itemSet == null || itemSet.isEmpty()) return;

        synchronized (mLock){
            this.mItemSet  = itemSet;
        }

        notifyDataSetChanged();
    }

    public List<T> getItemSet() {
        return mItemSet;
    }


    public void appendItemSetToTheTail(List<T> itemSet) {
        if (itemSet == null || itemSet.isEmpty()) return;

        synchronized (mLock){
            mItemSet.addAll(itemSet);
        }

        notifyDataSetChanged();
    }

    public void appendItemToTheTail(T itemObj) {
        if (itemObj == null) return;

        synchronized (mLock){
            mItemSet.add(itemObj);
        }

        notifyDataSetChanged();
    }

    public void removeItem(T itemObj) {
        if (itemObj == null || mItemSet.isEmpty()) return;

        synchronized (mLock){
            mItemSet.remove(itemObj);
        }

        notifyDataSetChanged();
    }

    public T getItemObject(int pos) {
        // Out-of-range positions return null instead of throwing: with 5 items, pos 5 or -1 gives
        // null.
        if (mItemSet == null || mItemSet.isEmpty() || pos < 0 || pos >= mItemSet.size()) return null;
        return mItemSet.get(pos);
    }

    @Override
    public void destroyItem(ViewGroup view, int position, Object object) {
        view.removeView((View) object);
    }

    @Override
    public int getCount() {
        return (mItemSet == null) ? 0 : mItemSet.size();
    }

    @Override
    public CharSequence getPageTitle(final int position) {
        return "";
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
