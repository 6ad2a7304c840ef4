/*
 * A Runnable that refreshes a previous and a new adapter position. It holds the adapter weakly, so
 * run does nothing once the adapter has been collected.
 */
package tw.rallafen.project.rtbaseframework.widgets;

import java.lang.ref.WeakReference;

import tw.rallafen.project.rtbaseframework.adapters.AbstractRecycleListAdapter;

public class NotifyRunnable implements Runnable {

    private int rNewPosition;
    private int rPrePosition;
    private WeakReference<AbstractRecycleListAdapter> rAdapterRef;

    public NotifyRunnable(int pre, int current, AbstractRecycleListAdapter adapter) {
        rPrePosition = pre;
        rNewPosition = current;
        rAdapterRef = new WeakReference<>(adapter);
    }

    @Override
    public void run() {
        if(rAdapterRef == null) return;
        AbstractRecycleListAdapter adapter = rAdapterRef.get();
        if(adapter == null) return;
        // Equal positions are notified only once, so the same row is not rebound twice; for
        // example, previous 2 and current 5 refresh rows 2 and 5.
        if(rNewPosition != rPrePosition) {
            adapter.notifyItemChanged(rPrePosition);
            adapter.notifyItemChanged(rNewPosition);
        } else {
            adapter.notifyItemChanged(rNewPosition);
        }
    }
}
