/*
 * Shows an indeterminate, non-cancelable progress dialog that uses the framework's own layout,
 * puts the given title in its description view, and on every start gives the window a transparent
 * background with the content behind it dimmed.
 */
package tw.rallafen.project.rtbaseframework.app.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import tw.rallafen.project.rtbaseframework.R;

/**
 * Progress dialog with a custom layout and a transparent, dimmed window.
 */

public class ProgressDialog extends android.app.ProgressDialog {

    private String mTitle;

    public ProgressDialog(Context context, String title) {
        super(context);
        mTitle = title;
        setIndeterminate(true);
        setCancelable(false);
    }

    /**
     * This constructor leaves mTitle null, so onCreate keeps whatever text the layout's
     * description view already has.
     */
    public ProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_dialog_progress);
        TextView tvContent = findViewById(R.id.description);
        if (null != mTitle)
            tvContent.setText(mTitle);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs after onCreate has set the content view, so these window settings are
        // applied each time the dialog is shown.
        setWindowStyle();
    }

    private void setWindowStyle() {
        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);

        WindowManager.LayoutParams params = window.getAttributes();
        final float dimAmountWithinRange = 0.5f;
        final float masking = 0.6f;
        // masking is 0.6, which is above 0.5, so dimAmount becomes 0.6; a masking value at or
        // below 0.5 would give 0, meaning no dimming.
        params.dimAmount = masking > dimAmountWithinRange ? masking : 0.0f;
        window.setAttributes(params);
    }
}
