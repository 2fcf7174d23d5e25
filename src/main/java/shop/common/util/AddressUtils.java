package shop.common.util;

import java.util.List;

import shop.model.Customer2;

/**
 * Finds the customer's delivery and billing address in an address list.
 */
public final class AddressUtils {

    private AddressUtils() {
    }

    /**
     * The first address marked as delivery address, or null when there is none (or no list).
     */
    public static Customer2.Address findDeliveryAddress(List<Customer2.Address> addresses) {
        if (addresses != null) {
            for (Customer2.Address address : addresses) {
                // The first match in list order wins. A null entry in the list throws
                // NullPointerException.
                if (address.isDeliveryAddress()) {
                    return address;
                }
            }
        }
        return null;
    }

    /**
     * The first address marked as billing address, or null when there is none (or no list).
     */
    public static Customer2.Address findBillingAddress(List<Customer2.Address> addresses) {
        if (addresses != null) {
            for (Customer2.Address address : addresses) {
                if (address.isBillingAddress()) {
                    return address;
                }
            }
        }
        return null;
    }

    /**
     * Whether two address ids are the same; two nulls are the same.
     */
    public static boolean sameId(String first, String second) {
        // The comparison is exact and case-sensitive, the same result as Objects.equals.
        return first == null ? second == null : first.equals(second);
    }
}
