/*
 * Binds one entry of a program schedule, showing the program's time range and name. It highlights
 * the row whose adapter position equals the index the caller says is playing, with blue text and a
 * visible indicator image. All other rows get gray text and a hidden image. Both colors are
 * resolved once per holder in the constructor.
 */
package tw.rallafen.project.hichannelandroid.recyclerview.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import tw.rallafen.project.hichannelandroid.R;
import tw.rallafen.project.hichannelandroid.interfaces.RadioProgram;

/**
 * 節目單項目
 */
public final class RadioProgramItem extends RecyclerView.ViewHolder {
    private final ImageView imageView;
    private final TextView titleView;
    private final TextView durationView;
    /**
     * These are resolved from color resources at construction, so onBind does not look them up for
     * each row.
     */
    private final int grayColor;
    private final int blueColor;

    public RadioProgramItem(View itemView) {
        super(itemView);
        Context context = itemView.getContext();
        grayColor = ContextCompat.getColor(context, R.color.base_gray_27);
        blueColor = ContextCompat.getColor(context, R.color.blue_001);
        imageView = itemView.findViewById(R.id.itemImage);
        titleView = itemView.findViewById(R.id.itemTitle);
        durationView = itemView.findViewById(R.id.itemDuration);
    }

    public void onBind(RadioProgram entity, int position, int indexPointerToPlay) {
        if (entity == null) {
            // A null entity returns early and leaves the row as previously bound.
            return;
        }
        String duration = "";
        // Both ends must be present: start "08:00" and end "10:00" give "08:00~10:00  " with two
        // trailing spaces; otherwise the duration is empty.
        if (entity.getDurationStart() != null && !entity.getDurationStart().isEmpty() && entity.getDurationEnd() != null && !entity.getDurationEnd().isEmpty()) {
            duration += entity.getDurationStart() + "~" + entity.getDurationEnd() + "  ";
        }
        durationView.setText(duration);
        String title = "";
        if (entity.getProgramName() != null && !entity.getProgramName().isEmpty()) {
            title += entity.getProgramName();
        }
        titleView.setText(title);
        // With indexPointerToPlay 3, only the holder bound at position 3 is highlighted.
        boolean isInPlaying = indexPointerToPlay == position;
        durationView.setTextColor(isInPlaying ? blueColor : grayColor);
        titleView.setTextColor(isInPlaying ? blueColor : grayColor);
        imageView.setVisibility(isInPlaying ? View.VISIBLE : View.INVISIBLE);
    }

    private void resetItemViewLooks() {
        imageView.setVisibility(View.INVISIBLE);
        durationView.setText("");
        durationView.setTextColor(grayColor);
        titleView.setText("");
        titleView.setTextColor(grayColor);
    }
}
