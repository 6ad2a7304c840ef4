package tw.rallafen.project.rtbaseframework.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A space divider for divide the different kind list layout.
 */
public final class CommonDividerViewHolder extends RecyclerView.ViewHolder {

    /**
     * Has no bind method; the passed itemView is shown exactly as inflated.
     */
    public CommonDividerViewHolder(View itemView) {
        super(itemView);
    }
}
