/*
 * Node of a menu tree that copies the name, url and a numeric type from shop.model.MenuItem2 and
 * adds a depth value, an identifier and child items. The type is kept as the int id of a shop
 * MenuType. getType turns that id back into the enum, and getAsMenu rebuilds a shop item from
 * name, type and url. Subclasses extend the Parcel format by writing their fields after
 * super.writeToParcel.
 */
package app.model.cart;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

public class MenuItem2 implements Parcelable, Serializable {
    public int rootLevel, type;
    public long identifier;
    public List<MenuItem2> subMenus;
    public String name;
    public String url;

    public MenuItem2(int rootLevel, long identifier, String name, int type, String url, List<MenuItem2> subMenus) {
        this.rootLevel = rootLevel;
        this.identifier = identifier;
        this.name = name;
        this.type = type;
        this.url = url;
        this.subMenus = subMenus;
    }

    /**
     * The shop item must be non-null; its type is reduced to the int id, so this class stores no
     * shop enum.
     */
    public MenuItem2(int rootLevel, long identifier, shop.model.MenuItem2 menuItem, List<MenuItem2> subMenus) {
        this.rootLevel = rootLevel;
        this.identifier = identifier;
        this.name = menuItem.getName();
        this.type = menuItem.getType().id();
        this.url = menuItem.getUrl();
        this.subMenus = subMenus;
    }

    public static final Parcelable.Creator<MenuItem2> CREATOR = new Parcelable.Creator<MenuItem2>() {
        @Override
        public MenuItem2 createFromParcel(Parcel source) {
            return new MenuItem2(source);
        }

        @Override
        public MenuItem2[] newArray(int size) {
            return new MenuItem2[size];
        }
    };

    /**
     * Only name, type and url are carried over; rootLevel, identifier and subMenus are dropped.
     */
    public shop.model.MenuItem2 getAsMenu() {
        return new shop.model.MenuItem2(name, type, url);
    }

    public long getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }

    public int getRootLevel() {
        return rootLevel;
    }

    public List<MenuItem2> getSubMenus() {
        return subMenus;
    }

    public shop.model.MenuItem2.MenuType getType() {
        // Linear search over all MenuType values by id; an id that matches none falls back to NONE
        // instead of null.
        for (shop.model.MenuItem2.MenuType menuType : shop.model.MenuItem2.MenuType.values()) {
            if (type == menuType.id()) {
                return menuType;
            }
        }
        return shop.model.MenuItem2.MenuType.NONE;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor exactly.
        dest.writeInt(this.rootLevel);
        dest.writeLong(this.identifier);
        dest.writeString(this.name);
        dest.writeInt(this.type);
        dest.writeString(this.url);
        dest.writeList(this.subMenus);
    }

    public MenuItem2(Parcel in) {
        this.rootLevel = in.readInt();
        this.identifier = in.readLong();
        this.name = in.readString();
        this.type = in.readInt();
        this.url = in.readString();
        // Children are written with their class name, so each one is rebuilt by its own CREATOR.
        this.subMenus = in.readArrayList(MenuItem2.class.getClassLoader());
    }
}
