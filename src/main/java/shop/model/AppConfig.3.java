package shop.model;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Container for configuration read from JSON. Texts are grouped in the nested view class, so their
 * JSON keys sit one level below this object.
 */
public class AppConfig implements Parcelable, Serializable {

    /**
     * Localized interface texts, read from JSON by their keys.
     */
    public static class PurchaseOrderView implements Parcelable, Serializable {
        /**
         * The annotation ties this field to the JSON key, so the Java field can be renamed freely.
         * Changing the string itself changes which key is read, and the field then stays null.
         */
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
        /**
         * Fields with no annotation are matched by their own name. Renaming this field renames the
         * JSON key it reads from, unless the Gson instance applies a naming policy.
         */
        public String business;
        public String cancel;
        /**
         * The annotation keeps the exact key spelling, with its digits and underscores. The
         * camel-cased field name differs from it and would not match on its own.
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
        /**
         * Matched by field name, like the other fields without an annotation. The JSON key must be
         * exactly "category".
         */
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
        /**
         * Matched by field name. Renaming it silently drops the value that comes from JSON.
         */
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
        @SerializedName("delivery_method")
        public String deliveryMethod;
        /**
         * Matched by field name. Keep the identifier in step with the key "description".
         */
        public String description;
        public String discount;
        @SerializedName("discount_code")
        public String discountCode;
        public String done;
        public String edit;
        @SerializedName("edit_address")
        public String editAddress;
        @SerializedName("edit_your_profile")
        public String editYourProfile;
        @SerializedName("email_address")
        public String emailAddress;
        @SerializedName("empty_orders")
        public String emptyOrders;
        @SerializedName("empty_shopping_cart")
        public String emptyShoppingCart;
        @SerializedName("empty_wishlist")
        public String emptyWishlist;
        @SerializedName("enter_your_email")
        public String enterYourEmail;
        @SerializedName("enter_your_password")
        public String enterYourPassword;
        /**
         * Matched by field name, as are the following unannotated fields. Their identifiers are
         * part of the JSON contract.
         */
        public String filtering;
        public String gift;
        public String information;

        /**
         * Getters return the field as Gson left it. A key absent from the JSON gives null, and an
         * explicit JSON null also gives null, so callers must handle null.
         */
        public String getAlertDialogClose() {
            return alertDialogClose;
        }

        public String getAlertDialogGoToWebsite() {
            return alertDialogGoToWebsite;
        }

        public String getAlertDialogNo() {
            return alertDialogNo;
        }

        public String getAlertDialogRetry() {
            return alertDialogRetry;
        }

        public String getAlsoSomethingForYou() {
            return alsoSomethingForYou;
        }

        public String getAlsoViewed() {
            return alsoViewed;
        }

        public String getAuthFailed() {
            return authFailed;
        }

        public String getBillingAddress() {
            return billingAddress;
        }

        public String getBillingAddressSameAsDelivery() {
            return billingAddressSameAsDelivery;
        }

        public String getBottomBarChat() {
            return bottomBarChat;
        }

        public String getBottomBarHome() {
            return bottomBarHome;
        }

        public String getBottomBarMenu() {
            return bottomBarMenu;
        }

        public String getBottomBarProfile() {
            return bottomBarProfile;
        }

        public String getBottomBarSearch() {
            return bottomBarSearch;
        }

        public String getBottomBarShoppingCart() {
            return bottomBarShoppingCart;
        }

        public String getBottomBarWishlist() {
            return bottomBarWishlist;
        }

        public String getBrandsMenu() {
            return brandsMenu;
        }

        public String getBusiness() {
            return business;
        }

        public String getCancel() {
            return cancel;
        }

        /**
         * Returns whatever text the configuration supplies. The amounts in the name are only part
         * of the key and are not used as numbers anywhere in this class.
         */
        public String getCart5Discount100EurApplied() {
            return cart5Discount100EurApplied;
        }

        public String getCart5Discount75EurApplied() {
            return cart5Discount75EurApplied;
        }

        public String getCart5DiscountSlogan() {
            return cart5DiscountSlogan;
        }

        public String getCartExtraInformation() {
            return cartExtraInformation;
        }

        public String getCartWeWillOrderOne() {
            return cartWeWillOrderOne;
        }

        public String getCategory() {
            return category;
        }

        public String getCategoryNotFound() {
            return categoryNotFound;
        }

        public String getChamberOfCommerce() {
            return chamberOfCommerce;
        }

        public String getChangePassword() {
            return changePassword;
        }

        public String getChangePasswordFailed() {
            return changePasswordFailed;
        }

        public String getCheckout() {
            return checkout;
        }

        public String getChoose() {
            return choose;
        }

        public String getChooseGift() {
            return chooseGift;
        }

        public String getCity() {
            return city;
        }

        public String getClickBackToExit() {
            return clickBackToExit;
        }

        public String getCompanyName() {
            return companyName;
        }

        public String getCompanyNameBusiness() {
            return companyNameBusiness;
        }

        public String getCondition() {
            return condition;
        }

        public String getConfirmPassword() {
            return confirmPassword;
        }

        public String getConfirmationTitle() {
            return confirmationTitle;
        }

        public String getContinueShopping() {
            return continueShopping;
        }

        public String getCountry() {
            return country;
        }

        public String getCreatingOrderFailed() {
            return creatingOrderFailed;
        }

        public String getCreatingShortLink() {
            return creatingShortLink;
        }

        public String getCustomerReviews() {
            return customerReviews;
        }

        public String getCustomerType() {
            return customerType;
        }

        public String getDate() {
            return date;
        }

        public String getDefaultAddress() {
            return defaultAddress;
        }

        public String getDefaultAddressCheckbox() {
            return defaultAddressCheckbox;
        }

        public String getDefaultAddressCheckboxProfile() {
            return defaultAddressCheckboxProfile;
        }

        public String getDeliveryAddress() {
            return deliveryAddress;
        }

        public String getDeliveryBillingAddress() {
            return deliveryBillingAddress;
        }

        /**
         * Null when the key is missing, so it cannot stand in for a check that both addresses are
         * present.
         */
        public String getDeliveryBillingAddressesMissing() {
            return deliveryBillingAddressesMissing;
        }

        public String getDeliveryHandling() {
            return deliveryHandling;
        }

        public String getDeliveryMethod() {
            return deliveryMethod;
        }

        public String getDescription() {
            return description;
        }

        public String getDiscount() {
            return discount;
        }

        public String getDiscountCode() {
            return discountCode;
        }

        public String getDone() {
            return done;
        }

        public String getEdit() {
            return edit;
        }

        public String getEditAddress() {
            return editAddress;
        }

        public String getEditYourProfile() {
            return editYourProfile;
        }

        public String getEmailAddress() {
            return emailAddress;
        }

        public String getEmptyOrders() {
            return emptyOrders;
        }

        public String getEmptyShoppingCart() {
            return emptyShoppingCart;
        }

        public String getEmptyWishlist() {
            return emptyWishlist;
        }

        public String getEnterYourEmail() {
            return enterYourEmail;
        }

        public String getEnterYourPassword() {
            return enterYourPassword;
        }

        /**
         * Like every getter here, this one only reads a field and has no fallback text of its own.
         */
        public String getErrorBillingAddressNotSelected() {
            return errorBillingAddressNotSelected;
        }

        public String getErrorCreatingShortLink() {
            return errorCreatingShortLink;
        }

        public String getErrorDeliveryAddressNotSelected() {
            return errorDeliveryAddressNotSelected;
        }

        public String getErrorDeliveryMethodNotSelected() {
            return errorDeliveryMethodNotSelected;
        }

        public String getErrorEmailInvalid() {
            return errorEmailInvalid;
        }

        public String getErrorFieldRequired() {
            return errorFieldRequired;
        }

        public String getErrorImageNotFound() {
            return errorImageNotFound;
        }

        public String getErrorLoadingDataText() {
            return errorLoadingDataText;
        }

        public String getErrorLoadingDataTitle() {
            return errorLoadingDataTitle;
        }

        public String getErrorLoadingPaymentMethods() {
            return errorLoadingPaymentMethods;
        }

        public String getErrorLoadingPaymentStatus() {
            return errorLoadingPaymentStatus;
        }

        public String getErrorPasswordInvalid() {
            return errorPasswordInvalid;
        }

        public String getErrorPasswordMatch() {
            return errorPasswordMatch;
        }

        public String getErrorPaymentMethodNotSelected() {
            return errorPaymentMethodNotSelected;
        }

        public String getErrorUrlNotFound() {
            return errorUrlNotFound;
        }

        public String getExampleGmailCom() {
            return exampleGmailCom;
        }

        public String getFilterConfirm() {
            return filterConfirm;
        }

        public String getFiltering() {
            return filtering;
        }

        public String getFiltersReset() {
            return filtersReset;
        }

        public String getFiltersTitle() {
            return filtersTitle;
        }

        public String getFindProduct() {
            return findProduct;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getForTheAttentionOf() {
            return forTheAttentionOf;
        }

        public String getForgotPassword() {
            return forgotPassword;
        }

        public String getGift() {
            return gift;
        }

        public String getGiftsTitle() {
            return giftsTitle;
        }

        public String getHomeTopbarSubtitle() {
            return homeTopbarSubtitle;
        }

        public String getHomeTopbarTitle() {
            return homeTopbarTitle;
        }

        public String getHouseNumber() {
            return houseNumber;
        }

        public String getHouseNumberExt() {
            return houseNumberExt;
        }

        public String getIdentificationNumber() {
            return identificationNumber;
        }

        public String getInStock() {
            return inStock;
        }

        public String getIncl() {
            return incl;
        }

        public String getInformation() {
            return information;
        }

        public String getItem() {
            return item;
        }

        public String getItemFound() {
            return itemFound;
        }

        public String getItems() {
            return items;
        }

        public String getItemsFound() {
            return itemsFound;
        }

        public String getLastName() {
            return lastName;
        }

        public String getLoadFilters() {
            return loadFilters;
        }

        public String getLogIn() {
            return logIn;
        }

        public String getMessages() {
            return messages;
        }

        public String getMessagesPageButton() {
            return messagesPageButton;
        }

        public String getMiddleNameOptional() {
            return middleNameOptional;
        }

        public String getMinimumOrderAmount() {
            return minimumOrderAmount;
        }

        public String getMobilePhoneNumber() {
            return mobilePhoneNumber;
        }

        public String getMobilePhoneNumberRequired() {
            return mobilePhoneNumberRequired;
        }

        public String getMore() {
            return more;
        }

        public String getMoreFrom() {
            return moreFrom;
        }

        public String getMyProfile() {
            return myProfile;
        }

        public String getName() {
            return name;
        }

        public String getNewCustomer() {
            return newCustomer;
        }

        public String getNewCustomerQ() {
            return newCustomerQ;
        }

        public String getNewPassword() {
            return newPassword;
        }

        public String getNewsletters() {
            return newsletters;
        }

        public String getNewslettersDescription() {
            return newslettersDescription;
        }

        public String getNoBrowsersFound() {
            return noBrowsersFound;
        }

        public String getNoGiftSelected() {
            return noGiftSelected;
        }

        public String getNoProductsFound() {
            return noProductsFound;
        }

        public String getNoReviews() {
            return noReviews;
        }

        public String getNoThanks() {
            return noThanks;
        }

        public String getNotInStock() {
            return notInStock;
        }

        public String getOnly1ItemInStock() {
            return only1ItemInStock;
        }

        /**
         * Returns the raw configured text without changing it.
         */
        public String getOnlyItemsInStockFormatted() {
            return onlyItemsInStockFormatted;
        }

        public String getOpenWith() {
            return openWith;
        }

        public String getOrderAsAGuest() {
            return orderAsAGuest;
        }

        public String getOrderCommentHeader() {
            return orderCommentHeader;
        }

        public String getOrderCommentText() {
            return orderCommentText;
        }

        public String getOrderDetails() {
            return orderDetails;
        }

        public String getOrderNumber() {
            return orderNumber;
        }

        public String getOrderQty() {
            return orderQty;
        }

        public String getOrderTitle() {
            return orderTitle;
        }

        public String getOrders() {
            return orders;
        }

        public String getOrdersLoadFailed() {
            return ordersLoadFailed;
        }

        public String getOverview() {
            return overview;
        }

        public String getPassword() {
            return password;
        }

        public String getPay() {
            return pay;
        }

        public String getPaymentFailed() {
            return paymentFailed;
        }

        public String getPaymentMethod() {
            return paymentMethod;
        }

        public String getPaymentStatus() {
            return paymentStatus;
        }

        public String getPaymentTitle() {
            return paymentTitle;
        }

        public String getPersonal() {
            return personal;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public String getPhoneNumberRequired() {
            return phoneNumberRequired;
        }

        public String getPhoneNumberTextInField() {
            return phoneNumberTextInField;
        }

        public String getPleaseRateItem() {
            return pleaseRateItem;
        }

        public String getPleaseSelect() {
            return pleaseSelect;
        }

        public String getPleaseWait() {
            return pleaseWait;
        }

        public String getPostcode() {
            return postcode;
        }

        public String getPrice() {
            return price;
        }

        public String getPriceFrom() {
            return priceFrom;
        }

        public String getPriceInclVat() {
            return priceInclVat;
        }

        public String getProceedToPayment() {
            return proceedToPayment;
        }

        public String getProcessingYourOrder() {
            return processingYourOrder;
        }

        public String getProductNotAvailable() {
            return productNotAvailable;
        }

        public String getQuantity() {
            return quantity;
        }

        public String getRateApp() {
            return rateApp;
        }

        public String getRateAppSubtitle() {
            return rateAppSubtitle;
        }

        public String getRateUs() {
            return rateUs;
        }

        public String getRating() {
            return rating;
        }

        public String getReadLess() {
            return readLess;
        }

        public String getReadMore() {
            return readMore;
        }

        public String getRecentlyViewed() {
            return recentlyViewed;
        }

        public String getRefreshFilters() {
            return refreshFilters;
        }

        public String getRegister() {
            return register;
        }

        public String getRegistrationFailed() {
            return registrationFailed;
        }

        public String getRelatedProducts() {
            return relatedProducts;
        }

        public String getReleaseNotificationBlockText() {
            return releaseNotificationBlockText;
        }

        public String getReleaseNotificationBlockTitle() {
            return releaseNotificationBlockTitle;
        }

        public String getReleaseNotificationWarningText() {
            return releaseNotificationWarningText;
        }

        public String getReleaseNotificationWarningTitle() {
            return releaseNotificationWarningTitle;
        }

        public String getRemovingDiscountcodeFailed() {
            return removingDiscountcodeFailed;
        }

        public String getRequestPassword() {
            return requestPassword;
        }

        public String getResetPassword() {
            return resetPassword;
        }

        public String getReviews() {
            return reviews;
        }

        public String getReviewsLoadFailed() {
            return reviewsLoadFailed;
        }

        public String getSavingAddressFailed() {
            return savingAddressFailed;
        }

        public String getSearch() {
            return search;
        }

        public String getSearchHint() {
            return searchHint;
        }

        public String getSearchQ() {
            return searchQ;
        }

        public String getSearchedFor() {
            return searchedFor;
        }

        public String getSeeAlso() {
            return seeAlso;
        }

        public String getSelectAddress() {
            return selectAddress;
        }

        public String getSelectBillingAddress() {
            return selectBillingAddress;
        }

        public String getSelectCountry() {
            return selectCountry;
        }

        public String getSelectDeliveryAddress() {
            return selectDeliveryAddress;
        }

        public String getSelectLanguage() {
            return selectLanguage;
        }

        public String getSelectingDeliveryMethodFailed() {
            return selectingDeliveryMethodFailed;
        }

        public String getSelectingPaymentMethodFailed() {
            return selectingPaymentMethodFailed;
        }

        public String getSendResetDescription() {
            return sendResetDescription;
        }

        public String getSendResetFailed() {
            return sendResetFailed;
        }

        public String getSendReview() {
            return sendReview;
        }

        public String getSettings() {
            return settings;
        }

        public String getShareWith() {
            return shareWith;
        }

        public String getShippingCostInfoBe() {
            return shippingCostInfoBe;
        }

        public String getShippingCostInfoNl() {
            return shippingCostInfoNl;
        }

        public String getShoppingCartTitle() {
            return shoppingCartTitle;
        }

        public String getShowAll() {
            return showAll;
        }

        public String getSignOut() {
            return signOut;
        }

        public String getSnackbarClose() {
            return snackbarClose;
        }

        public String getSnackbarItemAddedToCart() {
            return snackbarItemAddedToCart;
        }

        public String getSnackbarItemDeleted() {
            return snackbarItemDeleted;
        }

        public String getSnackbarNoConnection() {
            return snackbarNoConnection;
        }

        public String getSnackbarOpen() {
            return snackbarOpen;
        }

        public String getSnackbarRequestCannotBeProcessed() {
            return snackbarRequestCannotBeProcessed;
        }

        public String getSnackbarRetry() {
            return snackbarRetry;
        }

        public String getSnackbarThankYouReview() {
            return snackbarThankYouReview;
        }

        public String getSnackbarUndo() {
            return snackbarUndo;
        }

        public String getSortByMostviewed() {
            return sortByMostviewed;
        }

        public String getSortByNameAsc() {
            return sortByNameAsc;
        }

        public String getSortByNameDesc() {
            return sortByNameDesc;
        }

        public String getSortByNewest() {
            return sortByNewest;
        }

        public String getSortByPriceAsc() {
            return sortByPriceAsc;
        }

        public String getSortByPriceDesc() {
            return sortByPriceDesc;
        }

        public String getSortByReset() {
            return sortByReset;
        }

        public String getSortByTitle() {
            return sortByTitle;
        }

        public String getSorting() {
            return sorting;
        }

        public String getSpecifications() {
            return specifications;
        }

        public String getSpecifyDeliveryAddressForDiscount() {
            return specifyDeliveryAddressForDiscount;
        }

        public String getSpendAnotherForGift() {
            return spendAnotherForGift;
        }

        public String getSpendMore() {
            return spendMore;
        }

        public String getStartChat() {
            return startChat;
        }

        public String getStreet() {
            return street;
        }

        public String getSubtotalExclVat() {
            return subtotalExclVat;
        }

        public String getSubtotalExclVatCheckout() {
            return subtotalExclVatCheckout;
        }

        public String getTermsConditionsAccentText() {
            return termsConditionsAccentText;
        }

        public String getTermsConditionsFull() {
            return termsConditionsFull;
        }

        public String getTheSameAsDeliveryAddress() {
            return theSameAsDeliveryAddress;
        }

        public String getToCharge() {
            return toCharge;
        }

        public String getToolbarCloseButton() {
            return toolbarCloseButton;
        }

        public String getToolbarNextButton() {
            // The last getter. Any new key needs a field, an annotation if its name differs, and a
            // getter added in the same way.
            return toolbarNextButton;
        }
    }
}
