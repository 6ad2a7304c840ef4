/*
 * Inflates a fixed layout and has no behaviour of its own; BaseSwipeBackFragment's adapter shows
 * it as the page swiped to when going back.
 */
package tw.rallafen.project.rtbaseframework.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tw.rallafen.project.rtbaseframework.R;

public class BlackOutFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.base_fragment_blackout, container, false);
    }
}
