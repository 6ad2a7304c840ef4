/*
 * A Runnable that scrolls a weakly held RecyclerView so the stored position sits at the start edge
 * with offset 0, then logs that position at info level.
 */
package tw.rallafen.project.rtbaseframework.widgets;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;

public class ScrollToPositionRunnable implements Runnable {

    private int rPosition;
    private WeakReference<RecyclerView> rRecyclerViewRef;

    public ScrollToPositionRunnable(int position, RecyclerView recyclerView) {
        rPosition = position;
        rRecyclerViewRef = new WeakReference<>(recyclerView);
    }

    @Override
    public void run() {
        if(rRecyclerViewRef == null) return;

        RecyclerView recyclerView = rRecyclerViewRef.get();
        if(recyclerView == null) return;
        // Nothing happens if the view has been collected or has no layout manager yet.
        if(recyclerView.getLayoutManager() == null) return;

        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Only LinearLayoutManager and its subclasses, such as GridLayoutManager, are handled;
        // other managers are skipped without any log.
        if(manager instanceof LinearLayoutManager) {
            LinearLayoutManager linear = (LinearLayoutManager) manager;
            linear.scrollToPositionWithOffset(rPosition, 0);
            LogWrapper.showLog(android.util.Log.INFO,
                    "ScrollToPositionRunnable",
                    "LinearLayoutManager.scrollToPositionWithOffset: " + rPosition);
        }
    }
}
