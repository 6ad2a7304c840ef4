package tw.rallafen.project.rtbaseframework.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

/**
 * A search bar: a one-line text field and a search icon. The IME search action, the enter key and
 * a tap on the icon all hand the typed text to the SearchLayoutCallback. Call init() first.
 */
public class SimpleSearchLayout extends LinearLayout {

    private EditText mQueryInput;
    private ImageView mSearchIcon;
    private SearchLayoutCallback mCallback;

    public interface SearchLayoutCallback {
        void onQueryActionSubmitted(String query);
    }

    public SimpleSearchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleSearchLayout init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mQueryInput = new EditText(getContext());
        mQueryInput.setSingleLine(true);
        mQueryInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mQueryInput.setOnEditorActionListener((view, actionId, event) -> {
            boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
            if (actionId != EditorInfo.IME_ACTION_SEARCH && !enter) {
                return false;
            }
            // The enter key reports both its down and its up; only the down one submits.
            if (!enter || event.getAction() == KeyEvent.ACTION_DOWN) {
                submitQuery();
            }
            return true;
        });
        addView(mQueryInput, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        mSearchIcon = new ImageView(getContext());
        mSearchIcon.setOnClickListener(view -> submitQuery());
        addView(mSearchIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return this;
    }

    public SimpleSearchLayout setSearchLayoutCallback(SearchLayoutCallback callback) {
        mCallback = callback;
        return this;
    }

    public SimpleSearchLayout setHint(@StringRes int resId) {
        mQueryInput.setHint(resId);
        return this;
    }

    public SimpleSearchLayout setSearchIconResourceId(@DrawableRes int resId) {
        mSearchIcon.setImageResource(resId);
        return this;
    }

    private void submitQuery() {
        if (mCallback != null) {
            mCallback.onQueryActionSubmitted(mQueryInput.getText().toString());
        }
    }
}
