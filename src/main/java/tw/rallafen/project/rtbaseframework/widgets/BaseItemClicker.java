/*
 * Base click listener that carries a data object together with either an action string or a list
 * position; subclasses supply onClick and read these values back.
 */
package tw.rallafen.project.rtbaseframework.widgets;

import android.view.View;

/**
 * Data wrapper for data adapter on Recycle View.
 */
public abstract class BaseItemClicker<T> implements View.OnClickListener {

    private T mObject;
    private String mAction;
    private int mPosition;

    /**
     * The position stays 0 with this constructor.
     */
    public BaseItemClicker(String action, T value) {
        mAction = action;
        mObject = value;
    }

    /**
     * The action stays null with this constructor.
     */
    public BaseItemClicker(T value, int position) {
        mObject = value;
        mPosition = position;
    }

    public int getPosition() {
        return mPosition;
    }

    public String getAction() {
        return mAction;
    }

    public T getDataObject() {
        return mObject;
    }
}
