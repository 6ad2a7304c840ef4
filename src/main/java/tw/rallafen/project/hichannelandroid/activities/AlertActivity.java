package tw.rallafen.project.hichannelandroid.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import tw.rallafen.project.hichannelandroid.R;
import tw.rallafen.project.rtbaseframework.app.BaseActivity;

/**
 * Shows one message, passed in the "FCM_MSG_BODY" extra, in a dialog that can appear over the lock
 * screen.
 */
public class AlertActivity extends BaseActivity {

    /**
     * Called when the activity is starting.
     * Reads the alert message from the intent extras and shows it in an alert dialog;
     * if the message is null or empty, the activity is finished right away.
     *
     * @param savedInstanceState The saved instance state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        String alertText = retrieveInfoFromIntent();

        // Null means there is no intent or no extras. Empty means the key is missing. In both
        // cases the activity closes without showing anything.
        if (alertText == null || alertText.isEmpty()) {

            // nothing to show, so close the activity
            finish();

        } else {

            // stop keeping the screen on
            final Window window = getWindow();
            // Lets the screen time out again after onResume turns it on to show the alert.
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            // One instance serves both buttons, so either choice closes the activity.
            final MyDialogCallback myDialogCallback = new MyDialogCallback();

            // show the alert message in a dialog
            showAlertDialog(
                    true,
                    null,
                    alertText,
                    getString(R.string.action_got_it),
                    getString(R.string.action_close),
                    myDialogCallback,
                    myDialogCallback
            );
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the flags are in place whenever the alert comes back to the
        // front.
        unlockScreen();
    }

    /**
     * Retrieve alert message from intent extra if alert message exists.
     * The intent is cleared once its extras have been read.
     *
     * @return null if there is no intent or no extras; otherwise the alert message, empty if the key is missing.
     */
    private String retrieveInfoFromIntent() {

        Log.i(getLogTag(), "retrieveInfoFromIntent");

        if (getIntent() == null) {

            Log.w(getLogTag(), "retrieveInfoFromIntent - getIntent is null");
            return null;

        } else {

            final Intent intent = getIntent();

            if (intent.getExtras() == null) {

                Log.w(getLogTag(), "retrieveInfoFromIntent - getExtras is null");
                return null;
            }

            final Bundle bundle = intent.getExtras();

            String alertText = "";

            if (!bundle.containsKey("FCM_MSG_BODY")) {

                Log.w(getLogTag(), "retrieveInfoFromIntent - bundle does not have key: FCM_MSG_BODY");

            } else {

                // Appending to "" turns a key mapped to null into the text "null" rather than
                // null.
                alertText += bundle.getString("FCM_MSG_BODY");
            }

            // clear the intent so the message is not read again
            setIntent(null);
            return alertText;
        }

    }

    /**
     * Shows the window over the lock screen, turning the screen on and dismissing the keyguard.
     */
    private void unlockScreen() {

        final Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }

    /**
     * Either dialog button dismisses the dialog and closes the activity.
     */
    private class MyDialogCallback implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {

            dialog.dismiss();

            finish();

        }
    }
}
