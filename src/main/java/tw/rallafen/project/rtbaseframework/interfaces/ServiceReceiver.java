/*
 * Receives a result code together with a Bundle of data.
 */
package tw.rallafen.project.rtbaseframework.interfaces;

import android.os.Bundle;

public interface ServiceReceiver {
    void onReceiveResult(int resultCode, Bundle bundle);
}
