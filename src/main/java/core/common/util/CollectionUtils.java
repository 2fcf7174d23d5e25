package core.common.util;

import java.util.ArrayList;

/**
 * Null-safe helpers for the list fields of the models.
 */
public final class CollectionUtils {

    private CollectionUtils() {
    }

    /**
     * Returns the list itself, or a new empty list when it is null.
     */
    public static <T> ArrayList<T> nullSafe(ArrayList<T> list) {
        // The given list comes back as it is, not copied. A null gives a new list on every call.
        return list != null ? list : new ArrayList<>();
    }
}
