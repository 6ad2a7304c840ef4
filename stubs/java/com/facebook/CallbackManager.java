// Stand-in for the Facebook SDK's CallbackManager (com.facebook.android:facebook-core). It hands
// the result of a request FacebookActivity answered to the handler registered for that request
// code (by ShareDialog or LoginManager).

package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {

    private final Map<Integer, ResultHandler> mHandlers = new HashMap<>();

    public interface ResultHandler {
        void onActivityResult(int resultCode, Intent data);
    }

    public void registerHandler(int requestCode, ResultHandler handler) {
        mHandlers.put(requestCode, handler);
    }

    /**
     * Returns whether a handler took the result.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        final ResultHandler handler = mHandlers.get(requestCode);
        if (handler == null) {
            return false;
        }
        handler.onActivityResult(resultCode, data);
        return true;
    }

    public static class Factory {

        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
