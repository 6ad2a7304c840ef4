/*
 * Keeps a reference to the row's description text view, found once when the holder is built, so
 * each bind only sets the given title on it.
 */
package tw.rallafen.project.rtbaseframework.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import tw.rallafen.project.rtbaseframework.R;

public class EmptyStateHeaderHolder extends RecyclerView.ViewHolder {

    private final TextView titleView;

    public EmptyStateHeaderHolder(View view) {
        super(view);
        titleView = view.findViewById(R.id.empty_description);
    }

    public void onBind(String title) {
        titleView.setText(title);
    }
}
