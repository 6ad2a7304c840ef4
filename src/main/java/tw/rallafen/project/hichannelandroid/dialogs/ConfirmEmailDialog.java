/*
 * Shows a dialog that asks for an email address and for agreement to a privacy policy before the
 * email is reported. Callers set the title, description, initial email and a Delegate through
 * chained setters before the view is built. uiInitialization then binds views by id and attaches
 * one shared click handler and a text watcher. The check button handler and the text watcher both
 * keep the confirm button's color in step with the agree flag and the input text. Confirming calls
 * onEmailConfirmed first and then onNotification with CONFIRM.
 */
package tw.rallafen.project.hichannelandroid.dialogs;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import tw.rallafen.project.hichannelandroid.R;
import tw.rallafen.project.rtbaseframework.app.dialogs.BaseDialogFragment;
import tw.rallafen.project.rtbaseframework.utils.CodeUtils;

public class ConfirmEmailDialog extends BaseDialogFragment {

    /**
     * Receives both the confirmed email and the CONFIRM or CANCEL notification; every call site
     * checks it for null, so with no delegate the buttons report nothing.
     */
    private Delegate mCallback;

    private String mGivenTitle;
    private String mGivenDescription;
    private String mGivenEmail;

    /**
     * Confirm is ignored while this is false; it is reset to false each time the view is built.
     */
    private boolean doesAgreeWith;

    private EditText mEmailInput;
    private ImageView mCheckBoxIcon;
    private TextView mConfirmButton;

    public interface Delegate extends OnDecisionMadeListener {
        void onEmailConfirmed(String email);
    }

    public ConfirmEmailDialog setDecisionMadeListener(Delegate callback) {
        mCallback = callback;
        return this;
    }

    /**
     * Returns this so calls can be chained; the value is read only in uiInitialization, so it must
     * be set before the view is created.
     */
    public ConfirmEmailDialog setTitle(String title) {
        mGivenTitle = title;
        return this;
    }

    public ConfirmEmailDialog setDescription(String description) {
        mGivenDescription = description;
        return this;
    }

    public ConfirmEmailDialog setEmail(String email) {
        mGivenEmail = email;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_app_facebook_email_confirm, root);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        uiInitialization(view);
    }

    private void uiInitialization(View view) {
        // The reset must come first because setting the given email below fires the text watcher
        // while mConfirmButton is still null (emailInput precedes confirmButton in the id list).
        // With the flag false and non-empty text, the watcher takes neither branch that touches
        // the button.
        doesAgreeWith = false;
        Integer viewIds[] = new Integer[] { R.id.labelTitle, R.id.labelDescription,
                R.id.emailInput, R.id.checkboxIcon, R.id.checkButton, R.id.labelPrivacyPolicy,
                R.id.cancelButton, R.id.confirmButton };
        // Ids missing from the layout are skipped. The title, description and checkbox icon get no
        // click listener; the check button, privacy label and cancel button reach the default
        // case.
        for (int count = 0; count < viewIds.length; count++) { Integer currId = viewIds[count];
            View currView = view.findViewById(currId);
            if (currView != null) {
                switch (currId) {
                    case R.id.labelTitle:
                        if (mGivenTitle != null && !mGivenTitle.isEmpty()) {
                            ((TextView)currView).setText(mGivenTitle);
                        }
                        break;
                    case R.id.labelDescription:
                        if (mGivenDescription != null && !mGivenDescription.isEmpty()) {
                            ((TextView)currView).setText(mGivenDescription);
                        }
                        break;
                    case R.id.emailInput:
                        mEmailInput = (EditText)currView;
                        mEmailInput.addTextChangedListener(textWatcher);
                        if (mGivenEmail != null && !mGivenEmail.isEmpty()) {
                            mEmailInput.setText(mGivenEmail);
                        }
                        break;
                    case R.id.checkboxIcon:
                        mCheckBoxIcon = (ImageView)currView;
                        break;
                    case R.id.confirmButton:
                        mConfirmButton = (TextView)currView;
                        // The button starts gray because the box is unticked, then the case falls
                        // through into default so it also gets the click listener.
                        mConfirmButton.setTextColor(ContextCompat.getColor(
                                getContext(), R.color.gray_50));
                    default:
                        currView.setOnClickListener(new MyViewsClickCallback());
                        break;
                }
            }
        }
    }

    private class MyViewsClickCallback implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            view.setEnabled(false);
            switch (view.getId()) {
                case R.id.confirmButton:
                    if (doesAgreeWith && mCallback != null) {
                        String emailStr = mEmailInput.getText().toString().trim();
                        mCallback.onEmailConfirmed(emailStr);
                        mCallback.onNotification(ConfirmEmailDialog.this,
                                DialogAction.CONFIRM);
                    }
                    break;
                case R.id.cancelButton:
                    if (mCallback != null) {
                        mCallback.onNotification(ConfirmEmailDialog.this,
                                DialogAction.CANCEL);
                    }
                    break;
                case R.id.checkButton:
                    // Each toggle recomputes the color: blue only when agreed and the trimmed
                    // input is non-empty, so ticking with only spaces typed stays gray.
                    doesAgreeWith = !doesAgreeWith;
                    mCheckBoxIcon.setImageResource(doesAgreeWith ? R.drawable.checkbox_yes :
                            R.drawable.checkbox_no);
                    mConfirmButton.setTextColor((doesAgreeWith && !mEmailInput.getText().toString()
                            .trim().isEmpty()) ? ContextCompat.getColor(getContext(),
                            R.color.blue_001) : ContextCompat.getColor(getContext(),
                            R.color.gray_50));
                    break;
                case R.id.labelPrivacyPolicy:
                    if (isAdded() && getActivity() != null) {
                        CodeUtils.openBrowser(getActivity(), "http://www.radio-portal.example/privacy.html");
                    }
                    break;
                default:
                    break;
            }
            view.setEnabled(true);
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        // Empty text always turns the button gray. Non-empty text turns it blue only when the box
        // is ticked, and leaves it unchanged otherwise. Unlike the check handler, this tests the
        // untrimmed text.
        @Override
        public void afterTextChanged(Editable s) {
            String input = s.toString();
            if (input.isEmpty()) {
                mConfirmButton.setTextColor(ContextCompat.getColor(
                        getContext(), R.color.gray_50));
            } else if (ConfirmEmailDialog.this.doesAgreeWith) {
                mConfirmButton.setTextColor(ContextCompat.getColor(
                        getContext(), R.color.blue_001));
            }
        }
    };

}
