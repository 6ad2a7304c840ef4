/*
 * Wraps the progress bar of a loading row so the adapter can show, hide or collapse it when the
 * row is bound.
 */
package tw.rallafen.project.rtbaseframework.viewholders;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import tw.rallafen.project.rtbaseframework.R;

public class LoadingCell extends RecyclerView.ViewHolder {

    private ProgressBar mProgressBar;

    public LoadingCell(View view) {
        super(view);
        mProgressBar = view.findViewById(R.id.progress_bar);
    }

    public void bind(int visibility) {
        // Only the three View visibility constants are passed on; any other int leaves the bar's
        // current visibility unchanged.
        if(View.VISIBLE == visibility || View.INVISIBLE == visibility || View.GONE == visibility) {
            mProgressBar.setVisibility(visibility);
        }
    }
}
