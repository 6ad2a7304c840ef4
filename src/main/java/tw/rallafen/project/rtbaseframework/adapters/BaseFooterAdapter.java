/*
 * Adds one loading footer row after the data rows of a list adapter. getItemCount counts that
 * extra row, and getItemViewType marks the last position as TYPE_LOADER. onCreateViewHolder
 * inflates a LoadingCell for the footer and hands every other row to onCreateItemViewHolder.
 * onBindViewHolder shows or hides the footer from needToLoadMore, and while it is shown and data
 * exists it calls the HolderNeedToLoadMore callback. Subclasses supply item holders and binding,
 * and callers set the flag and callback before the footer is bound.
 */
package tw.rallafen.project.rtbaseframework.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import tw.rallafen.project.rtbaseframework.R;
import tw.rallafen.project.rtbaseframework.interfaces.HolderNeedToLoadMore;
import tw.rallafen.project.rtbaseframework.viewholders.LoadingCell;

/**
 * 這個Adapter帶有讀取更多的功能，最後一個位置是loading cell，
 * 顯示時會透過HolderNeedToLoadMore通知需要再載入資料。
 * <p>
 * 宣告時一樣需要實作
 * 1. onCreateItemViewHolder(ViewGroup parent)
 * 2. onBindItemViewHolder(ViewHolder holder, int position)
 */
public abstract class BaseFooterAdapter<T> extends AbstractRecycleListAdapter<T, RecyclerView.ViewHolder>{

    public static final int TYPE_ITEM = 0;
    public static final int TYPE_LOADER = 2;
    /**
     * When false, the footer is bound as GONE and the callback is not fired. It is read only at
     * bind time, so a change shows on the footer only after that row is bound again.
     */
    private boolean needToLoadMore;
    private Context mContext;
    private HolderNeedToLoadMore mCallback;

    public BaseFooterAdapter(Context context) {
        this.mContext = context;
    }

    public void setHolderNeedToLoadMore(HolderNeedToLoadMore callback) {
        this.mCallback = callback;
    }

    public void setNeedToLoadMore(boolean needToLoadMore) {
        this.needToLoadMore = needToLoadMore;
    }

    @Override
    public int getItemViewType(int position) {
        //最後一個位置保留給footer
        return (position == getItemCount() - 1) ? TYPE_LOADER : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // The extra row is the footer: with 3 data items the count is 4 and position 3 is
        // TYPE_LOADER, while with no data the footer alone sits at position 0.
        return getRealDataCount() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(mContext);

        if (viewType == TYPE_ITEM) {
            holder = onCreateItemViewHolder(parent);
        }
        else if (viewType == TYPE_LOADER){
            View v = inflater.inflate(R.layout.base_list_loading_cell, parent, false);
            holder = new LoadingCell(v);
        }

        return holder;
    }

    public abstract RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LoadingCell) {
            LoadingCell loadingCell = (LoadingCell) holder;
            if (needToLoadMore) {
                loadingCell.bind(View.VISIBLE);
                // Skipped when there is no data, so an empty list with a visible footer does not
                // call the callback. It fires on every bind of the footer, not just once.
                if (getRealDataCount() > 0 && mCallback != null) {
                    mCallback.onHolderNeedToLoadMore();
                }
            } else {
                loadingCell.bind(View.GONE);
            }
        } else {
            onBindItemViewHolder(holder, position);
        }
    }


    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);
}
