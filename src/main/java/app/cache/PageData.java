/*
 * Carries the product index as three maps, each reachable under several field names that the
 * constructor points at one shared map. The parcel format writes the three maps in a fixed order,
 * each as an int entry count followed by entries: a long key with a ProductSummary parcelable, a
 * long key with a long array of ids, and a long key with a double array of bounds. The Parcel
 * constructor reads them back in that same order, so writeToParcel and it must change together.
 * The HashMap order is not kept across a round trip, but each id set keeps its order.
 */
package app.cache;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import shop.model.CatalogData;

/**
 * The product index the filters are computed from (AppUtils.getDefaultFilters): products by id,
 * product ids by filter-value or category id, and [lower, upper] price bounds by category id
 * (-1 for all products). Callers read each map under two names; both names hold the same map.
 */
public class PageData implements Parcelable {

    public final HashMap<Long, CatalogData.ProductSummary> pages, productsById;
    public final HashMap<Long, LinkedHashSet<Long>> values, filterIdsByCategory, productIdsByKey;
    public final HashMap<Long, Double[]> links, prices, priceRangeByCategory, priceRanges;

    public PageData(HashMap<Long, CatalogData.ProductSummary> pages, HashMap<Long, LinkedHashSet<Long>> values, HashMap<Long, Double[]> prices) {
        // Chained assignment makes the names aliases: putting into productsById is seen through
        // pages and the reverse.
        this.pages = this.productsById = pages;
        this.values = this.filterIdsByCategory = this.productIdsByKey = values;
        this.links = this.prices = this.priceRangeByCategory = this.priceRanges = prices;
    }

    protected PageData(Parcel in) {
        // Reuses the public constructor so the aliases are wired the same way before the maps are
        // filled.
        this(new HashMap<>(), new HashMap<>(), new HashMap<>());
        // Counts down from the written size; a count of zero reads no entries for this map.
        for (int i = in.readInt(); i > 0; i--) {
            pages.put(in.readLong(), in.readParcelable(CatalogData.ProductSummary.class.getClassLoader()));
        }
        for (int i = in.readInt(); i > 0; i--) {
            long key = in.readLong();
            LinkedHashSet<Long> ids = new LinkedHashSet<>();
            // Adding in array order rebuilds the LinkedHashSet in the order it was written.
            for (long id : in.createLongArray()) {
                ids.add(id);
            }
            values.put(key, ids);
        }
        for (int i = in.readInt(); i > 0; i--) {
            long key = in.readLong();
            double[] bounds = in.createDoubleArray();
            // Boxes each bound; the array keeps whatever length was written, e.g. [10.0, 99.5]
            // comes back as two elements.
            Double[] boxed = new Double[bounds.length];
            for (int j = 0; j < bounds.length; j++) {
                boxed[j] = bounds[j];
            }
            prices.put(key, boxed);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(pages.size());
        for (Map.Entry<Long, CatalogData.ProductSummary> entry : pages.entrySet()) {
            dest.writeLong(entry.getKey());
            dest.writeParcelable(entry.getValue(), flags);
        }
        dest.writeInt(values.size());
        for (Map.Entry<Long, LinkedHashSet<Long>> entry : values.entrySet()) {
            dest.writeLong(entry.getKey());
            // Unboxing copies the ids in set order; a null id in a set throws NullPointerException
            // here.
            long[] ids = new long[entry.getValue().size()];
            int j = 0;
            for (Long id : entry.getValue()) {
                ids[j++] = id;
            }
            dest.writeLongArray(ids);
        }
        dest.writeInt(prices.size());
        for (Map.Entry<Long, Double[]> entry : prices.entrySet()) {
            dest.writeLong(entry.getKey());
            // A null bound in a price array throws NullPointerException when unboxed here.
            double[] bounds = new double[entry.getValue().length];
            for (int j = 0; j < bounds.length; j++) {
                bounds[j] = entry.getValue()[j];
            }
            dest.writeDoubleArray(bounds);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds through the Parcel constructor; CacheManager.load takes this Creator to restore a
     * saved PageData.
     */
    public static final Creator<PageData> CREATOR = new Creator<PageData>() {
        @Override
        public PageData createFromParcel(Parcel in) {
            return new PageData(in);
        }

        @Override
        public PageData[] newArray(int size) {
            return new PageData[size];
        }
    };
}
