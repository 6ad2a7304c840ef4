/*
 * Adds the click-listener contract to CommonItemWrapper, handing its value, action and position
 * straight to that parent.
 */
package tw.rallafen.project.rtbaseframework.widgets;

import android.view.View;

/**
 * A common item clicker.
 */
public abstract class CommonItemClicker<T> extends CommonItemWrapper<T> implements View.OnClickListener {

    public CommonItemClicker(T value, String action, int position) {
        super(value, action, position);
    }
}
