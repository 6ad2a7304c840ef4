package tw.rallafen.project.rtbaseframework.adapters;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over its own copy of the data; the notify flags decide whether a change
 * is announced.
 */
public abstract class AbstractRecycleListAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final List<T> mDataList = new ArrayList<>();

    public int getRealDataCount() {
        return mDataList.size();
    }

    @Override
    public int getItemCount() {
        return getRealDataCount();
    }

    /**
     * Null for a position outside the data.
     */
    public T getObjectAtPosition(int position) {
        return position < 0 || position >= mDataList.size() ? null : mDataList.get(position);
    }

    public void allNewDataSet(List<T> data, boolean notify) {
        mDataList.clear();
        if (data != null) {
            mDataList.addAll(data);
        }
        if (notify) {
            notifyDataSetChanged();
        }
    }

    public void removeAllExistingData(boolean notify) {
        mDataList.clear();
        if (notify) {
            notifyDataSetChanged();
        }
    }
}
