/*
 * Gives every RecyclerView item the same inset on all four sides: 8 dp, converted to pixels once
 * when the decoration is built.
 */
package tw.rallafen.project.rtbaseframework.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class MarginDecoration extends RecyclerView.ItemDecoration {

    private int margin;

    public MarginDecoration(Context context) {
        // For example, a density of 2.75 gives 22 px; the cast drops any fraction.
        margin = (int) (context.getResources().getDisplayMetrics().density * 8);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        outRect.set(margin, margin, margin, margin);
    }

    protected int getMargin() {
        return margin;
    }
}
