/*
 * Holds the activity list for the UI and derives two filtered views of it.
 * getActivityListInBackground triggers a list API call, and its callback stores a non-empty result
 * in a lazily created MutableLiveData. The tab and channel LiveData are Transformations.map views
 * over that source, filtered again with the current time whenever a new list is set. A check-in
 * call forwards its result to the caller's callback and then reloads the list. Both API callers
 * are created on first use and released through rxDisposableIfNeeded in onCleared.
 */
package tw.rallafen.project.hichannelandroid.models;

import android.app.Application;

import androidx.arch.core.util.Function;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tw.rallafen.project.hichannelandroid.async.api.HbActivityCheckInApiCaller;
import tw.rallafen.project.hichannelandroid.async.api.HbActivityListApiCaller;
import tw.rallafen.project.hichannelandroid.interfaces.HbActivity;
import tw.rallafen.project.rtbaseframework.interfaces.AsyncApiCallback;
import tw.rallafen.project.rtbaseframework.reactives.ApiDataDelegate;

public final class HbActivityViewModel extends AndroidViewModel
{
    public boolean needToShowPlayButton;

    private HbActivityListApiCaller mListApiCaller;
    private HbActivityCheckInApiCaller mCheckInApiCaller;

    private MutableLiveData<List<HbActivity>> mActivityListData;
    private LiveData<List<HbActivity>> mTabActivityListData;
    private LiveData<List<HbActivity>> mChannelActivityListData;

    @Override
    protected void onCleared()
    {
        this.unsubscribeSubscription();
    }

    public HbActivityViewModel(final Application application)
    {
        super(application);
    }

    private static String getLogTag()
    {
        return HbActivityViewModel.class.getSimpleName();
    }

    private void unsubscribeSubscription()
    {
        // Each caller is checked for null because a caller that was never used was never created.
        if (null != this.mListApiCaller)
            mListApiCaller.rxDisposableIfNeeded();

        if (null != this.mCheckInApiCaller)
            mCheckInApiCaller.rxDisposableIfNeeded();
    }

    private MutableLiveData<List<HbActivity>> getActivityList()
    {
        if (null == mActivityListData)
            mActivityListData = new MutableLiveData<>();

        return mActivityListData;
    }

    private void setActivityList(final List<HbActivity> activityList)
    {
        // Called for its side effect of creating the LiveData when needed. setValue must run on
        // the main thread, as LiveData requires.
        getActivityList();
        this.mActivityListData.setValue(activityList);
    }

    public boolean areActivitiesAvailable()
    {
        final List<HbActivity> hbActivityList = getActivityList().getValue();
        // False before the first successful load. The list callback never stores an empty list, so
        // once a list is loaded this stays true.
        return null != hbActivityList && !hbActivityList.isEmpty();
    }

    public LiveData<List<HbActivity>> getTabActivityList()
    {
        // Created once and cached, so every observer shares the same mapped LiveData.
        if (null == mTabActivityListData)
            mTabActivityListData = Transformations.map(getActivityList(), new TabActivityFilter());

        return mTabActivityListData;
    }

    public LiveData<List<HbActivity>> getChannelActivityList(final String channelId)
    {
        // Cached on the first call, so the channelId given then is the one filtered by. Later
        // calls with another id get the same LiveData until resetChannelActivityList clears the
        // cache.
        if (null == mChannelActivityListData)
            mChannelActivityListData = Transformations.map(getActivityList(), new ChannelActivityFilter(channelId));

        return mChannelActivityListData;
    }

    public void resetChannelActivityList()
    {
        // Only drops the reference; the next getChannelActivityList call builds a new mapped
        // LiveData for its channel id.
        mChannelActivityListData = null;
    }

    public void getActivityListInBackground()
    {
        // The caller is reused, so repeated calls go through one HbActivityListApiCaller.
        if (null == this.mListApiCaller)
            mListApiCaller = new HbActivityListApiCaller(new HbActivityListApiCallback());

        mListApiCaller.executeApiCall();
    }

    public void activityCheckInInBackground(final ApiDataDelegate dataDelegate, final AsyncApiCallback<JSONObject> apiCallback)
    {
        // Created only on the first call, so the apiCallback wrapped here is the one from that
        // call. Later calls only replace the data delegate before executing.
        if (null == this.mCheckInApiCaller)
            mCheckInApiCaller = new HbActivityCheckInApiCaller(new HbActivityCheckInCallback(apiCallback));

        mCheckInApiCaller.setApiData(dataDelegate).executeApiCall();
    }

    private class HbActivityListApiCallback implements AsyncApiCallback<List<HbActivity>>
    {
        @Override
        public void onApiHasResponse(List<HbActivity> hbActivityList, Throwable throwable)
        {
            // Errors, null and empty responses are ignored, so the previous list and its filtered
            // views stay as they were.
            if (null == throwable && null != hbActivityList && !hbActivityList.isEmpty())
            {
                HbActivityViewModel.this.setActivityList(hbActivityList);
            }
        }
    }

    private class HbActivityCheckInCallback implements AsyncApiCallback<JSONObject>
    {
        private AsyncApiCallback<JSONObject> mCallback;

        private HbActivityCheckInCallback(final AsyncApiCallback<JSONObject> delegate)
        {
            this.mCallback = delegate;
        }

        @Override
        public void onApiHasResponse(JSONObject jsonObject, Throwable throwable)
        {
            // The caller's callback runs first, with the error if there is one. The list is then
            // reloaded whether or not the check-in succeeded.
            if (null != this.mCallback)
                this.mCallback.onApiHasResponse(jsonObject, throwable);

            HbActivityViewModel.this.getActivityListInBackground();
        }
    }

    private abstract class BaseActivityFilter implements Function<List<HbActivity>, List<HbActivity>>
    {
        @Override
        public List<HbActivity> apply(List<HbActivity> hbActivityList)
        {
            final List<HbActivity> filteredActivityList = new ArrayList<>();
            // One timestamp serves the whole pass, so every activity is judged against the same
            // instant. The filter runs again only when the source list changes, not as time
            // passes.
            final long currentTime = System.currentTimeMillis();

            for (final HbActivity hbActivity : hbActivityList)
            {
                if (this.isAvailable(hbActivity, currentTime))
                    filteredActivityList.add(hbActivity);
            }

            return filteredActivityList;
        }

        protected abstract boolean isAvailable(final HbActivity hbActivity, final long dateTime);
    }

    private class TabActivityFilter extends BaseActivityFilter
    {
        @Override
        protected boolean isAvailable(HbActivity hbActivity, long dateTime)
        {
            // Both the tab flag and the check-in window must hold.
            return hbActivity.isAvailableForTab() && hbActivity.isAvailableToCheckIn(dateTime);
        }
    }

    private class ChannelActivityFilter extends BaseActivityFilter
    {
        private String mChannelId;

        private ChannelActivityFilter(final String channelId)
        {
            mChannelId = channelId;
        }

        @Override
        protected boolean isAvailable(HbActivity hbActivity, long dateTime)
        {
            // An activity is kept only if it lists this filter's channel id and is within its
            // check-in window.
            return hbActivity.isAvailableForChannel(mChannelId) && hbActivity.isAvailableToCheckIn(dateTime);
        }
    }
}
