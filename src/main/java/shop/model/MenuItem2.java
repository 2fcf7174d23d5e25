/*
 * Models a menu entry with a name, a numeric type, a URL and nested sub menus, which together form
 * a tree. The tree is parcelled recursively, one level per MenuItem2. clone copies the whole tree,
 * so the copy can be edited without touching the source. getType turns the stored int into a
 * MenuType constant.
 */
package shop.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class MenuItem2 implements Parcelable, Serializable, Cloneable {

    public String name;

    public int type;

    public String url;

    @SerializedName("submenu")
    public ArrayList<MenuItem2> subMenus;

    /**
     * Reads name, type, url and then the sub menu list, mirroring writeToParcel. Each child is
     * rebuilt through this class's CREATOR, so nesting of any depth round-trips.
     */
    public MenuItem2(Parcel in) {
        name = in.readString();
        type = in.readInt();
        url = in.readString();
        subMenus = in.createTypedArrayList(CREATOR);
    }

    // Deep copy: the sub menus are cloned as well
    @Override
    public Object clone() {
        MenuItem2 item = null;
        try {
            // super.clone copies name, type and url by reference. Strings are immutable, so only
            // the list needs fresh copies.
            item = (MenuItem2) super.clone();
            if (subMenus != null) {
                ArrayList<MenuItem2> subs = new ArrayList<>(subMenus.size());
                for (MenuItem2 subItem : subMenus) {
                    subs.add((MenuItem2) subItem.clone());
                }
                // Because the list reference is replaced, adding or removing children on the clone
                // leaves the source tree unchanged.
                item.setSubMenus(subs);
            }
        } catch (CloneNotSupportedException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return item;
    }

    public String getName() {
        return name;
    }

    public ArrayList<MenuItem2> getSubMenus() {
        return subMenus;
    }

    /**
     * Scans the MenuType values for a matching id; for example, 3 gives PAGE. An id with no
     * constant, such as 2, falls back to NONE.
     */
    public MenuType getType() {
        for (MenuType type : MenuType.values()) {
            if (this.type == type.id()) {
                return type;
            }
        }
        return MenuType.NONE;
    }

    public String getUrl() {
        return url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSubMenus(ArrayList<MenuItem2> subMenus) {
        this.subMenus = subMenus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeString(url);
        dest.writeTypedList(subMenus);
    }

    public static final Creator<MenuItem2> CREATOR = new Creator<MenuItem2>() {
        @Override
        public MenuItem2 createFromParcel(Parcel in) {
            return new MenuItem2(in);
        }

        @Override
        public MenuItem2[] newArray(int size) {
            return new MenuItem2[size];
        }
    };

    public MenuItem2(String name, int type, String url) {
        this.name = name;
        this.type = type;
        this.url = url;
    }

    /**
     * Leaves url and subMenus null.
     */
    public MenuItem2(String name, int type) {
        this.name = name;
        this.type = type;
    }

    public enum MenuType {
        NONE(0),
        CATEGORY(1),
        PAGE(3),
        CUSTOM_URL(4),
        BRAND(5),
        UI_HOME(6),
        UI_SETTINGS(7),
        UI_BRANDS(8);

        public int id;

        MenuType(int id) {
            this.id = id;
        }

        public int id() {
            return id;
        }
    }
}
