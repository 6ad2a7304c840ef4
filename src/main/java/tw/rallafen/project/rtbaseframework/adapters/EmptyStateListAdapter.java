/*
 * Shows a single title row as the RecyclerView's placeholder page when there is no content.
 * getItemCount is fixed at 1, and onCreateViewHolder inflates the chosen layout
 * (base_empty_state_header by default) into an EmptyStateHeaderHolder. Both creation and binding
 * pass that holder the same title.
 */
package tw.rallafen.project.rtbaseframework.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import tw.rallafen.project.rtbaseframework.R;
import tw.rallafen.project.rtbaseframework.viewholders.EmptyStateHeaderHolder;

/**
 * 作為RecyclerView無內容時的樣板頁
 */
public class EmptyStateListAdapter extends AbstractRecycleListAdapter<String, RecyclerView.ViewHolder> {

    private final String title;
    private final int    layoutResId;

    public EmptyStateListAdapter(@NonNull String title) {
        this(title, R.layout.base_empty_state_header);
    }

    public EmptyStateListAdapter(@NonNull String title, @LayoutRes int layoutRes) {
        this.title = title;
        this.layoutResId = layoutRes;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // The view type is ignored, so every holder created here uses layoutResId.
        EmptyStateHeaderHolder emptyHeaderHolder = new EmptyStateHeaderHolder(inflater.inflate(this.layoutResId, parent, false));
        // Binding at creation means the holder already carries the title when it is returned,
        // before onBindViewHolder runs.
        emptyHeaderHolder.onBind(this.title);
        return emptyHeaderHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders of any other type are left untouched.
        if (holder instanceof EmptyStateHeaderHolder) {
            EmptyStateHeaderHolder headerHolder = (EmptyStateHeaderHolder) holder;
            headerHolder.onBind(this.title);
        }
    }

    @Override
    public int getItemCount() {
        return 1;
    }
}
