/*
 * Keeps Parcelable values and typed lists under string keys in a static map, mirrored as
 * marshalled parcel bytes in the database's cache table. Saves write both copies; loads return the
 * map entry and, only on a miss, read the bytes back, rebuild the value with the caller's Creator
 * and put it in the map. A null value or list removes the key instead. The static synchronized
 * methods share one lock on the class, and the private unmarshall is reached only from within
 * them.
 */
package app.cache;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util.EnterpriseDbHelper;

import nl.galnenia.galnenia.ApptonizeApplication;

/**
 * Parcelable objects and lists saved under string keys: kept in memory and, parcelled, in
 * EnterpriseDbHelper's cache table, so a later run of the app reads back what an earlier one saved.
 */
public class CacheManager {

    /**
     * Holds either a single Parcelable or a List per key; load and loadList cast without checking,
     * so a key must be read back with the kind of method it was saved with.
     */
    private static final Map<String, Object> memoryCache = new HashMap<>();
    private static EnterpriseDbHelper database;

    /**
     * Returns the shared map itself, so changes made through it alter what load and loadList find
     * next.
     */
    public static synchronized Map<String, Object> getMemoryCache() {
        return memoryCache;
    }

    /**
     * Created on first use from ApptonizeApplication.instance, which must already be set when the
     * first cache call runs.
     */
    public static synchronized EnterpriseDbHelper getDatabase() {
        if (database == null) {
            database = new EnterpriseDbHelper(ApptonizeApplication.instance);
        }
        return database;
    }

    public static synchronized void save(String key, Parcelable value) {
        if (value == null) {
            remove(key);
            return;
        }
        memoryCache.put(key, value);
        // The pooled Parcel is marshalled to bytes before it is recycled; after recycle its
        // contents may not be read.
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        getDatabase().saveCache(key, parcel.marshall());
        parcel.recycle();
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T extends Parcelable> T load(String key, Parcelable.Creator<T> creator) {
        // A memory hit returns at once without touching the database.
        Object value = memoryCache.get(key);
        if (value == null) {
            Parcel parcel = unmarshall(key);
            if (parcel != null) {
                value = creator.createFromParcel(parcel);
                parcel.recycle();
                // Caching the rebuilt value lets later loads skip parsing; with no stored bytes
                // nothing is cached and null is returned.
                memoryCache.put(key, value);
            }
        }
        return (T) value;
    }

    public static synchronized void saveList(String key, List<? extends Parcelable> list) {
        if (list == null) {
            remove(key);
            return;
        }
        memoryCache.put(key, list);
        Parcel parcel = Parcel.obtain();
        // writeTypedList writes the element count and then each element, the layout
        // createTypedArrayList in loadList reads back.
        parcel.writeTypedList(list);
        getDatabase().saveCache(key, parcel.marshall());
        parcel.recycle();
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T extends Parcelable> ArrayList<T> loadList(String key, Parcelable.Creator<T> creator) {
        Object value = memoryCache.get(key);
        if (value == null) {
            Parcel parcel = unmarshall(key);
            if (parcel != null) {
                value = parcel.createTypedArrayList(creator);
                parcel.recycle();
                memoryCache.put(key, value);
            }
        }
        return (ArrayList<T>) value;
    }

    /** Drops the key from memory and stores no value for it (getCache then gives null). */
    public static synchronized void remove(String key) {
        memoryCache.remove(key);
        getDatabase().saveCache(key, null);
    }

    // Other names callers use for saveList/loadList.
    public static <T extends Parcelable> ArrayList<T> inflate(String key, Parcelable.Creator<T> creator) { return loadList(key, creator); }
    public static <T extends Parcelable> ArrayList<T> restoreList(String key, Parcelable.Creator<T> creator) { return loadList(key, creator); }
    public static void deflate(String key, List<? extends Parcelable> list) { saveList(key, list); }

    /**
     * Returns null when nothing is stored for the key; otherwise a Parcel the caller must recycle.
     */
    private static Parcel unmarshall(String key) {
        byte[] bytes = getDatabase().getCache(key);
        if (bytes == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        // unmarshall leaves the read position at the end of the data, so it is reset or the
        // Creator would read nothing.
        parcel.setDataPosition(0);
        return parcel;
    }
}
