/*
 * Builds the side menu: rows read from resource arrays plus a close button, each click reported
 * through MenuActionCallback with a key string, the row data and true. setupRecyclerView fills
 * mMenuDataList, which MenuListAdapter reads for view types. The Facebook-login row also opens
 * ConfirmEmailDialog prefilled with the stored email; ConfirmEmailDialogCallback saves a valid
 * address, and for an invalid one shows an alert whose AlertDialogCallback reopens the dialog with
 * the rejected text, repeating until the address is valid or the user cancels.
 */
package tw.rallafen.project.hichannelandroid.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tw.rallafen.project.hichannelandroid.Constants;
import tw.rallafen.project.hichannelandroid.MainApplication;
import tw.rallafen.project.hichannelandroid.R;
import tw.rallafen.project.hichannelandroid.dialogs.ConfirmEmailDialog;
import tw.rallafen.project.rtbaseframework.adapters.AbstractRecycleListAdapter;
import tw.rallafen.project.rtbaseframework.app.dialogs.BaseDialogFragment;
import tw.rallafen.project.rtbaseframework.app.fragments.BaseFragment;
import tw.rallafen.project.rtbaseframework.models.SideMenuData;
import tw.rallafen.project.rtbaseframework.widgets.CommonItemClicker;

public class LeftMenuFragment extends BaseFragment {

    /**
     * Rows in display order; rebuilt by setupRecyclerView and read by position in
     * MenuListAdapter.getItemViewType.
     */
    private List<SideMenuData> mMenuDataList;
    private MenuListAdapter mAdapter;
    /**
     * May be null; each clicker checks it, and with none set a click only disables and re-enables
     * its view, with no dialog or report.
     */
    private MenuActionCallback mCallback;

    public void setMenuActionCallback(MenuActionCallback aCallback) {

        mCallback = aCallback;
    }

    public LeftMenuFragment() {  }

    @Override
    public View onCreateView(LayoutInflater aInflater, @Nullable ViewGroup aTarget, Bundle aSavedInstanceState) {

        return aInflater.inflate(R.layout.fragment_left_menu, aTarget, false);
    }

    @Override
    public void onViewCreated(View aView, @Nullable Bundle aSavedInstanceState) {

        super.onViewCreated(aView, aSavedInstanceState);

        uiInitialization(aView);
    }

    private void uiInitialization(View aView) {

        RecyclerView recyclerView = aView.findViewById(R.id.recycler_view);
        setupRecyclerView(recyclerView);

        // The close button is optional in the layout; without it only the list is set up.
        View closeView = aView.findViewById(R.id.closeButton);
        if (null != closeView) {

            SideMenuData sideMenuData = new SideMenuData.Builder()
                    .setMenuTitle("_menus_close")
                    .build();
            // The close button carries a fixed row whose title "_menus_close" is the tag passed to
            // onMenuItemClicked, so the host can tell it from the menu rows; onClick here reads
            // only the data object, not the list id or index.
            CommonItemClicker clicker = new CommonItemClicker<SideMenuData>(sideMenuData, "", 0) {

                @Override
                public void onClick(View aTarget) {

                    aTarget.setEnabled(false);

                    if (null != mCallback) {
                        SideMenuData data = getDataObject();
                        mCallback.onMenuItemClicked(data.getMenuTitle(), data, true);
                    }

                    aTarget.setEnabled(true);
                }
            };
            closeView.setOnClickListener(clicker);
        }
    }

    private void setupRecyclerView(RecyclerView aRecycleView) {

        if (null == aRecycleView) {
            return;
        }

        if (null == mMenuDataList) {
            mMenuDataList = new ArrayList<>();
        }
        // A view created again for the same fragment fills the list afresh, not on top of the
        // rows of the view before.
        mMenuDataList.clear();

        // Key names are tied by index to R.array.side_menu_title, side_menu_icon and
        // side_menu_enable, so all must keep this order; side_menu_enable must be at least as long
        // as the titles, and a title array longer than three would index past these keys.
        String[] sideMenuKeyNames = {"_customer_service", "_privacy_policy", "_facebook_login"};
        String[] sideMenuTitles = getResources().getStringArray(R.array.side_menu_title);
        TypedArray typedArray = getResources().obtainTypedArray(R.array.side_menu_icon);
        int[] sideMenuEnable = getResources().getIntArray(R.array.side_menu_enable);

        for (int i = 0; i < sideMenuTitles.length; i++) {
            // Only the value 1 enables a row; any other value skips it and later rows move up.
            // Example: enable {1, 0, 1} gives two rows, customer service then Facebook login.
            boolean enable = 1 == sideMenuEnable[i];
            if (false == enable) {
                continue;
            }

            SideMenuData.Builder builder = new SideMenuData.Builder()
                    .setMenuTitle(sideMenuKeyNames[i])
                    .setMenuBarTitle(sideMenuTitles[i])
                    .setIconResourceId(typedArray.getResourceId(i, 0));
            // Item type FACEBOOK_TYPE marks the login row, which gets LoginButtonClicker instead of
            // the plain clicker.
            if ("_facebook_login".equals(sideMenuKeyNames[i])) {
                builder.setItemType(Constants.FACEBOOK_TYPE);
            }

            mMenuDataList.add(builder.build());
        }
        // Released once the icon ids are copied into the rows; the TypedArray must not be read
        // after this.
        typedArray.recycle();

        mAdapter = new MenuListAdapter();
        mAdapter.allNewDataSet(mMenuDataList, false);
        aRecycleView.setLayoutManager(new LinearLayoutManager(getActivity()));
        aRecycleView.setHasFixedSize(true);
        aRecycleView.setAdapter(mAdapter);
    }

    private class MenuListAdapter extends AbstractRecycleListAdapter<SideMenuData, RecyclerView.ViewHolder> {

        @Override
        public int getItemViewType(int aPosition) {

            int itemViewType = 0;
            // Types come from mMenuDataList, the same list given to the adapter, so positions line
            // up; with no rows every position reports type 0.
            if (null != mMenuDataList && false == mMenuDataList.isEmpty()) {
                SideMenuData data = mMenuDataList.get(aPosition);
                itemViewType = data.getItemType();
            }

            return itemViewType;
        }

        @Override
        public int getItemCount() {

            return getRealDataCount();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup aParent, int aViewType) {

            LayoutInflater inflater = LayoutInflater.from(getContext());
            return new MenuItemViewHolder(inflater.inflate(R.layout.fragment_left_menu_item, aParent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder aHolder, int aPosition) {

            if (aHolder instanceof MenuItemViewHolder) {
                SideMenuData data = getObjectAtPosition(aPosition);
                ((MenuItemViewHolder) aHolder).onBind(data, aPosition);
            }
        }
    }

    private class MenuItemViewHolder extends RecyclerView.ViewHolder {

        private View mContainer;
        private TextView mDescription;

        private MenuItemViewHolder(View aItemView) {

            super(aItemView);

            // Converts 6 dp of text-to-icon spacing to pixels: density 2.0 gives 12 px, 1.5 gives
            // 9 (the cast truncates).
            float displayDensity = getResources().getDisplayMetrics().density;
            int paddingSize = (int) (6 * displayDensity);

            mContainer = aItemView;
            mDescription = aItemView.findViewById(R.id.itemDescription);
            mDescription.setCompoundDrawablePadding(paddingSize);
        }

        public void onBind(SideMenuData aData, int aPosition) {

            resetItemViewLooks();

            if (null == aData) {
                return;
            }

            // A failing text or icon id is swallowed so one row cannot stop binding; the clicker
            // below is still attached.
            try {
                mDescription.setText(aData.getMenuBarTitle());
                mDescription.setCompoundDrawablesWithIntrinsicBounds(0, aData.getIconResourceId(), 0, 0);
            } catch (Exception aException) { }

            CommonItemClicker clicker = null;
            // FACEBOOK_TYPE rows open the email dialog; every other row only reports the click.
            if (aData.getItemType() == Constants.FACEBOOK_TYPE) {
                clicker = new LoginButtonClicker(aData, "", aPosition);
            } else {
                clicker = new CommonItemClicker<SideMenuData>(aData, "", aPosition) {

                    @Override
                    public void onClick(View aTarget) {

                        aTarget.setEnabled(false);

                        if (null != mCallback) {
                            SideMenuData data = getDataObject();
                            mCallback.onMenuItemClicked(data.getMenuTitle(), data, true);
                        }

                        aTarget.setEnabled(true);
                    }
                };
            }
            mDescription.setOnClickListener(clicker);
        }

        void resetItemViewLooks() {

            mContainer.setOnClickListener(null);
            mDescription.setText("");
        }
    }

    private class LoginButtonClicker extends CommonItemClicker<SideMenuData> {

        private LoginButtonClicker(SideMenuData aData, String aListId, int aRowIndex) {

            super(aData, aListId, aRowIndex);
        }

        /**
         * The dialog is shown before the callback hears of the click, and both happen only when a
         * callback is set.
         */
        @Override
        public void onClick(final View aTarget) {

            aTarget.setEnabled(false);

            if (null != mCallback) {

                MainApplication app = MainApplication.getInstance();
                String email = app.getLocalCustomEmail();

                ConfirmEmailDialog fragment = new ConfirmEmailDialog()
                        .setDecisionMadeListener(new ConfirmEmailDialogCallback())
                        .setEmail(email);
                showDialogFragment(fragment);

                SideMenuData data = getDataObject();

                mCallback.onMenuItemClicked(data.getMenuTitle(), data, true);
            }

            aTarget.setEnabled(true);
        }
    }

    public class ConfirmEmailDialogCallback implements ConfirmEmailDialog.Delegate {

        private String mCustomEmail;

        @Override
        public void onNotification(DialogFragment aFragment, BaseDialogFragment.DialogAction aAction) {

            // The dialog is dismissed for any action, including null.
            aFragment.dismiss();
            if (null == aAction) {
                return;
            }
            switch (aAction) {
                case CONFIRM:
                    // Relies on onEmailConfirmed having stored the address before the CONFIRM
                    // notification; a matching address is saved through MainApplication and
                    // nothing else is shown.
                    Pattern emailPattern = Patterns.EMAIL_ADDRESS;
                    Matcher matcher = emailPattern.matcher(mCustomEmail);
                    if (matcher.matches()) {
                        MainApplication app = MainApplication.getInstance();
                        app.updateLocalCustomEmail(mCustomEmail);
                    } else {
                        MainApplication app = MainApplication.getInstance();
                        Context context = app.getApplicationContext();
                        // The alert carries the rejected text so its button can put it back into a
                        // fresh dialog for correction.
                        showAlertDialog(true, null, context.getString(R.string.invalid_email_input),
                                null, null, new AlertDialogCallback(mCustomEmail), null);
                    }
                case CANCEL:
                    break;
            }
        }

        @Override
        public void onEmailConfirmed(String aEmail) {

            mCustomEmail = aEmail;
        }
    }

    private class AlertDialogCallback implements DialogInterface.OnClickListener {

        private String mPreviousEmail;

        private AlertDialogCallback(String aEmail) {

            mPreviousEmail = aEmail;
        }

        @Override
        public void onClick(DialogInterface aDialog, int aWhich) {

            aDialog.dismiss();

            // Each retry gets a new ConfirmEmailDialogCallback, so only the prefilled text carries
            // over from the rejected round.
            ConfirmEmailDialog frag = new ConfirmEmailDialog()
                    .setDecisionMadeListener(new ConfirmEmailDialogCallback())
                    .setEmail(mPreviousEmail);
            showDialogFragment(frag);
        }
    }

    public interface MenuActionCallback {

        /**
         * aTitleTag is the row key, such as "_customer_service" or "_menus_close", aObject the
         * SideMenuData row; every caller here passes true for aIsSlideLeft.
         */
        void onMenuItemClicked(String aTitleTag, Object aObject, boolean aIsSlideLeft);
    }
}
