/*
 * A Runnable that, when run, tells an adapter that count items from start have changed. The
 * adapter is held weakly, so this object does not keep it alive; once it has been collected, run
 * does nothing.
 */
package tw.rallafen.project.rtbaseframework.widgets;

import java.lang.ref.WeakReference;

import tw.rallafen.project.rtbaseframework.adapters.AbstractRecycleListAdapter;

public class NotifyRangeChangedRunnable implements Runnable {

    private int rStart;
    private int rSize;
    private WeakReference<AbstractRecycleListAdapter> rAdapterRef;

    public NotifyRangeChangedRunnable(int start, int count, AbstractRecycleListAdapter adapter) {
        rStart = start;
        rSize = count;
        rAdapterRef = new WeakReference<>(adapter);
    }

    @Override
    public void run() {
        if(rAdapterRef == null) return;

        AbstractRecycleListAdapter adapter = rAdapterRef.get();
        if(adapter == null) return;
        adapter.notifyItemRangeChanged(rStart, rSize);
    }
}
