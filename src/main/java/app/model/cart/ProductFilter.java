/*
 * Filter node that can hold child filters, a selection flag and the set of product ids it matches.
 * A parent reports only on its direct children: getTotalNumberOfFilteredProducts sums the
 * children's set sizes and hasSelectedSubfilters checks their flags, and neither looks deeper. The
 * id set may be null; the counters treat that as empty, and the Parcel format keeps it as null.
 */
package app.model.cart;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class ProductFilter extends Filter implements Parcelable, Serializable, Comparable {

    public ArrayList<ProductFilter> subFilters = new ArrayList<>();
    public boolean isSelected = false;
    public Set<Long> filteredProductsIds;

    /**
     * Starts with an empty id set and an empty child list.
     */
    public ProductFilter(FilterType filterType, long id, String name) {
        super(filterType, id, name);
        this.filteredProductsIds = new HashSet<>();
    }

    /**
     * Stores the given list and set themselves, not copies, and either may be null.
     */
    public ProductFilter(FilterType filterType, long id, String name, ArrayList<ProductFilter> subFilters, Set<Long> filteredProductsIds) {
        super(filterType, id, name);
        this.subFilters = subFilters;
        this.isSelected = false;
        this.filteredProductsIds = filteredProductsIds;
    }

    public void addSubFilter(ProductFilter subFilter) {
        if (subFilters == null) {
            subFilters = new ArrayList<>();
        }
        subFilters.add(subFilter);
    }

    public void addSubFilters(ArrayList<ProductFilter> subFilters) {
        if (this.subFilters == null) {
            this.subFilters = new ArrayList<>();
        }
        this.subFilters.addAll(subFilters);
    }

    public static final Parcelable.Creator<ProductFilter> CREATOR = new Parcelable.Creator<ProductFilter>() {
        @Override
        public ProductFilter createFromParcel(Parcel source) {
            return new ProductFilter(source);
        }

        @Override
        public ProductFilter[] newArray(int size) {
            return new ProductFilter[size];
        }
    };

    public Set<Long> getFilteredProductsIds() {
        return filteredProductsIds;
    }

    public int getNumberOfFilteredProducts() {
        return filteredProductsIds == null ? 0 : filteredProductsIds.size();
    }

    public ArrayList<ProductFilter> getSubFilters() {
        return subFilters;
    }

    /**
     * Counts each child's ids separately, so an id shared by two children is counted twice:
     * children with {1, 2} and {2, 3} give 4. The node's own ids are not included.
     */
    public int getTotalNumberOfFilteredProducts() {
        if (subFilters == null || subFilters.isEmpty()) {
            return 0;
        }
        int products = 0;
        for (ProductFilter productFilter : subFilters) {
            products += productFilter.filteredProductsIds == null ? 0 : productFilter.filteredProductsIds.size();
        }
        return products;
    }

    /**
     * Returns at the first selected direct child; grandchildren are not checked.
     */
    public boolean hasSelectedSubfilters() {
        if (subFilters == null || subFilters.isEmpty()) {
            return false;
        }
        for (ProductFilter productFilter : subFilters) {
            if (productFilter.isSelected()) {
                return true;
            }
        }
        return false;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setSubFilters(ArrayList<ProductFilter> subFilters) {
        this.subFilters = subFilters;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Children are written recursively through their own writeToParcel, before this node's
        // flag and ids.
        dest.writeTypedList(this.subFilters);
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
        // A presence byte comes first so that a null set and an empty set read back differently;
        // the size and then each id follow. Set order does not matter, because the reader rebuilds
        // a HashSet.
        if (filteredProductsIds != null) {
            dest.writeByte((byte) 1);
            dest.writeInt(this.filteredProductsIds.size());
            for (long productId : filteredProductsIds) {
                dest.writeLong(productId);
            }
        } else {
            dest.writeByte((byte) 0);
        }
    }

    public ProductFilter(Parcel in) {
        super(in);
        this.subFilters = in.createTypedArrayList(ProductFilter.CREATOR);
        this.isSelected = in.readByte() != 0;
        // Must mirror the writer: a flag byte, then the count, then that many longs.
        if (in.readByte() != 0) {
            this.filteredProductsIds = new HashSet<>();
            int size = in.readInt();
            for (int i = 0; i < size; i++) {
                this.filteredProductsIds.add(in.readLong());
            }
        } else {
            this.filteredProductsIds = null;
        }
    }
}
