/*
 * Builds a tree of category filters, where each CategoryFilter holds its child categories, a
 * selection flag and a rootLevel depth value, and can travel through an Android Parcel.
 * addSubFilter and addSubFilters create the child list when it is null. getSubFilters returns that
 * same list, not a copy. Parcelling writes the parent Filter fields first, then the children, the
 * flag and rootLevel. The Parcel constructor reads them back in that order.
 */
package app.model.cart;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class CategoryFilter extends Filter implements Parcelable, Serializable {
    public static final long ROOT_ID = -1001;

    public ArrayList<CategoryFilter> subCategories = new ArrayList<>();
    public boolean isSelected = false;
    public int rootLevel;

    public CategoryFilter(FilterType filterType, long id, String name, int rootLevel) {
        super(filterType, id, name);
        this.rootLevel = rootLevel;
    }

    /**
     * Stores the given list itself, so it may be null or shared with the caller; the add methods
     * create a new list only when it is null.
     */
    public CategoryFilter(FilterType filterType, long id, String name, ArrayList<CategoryFilter> subCategories, int rootLevel) {
        super(filterType, id, name);
        this.subCategories = subCategories;
        this.isSelected = false;
        this.rootLevel = rootLevel;
    }

    public void addSubFilter(CategoryFilter subFilter) {
        if (subCategories == null) {
            subCategories = new ArrayList<>();
        }
        subCategories.add(subFilter);
    }

    public void addSubFilters(ArrayList<CategoryFilter> subFilters) {
        if (subCategories == null) {
            subCategories = new ArrayList<>();
        }
        subCategories.addAll(subFilters);
    }

    public static final Parcelable.Creator<CategoryFilter> CREATOR = new Parcelable.Creator<CategoryFilter>() {
        @Override
        public CategoryFilter createFromParcel(Parcel source) {
            return new CategoryFilter(source);
        }

        @Override
        public CategoryFilter[] newArray(int size) {
            return new CategoryFilter[size];
        }
    };

    public int getRootLevel() {
        return rootLevel;
    }

    public ArrayList<CategoryFilter> getSubFilters() {
        return subCategories;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setRootLevel(int rootLevel) {
        this.rootLevel = rootLevel;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Each child is written through its own writeToParcel, so the whole subtree is flattened
        // recursively, and the reading constructor must follow the same order.
        dest.writeTypedList(this.subCategories);
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
        dest.writeInt(this.rootLevel);
    }

    public CategoryFilter(Parcel in) {
        super(in);
        this.subCategories = in.createTypedArrayList(CategoryFilter.CREATOR);
        this.isSelected = in.readByte() != 0;
        this.rootLevel = in.readInt();
    }
}
