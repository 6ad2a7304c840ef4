package tw.rallafen.project.rtbaseframework.models;

/**
 * One row of a side or info menu: a title (a label or a key name), a bar title (the shown text or
 * value), an icon (0 for none) and an item type (0 by default).
 */
public class SideMenuData {

    private final String mMenuTitle;
    private final String mMenuBarTitle;
    private final int mIconResourceId;
    private final int mItemType;

    private SideMenuData(Builder builder) {
        mMenuTitle = builder.bMenuTitle;
        mMenuBarTitle = builder.bMenuBarTitle;
        mIconResourceId = builder.bIconResourceId;
        mItemType = builder.bItemType;
    }

    public String getMenuTitle() {
        return mMenuTitle;
    }

    public String getMenuBarTitle() {
        return mMenuBarTitle;
    }

    public int getIconResourceId() {
        return mIconResourceId;
    }

    public int getItemType() {
        return mItemType;
    }

    public static class Builder {
        private String bMenuTitle;
        private String bMenuBarTitle;
        private int bIconResourceId;
        private int bItemType;

        public Builder setMenuTitle(String menuTitle) {
            bMenuTitle = menuTitle;
            return this;
        }

        public Builder setMenuBarTitle(String menuBarTitle) {
            bMenuBarTitle = menuBarTitle;
            return this;
        }

        public Builder setIconResourceId(int iconResourceId) {
            bIconResourceId = iconResourceId;
            return this;
        }

        public Builder setItemType(int itemType) {
            bItemType = itemType;
            return this;
        }

        public SideMenuData build() {
            return new SideMenuData(this);
        }
    }
}
