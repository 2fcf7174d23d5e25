/*
 * A MenuItem2 built from a shop menu item that also records one of its own MenuType values, which
 * is a separate enum from the shop's MenuType. It always starts with an empty, modifiable child
 * list. In a Parcel the extra type follows all the parent fields as an ordinal, with -1 meaning
 * null.
 */
package app.model.cart;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class MenuItemWithType extends MenuItem2 implements Parcelable, Serializable {
    public MenuType menuType;

    public MenuItemWithType(int rootLevel, long identifier, shop.model.MenuItem2 menuItem, MenuType menuType) {
        super(rootLevel, identifier, menuItem, new ArrayList<>());
        this.menuType = menuType;
    }

    public static final Parcelable.Creator<MenuItemWithType> CREATOR = new Parcelable.Creator<MenuItemWithType>() {
        @Override
        public MenuItemWithType createFromParcel(Parcel source) {
            return new MenuItemWithType(source);
        }

        @Override
        public MenuItemWithType[] newArray(int size) {
            return new MenuItemWithType[size];
        }
    };

    public MenuType getMenuType() {
        return menuType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.menuType == null ? -1 : this.menuType.ordinal());
    }

    public MenuItemWithType(Parcel in) {
        super(in);
        int tmpMenuType = in.readInt();
        this.menuType = tmpMenuType == -1 ? null : MenuType.values()[tmpMenuType];
    }

    /**
     * Values are parcelled by ordinal, so new ones belong at the end to keep stored parcels
     * decoding correctly.
     */
    public enum MenuType {
        SUBITEM, SUBCATEGORY, ITEM, HOME, SETTINGS
    }
}
