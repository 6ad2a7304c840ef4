package tw.rallafen.project.rtbaseframework.widgets;

/**
 * Holds a row's data object, action tag and position, unchanged, for its click listener.
 */
public class CommonItemWrapper<T> {

    private final T mObject;
    private final String mAction;
    private final int mPosition;

    public CommonItemWrapper(T value, String action, int position) {
        mObject = value;
        mAction = action;
        mPosition = position;
    }

    public T getDataObject() {
        return mObject;
    }

    public int getPosition() {
        return mPosition;
    }
}
