package shop.model;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Config object that can travel both as an Android Parcel and through Java serialization. Android
 * looks up the field named CREATOR by reflection, so it must stay public, static, final and keep
 * exactly that name.
 */
public class AppConfig implements Parcelable, Serializable {

    /**
     * Every parcel read goes through the AppConfig(Parcel) constructor. That constructor must read
     * values in the same order they were written, or fields come back shifted.
     */
    public static final Parcelable.Creator<AppConfig> CREATOR = new Parcelable.Creator<AppConfig>() {
        @Override
        public AppConfig createFromParcel(Parcel parcel) {
            return new AppConfig(parcel);
        }

        @Override
        public AppConfig[] newArray(int size) {
            return new AppConfig[size];
        }
    };


    public static class PurchaseOrderView implements Parcelable, Serializable {

        /**
         * Same lookup rule as the outer CREATOR: it must be public static final and named CREATOR,
         * separately for this nested type.
         */
        public static final Parcelable.Creator<PurchaseOrderView> CREATOR = new Parcelable.Creator<PurchaseOrderView>() {
            @Override
            public PurchaseOrderView createFromParcel(Parcel parcel) {
                return new PurchaseOrderView(parcel);
            }

            @Override
            public PurchaseOrderView[] newArray(int size) {
                return new PurchaseOrderView[size];
            }
        };

        /**
         * Gson fills these fields by reflection from the matching JSON keys. A key missing from
         * the payload leaves its field null, so callers must handle null for every string here.
         */
        @SerializedName("action_download") public String actionDownload;
        @SerializedName("action_ignore") public String actionIgnore;
        @SerializedName("action_remind_later") public String actionRemindLater;
        @SerializedName("action_update") public String actionUpdate;
        /**
         * No annotation, so the JSON key is "add". Renaming this field silently changes the key
         * Gson reads from, and the value then stays null.
         */
        public String add;
        @SerializedName("add_address") public String addAddress;
        @SerializedName("add_new_address") public String addNewAddress;
        @SerializedName("add_review") public String addReview;
        @SerializedName("add_to_cart") public String addToCart;
        @SerializedName("adding_review_failed") public String addingReviewFailed;
        /**
         * Same rule as "add": the field name is the key, so "address", "addresses", "business",
         * "cancel" and the other bare names must not be renamed.
         */
        public String address;
        @SerializedName("address_remove") public String addressRemove;
        public String addresses;
        @SerializedName("addresses_load_failed") public String addressesLoadFailed;
        @SerializedName("alert_dialog_close") public String alertDialogClose;
        @SerializedName("alert_dialog_go_to_website") public String alertDialogGoToWebsite;
        @SerializedName("alert_dialog_no") public String alertDialogNo;
        @SerializedName("alert_dialog_retry") public String alertDialogRetry;
        @SerializedName("also_something_for_you") public String alsoSomethingForYou;
        @SerializedName("also_viewed") public String alsoViewed;
        @SerializedName("auth_failed") public String authFailed;
        @SerializedName("billing_address") public String billingAddress;
        @SerializedName("billing_address_same_as_delivery") public String billingAddressSameAsDelivery;
        @SerializedName("bottom_bar_chat") public String bottomBarChat;
        @SerializedName("bottom_bar_home") public String bottomBarHome;
        @SerializedName("bottom_bar_menu") public String bottomBarMenu;
        @SerializedName("bottom_bar_profile") public String bottomBarProfile;
        @SerializedName("bottom_bar_search") public String bottomBarSearch;
        @SerializedName("bottom_bar_shopping_cart") public String bottomBarShoppingCart;
        @SerializedName("bottom_bar_wishlist") public String bottomBarWishlist;
        @SerializedName("brands_menu") public String brandsMenu;
        public String business;
        public String cancel;
        /**
         * The digits are part of the key text ("cart_5_discount_100eur_applied"). The Java name
         * only mirrors them, and only the annotation decides what is read.
         */
        @SerializedName("cart_5_discount_100eur_applied") public String cart5Discount100EurApplied;
        @SerializedName("cart_5_discount_75eur_applied") public String cart5Discount75EurApplied;
        @SerializedName("cart_5_discount_slogan") public String cart5DiscountSlogan;
        @SerializedName("cart_extra_information") public String cartExtraInformation;
        @SerializedName("cart_we_will_order_one") public String cartWeWillOrderOne;
        public String category;
        @SerializedName("category_not_found") public String categoryNotFound;
        @SerializedName("chamber_of_commerce") public String chamberOfCommerce;
        @SerializedName("change_password") public String changePassword;
        @SerializedName("change_password_failed") public String changePasswordFailed;
        public String checkout;
        public String choose;
        @SerializedName("choose_gift") public String chooseGift;
        public String city;
        @SerializedName("click_back_to_exit") public String clickBackToExit;
        @SerializedName("company_name") public String companyName;
        @SerializedName("company_name_business") public String companyNameBusiness;
        public String condition;
        @SerializedName("confirm_password") public String confirmPassword;
        @SerializedName("confirmation_title") public String confirmationTitle;
        @SerializedName("continue_shopping") public String continueShopping;
        public String country;
        @SerializedName("creating_order_failed") public String creatingOrderFailed;
        @SerializedName("creating_short_link") public String creatingShortLink;
        @SerializedName("customer_reviews") public String customerReviews;
        @SerializedName("customer_type") public String customerType;
        public String date;
        @SerializedName("default_address") public String defaultAddress;
        @SerializedName("default_address_checkbox") public String defaultAddressCheckbox;
        @SerializedName("default_address_checkbox_profile") public String defaultAddressCheckboxProfile;
        @SerializedName("delivery_address") public String deliveryAddress;
        @SerializedName("delivery_billing_address") public String deliveryBillingAddress;
        @SerializedName("delivery_billing_addresses_missing") public String deliveryBillingAddressesMissing;
        @SerializedName("delivery_handling") public String deliveryHandling;
        @SerializedName("delivery_method") public String deliveryMethod;
        public String description;
        public String discount;
        @SerializedName("discount_code") public String discountCode;
        public String done;
        public String edit;
        @SerializedName("edit_address") public String editAddress;
        @SerializedName("edit_your_profile") public String editYourProfile;
        @SerializedName("email_address") public String emailAddress;
        @SerializedName("empty_orders") public String emptyOrders;
        @SerializedName("empty_shopping_cart") public String emptyShoppingCart;
        @SerializedName("empty_wishlist") public String emptyWishlist;
        @SerializedName("enter_your_email") public String enterYourEmail;
        @SerializedName("enter_your_password") public String enterYourPassword;
        @SerializedName("error_billing_address_not_selected") public String errorBillingAddressNotSelected;
        @SerializedName("error_creating_short_link") public String errorCreatingShortLink;
        @SerializedName("error_delivery_address_not_selected") public String errorDeliveryAddressNotSelected;
        @SerializedName("error_delivery_method_not_selected") public String errorDeliveryMethodNotSelected;
        @SerializedName("error_email_invalid") public String errorEmailInvalid;
        @SerializedName("error_field_required") public String errorFieldRequired;
        @SerializedName("error_image_not_found") public String errorImageNotFound;
        @SerializedName("error_loading_data_text") public String errorLoadingDataText;
        @SerializedName("error_loading_data_title") public String errorLoadingDataTitle;
        @SerializedName("error_loading_payment_methods") public String errorLoadingPaymentMethods;
        @SerializedName("error_loading_payment_status") public String errorLoadingPaymentStatus;
        @SerializedName("error_password_invalid") public String errorPasswordInvalid;
        @SerializedName("error_password_match") public String errorPasswordMatch;
        @SerializedName("error_payment_method_not_selected") public String errorPaymentMethodNotSelected;
        @SerializedName("error_url_not_found") public String errorUrlNotFound;
        /**
         * Key "example_gmail_com" is read like any other label. Its value comes entirely from the
         * payload.
         */
        @SerializedName("example_gmail_com") public String exampleGmailCom;
        @SerializedName("filter_confirm") public String filterConfirm;
        public String filtering;
        @SerializedName("filters_reset") public String filtersReset;
        @SerializedName("filters_title") public String filtersTitle;
        @SerializedName("find_product") public String findProduct;
        @SerializedName("first_name") public String firstName;
        @SerializedName("for_the_attention_of") public String forTheAttentionOf;
        @SerializedName("forgot_password") public String forgotPassword;
        public String gift;
        @SerializedName("gifts_title") public String giftsTitle;
        @SerializedName("home_topbar_subtitle") public String homeTopbarSubtitle;
        @SerializedName("home_topbar_title") public String homeTopbarTitle;
        @SerializedName("house_number") public String houseNumber;
        @SerializedName("house_number_ext") public String houseNumberExt;
        @SerializedName("identification_number") public String identificationNumber;
        @SerializedName("in_stock") public String inStock;
        public String incl;
        public String information;
        public String item;
        @SerializedName("item_found") public String itemFound;
        public String items;
        @SerializedName("items_found") public String itemsFound;
        @SerializedName("last_name") public String lastName;
        @SerializedName("load_filters") public String loadFilters;
        @SerializedName("log_in") public String logIn;
        public String messages;
        @SerializedName("messages_page_button") public String messagesPageButton;
        @SerializedName("middle_name_optional") public String middleNameOptional;
        @SerializedName("minimum_order_amount") public String minimumOrderAmount;
        @SerializedName("mobile_phone_number") public String mobilePhoneNumber;
        @SerializedName("mobile_phone_number_required") public String mobilePhoneNumberRequired;
        public String more;
        @SerializedName("more_from") public String moreFrom;
        @SerializedName("my_profile") public String myProfile;
        public String name;
        @SerializedName("new_customer") public String newCustomer;
        @SerializedName("new_customer_q") public String newCustomerQ;
        @SerializedName("new_password") public String newPassword;
        public String newsletters;
        @SerializedName("newsletters_description") public String newslettersDescription;
        @SerializedName("no_browsers_found") public String noBrowsersFound;
        @SerializedName("no_gift_selected") public String noGiftSelected;
        @SerializedName("no_products_found") public String noProductsFound;
        @SerializedName("no_reviews") public String noReviews;
        @SerializedName("no_thanks") public String noThanks;
        @SerializedName("not_in_stock") public String notInStock;
        @SerializedName("only_1_item_in_stock") public String only1ItemInStock;
        @SerializedName("only_items_in_stock_formatted") public String onlyItemsInStockFormatted;
        @SerializedName("open_with") public String openWith;
        @SerializedName("order_as_a_guest") public String orderAsAGuest;
        @SerializedName("order_comment_header") public String orderCommentHeader;
        @SerializedName("order_comment_text") public String orderCommentText;
        @SerializedName("order_details") public String orderDetails;
        @SerializedName("order_number") public String orderNumber;
        @SerializedName("order_qty") public String orderQty;
        @SerializedName("order_title") public String orderTitle;
        public String orders;
        @SerializedName("orders_load_failed") public String ordersLoadFailed;
        public String overview;
        public String password;
        public String pay;
        @SerializedName("payment_failed") public String paymentFailed;
        @SerializedName("payment_method") public String paymentMethod;
        @SerializedName("payment_status") public String paymentStatus;
        @SerializedName("payment_title") public String paymentTitle;
        public String personal;
        /**
         * The key "phonenumber_textinfield" has no underscore between "phone" and "number", unlike
         * "phone_number" below. Keep the annotation exactly as written, because matching is exact
         * and case sensitive.
         */
        @SerializedName("phonenumber_textinfield") public String phoneNumberTextInField;
        /**
         * Distinct key from "phonenumber_textinfield" above. The two are separate values and are
         * not interchangeable.
         */
        @SerializedName("phone_number") public String phoneNumber;
        @SerializedName("phone_number_required") public String phoneNumberRequired;
        @SerializedName("please_rate_item") public String pleaseRateItem;
        @SerializedName("please_select") public String pleaseSelect;
        @SerializedName("please_wait") public String pleaseWait;
        public String postcode;
        public String price;
        @SerializedName("price_from") public String priceFrom;
        @SerializedName("price_incl_vat") public String priceInclVat;
        @SerializedName("proceed_to_payment") public String proceedToPayment;
        @SerializedName("processing_your_order") public String processingYourOrder;
        @SerializedName("product_not_available") public String productNotAvailable;
        public String quantity;
        @SerializedName("rate_app") public String rateApp;
        @SerializedName("rate_app_subtitle") public String rateAppSubtitle;
        @SerializedName("rate_us") public String rateUs;
        public String rating;
        @SerializedName("read_less") public String readLess;
        @SerializedName("read_more") public String readMore;
        @SerializedName("recently_viewed") public String recentlyViewed;
        @SerializedName("refresh_filters") public String refreshFilters;
        public String register;
        @SerializedName("registration_failed") public String registrationFailed;
        @SerializedName("related_products") public String relatedProducts;
        @SerializedName("release_notification_block_text") public String releaseNotificationBlockText;
        @SerializedName("release_notification_block_title") public String releaseNotificationBlockTitle;
        @SerializedName("release_notification_warning_text") public String releaseNotificationWarningText;
        @SerializedName("release_notification_warning_title") public String releaseNotificationWarningTitle;
        @SerializedName("removing_discountcode_failed") public String removingDiscountcodeFailed;
        @SerializedName("request_password") public String requestPassword;
        @SerializedName("reset_password") public String resetPassword;
        public String reviews;
        @SerializedName("reviews_load_failed") public String reviewsLoadFailed;
        @SerializedName("saving_address_failed") public String savingAddressFailed;
        public String search;
        @SerializedName("search_hint") public String searchHint;
        @SerializedName("search_q") public String searchQ;
        @SerializedName("searched_for") public String searchedFor;
        @SerializedName("see_also") public String seeAlso;
        @SerializedName("select_address") public String selectAddress;
        @SerializedName("select_billing_address") public String selectBillingAddress;
        @SerializedName("select_country") public String selectCountry;
        @SerializedName("select_delivery_address") public String selectDeliveryAddress;
        @SerializedName("select_language") public String selectLanguage;
        @SerializedName("selecting_delivery_method_failed") public String selectingDeliveryMethodFailed;
        @SerializedName("selecting_payment_method_failed") public String selectingPaymentMethodFailed;
        @SerializedName("send_reset_description") public String sendResetDescription;
        @SerializedName("send_reset_failed") public String sendResetFailed;
        @SerializedName("send_review") public String sendReview;
        public String settings;
        @SerializedName("share_with") public String shareWith;
        /**
         * Two country-suffixed keys, each read on its own. Neither falls back to the other when
         * missing.
         */
        @SerializedName("shipping_cost_info_be") public String shippingCostInfoBe;
        @SerializedName("shipping_cost_info_nl") public String shippingCostInfoNl;
        @SerializedName("shopping_cart_title") public String shoppingCartTitle;
        @SerializedName("show_all") public String showAll;
        @SerializedName("sign_out") public String signOut;
        @SerializedName("snackbar_close") public String snackbarClose;
        @SerializedName("snackbar_item_added_to_cart") public String snackbarItemAddedToCart;
        @SerializedName("snackbar_item_deleted") public String snackbarItemDeleted;
        @SerializedName("snackbar_no_connection") public String snackbarNoConnection;
        @SerializedName("snackbar_open") public String snackbarOpen;
        @SerializedName("snackbar_request_cannot_be_processed") public String snackbarRequestCannotBeProcessed;
        @SerializedName("snackbar_retry") public String snackbarRetry;
        @SerializedName("snackbar_thank_you_review") public String snackbarThankYouReview;
        @SerializedName("snackbar_undo") public String snackbarUndo;
        @SerializedName("sort_by_mostviewed") public String sortByMostviewed;
        @SerializedName("sort_by_name_asc") public String sortByNameAsc;
        @SerializedName("sort_by_name_desc") public String sortByNameDesc;
        @SerializedName("sort_by_newest") public String sortByNewest;
        @SerializedName("sort_by_price_asc") public String sortByPriceAsc;
        @SerializedName("sort_by_price_desc") public String sortByPriceDesc;
        @SerializedName("sort_by_reset") public String sortByReset;
        @SerializedName("sort_by_title") public String sortByTitle;
        public String sorting;
        public String specifications;
        @SerializedName("specify_delivery_address_for_discount") public String specifyDeliveryAddressForDiscount;
        @SerializedName("spend_another_for_gift") public String spendAnotherForGift;
        @SerializedName("spend_more") public String spendMore;
        @SerializedName("start_chat") public String startChat;
        public String street;
        @SerializedName("subtotal_excl_vat") public String subtotalExclVat;
        @SerializedName("subtotal_excl_vat_checkout") public String subtotalExclVatCheckout;
        @SerializedName("terms_conditions_accent_text") public String termsConditionsAccentText;
        @SerializedName("terms_conditions_full") public String termsConditionsFull;
        @SerializedName("the_same_as_delivery_address") public String theSameAsDeliveryAddress;
        @SerializedName("to_charge") public String toCharge;
        @SerializedName("toolbar_close_button") public String toolbarCloseButton;
        @SerializedName("toolbar_next_button") public String toolbarNextButton;
        @SerializedName("toolbar_save_button") public String toolbarSaveButton;
        public String total;
        @SerializedName("total_incl_vat") public String totalInclVat;
        @SerializedName("total_incl_vat_checkout") public String totalInclVatCheckout;
        @SerializedName("updating_address_failed") public String updatingAddressFailed;
        @SerializedName("updating_order_failed") public String updatingOrderFailed;
        @SerializedName("updating_personal_details") public String updatingPersonalDetails;
        @SerializedName("updating_personal_details_failed") public String updatingPersonalDetailsFailed;
        @SerializedName("userprofile_load_failed") public String userprofileLoadFailed;
        @SerializedName("userprofile_loading") public String userprofileLoading;
        public String validate;
        @SerializedName("validating_discountcode_failed") public String validatingDiscountcodeFailed;
        @SerializedName("variant_in_stock") public String variantInStock;
        @SerializedName("variant_not_in_stock") public String variantNotInStock;
        public String vat;
        @SerializedName("view_results") public String viewResults;
        @SerializedName("we_will_order_one") public String weWillOrderOne;
        @SerializedName("wishlist_title") public String wishlistTitle;
        @SerializedName("write_a_review") public String writeAReview;
        @SerializedName("you_are_getting_gift") public String youAreGettingGift;

        /**
         * No-arg constructor for Gson and Java deserialization. It leaves every field null until
         * the JSON or stream fills it.
         */
        public PurchaseOrderView() {
        }

        /**
         * The getters return the raw field with no default, so a key absent from the JSON yields
         * null here. Only the first group of fields has getters; the rest are read through the
         * public fields directly.
         */
        public String getActionDownload() {
            return this.actionDownload;
        }

        public String getActionIgnore() {
            return this.actionIgnore;
        }

        public String getActionRemindLater() {
            return this.actionRemindLater;
        }

        public String getActionUpdate() {
            return this.actionUpdate;
        }

        public String getAdd() {
            return this.add;
        }

        public String getAddAddress() {
            return this.addAddress;
        }

        public String getAddNewAddress() {
            return this.addNewAddress;
        }

        public String getAddReview() {
            return this.addReview;
        }

        public String getAddToCart() {
            return this.addToCart;
        }

        public String getAddingReviewFailed() {
            return this.addingReviewFailed;
        }

        /**
         * Returns the field mapped from key "address". It is unrelated to "addresses" or
         * "add_address", which are separate keys.
         */
        public String getAddress() {
            return this.address;
        }

        public String getAddressRemove() {
            return this.addressRemove;
        }

        public String getAddresses() {
            return this.addresses;
        }

        public String getAddressesLoadFailed() {
            return this.addressesLoadFailed;
        }
    }
}
