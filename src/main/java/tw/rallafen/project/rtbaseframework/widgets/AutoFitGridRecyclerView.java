/*
 * A RecyclerView that always lays its items out in a grid and works out the column count from its
 * measured width divided by a target column width. That width comes from the android:columnWidth
 * XML attribute or from setColumnWidth.
 */
package tw.rallafen.project.rtbaseframework.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class AutoFitGridRecyclerView extends RecyclerView {

    private GridLayoutManager mManager;
    private int mColumnWidth = -1;

    public AutoFitGridRecyclerView(Context context) {
        super(context);
        init(context, null);
    }

    public AutoFitGridRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AutoFitGridRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

        if(attrs != null) {
            final int[] attrsArray = {
                    android.R.attr.columnWidth
            };

            TypedArray array = context.obtainStyledAttributes(attrs, attrsArray);
            // Without the attribute the width stays -1, which turns the column fitting off.
            mColumnWidth = array.getDimensionPixelSize(0, -1);
            array.recycle();
        }

        mManager = new GridLayoutManager(getContext(), 1);
        setLayoutManager(mManager);
    }

    public void setColumnWidth(int columnWidth) {
        // Zero or negative widths are ignored and the previous value is kept; a new width only
        // applies at the next measure pass.
        if(columnWidth > 0) {
            mColumnWidth = columnWidth;
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);

        if(mColumnWidth > 0) {
            // Integer division rounds down, with at least one column; for example 1080 px wide
            // with 300 px columns gives 3 spans.
            int count = Math.max(1, getMeasuredWidth() / mColumnWidth);
            mManager.setSpanCount(count);
        }
    }
}
