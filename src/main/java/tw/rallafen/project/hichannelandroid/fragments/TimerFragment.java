/*
 * Lets the user set or clear a timer as an hour-and-minute countdown from now. The pickers are
 * prefilled from the trigger time stored in shared preferences, where 0 means no timer. Done
 * cancels the alert stored under the saved UUID and trigger time. It then either schedules a new
 * alert through ApiUtils and stores its trigger time, or, for 00:00, clears the timer. Cancel
 * clears the timer. The UUID is created once and persisted, so removal and creation refer to the
 * same alert.
 */
package tw.rallafen.project.hichannelandroid.fragments;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import tw.rallafen.project.hichannelandroid.R;
import tw.rallafen.project.hichannelandroid.activities.MainActivity;
import tw.rallafen.project.hichannelandroid.utils.ApiUtils;
import tw.rallafen.project.rtbaseframework.app.fragments.BaseFragment;
import tw.rallafen.project.rtbaseframework.utils.CodeUtils;
import tw.rallafen.project.rtbaseframework.utils.SharedPreferencesUtils;

public class TimerFragment extends BaseFragment {

    /**
     * Hour (0–23) and minute (0–59) of the countdown. Both are assigned in timerInitialization and
     * read by updateTimerPicker and updateTimer.
     */
    private NumberPicker mHourPicker;
    private NumberPicker mMinutePicker;

    private TimePicker mTimePicker;

    public TimerFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_timer_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View actionView = view.findViewById(R.id.actionCancel);
        if (actionView != null) {
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button is disabled only for the synchronous call and re-enabled once
                    // removeTimer returns.
                    v.setEnabled(false);
                    removeTimer();
                    v.setEnabled(true);
                }
            });
        }

        actionView = view.findViewById(R.id.actionDone);
        if (actionView != null) {
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setEnabled(false);
                    updateTimer();
                    v.setEnabled(true);
                }
            });
        }

        NumberPicker hourPicker = view.findViewById(R.id.hourPicker);
        NumberPicker minutePicker = view.findViewById(R.id.minutePicker);
        // The pickers are wired only when both exist in the layout; otherwise the fields stay
        // null.
        if (hourPicker != null && minutePicker != null) {
            timerInitialization(hourPicker, minutePicker);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        setUpActionBar(getString(R.string.timer_setting_title), true, true);
        ((MainActivity) getActivity()).setDrawerToggleIcon(true);
    }

    private void timerInitialization(NumberPicker hourPicker, NumberPicker minutePicker) {
        mHourPicker = hourPicker;
        mMinutePicker = minutePicker;

        // The full range of a day's hours, so a countdown can be at most 23 hours 59 minutes.
        mHourPicker.setMaxValue(23); // max value 23
        mHourPicker.setMinValue(0);
        mHourPicker.setValue(0);
        mHourPicker.setFormatter(new NumberPickerFormatter());

        mMinutePicker.setMaxValue(59); // max value 59
        mMinutePicker.setMinValue(0);
        mMinutePicker.setValue(0);
        mMinutePicker.setFormatter(new NumberPickerFormatter());

        // Called only after both fields are set, since updateTimerPicker writes to them.
        updateTimerPicker();
    }

    private void timerInitialization(TimePicker timePicker) {
        timePicker.setIs24HourView(true);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            //noinspection deprecation
            timePicker.setCurrentHour(0);
            //noinspection deprecation
            timePicker.setCurrentMinute(0);
        }
        else {
            timePicker.setHour(0);
            timePicker.setMinute(0);
        }

        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                Log.d(getLogTag(), "onTimeChanged - hourOfDay: " + hourOfDay + ", minute: "
                        + minute);
            }
        });

        mTimePicker = timePicker;

        updateTimerPicker();
    }

    private void updateTimerPicker() {
        // Epoch milliseconds of the pending alert; 0 means no timer, the value removeTimer writes.
        long preTriggerAt = SharedPreferencesUtils.retrieveLongFromSharePreference(getContext(), "_timer_preference_trigger_at");
        if (0L == preTriggerAt) {
            Log.i(getLogTag(), "updateTimerPicker - preTriggerAt = 0");
            return;
        }

        Log.i(getLogTag(), "updateTimerPicker - preTriggerAt: " + preTriggerAt);

        Calendar preCalendar = Calendar.getInstance();
        preCalendar.setTimeInMillis(preTriggerAt);
        int preHour = preCalendar.get(Calendar.HOUR_OF_DAY);
        int preMinute = preCalendar.get(Calendar.MINUTE);

        Calendar nowCalendar = Calendar.getInstance();
        int nowHour = nowCalendar.get(Calendar.HOUR_OF_DAY);
        int nowMinute = nowCalendar.get(Calendar.MINUTE);

        long deltaTimeInMillis = preTriggerAt - nowCalendar.getTimeInMillis();
        // Days are computed only for the log; the pickers get the remainder. Example: a trigger 90
        // minutes ahead gives a delta of 5,400,000 ms, days 0, hours 5,400,000 / 3,600,000 = 1,
        // remainder 1,800,000, minutes 30, seconds 0.
        long days = deltaTimeInMillis / (1000 * 60 * 60 * 24);
        long remainTimeInMillis = deltaTimeInMillis % (1000 * 60 * 60 * 24);
        long hours = remainTimeInMillis / (1000 * 60 * 60);
        remainTimeInMillis = remainTimeInMillis % (1000 * 60 * 60);
        long minutes = (remainTimeInMillis) / (1000 * 60);
        long seconds = (remainTimeInMillis % (1000 * 60)) / 1000;

        Log.i(getLogTag(), "updateTimerPicker - pre time: " + preHour + " : "
                + preMinute + ", now time: " + nowHour + " : " + nowMinute
                + ", remainingDays: " + days + ", remainingHours: " + hours
                + ", remainingMinutes: " + minutes + ", remainingSeconds: "
                + seconds);

        // A trigger time already past gives a negative delta, so hours and minutes are not
        // positive and the pickers keep their 0 values. A zero part likewise leaves its picker
        // unchanged.
        if (hours > 0) {
            mHourPicker.setValue((int) hours);
        }

        if (minutes > 0) {
            mMinutePicker.setValue((int) minutes);
        }
    }

    //////////////////////////// internal methods ////////////////////////////

    private void removeTimer() {
        // The UUID is created on first use and then kept in preferences, so every removal and
        // creation names the same alert.
        String randomUuid = SharedPreferencesUtils.retrieveStringFromSharePreference(getContext(), "_timer_preference_uuid");
        if (randomUuid == null || randomUuid.isEmpty()) {
            Log.i(getLogTag(), "updateTimer - generate UUID: " + randomUuid);
            randomUuid = UUID.randomUUID().toString();
            SharedPreferencesUtils.updateStringInSharePreference(getContext(), "_timer_preference_uuid", randomUuid);
        }
        else {
            Log.i(getLogTag(), "updateTimer - kept UUID: " + randomUuid);
        }

        // Cancels the alert identified by the stored UUID and trigger time, before the stored time
        // is reset to 0.
        long triggerAt = SharedPreferencesUtils.retrieveLongFromSharePreference(getContext(), "_timer_preference_trigger_at");
        Bundle bundle = new Bundle();
        bundle.putString("_uuid_random", randomUuid);
        bundle.putLong("_timer_trigger_at", triggerAt);
        ApiUtils.removeTimeAlert(getContext(), bundle);

        SharedPreferencesUtils.updateLongInSharePreference(getContext(), "_timer_preference_trigger_at", 0L);

        backToPrevious();
    }

    private void updateTimer() {
        String randomUuid = SharedPreferencesUtils.retrieveStringFromSharePreference(getContext(), "_timer_preference_uuid");
        if (randomUuid == null || randomUuid.isEmpty()) {
            Log.i(getLogTag(), "updateTimer - generate UUID: " + randomUuid);
            randomUuid = UUID.randomUUID().toString();
            SharedPreferencesUtils.updateStringInSharePreference(getContext(), "_timer_preference_uuid", randomUuid);
        }
        else {
            Log.i(getLogTag(), "updateTimer - kept UUID: " + randomUuid);
        }

        long triggerAt = SharedPreferencesUtils.retrieveLongFromSharePreference(getContext(), "_timer_preference_trigger_at");
        Bundle bundle = new Bundle();
        bundle.putString("_uuid_random", randomUuid);
        bundle.putLong("_timer_trigger_at", triggerAt);
        // Any existing alert is cancelled first, so a new time replaces the old alert instead of
        // adding a second one.
        ApiUtils.removeTimeAlert(getContext(), bundle);

        int hour = mHourPicker.getValue();
        int minute = mMinutePicker.getValue();

        Log.i(getLogTag(), "updateTimer - hour: " + hour + ", minute: " + minute);

        // 00:00 means clear: removeTimer repeats the cancel, zeroes the stored time and calls
        // backToPrevious.
        if (hour == 0 && minute == 0) {
            removeTimer();
            return;
        }

        // The offset is added to the current time, not set as a clock time. Example: at 22:50 with
        // 1 hour and 20 minutes picked, the trigger is 00:10 the next day, since Calendar.add
        // carries into the date.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.HOUR_OF_DAY, hour);
        calendar.add(Calendar.MINUTE, minute);
        Date time = calendar.getTime();
        triggerAt = calendar.getTimeInMillis();
        Log.i(getLogTag(), "updateTimer - triggerAt: " + triggerAt + ", date: "
                + CodeUtils.convertDateToString(time, ""));

        // Stored before scheduling, so updateTimerPicker and later cancels see this trigger time.
        SharedPreferencesUtils.updateLongInSharePreference(getContext(), "_timer_preference_trigger_at", triggerAt);
        Bundle createBundle = new Bundle();
        createBundle.putString("_uuid_random", randomUuid);
        createBundle.putLong("_timer_trigger_at", triggerAt);
        ApiUtils.createTimeAlert(getContext(), createBundle, triggerAt);

        // Both dialog callbacks are BackPressedCallback, so either dialog button leads out the
        // same way.
        showAlertDialog(true, null, getString(R.string.completion_of_setting_timer), null,
                null, new BackPressedCallback(), new BackPressedCallback());
    }

    private class NumberPickerFormatter implements NumberPicker.Formatter {

        @Override
        public String format(int value) {
            // Zero-pads to two digits, so 5 shows as 05. Locale.ENGLISH keeps ASCII digits
            // whatever the device locale is.
            return String.format(Locale.ENGLISH, "%02d", value);
        }
    }
}
