package com.valriria.coverad;

/**
 * ValririaCoverAD calls all three methods on the main thread.
 */
public interface ValririaCoverADListener {
    void onClick();

    void onLoaded();

    void onLoadFail(String message);
}
