/*
 * Shows a list of app and device facts, one label and value per row, in alternating white and blue
 * rows. onCreate resolves the two row colors, onViewCreated finds the list view, and
 * setupRecyclerView builds the rows by pairing a string array of titles with values taken from
 * resources, Build and the current network type. AppInfoAdapter hands each row to
 * AppInfoItemViewHolder, which uses the colors resolved in onCreate, so the fragment must be
 * created before any row binds. onResume sets the action bar title and switches the host
 * MainActivity's drawer toggle icon.
 */
package tw.rallafen.project.hichannelandroid.fragments;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import tw.rallafen.project.hichannelandroid.R;
import tw.rallafen.project.hichannelandroid.activities.MainActivity;
import tw.rallafen.project.rtbaseframework.adapters.AbstractRecycleListAdapter;
import tw.rallafen.project.rtbaseframework.app.fragments.BaseFragment;
import tw.rallafen.project.rtbaseframework.models.SideMenuData;
import tw.rallafen.project.rtbaseframework.utils.CodeUtils;

public class AppInfoFragment extends BaseFragment {

    /**
     * Row background colors, resolved once in onCreate; even positions use white and odd ones
     * blue.
     */
    private int mBlueColor;
    private int mWhiteColor;

    public AppInfoFragment() { }

    @Override
    public void onCreate(@Nullable Bundle aSavedInstanceState) {

        super.onCreate(aSavedInstanceState);
        mBlueColor = ContextCompat.getColor(getContext(), R.color.blue_009);
        mWhiteColor = ContextCompat.getColor(getContext(), android.R.color.white);
    }

    @Override
    public View onCreateView(LayoutInflater aInflater, @Nullable ViewGroup aTarget, Bundle aSavedInstanceState) {

        return aInflater.inflate(R.layout.fragment_app_info, aTarget, false);
    }

    @Override
    public void onViewCreated(View aView, @Nullable Bundle aSavedInstanceState) {

        super.onViewCreated(aView, aSavedInstanceState);
        RecyclerView recyclerView = aView.findViewById(R.id.recycler_view);
        setupRecyclerView(recyclerView);
    }

    @Override
    public void onResume() {

        super.onResume();

        // Runs on every resume, not only the first, so the title and drawer icon are set again on
        // return to this screen; the host must be MainActivity or the cast throws.
        setUpActionBar(getString(R.string.app_info), true, true);
        ((MainActivity) getActivity()).setDrawerToggleIcon(true);
    }

    private void setupRecyclerView(RecyclerView aRecyclerView) {

        // A layout without recycler_view leaves the screen empty instead of failing.
        if (null == aRecyclerView) {
            return;
        }

        // Values in display order: index i is paired with title i of R.array.app_info_title, so
        // both must keep the same order, and the title array must not have more than the seven
        // entries added here or get(i) throws.
        List<String> appInfoGeneral = new ArrayList<>();
        appInfoGeneral.add(getString(R.string.app_name));
        appInfoGeneral.add(getString(R.string.app_version));
        appInfoGeneral.add(Build.MANUFACTURER);
        appInfoGeneral.add(Build.MODEL);
        appInfoGeneral.add("ANDROID");
        appInfoGeneral.add(Build.VERSION.RELEASE);

        // Only "cell" and "wifi" get their own text; any other result, including an empty one,
        // shows the no-connection string.
        String networkAccessType = CodeUtils.getNetworkAccessType(getContext());
        String networkString = "";
        switch (networkAccessType) {
            case "cell":
                networkString = getString(R.string.mobile_network);
                break;
            case "wifi":
                networkString = "Wi-Fi";
                break;
            default:
                networkString = getString(R.string.no_network_connection);
                break;
        }
        appInfoGeneral.add(networkString);

        String[] appInfoTitles = getResources().getStringArray(R.array.app_info_title);
        List<SideMenuData> appInfoList = new ArrayList<>();
        for (int i = 0; i < appInfoTitles.length; i++) {
            SideMenuData.Builder builder = new SideMenuData.Builder()
                    .setMenuTitle(appInfoTitles[i])
                    .setMenuBarTitle(appInfoGeneral.get(i));
            appInfoList.add(builder.build());
        }

        AppInfoAdapter adapter = new AppInfoAdapter();
        adapter.allNewDataSet(appInfoList, false);
        aRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        aRecyclerView.setAdapter(adapter);
        aRecyclerView.setHasFixedSize(true);
    }

    private class AppInfoAdapter extends AbstractRecycleListAdapter<SideMenuData, RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {

            return getRealDataCount();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup aParent, int aViewType) {

            LayoutInflater inflater = LayoutInflater.from(getContext());

            return new AppInfoItemViewHolder(inflater.inflate(R.layout.fragment_app_info_item, aParent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder aHolder, int aPosition) {

            if (aHolder instanceof AppInfoItemViewHolder) {
                SideMenuData data = getObjectAtPosition(aPosition);
                ((AppInfoItemViewHolder) aHolder).onBind(data, aPosition);
            }
        }
    }

    private class AppInfoItemViewHolder extends RecyclerView.ViewHolder {

        private View mContainer;

        private TextView mItemLabel;
        private TextView mItemValue;

        AppInfoItemViewHolder(View aItemView) {

            super(aItemView);

            mContainer = aItemView;
            mItemLabel = aItemView.findViewById(R.id.itemLabel);
            mItemValue = aItemView.findViewById(R.id.itemValue);
        }

        /**
         * The texts are cleared first so a recycled holder never keeps an old row's values when
         * the data is null.
         */
        public void onBind(SideMenuData aData, int aPosition) {

            resetItemViewLooks();

            if (null == aData) {
                return;
            }

            mItemLabel.setText(aData.getMenuTitle());
            mItemValue.setText(aData.getMenuBarTitle());

            // Alternates by position: 0 is white, 1 blue, 2 white, and so on.
            final int styleColor = 0 == aPosition % 2 ? mWhiteColor : mBlueColor;
            mContainer.setBackgroundColor(styleColor);
        }

        void resetItemViewLooks() {

            mItemLabel.setText("");
            mItemValue.setText("");
        }
    }
}
