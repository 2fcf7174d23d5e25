package shop.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Configuration model filled by Gson from JSON. It implements both Parcelable, for passing between
 * Android components, and Serializable, so each nested type must stay serializable in both ways.
 */
public class AppConfig implements Parcelable, Serializable
{

    /**
     * Localised UI strings keyed by their JSON names. Any field may be null when the JSON omits
     * its key, so callers should not assume a value is present.
     */
    public static class Translations implements Parcelable, Serializable
    {
        @SerializedName("action_download")
        public String actionDownload;

        @SerializedName("action_ignore")
        public String actionIgnore;

        @SerializedName("action_remind_later")
        public String actionRemindLater;

        @SerializedName("action_update")
        public String actionUpdate;

        public String add;

        @SerializedName("add_address")
        public String addAddress;

        @SerializedName("add_new_address")
        public String addNewAddress;

        @SerializedName("add_review")
        public String addReview;

        @SerializedName("add_to_cart")
        public String addToCart;

        @SerializedName("adding_review_failed")
        public String addingReviewFailed;

        public String address;

        @SerializedName("address_remove")
        public String addressRemove;

        public String addresses;

        @SerializedName("addresses_load_failed")
        public String addressesLoadFailed;

        @SerializedName("alert_dialog_close")
        public String alertDialogClose;

        @SerializedName("alert_dialog_go_to_website")
        public String alertDialogGoToWebsite;

        @SerializedName("alert_dialog_no")
        public String alertDialogNo;

        @SerializedName("alert_dialog_retry")
        public String alertDialogRetry;

        @SerializedName("also_something_for_you")
        public String alsoSomethingForYou;

        @SerializedName("also_viewed")
        public String alsoViewed;

        @SerializedName("auth_failed")
        public String authFailed;

        @SerializedName("billing_address")
        public String billingAddress;

        @SerializedName("billing_address_same_as_delivery")
        public String billingAddressSameAsDelivery;

        @SerializedName("bottom_bar_chat")
        public String bottomBarChat;

        @SerializedName("bottom_bar_home")
        public String bottomBarHome;

        @SerializedName("bottom_bar_menu")
        public String bottomBarMenu;

        @SerializedName("bottom_bar_profile")
        public String bottomBarProfile;

        @SerializedName("bottom_bar_search")
        public String bottomBarSearch;

        @SerializedName("bottom_bar_shopping_cart")
        public String bottomBarShoppingCart;

        @SerializedName("bottom_bar_wishlist")
        public String bottomBarWishlist;

        @SerializedName("brands_menu")
        public String brandsMenu;

        public String business;

        public String cancel;

        /**
         * The digits and currency are part of the JSON key. The field name has to keep this
         * annotation because its spelling alone would not match the key.
         */
        @SerializedName("cart_5_discount_100eur_applied")
        public String cart5Discount100EurApplied;

        @SerializedName("cart_5_discount_75eur_applied")
        public String cart5Discount75EurApplied;

        @SerializedName("cart_5_discount_slogan")
        public String cart5DiscountSlogan;

        @SerializedName("cart_extra_information")
        public String cartExtraInformation;

        @SerializedName("cart_we_will_order_one")
        public String cartWeWillOrderOne;

        public String category;

        @SerializedName("category_not_found")
        public String categoryNotFound;

        @SerializedName("chamber_of_commerce")
        public String chamberOfCommerce;

        @SerializedName("change_password")
        public String changePassword;

        @SerializedName("change_password_failed")
        public String changePasswordFailed;

        public String checkout;

        public String choose;

        @SerializedName("choose_gift")
        public String chooseGift;

        public String city;

        @SerializedName("click_back_to_exit")
        public String clickBackToExit;

        @SerializedName("company_name")
        public String companyName;

        @SerializedName("company_name_business")
        public String companyNameBusiness;

        public String condition;

        @SerializedName("confirm_password")
        public String confirmPassword;

        @SerializedName("confirmation_title")
        public String confirmationTitle;

        @SerializedName("continue_shopping")
        public String continueShopping;

        public String country;

        @SerializedName("creating_order_failed")
        public String creatingOrderFailed;

        @SerializedName("creating_short_link")
        public String creatingShortLink;

        @SerializedName("customer_reviews")
        public String customerReviews;

        @SerializedName("customer_type")
        public String customerType;

        public String date;

        @SerializedName("default_address")
        public String defaultAddress;

        @SerializedName("default_address_checkbox")
        public String defaultAddressCheckbox;

        @SerializedName("default_address_checkbox_profile")
        public String defaultAddressCheckboxProfile;

        @SerializedName("delivery_address")
        public String deliveryAddress;

        @SerializedName("delivery_billing_address")
        public String deliveryBillingAddress;

        @SerializedName("delivery_billing_addresses_missing")
        public String deliveryBillingAddressesMissing;

        @SerializedName("delivery_handling")
        public String deliveryHandling;

        public String description;

        /**
         * Fields are read in one fixed sequence, and a Parcel holds no names. The writer must emit
         * the same fields in exactly this order. Inserting, removing or swapping a line on only
         * one side shifts every later string into the wrong field.
         */
        public Translations(Parcel in) {
            // The sequence is mostly alphabetical by field name, but correctness depends only on
            // matching the writer, not on sorting.
            actionDownload = in.readString();
            actionIgnore = in.readString();
            actionRemindLater = in.readString();
            actionUpdate = in.readString();
            add = in.readString();
            addAddress = in.readString();
            addNewAddress = in.readString();
            addReview = in.readString();
            addToCart = in.readString();
            addingReviewFailed = in.readString();
            address = in.readString();
            addressRemove = in.readString();
            addresses = in.readString();
            addressesLoadFailed = in.readString();
            alertDialogClose = in.readString();
            alertDialogGoToWebsite = in.readString();
            alertDialogNo = in.readString();
            alertDialogRetry = in.readString();
            alsoSomethingForYou = in.readString();
            alsoViewed = in.readString();
            authFailed = in.readString();
            billingAddress = in.readString();
            billingAddressSameAsDelivery = in.readString();
            bottomBarChat = in.readString();
            bottomBarHome = in.readString();
            bottomBarMenu = in.readString();
            bottomBarProfile = in.readString();
            bottomBarSearch = in.readString();
            bottomBarShoppingCart = in.readString();
            bottomBarWishlist = in.readString();
            brandsMenu = in.readString();
            business = in.readString();
            cancel = in.readString();
            cart5Discount100EurApplied = in.readString();
            cart5Discount75EurApplied = in.readString();
            cart5DiscountSlogan = in.readString();
            cartExtraInformation = in.readString();
            cartWeWillOrderOne = in.readString();
            category = in.readString();
            categoryNotFound = in.readString();
            chamberOfCommerce = in.readString();
            changePassword = in.readString();
            changePasswordFailed = in.readString();
            checkout = in.readString();
            choose = in.readString();
            chooseGift = in.readString();
            city = in.readString();
            clickBackToExit = in.readString();
            companyName = in.readString();
            companyNameBusiness = in.readString();
            condition = in.readString();
            confirmPassword = in.readString();
            confirmationTitle = in.readString();
            continueShopping = in.readString();
            country = in.readString();
            creatingOrderFailed = in.readString();
            creatingShortLink = in.readString();
            customerReviews = in.readString();
            customerType = in.readString();
            date = in.readString();
            defaultAddress = in.readString();
            defaultAddressCheckbox = in.readString();
            defaultAddressCheckboxProfile = in.readString();
            deliveryAddress = in.readString();
            deliveryBillingAddress = in.readString();
            deliveryBillingAddressesMissing = in.readString();
            deliveryHandling = in.readString();
            // This sits between deliveryHandling and description in the read order. The
            // declaration order of the fields does not matter; only this sequence must mirror the
            // writer.
            deliveryMethod = in.readString();
            description = in.readString();
            discount = in.readString();
            discountCode = in.readString();
            done = in.readString();
            edit = in.readString();
            editAddress = in.readString();
            editYourProfile = in.readString();
            emailAddress = in.readString();
            emptyOrders = in.readString();
            emptyShoppingCart = in.readString();
            emptyWishlist = in.readString();
            enterYourEmail = in.readString();
            enterYourPassword = in.readString();
            errorBillingAddressNotSelected = in.readString();
            errorCreatingShortLink = in.readString();
            errorDeliveryAddressNotSelected = in.readString();
            errorDeliveryMethodNotSelected = in.readString();
            errorEmailInvalid = in.readString();
            errorFieldRequired = in.readString();
            errorImageNotFound = in.readString();
            errorLoadingDataText = in.readString();
            errorLoadingDataTitle = in.readString();
            errorLoadingPaymentMethods = in.readString();
            errorLoadingPaymentStatus = in.readString();
            errorPasswordInvalid = in.readString();
            errorPasswordMatch = in.readString();
            errorPaymentMethodNotSelected = in.readString();
            errorUrlNotFound = in.readString();
            exampleGmailCom = in.readString();
            filterConfirm = in.readString();
            filtering = in.readString();
            filtersReset = in.readString();
            filtersTitle = in.readString();
            findProduct = in.readString();
            firstName = in.readString();
            forTheAttentionOf = in.readString();
            forgotPassword = in.readString();
            gift = in.readString();
            giftsTitle = in.readString();
            homeTopbarSubtitle = in.readString();
            homeTopbarTitle = in.readString();
            houseNumber = in.readString();
            houseNumberExt = in.readString();
            identificationNumber = in.readString();
            inStock = in.readString();
            incl = in.readString();
            information = in.readString();
            item = in.readString();
            itemFound = in.readString();
            items = in.readString();
            itemsFound = in.readString();
            lastName = in.readString();
            loadFilters = in.readString();
            logIn = in.readString();
            messages = in.readString();
            messagesPageButton = in.readString();
            middleNameOptional = in.readString();
            minimumOrderAmount = in.readString();
            mobilePhoneNumber = in.readString();
            mobilePhoneNumberRequired = in.readString();
            more = in.readString();
            moreFrom = in.readString();
            myProfile = in.readString();
            name = in.readString();
            newCustomer = in.readString();
            newCustomerQ = in.readString();
            newPassword = in.readString();
            newsletters = in.readString();
            newslettersDescription = in.readString();
            noBrowsersFound = in.readString();
            noGiftSelected = in.readString();
            noProductsFound = in.readString();
            noReviews = in.readString();
            noThanks = in.readString();
            notInStock = in.readString();
            only1ItemInStock = in.readString();
            onlyItemsInStockFormatted = in.readString();
            openWith = in.readString();
            orderAsAGuest = in.readString();
            orderCommentHeader = in.readString();
            orderCommentText = in.readString();
            orderDetails = in.readString();
            orderNumber = in.readString();
            orderQty = in.readString();
            orderTitle = in.readString();
            orders = in.readString();
            ordersLoadFailed = in.readString();
            overview = in.readString();
            password = in.readString();
            pay = in.readString();
            paymentFailed = in.readString();
            paymentMethod = in.readString();
            paymentStatus = in.readString();
            paymentTitle = in.readString();
            personal = in.readString();
            phoneNumberTextInField = in.readString();
            phoneNumber = in.readString();
            phoneNumberRequired = in.readString();
            pleaseRateItem = in.readString();
            pleaseSelect = in.readString();
            pleaseWait = in.readString();
            postcode = in.readString();
            price = in.readString();
            priceFrom = in.readString();
            priceInclVat = in.readString();
            proceedToPayment = in.readString();
            processingYourOrder = in.readString();
            productNotAvailable = in.readString();
            quantity = in.readString();
            rateApp = in.readString();
            rateAppSubtitle = in.readString();
            rateUs = in.readString();
            rating = in.readString();
            readLess = in.readString();
            readMore = in.readString();
            recentlyViewed = in.readString();
            refreshFilters = in.readString();
            register = in.readString();
            registrationFailed = in.readString();
            relatedProducts = in.readString();
            releaseNotificationBlockText = in.readString();
            releaseNotificationBlockTitle = in.readString();
            releaseNotificationWarningText = in.readString();
            releaseNotificationWarningTitle = in.readString();
            removingDiscountcodeFailed = in.readString();
            requestPassword = in.readString();
            resetPassword = in.readString();
            reviews = in.readString();
            reviewsLoadFailed = in.readString();
            savingAddressFailed = in.readString();
            search = in.readString();
            searchHint = in.readString();
            searchQ = in.readString();
            searchedFor = in.readString();
            seeAlso = in.readString();
            selectAddress = in.readString();
            selectBillingAddress = in.readString();
            selectCountry = in.readString();
            selectDeliveryAddress = in.readString();
            selectLanguage = in.readString();
            selectingDeliveryMethodFailed = in.readString();
            selectingPaymentMethodFailed = in.readString();
            sendResetDescription = in.readString();
            sendResetFailed = in.readString();
            sendReview = in.readString();
            settings = in.readString();
            shareWith = in.readString();
            shippingCostInfoBe = in.readString();
            shippingCostInfoNl = in.readString();
            shoppingCartTitle = in.readString();
            showAll = in.readString();
            signOut = in.readString();
            snackbarClose = in.readString();
            snackbarItemAddedToCart = in.readString();
            snackbarItemDeleted = in.readString();
            snackbarNoConnection = in.readString();
            snackbarOpen = in.readString();
            snackbarRequestCannotBeProcessed = in.readString();
            snackbarRetry = in.readString();
            snackbarThankYouReview = in.readString();
            snackbarUndo = in.readString();
            sortByMostviewed = in.readString();
            sortByNameAsc = in.readString();
            sortByNameDesc = in.readString();
            sortByNewest = in.readString();
            sortByPriceAsc = in.readString();
            sortByPriceDesc = in.readString();
            sortByReset = in.readString();
            sortByTitle = in.readString();
            sorting = in.readString();
            specifications = in.readString();
            specifyDeliveryAddressForDiscount = in.readString();
            spendAnotherForGift = in.readString();
            spendMore = in.readString();
            startChat = in.readString();
            street = in.readString();
            subtotalExclVat = in.readString();
            subtotalExclVatCheckout = in.readString();
            termsConditionsAccentText = in.readString();
            termsConditionsFull = in.readString();
            theSameAsDeliveryAddress = in.readString();
            toCharge = in.readString();
            toolbarCloseButton = in.readString();
            toolbarNextButton = in.readString();
            toolbarSaveButton = in.readString();
            total = in.readString();
            totalInclVat = in.readString();
            totalInclVatCheckout = in.readString();
            updatingAddressFailed = in.readString();
            updatingOrderFailed = in.readString();
            updatingPersonalDetails = in.readString();
            updatingPersonalDetailsFailed = in.readString();
            userprofileLoadFailed = in.readString();
            userprofileLoading = in.readString();
            validate = in.readString();
            validatingDiscountcodeFailed = in.readString();
            variantInStock = in.readString();
            variantNotInStock = in.readString();
            vat = in.readString();
            viewResults = in.readString();
            weWillOrderOne = in.readString();
            wishlistTitle = in.readString();
            writeAReview = in.readString();
            youAreGettingGift = in.readString();
        }

        /**
         * Returns 0 because only plain strings are flattened, with no file descriptors.
         */
        @Override
        public int describeContents() {
            return 0;
        }

    }

    /**
     * Holds the JSON values for dynamic link settings. The getters turn absent values into empty
     * strings, so callers never need a null check.
     */
    public static class DynamicLinkConfig implements Parcelable, Serializable {

        @SerializedName("dynamiclink_androidapn")
        public String dynamicLinkAndroidApn;

        @SerializedName("dynamiclink_domain")
        public String dynamicLinkDomain;

        @SerializedName("dynamiclink_iosibi")
        public String dynamicLinkIosIbi;

        @SerializedName("dynamiclink_iosisi")
        public String dynamicLinkIosIsi;

        /**
         * The no-argument constructor is kept for Gson and for building an empty instance. All
         * fields start as null until filled.
         */
        public DynamicLinkConfig() {

        }

        /**
         * Returns "" instead of null when the key was missing from the JSON.
         */
        public String getDynamicLinkAndroidApn() {
            if (dynamicLinkAndroidApn == null) {
                return "";
            }
            return dynamicLinkAndroidApn;
        }

        /**
         * Returns "" instead of null when the key was missing from the JSON.
         */
        public String getDynamicLinkDomain() {
            if (dynamicLinkDomain == null) {
                return "";
            }
            return dynamicLinkDomain;
        }

        /**
         * Returns "" instead of null when the key was missing from the JSON.
         */
        public String getDynamicLinkIosIbi() {
            if (dynamicLinkIosIbi == null) {
                return "";
            }
            return dynamicLinkIosIbi;
        }

        /**
         * Returns "" instead of null when the key was missing from the JSON.
         */
        public String getDynamicLinkIosIsi() {
            if (dynamicLinkIosIsi == null) {
                return "";
            }
            return dynamicLinkIosIsi;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The write order is domain, iosIbi, androidApn, iosIsi, which is not the declaration
         * order. The Parcel constructor below reads the same order, and the two must change
         * together. Null fields are written as null and come back as null, not "".
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(dynamicLinkDomain);
            dest.writeString(dynamicLinkIosIbi);
            dest.writeString(dynamicLinkAndroidApn);
            dest.writeString(dynamicLinkIosIsi);
        }

        /**
         * Reads the fields in exactly the sequence writeToParcel wrote them. Changing one order
         * without the other silently swaps values between fields.
         */
        public DynamicLinkConfig(Parcel in) {
            dynamicLinkDomain = in.readString();
            dynamicLinkIosIbi = in.readString();
            dynamicLinkAndroidApn = in.readString();
            dynamicLinkIosIsi = in.readString();
        }

        /**
         * Android looks up this static CREATOR by name to rebuild instances from a Parcel. It must
         * stay public static final.
         */
        public static final Parcelable.Creator<DynamicLinkConfig> CREATOR
                = new Parcelable.Creator<DynamicLinkConfig>() {
            public DynamicLinkConfig createFromParcel(Parcel in) {
                return new DynamicLinkConfig(in);
            }

            public DynamicLinkConfig[] newArray(int size) {
                return new DynamicLinkConfig[size];
            }
        };

    }

    /**
     * Wraps the raw style string from the JSON. getStyle maps it to a known ReviewsStyle.
     */
    public static class ReviewsModule implements Parcelable, Serializable {

        /**
         * Android looks up this static CREATOR by name when unparcelling. It must stay public
         * static final.
         */
        public static final Parcelable.Creator<ReviewsModule> CREATOR
                = new Parcelable.Creator<ReviewsModule>() {
            public ReviewsModule createFromParcel(Parcel in) {
                return new ReviewsModule(in);
            }

            public ReviewsModule[] newArray(int size) {
                return new ReviewsModule[size];
            }
        };
        /**
         * This is the raw value as received. It may be null, blank, padded or in any case; only
         * getStyle interprets it.
         */
        public String style;

        public ReviewsModule() {

        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * A single string is written. The Parcel constructor reads exactly one string back, so
         * adding a field needs matching changes in both.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.style);
        }

        public ReviewsModule(Parcel in) {
            this.style = in.readString();
        }

        /**
         * Never returns null. A null, blank or unrecognised style yields DEFAULT_REVIEWS_STYLE.
         * Matching ignores surrounding whitespace and letter case. For example, " Reviews_2 "
         * gives REVIEWS_2, while "reviews_3" falls back to the default.
         */
        public ReviewsStyle getStyle() {
            // Checking for blank before the loop means a whitespace-only value such as "  " goes
            // straight to the default.
            if (style == null || style.trim().isEmpty()) {
                return DEFAULT_REVIEWS_STYLE;
            }
            ReviewsStyle[] baStyles = ReviewsStyle.values();
            for (ReviewsStyle baStyle : baStyles) {
                // The style is trimmed on every comparison, so padding in the config never
                // prevents a match.
                if (style.trim().equalsIgnoreCase(baStyle.getStyle())) {
                    return baStyle;
                }
            }
            return DEFAULT_REVIEWS_STYLE;
        }

        /**
         * Each constant carries the exact lowercase string expected in the JSON. Adding a constant
         * makes that string selectable without any other change to getStyle.
         */
        public enum ReviewsStyle {
            REVIEWS_1("reviews_1"),
            REVIEWS_2("reviews_2");

            public String style;

            ReviewsStyle(String style) {
                this.style = style;
            }

            public String getStyle() {
                return style;
            }
        }

    }

    /**
     * Wraps the raw gift-module style string from the JSON. getStyle maps it to a known
     * GiftModuleStyle.
     */
    public static class GiftModule implements Parcelable, Serializable {

        /**
         * Android looks up this static CREATOR by name when unparcelling. It must stay public
         * static final.
         */
        public static final Creator<GiftModule> CREATOR = new Creator<GiftModule>() {
            public GiftModule createFromParcel(Parcel in) {
                return new GiftModule(in);
            }

            public GiftModule[] newArray(int size) {
                return new GiftModule[size];
            }
        };
        /**
         * This is the raw value as received. It may be null, blank, padded or in any case; only
         * getStyle interprets it.
         */
        public String style;

        public GiftModule() {

        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * A single string is written. The Parcel constructor reads exactly one string back, so the
         * two must stay in step.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.style);
        }

        public GiftModule(Parcel in) {
            this.style = in.readString();
        }

        /**
         * Never returns null. A null, blank or unrecognised style yields DEFAULT_GIFTMODULE_STYLE.
         * Matching trims whitespace and ignores case. For example, "GIFT_1 " gives GIFT_1, while
         * "gift_2" falls back to the default.
         */
        public GiftModuleStyle getStyle() {
            if (style == null || style.trim().isEmpty()) {
                return DEFAULT_GIFTMODULE_STYLE;
            }
            GiftModuleStyle[] baStyles = GiftModuleStyle.values();
            for (GiftModuleStyle baStyle : baStyles) {
                if (style.trim().equalsIgnoreCase(baStyle.getStyle())) {
                    return baStyle;
                }
            }
            return DEFAULT_GIFTMODULE_STYLE;
        }

        /**
         * There is only one constant at present, so any valid match returns GIFT_1. New constants
         * become selectable by their style string with no change to getStyle.
         */
        public enum GiftModuleStyle {
            GIFT_1("gift_1");

            public String style;

            GiftModuleStyle(String style) {
                this.style = style;
            }

            public String getStyle() {
                return style;
            }
        }

    }

}
