/*
 * Sets up the app process when it is created: a persistent install UUID, activity lifecycle
 * counters, RxJava's global error handler and main-thread scheduler, and the Facebook, Flurry,
 * Google Analytics and Crashlytics SDKs. The static instance and its accessors let other code ask
 * whether any activity is visible or resumed, whether MainActivity is alive and whether a Facebook
 * login exists, and give access to the analytics trackers. onCreate must run before
 * getDefaultTracker, which needs the stored UUID and the GoogleAnalytics instance. onTerminate
 * removes the lifecycle handler and shuts down the channel and database singletons.
 */
package tw.rallafen.project.hichannelandroid;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.fabric.sdk.android.Fabric;
import io.reactivex.Scheduler;
import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.plugins.RxJavaPlugins;

import java.lang.ref.WeakReference;
import java.util.UUID;
import java.util.concurrent.Callable;

import tw.rallafen.project.hichannelandroid.activities.MainActivity;
import tw.rallafen.project.hichannelandroid.models.ChannelManager;
import tw.rallafen.project.hichannelandroid.models.MyDbHelper;
import tw.rallafen.project.rtbaseframework.reactives.AppRxJavaErrorHandler;
import tw.rallafen.project.rtbaseframework.utils.SharedPreferencesUtils;

public final class MainApplication extends MultiDexApplication {
    private Application.ActivityLifecycleCallbacks mCallback;
    private static MainApplication mInstance;
    private String mAppUuid;

    private WeakReference<Activity> mActivityRef;
    private static GoogleAnalytics sAnalytics;
    private static Tracker sTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that code run later in onCreate can reach the application through
        // getInstance.
        mInstance = this;

        // Must run before any getDefaultTracker call, which copies the UUID onto the tracker only
        // when it is set.
        this.initAppUuid();

        if (null == mCallback) {
            mCallback = new MyLifecycleHandler();
        }
        registerActivityLifecycleCallbacks(mCallback);

        AppEventsLogger.activateApp(this);
        this.setRxJavaPluginsErrorHandler();
        this.setRxAndroidPluginsScheduler();

        new FlurryAgent.Builder()
                .withLogEnabled(true)
                .withCaptureUncaughtExceptions(true)
                .withContinueSessionMillis(10)
                .withLogLevel(Log.VERBOSE)
                .build(this, getString(R.string.yahoo_flurry_api_key));

        // getDefaultTracker reads this field, so calling it before onCreate fails with a null
        // pointer.
        sAnalytics = GoogleAnalytics.getInstance(this);

        Fabric.with(this, new Crashlytics());
    }

    @Override
    public void onTerminate() {
        if (null != mCallback) {
            unregisterActivityLifecycleCallbacks(mCallback);
            mCallback = null;
        }

        ChannelManager.getInstance().onTerminate();
        MyDbHelper.getInstance().terminate();

        mInstance = null;
        super.onTerminate();
    }

    public synchronized static MainApplication getInstance() {
        return mInstance;
    }

    private String getLogTag() {
        return this.getClass().getSimpleName();
    }

    /**
     * True while at least one activity is between onStart and onStop.
     */
    public boolean isApplicationVisible() {
        return (null != mCallback && ((MyLifecycleHandler) mCallback).isApplicationVisible());
    }

    /**
     * True while at least one activity is between onResume and onPause.
     */
    public boolean isApplicationInForeground() {
        return (null != mCallback && ((MyLifecycleHandler) mCallback).isApplicationInForeground());
    }

    /**
     * True only while a MainActivity created in this process still exists and has not been
     * garbage-collected; the weak reference keeps the application from holding it in memory.
     */
    public boolean hasActivityInstance() {
        return (null != mActivityRef && null != mActivityRef.get());
    }

    public String getLocalCustomEmail() {
        return SharedPreferencesUtils.retrieveStringFromSharePreference(this, "_identified_email");
    }

    public void updateLocalCustomEmail(String email) {
        SharedPreferencesUtils.updateStringInSharePreference(this, "_identified_email", email);
    }

    /**
     * Counts lifecycle events instead of tracking activities. Android starts the next activity
     * before it stops the previous one, so the counts never fall level while switching screens.
     * For example: A started gives (1, 0), B started gives (2, 0), A stopped gives (2, 1), and
     * started still exceeds stopped.
     */
    private class MyLifecycleHandler implements Application.ActivityLifecycleCallbacks {
        private int resumed;
        private int paused;
        private int started;
        private int stopped;

        @Override
        public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {
            // Only a MainActivity is remembered, and a newer MainActivity replaces the reference
            // to an older one.
            if (activity instanceof MainActivity) {
                mActivityRef = new WeakReference<>(activity);
            }
        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
            // Any destroyed MainActivity clears the reference, whichever instance it points to.
            if (activity instanceof MainActivity && null != mActivityRef) {
                mActivityRef = null;
            }
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {
        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
            ++resumed;
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {
            ++paused;
        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {
            ++started;
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
            ++stopped;
        }

        private boolean isApplicationVisible() {
            return started > stopped;
        }

        private boolean isApplicationInForeground() {
            return resumed > paused;
        }

    }

    /**
     * Counts as logged in only when both the access token and the profile are present.
     */
    public boolean determineFacebookLoginState() {
        @Nullable AccessToken accessToken = AccessToken.getCurrentAccessToken();
        @Nullable Profile profile = Profile.getCurrentProfile();
        return (null != accessToken && null != profile);
    }

    private void setRxJavaPluginsErrorHandler() {
        // Errors that RxJava cannot deliver to a subscriber go to this handler, tagged with the
        // class name.
        RxJavaPlugins.setErrorHandler(new AppRxJavaErrorHandler(this.getLogTag()));
    }

    private void setRxAndroidPluginsScheduler() {

        // The true flag posts asynchronous messages, which are not held behind the looper's sync
        // barriers, such as the one set while a frame is drawn.
        Scheduler scheduler = AndroidSchedulers.from(Looper.getMainLooper(), true);

        // Both hooks return the same scheduler: the first replaces the default one when RxAndroid
        // initializes its main-thread scheduler, and the second replaces each value
        // AndroidSchedulers.mainThread returns.
        RxAndroidPlugins.setInitMainThreadSchedulerHandler(new Function<Callable<Scheduler>, Scheduler>() {
            @Override
            public Scheduler apply(@io.reactivex.annotations.NonNull Callable<Scheduler> schedulerCallable) throws Exception {
                return scheduler;
            }
        });

        RxAndroidPlugins.setMainThreadSchedulerHandler(new Function<Scheduler, Scheduler>() {
            @Override
            public Scheduler apply(@io.reactivex.annotations.NonNull Scheduler defaultScheduler) throws Exception {
                return scheduler;
            }
        });

    }

    @NonNull
    public FirebaseAnalytics getFirebaseAnalyticInstance(Context context) {
        // Collection is enabled on each call, and the instance is returned rather than kept here.
        @NonNull FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);

        //5 seconds
        mFirebaseAnalytics.setMinimumSessionDuration(5000);
        //3 mins
        mFirebaseAnalytics.setSessionTimeoutDuration(180000);

        return mFirebaseAnalytics;
    }

    /**
     * Synchronized so that concurrent first calls create only one tracker; later calls return the
     * stored one.
     */
    synchronized public Tracker getDefaultTracker() {
        if (sTracker == null) {
            sTracker = sAnalytics.newTracker(R.xml.global_tracker);
            sTracker.enableAdvertisingIdCollection(true);

            if (null != mAppUuid) {
                // "&uid" is the Google Analytics user id field, so all hits from this install
                // share one user id.
                sTracker.set("&uid", mAppUuid);
            }
        }
        return sTracker;
    }

    /**
     * The UUID is created once and stored, so it stays the same across launches; a missing or
     * empty stored value leads to a new one.
     */
    private void initAppUuid() {
        String uuid = SharedPreferencesUtils.retrieveStringFromSharePreference(this, "_app_uuid");
        if (null == uuid || uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            SharedPreferencesUtils.updateStringInSharePreference(this, "_app_uuid", uuid);
        }
        mAppUuid = uuid;
    }
}
