/*
 * Fans each result delivered to this ResultReceiver out to every registered ServiceReceiver in
 * registration order, on the Handler passed in, or on the sending thread if that Handler is null.
 */
package tw.rallafen.project.hichannelandroid;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import java.util.ArrayList;
import java.util.List;

import tw.rallafen.project.rtbaseframework.interfaces.ServiceReceiver;

public final class SimpleResultReceiver extends ResultReceiver {
    private final List<ServiceReceiver> mCallbackList = new ArrayList<>();

    public SimpleResultReceiver(Handler handler) {
        super(handler);
    }

    public void addServiceReceiverCallback(ServiceReceiver receiver) {
        // A receiver already in the list is ignored, so it gets each result once.
        if (mCallbackList.contains(receiver)) return;

        mCallbackList.add(receiver);
    }
    public void removeServiceReceiverCallback(ServiceReceiver receiver) {
        mCallbackList.remove(receiver);
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        for (ServiceReceiver receiver : mCallbackList) {
            receiver.onReceiveResult(resultCode, resultData);
        }
    }
}
