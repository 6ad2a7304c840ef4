/*
 * Wraps the Facebook SDK login flow for one host screen and reports results through a Delegate.
 * init() creates the callback manager and the token tracker, and registers the login callback; it
 * must run before onResume, onPause or onActivityResult, which use those fields. The host forwards
 * onActivityResult so the SDK can deliver the login result to MyFacebookCallback. On success the
 * delegate is told, then a Graph "me" request fetches the email and passes it, or "" on any
 * failure, to demandToPopUpDialog. Logout asks for confirmation first, then clears the SDK session
 * and the app's stored email.
 */
package tw.rallafen.project.hichannelandroid.widgets;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import tw.rallafen.project.hichannelandroid.MainApplication;
import tw.rallafen.project.hichannelandroid.R;
import tw.rallafen.project.hichannelandroid.reactives.FacebookGraphApiCallable;
import tw.rallafen.project.rtbaseframework.reactives.ApiCodeException;
import tw.rallafen.project.rtbaseframework.utils.JSONUtils;

public class FacebookLoginHelper {

    /**
     * Routes results forwarded through onActivityResult to the login callback registered in
     * init(); it stays null until init() runs.
     */
    private CallbackManager mCallbackManager;
    /**
     * Created in init(); it only reports token changes between onResume (startTracking) and
     * onPause (stopTracking).
     */
    private AccessTokenTracker mAccessTokenTracker;
    /**
     * May stay null: each call site checks it before use, so events arriving with no delegate are
     * dropped.
     */
    private Delegate mCallback = null;
    /**
     * Subscription of the Rx email request; rxDisposable disposes it and sets it back to null.
     */
    private Disposable mDisposable = null;

    public static interface Delegate {

        void onLoginSuccessfully();
        void onCurrentAccessTokenChanged();
        void demandToPopUpDialog(final String email);
    }

    /**
     * Runs on the main thread because of observeOn; on success or error it releases the
     * subscription through rxDisposable.
     */
    private class FacebookEmailSingleObserver extends DisposableSingleObserver<String> {

        String mEmail;

        @Override
        public void onError(final Throwable e) {

            rxDisposable();
        }

        @Override
        public void onSuccess(final String value) {

            mEmail = value;
            rxDisposable();
        }
    }

    private String getLogTag() {

        return getClass().getSimpleName();
    }

    /**
     * Returns this so it can be chained with setDelegate.
     */
    public FacebookLoginHelper init() {

        mCallbackManager = CallbackManager.Factory.create();
        mAccessTokenTracker = new MyAccessTokenTracker();

        LoginManager.getInstance().registerCallback(mCallbackManager, new MyFacebookCallback());
        return this;
    }

    public FacebookLoginHelper setDelegate(final Delegate delegate) {

        mCallback = delegate;
        return this;
    }

    /**
     * A token whose Profile has not been loaded yet counts as logged out, so both values must be
     * present.
     */
    public boolean determineLoginState() {

        final AccessToken token = AccessToken.getCurrentAccessToken();
        final Profile profile = Profile.getCurrentProfile();

        if (token == null || profile == null) {

            return false;
        }

        return true;
    }

    /**
     * The outcome does not come back here; it arrives through onActivityResult and then
     * MyFacebookCallback.
     */
    public void performLogin(final Activity activity) {

        final List<String> permission = Arrays.asList(
                "public_profile",
                "email");
        LoginManager
                .getInstance()
                .logInWithReadPermissions(
                        activity, permission);
    }

    /**
     * The message uses the profile name when one is known and otherwise a generic text; only the
     * positive button logs out, and the negative button just closes the dialog.
     */
    public void performLogout(final Activity activity) {

        final String logout = activity.getString(R.string.com_facebook_loginview_log_out_action);
        final String cancel = activity.getString(R.string.com_facebook_loginview_cancel_action);
        String message = activity.getString(R.string.com_facebook_loginview_logged_in_using_facebook);

        final Profile profile = Profile.getCurrentProfile();
        if (profile != null && profile.getName() != null) {

            message = String.format(activity.getString(R.string.com_facebook_loginview_logged_in_as), profile.getName());
        }

        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setMessage(message)
                .setCancelable(true)
                .setPositiveButton(logout, new PositiveDialogCallback())
                .setNegativeButton(cancel, null);

        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    public void onResume() {

        mAccessTokenTracker.startTracking();
    }

    public void onPause() {

        mAccessTokenTracker.stopTracking();
        // Also disposes any pending Rx email request, so its observer does not run after the
        // pause.
        rxDisposable();
    }

    public void onActivityResult(
            final int requestCode,
            final int resultCode,
            final Intent intent) {

        // Without this forwarding, none of the MyFacebookCallback methods would run.
        mCallbackManager.onActivityResult(requestCode, resultCode, intent);
    }

    public void refreshCurrentAccessTokenIfNeeded() {

        // Refreshes only when both a token and a profile exist, so nothing is refreshed when the
        // user is logged out.
        if (determineLoginState()) {

            AccessToken.refreshCurrentAccessTokenAsync();
        }
    }

    /**
     * Asks for just the email field with the current token; the call returns at once, and the
     * reply goes to FacebookGraphJSONObjectCallback.
     */
    public void makeGraphRequest() {

        final Bundle parameter = new Bundle();
        parameter.putString("fields", "email");

        final GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new FacebookGraphJSONObjectCallback()); //Callback
        request.setParameters(parameter); //Parameters
        request.executeAsync(); //執行
    }

    private void rxDisposable() {

        if (mDisposable != null) {

            // Nulling the field after disposing makes later calls do nothing until a new
            // subscription is stored.
            mDisposable.dispose();
            mDisposable = null;
        }
    }

    private void makeGraphRequestByRx() {

        final Bundle parameter = new Bundle();
        parameter.putString("fields", "email");

        // The callable runs on the io scheduler, GetFacebookEmail maps the response to the email,
        // and the result is delivered on the main thread.
        mDisposable = Single.fromCallable(new FacebookGraphApiCallable(parameter))
                .map(new GetFacebookEmail())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new FacebookEmailSingleObserver());
    }

    private class GetFacebookEmail implements Function<GraphResponse, String> {

        @Override
        public String apply(final GraphResponse graphResponse) throws Exception {

            // A Graph error is turned into an ApiCodeException carrying code "99973" and the
            // request's exception, so the Single ends in onError instead of mapping a response.
            if (graphResponse.getError() != null) {

                final FacebookRequestError requestError = graphResponse.getError();

                throw Exceptions.propagate(
                        new ApiCodeException("99973", requestError.getException()));
            }

            return JSONUtils.getStringFromJSON(
                    graphResponse.getJSONObject(), "email", getLogTag(), true);
        }
    }

    private class FacebookGraphJSONObjectCallback implements GraphRequest.GraphJSONObjectCallback {

        @Override
        public void onCompleted(
                final JSONObject jsonObject,
                final GraphResponse graphResponse) {

            // On a Graph error the dialog is requested with an empty string, as for a failed email
            // lookup below.
            if (graphResponse.getError() != null) {

                if (mCallback != null) {

                    mCallback.demandToPopUpDialog("");
                }
            } else {

                // Any exception from reading the field is caught, so the delegate still receives
                // "" and can show the dialog.
                try {

                    final String userEmail = JSONUtils.getStringFromJSON(
                            jsonObject, "email", getLogTag(), true);

                    if (mCallback != null) {

                        mCallback.demandToPopUpDialog(userEmail);
                    }
                } catch (Exception e) {

                    if (mCallback != null) {

                        mCallback.demandToPopUpDialog("");
                    }
                }
            }
        }
    }

    private class MyFacebookCallback implements FacebookCallback<LoginResult> {

        @Override
        public void onCancel() {

            // User may have tapped on the cancel button during the login flow.
        }

        @Override
        public void onError(final FacebookException error) {

            if (error == null || error.getMessage() == null) {

                // Unknown error...
            }
        }

        @Override
        public void onSuccess(final LoginResult loginResult) {

            // A null result is ignored: the delegate is not notified and no email request is made.
            if (loginResult == null) {

                return;
            }

            final AccessToken accessToken = loginResult.getAccessToken();
            String last_info = "";

            if (accessToken != null) {

                last_info = accessToken.getToken();
            }

            final Set<String> permissions = loginResult.getRecentlyGrantedPermissions();
            if (permissions != null) {

                last_info = "Permissions: ";
                for (String string :
                        permissions) {

                    last_info += string + ", ";
                }
            }

            // The delegate hears about the login before the email request starts, and the dialog
            // request comes later from the Graph callback.
            if (mCallback != null) {

                mCallback.onLoginSuccessfully();
            }

            makeGraphRequest();
        }
    }

    private class MyAccessTokenTracker extends AccessTokenTracker {

        @Override
        public void onCurrentAccessTokenChanged(
                final AccessToken oldAccessToken,
                final AccessToken currentAccessToken) {

            // Loading the profile for a new token lets determineLoginState return true; a null
            // token, as after logout, skips this step.
            if (currentAccessToken != null) {

                Profile.fetchProfileForCurrentAccessToken();
            }

            // The delegate is notified on every change, including logout.
            if (mCallback != null) {

                mCallback.onCurrentAccessTokenChanged();
            }
        }
    }

    private class PositiveDialogCallback implements DialogInterface.OnClickListener {

        @Override
        public void onClick(
                final DialogInterface dialog,
                final int which) {

            LoginManager.getInstance().logOut();
            // Clears the app's locally kept email to "" along with the SDK logout.
            MainApplication.getInstance().updateLocalCustomEmail("");
        }
    }
}
