/*
 * Shows one string, passed in its arguments under SINGLE_TEXT_KEY, in the text_view of its layout.
 * The text is applied in onViewCreated, after inflation, so the arguments must be set before the
 * fragment's view is created.
 */
package tw.rallafen.project.rtbaseframework.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import tw.rallafen.project.rtbaseframework.R;

public class SingleTextFragment extends Fragment {
    public static final String SINGLE_TEXT_KEY = "_single_text";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.base_fragment_single_text, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        // With no arguments, or no string under the key, the text view keeps whatever its layout
        // defines.
        if (bundle == null || bundle.getString(SINGLE_TEXT_KEY) == null) {
            return;
        }
        TextView textView = view.findViewById(R.id.text_view);
        if (textView == null) {
            return;
        }
        textView.setText(bundle.getString(SINGLE_TEXT_KEY));
    }
}
