package tw.rallafen.project.hichannelandroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.messaging.RemoteMessage;
import com.valriria.ValririaInterstitialAD;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import tw.rallafen.project.hichannelandroid.activities.SplashScreenActivity;
import tw.rallafen.project.hichannelandroid.firebase.cloudmessaging.MyFirebaseMessagingService;
import tw.rallafen.project.hichannelandroid.models.ChannelManager;
import tw.rallafen.project.hichannelandroid.models.MyDbHelper;

/**
 * Android's part for the app under Robolectric, used by ./start and by the job tests: it starts the
 * launcher activity, creates the activities and services that the app starts (handing results
 * back), fires alarms and notification actions, delivers push messages, and reads the screen.
 * Robolectric creates the application (MainApplication, from the manifest).
 */
public class AppHost {

    /**
     * The device's Play services: Robolectric has none, so the real AdvertisingIdClient would throw.
     */
    @Implements(AdvertisingIdClient.class)
    public static class PlayServicesAdvertisingId {
        @Implementation
        public static AdvertisingIdClient.Info getAdvertisingIdInfo(Context context) {
            return new AdvertisingIdClient.Info("38400000-8cf0-11bd-b23e-10b96e40000d", false);
        }
    }

    private static final long STEP_MILLIS = 50;
    private static final int QUIET_STEPS = 6;
    private static final int MAX_STEPS = 400;
    private static final long DUE_SOON_MILLIS = 1000;

    private final List<ActivityController<? extends Activity>> mActivities = new ArrayList<>();
    private final Map<ComponentName, ServiceController<? extends Service>> mServices = new LinkedHashMap<>();
    private final Map<Activity, Intent> mStartedForResult = new HashMap<>();
    /** Other apps in front of this one (browser, store, dialer), by what they were opened with. */
    private final List<String> mOutside = new ArrayList<>();
    private int mStartId;
    private final Canvas mFrame = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));

    public AppHost() throws Exception {
        StubServerHelper.ensureStarted();
        // A new process: Robolectric gives each test a new application, but the app's singletons
        // are plain statics that would outlive the previous one.
        ReflectionHelpers.setStaticField(ChannelManager.class, "instance", null);
        ReflectionHelpers.setStaticField(MyDbHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(MyDbHelper.class, "mSQLiteDb", null);
        ReflectionHelpers.setStaticField(ValririaInterstitialAD.class, "showing", null);
        ReflectionHelpers.setStaticField(MainApplication.class, "sTracker", null);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // The device plays any stream URL: an hour long, ready after a short buffering.
        ShadowMediaPlayer.setMediaInfoProvider(
                (DataSource source) -> new ShadowMediaPlayer.MediaInfo(3_600_000, 300));
    }

    public Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the launcher activity, as Android does, and runs until the app waits for the user. */
    public AppHost launch() {
        final Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app(), SplashScreenActivity.class);
        mActivities.add(Robolectric.buildActivity(SplashScreenActivity.class, intent).setup());
        settle();
        return this;
    }

    public Activity top() {
        return mActivities.isEmpty() ? null : mActivities.get(mActivities.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> serviceClass) {
        final ServiceController<? extends Service> controller = mServices.get(new ComponentName(app(), serviceClass));
        return controller == null ? null : (T) controller.get();
    }

    /**
     * Runs the main looper, background work and the app's requests to Android until all is quiet:
     * nothing ran, nothing is due within a second, and no background work is running. The clock
     * moves on with the time that passes (at most MAX_STEPS steps, so a repeating task can't hold it).
     */
    public void settle() {
        final ShadowLooper looper = shadowOf(Looper.getMainLooper());
        int quiet = 0;
        for (int step = 0; quiet < QUIET_STEPS && step < MAX_STEPS; step++) {
            boolean worked = !looper.isIdle();
            looper.idle();
            worked |= startRequestedActivities() | startRequestedServices() | finishActivities();
            drawFrame();
            final long next = looper.getNextScheduledTaskTime().toMillis();
            final boolean dueSoon = next > 0 && next - SystemClock.uptimeMillis() <= DUE_SOON_MILLIS;
            quiet = worked || dueSoon || backgroundWorkRunning() ? 0 : quiet + 1;
            sleep();
            looper.idleFor(Duration.ofMillis(STEP_MILLIS));
        }
    }

    /** Whether another thread is in network I/O, or running the app's own code. */
    private static boolean backgroundWorkRunning() {
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            final StackTraceElement[] frames = entry.getValue();
            if (entry.getKey() == Thread.currentThread() || frames.length == 0) {
                continue;
            }
            final String top = frames[0].getClassName();
            if (top.startsWith("sun.nio.ch.") || top.startsWith("java.net.") || top.startsWith("sun.security.ssl.")) {
                return true;
            }
            if (entry.getKey().getState() == Thread.State.RUNNABLE) {
                for (StackTraceElement frame : frames) {
                    if (frame.getClassName().startsWith("tw.rallafen.project.") || frame.getClassName().startsWith("com.valriria.")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** Draws the shown windows, as the display does each frame; scrolls and slides move on in it. */
    private void drawFrame() {
        for (View root : roots()) {
            root.draw(mFrame);
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(STEP_MILLIS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private boolean startRequestedActivities() {
        final ShadowApplication shadowApp = shadowOf(app());
        boolean worked = false;
        for (Intent intent = shadowApp.getNextStartedActivity(); intent != null; intent = shadowApp.getNextStartedActivity()) {
            worked = true;
            final Class<? extends Activity> activityClass = appActivity(intent);
            if (activityClass == null) {
                openOutside("opened " + (intent.getData() != null ? intent.getData() : intent.getAction()));
                continue;
            }
            // An activity of the app started from outside (a notification) brings the app to the front.
            mOutside.clear();
            final Activity caller = top();
            if (caller != null) {
                final Intent forResult = shadowOf(caller).peekNextStartedActivityForResult() != null
                        ? shadowOf(caller).getNextStartedActivityForResult().intent : null;
                if (reuseExisting(activityClass, intent)) {
                    continue;
                }
                mActivities.get(mActivities.size() - 1).pause();
                final ActivityController<? extends Activity> started = Robolectric.buildActivity(activityClass, intent).setup();
                if (forResult != null) {
                    mStartedForResult.put(started.get(), forResult);
                }
                mActivities.add(started);
                mActivities.get(mActivities.size() - 2).stop();
            } else {
                mActivities.add(Robolectric.buildActivity(activityClass, intent).setup());
            }
        }
        return worked;
    }

    /** Another app (browser, store, dialer) comes to the front; the app's activity stops until back. */
    private void openOutside(String what) {
        if (mOutside.isEmpty() && top() != null && !top().isFinishing()) {
            mActivities.get(mActivities.size() - 1).pause().stop();
        }
        mOutside.add(what);
    }

    /**
     * SINGLE_TOP (flag or manifest launch mode) or CLEAR_TOP to an activity already running: it
     * gets the intent as a new one.
     */
    private boolean reuseExisting(Class<? extends Activity> activityClass, Intent intent) {
        if (top().getClass() == activityClass && launchMode(intent) == ActivityInfo.LAUNCH_SINGLE_TOP) {
            mActivities.get(mActivities.size() - 1).newIntent(intent);
            return true;
        }
        if ((intent.getFlags() & (Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP)) == 0) {
            return false;
        }
        for (int i = mActivities.size() - 1; i >= 0; i--) {
            if (mActivities.get(i).get().getClass() == activityClass) {
                while (mActivities.size() - 1 > i) {
                    mActivities.get(mActivities.size() - 1).get().finish();
                    finishActivities();
                }
                mActivities.get(i).newIntent(intent);
                return true;
            }
        }
        return false;
    }

    private int launchMode(Intent intent) {
        try {
            return app().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            return ActivityInfo.LAUNCH_MULTIPLE;
        }
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Activity> appActivity(Intent intent) {
        final ComponentName component = intent.getComponent();
        if (component == null) {
            return null;
        }
        try {
            return (Class<? extends Activity>) Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** Destroys the activities that finished; the one below comes back, with a result if it asked. */
    private boolean finishActivities() {
        boolean worked = false;
        for (int i = mActivities.size() - 1; i >= 0; i--) {
            final ActivityController<? extends Activity> controller = mActivities.get(i);
            final Activity activity = controller.get();
            if (!activity.isFinishing()) {
                continue;
            }
            worked = true;
            final boolean wasTop = i == mActivities.size() - 1;
            mActivities.remove(i);
            controller.pause().stop().destroy();
            final Activity below = top();
            final Intent request = mStartedForResult.remove(activity);
            if (request != null && below != null) {
                shadowOf(below).receiveResult(request, shadowOf(activity).getResultCode(),
                        shadowOf(activity).getResultIntent());
            }
            if (wasTop && below != null && mOutside.isEmpty()) {
                mActivities.get(mActivities.size() - 1).restart().resume();
            }
        }
        return worked;
    }

    @SuppressWarnings("unchecked")
    private boolean startRequestedServices() {
        final ShadowApplication shadowApp = shadowOf(app());
        boolean worked = false;
        for (Intent intent = shadowApp.getNextStartedService(); intent != null; intent = shadowApp.getNextStartedService()) {
            worked = true;
            ServiceController<? extends Service> controller = mServices.get(intent.getComponent());
            if (controller == null) {
                try {
                    controller = Robolectric.buildService(
                            (Class<? extends Service>) Class.forName(intent.getComponent().getClassName()), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                mServices.put(intent.getComponent(), controller);
            }
            controller.withIntent(intent).startCommand(0, ++mStartId);
        }
        for (Intent intent = shadowApp.getNextStoppedService(); intent != null; intent = shadowApp.getNextStoppedService()) {
            worked |= destroyService(intent.getComponent());
        }
        for (ComponentName name : new ArrayList<>(mServices.keySet())) {
            if (shadowOf(mServices.get(name).get()).isStoppedBySelf()) {
                worked |= destroyService(name);
            }
        }
        return worked;
    }

    private boolean destroyService(ComponentName name) {
        final ServiceController<? extends Service> controller = mServices.remove(name);
        if (controller != null) {
            controller.destroy();
        }
        return controller != null;
    }

    /* ---- What the user does ---- */

    /** Clicks the visible view showing the text (or the list row holding it); false when none does. */
    public boolean tap(String text) {
        final View view = find(text);
        if (view == null) {
            return false;
        }
        View target = view;
        while (target != null && !target.isClickable()) {
            target = target.getParent() instanceof View ? (View) target.getParent() : null;
        }
        (target != null ? target : view).performClick();
        settle();
        return true;
    }

    /** Pulls the shown list down to refresh it. */
    public boolean pull() {
        final List<SwipeRefreshLayout> layouts = new ArrayList<>();
        for (View root : roots()) {
            collect(root, SwipeRefreshLayout.class, layouts);
        }
        layouts.removeIf(layout -> !layout.isShown() || !layout.isEnabled());
        if (layouts.isEmpty()) {
            return false;
        }
        final SwipeRefreshLayout layout = layouts.get(layouts.size() - 1);
        layout.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(layout, "mListener").onRefresh();
        settle();
        return true;
    }

    /** Picks the action-bar item with this title. */
    public boolean menu(String title) {
        final Toolbar toolbar = findToolbar(top().getWindow().getDecorView());
        if (toolbar == null) {
            return false;
        }
        for (int i = 0; i < toolbar.getMenu().size(); i++) {
            if (title.contentEquals(toolbar.getMenu().getItem(i).getTitle()) && toolbar.getMenu().getItem(i).isVisible()) {
                toolbar.getMenu().performIdentifierAction(toolbar.getMenu().getItem(i).getItemId(), 0);
                settle();
                return true;
            }
        }
        return false;
    }

    /** Types into the focused text field (else the first) and presses its IME action. */
    public boolean type(String text) {
        final List<EditText> fields = new ArrayList<>();
        for (View root : roots()) {
            collect(root, EditText.class, fields);
        }
        fields.removeIf(field -> !field.isShown());
        if (fields.isEmpty()) {
            return false;
        }
        int index = 0;
        for (int i = 0; i < fields.size(); i++) {
            if (fields.get(i).isFocused()) {
                index = i;
            }
        }
        final EditText field = fields.get(index);
        field.requestFocus();
        field.setText(text);
        field.onEditorAction(field.getImeOptions() & EditorInfo.IME_MASK_ACTION);
        // As a keyboard's next key: the focus moves on to the next field, or leaves the last one.
        if (index + 1 < fields.size()) {
            fields.get(index + 1).requestFocus();
        } else {
            field.clearFocus();
        }
        settle();
        return true;
    }

    /** Back: leaves another app in front, else closes the dialog, else goes back in the app. */
    public void back() {
        final Dialog dialog = topDialog();
        if (!mOutside.isEmpty()) {
            mOutside.remove(mOutside.size() - 1);
            if (mOutside.isEmpty() && top() != null) {
                mActivities.get(mActivities.size() - 1).restart().resume();
            }
        } else if (dialog != null) {
            dialog.onBackPressed();
        } else if (top() != null) {
            top().onBackPressed();
        }
        settle();
    }

    /** Home: another app comes to the front at once, and the app's activity stops until back. */
    public void home() {
        openOutside("home");
        settle();
    }

    /** The FCM service receives a message with this body, as Play services deliver it. */
    public void push(String body) {
        final Map<String, String> data = new HashMap<>();
        data.put("my_custom_body", body);
        final ServiceController<MyFirebaseMessagingService> controller =
                Robolectric.buildService(MyFirebaseMessagingService.class).create();
        controller.get().onMessageReceived(new RemoteMessage(data, null));
        controller.destroy();
        settle();
    }

    /** Fires the alarms that are set, as if their time had come: the device's clock stands still between commands. */
    public int alarms() {
        final AlarmManager alarmManager = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        final ShadowAlarmManager shadowAlarms = shadowOf(alarmManager);
        final List<ShadowAlarmManager.ScheduledAlarm> scheduled = new ArrayList<>(shadowAlarms.getScheduledAlarms());
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            shadowAlarms.fireAlarm(alarm);
        }
        settle();
        return scheduled.size();
    }

    /** Presses the first action of the notification whose texts hold the text ("" = any). */
    public boolean notificationAction(String text) throws PendingIntent.CanceledException {
        final Notification notification = notification(text);
        if (notification == null || notification.actions == null || notification.actions.length == 0) {
            return false;
        }
        notification.actions[0].actionIntent.send();
        settle();
        return true;
    }

    /** Taps the notification whose texts hold the text. */
    public boolean notificationTap(String text) throws PendingIntent.CanceledException {
        final Notification notification = notification(text);
        if (notification == null || notification.contentIntent == null) {
            return false;
        }
        notification.contentIntent.send();
        if ((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
            final NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
            for (StatusBarNotification shown : manager.getActiveNotifications()) {
                if (shown.getNotification() == notification) {
                    manager.cancel(shown.getTag(), shown.getId());
                }
            }
        }
        settle();
        return true;
    }

    public Notification notification(String text) {
        final NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            if (describe(notification).contains(text)) {
                return notification;
            }
        }
        for (ServiceController<? extends Service> controller : mServices.values()) {
            final Notification foreground = shadowOf(controller.get()).getLastForegroundNotification();
            if (foreground != null && !shadowOf(controller.get()).isForegroundStopped()
                    && describe(foreground).contains(text)) {
                return foreground;
            }
        }
        return null;
    }

    private static String describe(Notification notification) {
        final StringBuilder builder = new StringBuilder()
                .append(notification.extras.getCharSequence(Notification.EXTRA_TITLE)).append(" | ")
                .append(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        if (notification.actions != null) {
            for (Notification.Action action : notification.actions) {
                builder.append(" [").append(action.title).append(']');
            }
        }
        return builder.toString();
    }

    /* ---- What the screen shows ---- */

    public Dialog topDialog() {
        final List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    private List<View> roots() {
        final List<View> roots = new ArrayList<>();
        if (!mOutside.isEmpty()) {
            return roots;
        }
        final Dialog dialog = topDialog();
        if (dialog != null) {
            roots.add(dialog.getWindow().getDecorView());
        }
        if (top() != null) {
            roots.add(top().getWindow().getDecorView());
        }
        return roots;
    }

    /**
     * The shown view whose text (or description) is the text, else one that holds it; of several,
     * the one drawn last (on top), a clickable one before a label.
     */
    public View find(String text) {
        // Only the top window takes taps: a dialog, else the activity.
        for (View root : roots().subList(0, Math.min(1, roots().size()))) {
            final List<View> views = new ArrayList<>();
            collect(root, View.class, views);
            View equal = null;
            View holding = null;
            for (View view : views) {
                final String shown = label(view);
                if (shown != null && view.isShown() && shown.contains(text)) {
                    holding = view;
                    // A control showing the text wins over a label showing the same.
                    if (shown.equals(text) && (equal == null || view.isClickable() || !equal.isClickable())) {
                        equal = view;
                    }
                }
            }
            if (equal != null || holding != null) {
                return equal != null ? equal : holding;
            }
        }
        return null;
    }

    /** A view's text or description; a text field, its hint; a web page, its URL; an unlabelled control, its class. */
    private static String label(View view) {
        if (view instanceof EditText && ((EditText) view).getText().length() == 0) {
            return "field: " + ((EditText) view).getHint();
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            return ((TextView) view).getText().toString();
        }
        if (view.getContentDescription() != null && view.getContentDescription().length() > 0) {
            return view.getContentDescription().toString();
        }
        if (view instanceof WebView) {
            return "web " + ((WebView) view).getUrl();
        }
        return view.isClickable() && !hasLabelInside(view) ? view.getClass().getSimpleName() : null;
    }

    private static boolean hasLabelInside(View view) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final View child = ((ViewGroup) view).getChildAt(i);
                if (child.isShown() && (label(child) != null || hasLabelInside(child))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> into) {
        if (type.isInstance(view)) {
            into.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, into);
            }
        }
    }

    private static Toolbar findToolbar(View root) {
        final List<Toolbar> toolbars = new ArrayList<>();
        collect(root, Toolbar.class, toolbars);
        return toolbars.isEmpty() ? null : toolbars.get(0);
    }

    /** The screen as text: activity, toolbar title, shown texts (a list row a line), dialog, toast, notification. */
    public String screen() {
        final StringBuilder out = new StringBuilder();
        final Activity activity = mOutside.isEmpty() ? top() : null;
        if (!mOutside.isEmpty()) {
            out.append("== outside the app: ").append(mOutside.get(mOutside.size() - 1)).append(" ==\n");
        } else if (activity == null) {
            out.append("== the app is closed ==\n");
        }
        if (activity != null) {
            out.append("== ").append(activity.getClass().getSimpleName()).append(" ==\n");
            final Toolbar toolbar = findToolbar(activity.getWindow().getDecorView());
            if (toolbar != null && toolbar.getTitle() != null && toolbar.getTitle().toString().trim().length() > 0) {
                out.append("title: ").append(toolbar.getTitle()).append('\n');
            }
            appendTexts(activity.getWindow().getDecorView(), out);
        }
        final Dialog dialog = activity != null ? topDialog() : null;
        if (dialog != null) {
            out.append("-- dialog --\n");
            appendTexts(dialog.getWindow().getDecorView(), out);
        }
        final Toast toast = ShadowToast.getLatestToast();
        if (toast != null) {
            out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
            ShadowToast.reset();
        }
        final Notification notification = notification("");
        if (notification != null) {
            out.append("notification: ").append(describe(notification)).append('\n');
        }
        return out.toString();
    }

    private void appendTexts(View root, StringBuilder out) {
        if (!root.isShown()) {
            return;
        }
        if (root.getParent() instanceof RecyclerView) {
            final StringBuilder row = new StringBuilder();
            final List<View> views = new ArrayList<>();
            collect(root, View.class, views);
            for (View view : views) {
                final String shown = label(view);
                if (shown != null && view.isShown() && !(view instanceof Toolbar)) {
                    row.append(row.length() == 0 ? "" : " | ").append(shown.trim());
                }
            }
            if (row.length() > 0) {
                out.append("  * ").append(row).append('\n');
            }
            return;
        }
        final String shown = label(root);
        if (shown != null && shown.trim().length() > 0) {
            out.append(root instanceof TextView ? "" : "[").append(shown.trim())
                    .append(root instanceof TextView ? "" : "]").append('\n');
        }
        if (root instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) root;
            // A later child group that fills the parent (a fragment shrouding another) hides the
            // ones before it.
            int first = 0;
            for (int i = group.getChildCount() - 1; i > 0 && first == 0; i--) {
                final View child = group.getChildAt(i);
                if (child instanceof ViewGroup && child.isShown() && child.getWidth() == group.getWidth()
                        && child.getHeight() == group.getHeight() && group.getHeight() > 0) {
                    first = i;
                }
            }
            for (int i = first; i < group.getChildCount(); i++) {
                appendTexts(group.getChildAt(i), out);
            }
        }
    }
}
