package app.shopping.api;

/**
 * The sort orders of a product list. {@code value} is the sorting string the server takes and
 * sends (matched without regard to case).
 */
public enum SortingOption {
    MOSTVIEWED("mostviewed"),
    NEWEST("newest"),
    NAME_ASC("name_asc"),
    NAME_DESC("name_desc"),
    PRICE_ASC("price_asc"),
    PRICE_DESC("price_desc");

    /**
     * This string goes to the server; changing it changes the request, not just a label.
     */
    public final String value;

    SortingOption(String value) {
        this.value = value;
    }
}
