package shop.model;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Holds app configuration that can be sent between Android components as a Parcelable and stored
 * with plain Java serialization. Both mechanisms work on the nested types' fields, so changing a
 * field affects Parcel layout, serialized form and JSON mapping together.
 */
public class AppConfig implements Parcelable, Serializable {

    /**
     * Holds the text strings for screens, dialogs, buttons and messages, filled from JSON by Gson.
     * Every field is a nullable String. When a key is missing from the JSON, Gson leaves the field
     * null, so callers must handle null for any label.
     */
    public static class PurchaseOrderView implements Parcelable, Serializable {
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
         * The JSON key and the field name are spelled differently here
         * ("cart_5_discount_100eur_applied" vs cart5Discount100EurApplied). Keep the annotation
         * when renaming, because Gson cannot derive one from the other.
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
        public String city;
        public String condition;

        /**
         * This annotated field sits out of alphabetical order among the unannotated ones. Field
         * order in the class does not matter to Gson or Java serialization, but the write order in
         * writeToParcel does.
         */
        @SerializedName("toolbar_save_button")
        public String toolbarSaveButton;

        public String total;

        @SerializedName("total_incl_vat")
        public String totalInclVat;

        @SerializedName("total_incl_vat_checkout")
        public String totalInclVatCheckout;

        @SerializedName("updating_address_failed")
        public String updatingAddressFailed;

        @SerializedName("updating_order_failed")
        public String updatingOrderFailed;

        @SerializedName("updating_personal_details")
        public String updatingPersonalDetails;

        @SerializedName("updating_personal_details_failed")
        public String updatingPersonalDetailsFailed;

        @SerializedName("userprofile_load_failed")
        public String userprofileLoadFailed;

        @SerializedName("userprofile_loading")
        public String userprofileLoading;

        public String validate;

        @SerializedName("validating_discountcode_failed")
        public String validatingDiscountcodeFailed;

        @SerializedName("variant_in_stock")
        public String variantInStock;

        @SerializedName("variant_not_in_stock")
        public String variantNotInStock;

        public String vat;

        @SerializedName("view_results")
        public String viewResults;

        @SerializedName("we_will_order_one")
        public String weWillOrderOne;

        @SerializedName("wishlist_title")
        public String wishlistTitle;

        @SerializedName("write_a_review")
        public String writeAReview;

        @SerializedName("you_are_getting_gift")
        public String youAreGettingGift;

        /**
         * The getters return the field as-is with no fallback text. A null here means the key was
         * absent or null in the source JSON.
         */
        public String getToolbarSaveButton() {
            return toolbarSaveButton;
        }

        public String getTotal() {
            return total;
        }

        public String getTotalInclVat() {
            return totalInclVat;
        }

        public String getTotalInclVatCheckout() {
            return totalInclVatCheckout;
        }

        public String getUpdatingAddressFailed() {
            return updatingAddressFailed;
        }

        public String getUpdatingOrderFailed() {
            return updatingOrderFailed;
        }

        public String getUpdatingPersonalDetails() {
            return updatingPersonalDetails;
        }

        public String getUpdatingPersonalDetailsFailed() {
            return updatingPersonalDetailsFailed;
        }

        public String getUserprofileLoadFailed() {
            return userprofileLoadFailed;
        }

        public String getUserprofileLoading() {
            return userprofileLoading;
        }

        public String getValidate() {
            return validate;
        }

        public String getValidatingDiscountcodeFailed() {
            return validatingDiscountcodeFailed;
        }

        public String getVariantInStock() {
            return variantInStock;
        }

        public String getVariantNotInStock() {
            return variantNotInStock;
        }

        public String getVat() {
            return vat;
        }

        public String getViewResults() {
            return viewResults;
        }

        public String getWeWillOrderOne() {
            return weWillOrderOne;
        }

        public String getWishlistTitle() {
            return wishlistTitle;
        }

        public String getWriteAReview() {
            return writeAReview;
        }

        public String getYouAreGettingGift() {
            return youAreGettingGift;
        }

        /**
         * The flags argument is not used. Every field is written the same way, whether the parcel
         * is a return value or not.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Parcel data is positional: there are no names, only a sequence of strings. Whatever
            // reads this parcel back must read the fields in exactly this order. Inserting,
            // removing or swapping one line shifts every later value into the wrong field without
            // any error. For example, dropping the actionIgnore write would put the
            // actionRemindLater text into actionIgnore, and so on down the list.
            dest.writeString(actionDownload);
            dest.writeString(actionIgnore);
            dest.writeString(actionRemindLater);
            dest.writeString(actionUpdate);
            dest.writeString(add);
            dest.writeString(addAddress);
            dest.writeString(addNewAddress);
            dest.writeString(addReview);
            dest.writeString(addToCart);
            dest.writeString(addingReviewFailed);
            dest.writeString(address);
            dest.writeString(addressRemove);
            dest.writeString(addresses);
            dest.writeString(addressesLoadFailed);
            dest.writeString(alertDialogClose);
            dest.writeString(alertDialogGoToWebsite);
            dest.writeString(alertDialogNo);
            dest.writeString(alertDialogRetry);
            dest.writeString(alsoSomethingForYou);
            dest.writeString(alsoViewed);
            dest.writeString(authFailed);
            dest.writeString(billingAddress);
            dest.writeString(billingAddressSameAsDelivery);
            dest.writeString(bottomBarChat);
            dest.writeString(bottomBarHome);
            dest.writeString(bottomBarMenu);
            dest.writeString(bottomBarProfile);
            dest.writeString(bottomBarSearch);
            dest.writeString(bottomBarShoppingCart);
            dest.writeString(bottomBarWishlist);
            dest.writeString(brandsMenu);
            dest.writeString(business);
            dest.writeString(cancel);
            dest.writeString(cart5Discount100EurApplied);
            dest.writeString(cart5Discount75EurApplied);
            dest.writeString(cart5DiscountSlogan);
            dest.writeString(cartExtraInformation);
            dest.writeString(cartWeWillOrderOne);
            dest.writeString(category);
            dest.writeString(categoryNotFound);
            dest.writeString(chamberOfCommerce);
            dest.writeString(changePassword);
            dest.writeString(changePasswordFailed);
            dest.writeString(checkout);
            dest.writeString(choose);
            // The order here is alphabetical by field name, not by declaration order in the class.
            // Keep new fields in the matching position on both the writing and the reading side
            // rather than relying on the declaration order.
            dest.writeString(chooseGift);
            dest.writeString(city);
            dest.writeString(clickBackToExit);
            dest.writeString(companyName);
            dest.writeString(companyNameBusiness);
            dest.writeString(condition);
            dest.writeString(confirmPassword);
            dest.writeString(confirmationTitle);
            dest.writeString(continueShopping);
            dest.writeString(country);
            dest.writeString(creatingOrderFailed);
            dest.writeString(creatingShortLink);
            dest.writeString(customerReviews);
            dest.writeString(customerType);
            dest.writeString(date);
            dest.writeString(defaultAddress);
            dest.writeString(defaultAddressCheckbox);
            dest.writeString(defaultAddressCheckboxProfile);
            dest.writeString(deliveryAddress);
            dest.writeString(deliveryBillingAddress);
            dest.writeString(deliveryBillingAddressesMissing);
            dest.writeString(deliveryHandling);
            dest.writeString(deliveryMethod);
            dest.writeString(description);
            dest.writeString(discount);
            dest.writeString(discountCode);
            dest.writeString(done);
            dest.writeString(edit);
            dest.writeString(editAddress);
            dest.writeString(editYourProfile);
            dest.writeString(emailAddress);
            dest.writeString(emptyOrders);
            dest.writeString(emptyShoppingCart);
            dest.writeString(emptyWishlist);
            dest.writeString(enterYourEmail);
            dest.writeString(enterYourPassword);
            dest.writeString(errorBillingAddressNotSelected);
            dest.writeString(errorCreatingShortLink);
            dest.writeString(errorDeliveryAddressNotSelected);
            dest.writeString(errorDeliveryMethodNotSelected);
            dest.writeString(errorEmailInvalid);
            dest.writeString(errorFieldRequired);
            dest.writeString(errorImageNotFound);
            dest.writeString(errorLoadingDataText);
            dest.writeString(errorLoadingDataTitle);
            dest.writeString(errorLoadingPaymentMethods);
            dest.writeString(errorLoadingPaymentStatus);
            dest.writeString(errorPasswordInvalid);
            dest.writeString(errorPasswordMatch);
            dest.writeString(errorPaymentMethodNotSelected);
            dest.writeString(errorUrlNotFound);
            dest.writeString(exampleGmailCom);
            dest.writeString(filterConfirm);
            dest.writeString(filtering);
            dest.writeString(filtersReset);
            dest.writeString(filtersTitle);
            dest.writeString(findProduct);
            dest.writeString(firstName);
            dest.writeString(forTheAttentionOf);
            dest.writeString(forgotPassword);
            dest.writeString(gift);
            dest.writeString(giftsTitle);
            dest.writeString(homeTopbarSubtitle);
            dest.writeString(homeTopbarTitle);
            dest.writeString(houseNumber);
            dest.writeString(houseNumberExt);
            dest.writeString(identificationNumber);
            dest.writeString(inStock);
            dest.writeString(incl);
            dest.writeString(information);
            dest.writeString(item);
            dest.writeString(itemFound);
            dest.writeString(items);
            dest.writeString(itemsFound);
            dest.writeString(lastName);
            dest.writeString(loadFilters);
            dest.writeString(logIn);
            dest.writeString(messages);
            dest.writeString(messagesPageButton);
            dest.writeString(middleNameOptional);
            dest.writeString(minimumOrderAmount);
            dest.writeString(mobilePhoneNumber);
            dest.writeString(mobilePhoneNumberRequired);
            dest.writeString(more);
            dest.writeString(moreFrom);
            dest.writeString(myProfile);
            dest.writeString(name);
            dest.writeString(newCustomer);
            dest.writeString(newCustomerQ);
            dest.writeString(newPassword);
            dest.writeString(newsletters);
            dest.writeString(newslettersDescription);
            dest.writeString(noBrowsersFound);
            dest.writeString(noGiftSelected);
            dest.writeString(noProductsFound);
            dest.writeString(noReviews);
            dest.writeString(noThanks);
            dest.writeString(notInStock);
            dest.writeString(only1ItemInStock);
            dest.writeString(onlyItemsInStockFormatted);
            dest.writeString(openWith);
            dest.writeString(orderAsAGuest);
            dest.writeString(orderCommentHeader);
            dest.writeString(orderCommentText);
            dest.writeString(orderDetails);
            dest.writeString(orderNumber);
            dest.writeString(orderQty);
            dest.writeString(orderTitle);
            dest.writeString(orders);
            dest.writeString(ordersLoadFailed);
            dest.writeString(overview);
            dest.writeString(password);
            dest.writeString(pay);
            dest.writeString(paymentFailed);
            dest.writeString(paymentMethod);
            dest.writeString(paymentStatus);
            dest.writeString(paymentTitle);
            dest.writeString(personal);
            // phoneNumberTextInField is written before phoneNumber even though it would sort after
            // it. The reading side must follow this exact sequence, not a re-sorted one.
            dest.writeString(phoneNumberTextInField);
            dest.writeString(phoneNumber);
            dest.writeString(phoneNumberRequired);
            dest.writeString(pleaseRateItem);
            dest.writeString(pleaseSelect);
            dest.writeString(pleaseWait);
            dest.writeString(postcode);
            dest.writeString(price);
            dest.writeString(priceFrom);
            dest.writeString(priceInclVat);
            dest.writeString(proceedToPayment);
            dest.writeString(processingYourOrder);
            dest.writeString(productNotAvailable);
            dest.writeString(quantity);
            dest.writeString(rateApp);
            dest.writeString(rateAppSubtitle);
            dest.writeString(rateUs);
            dest.writeString(rating);
            dest.writeString(readLess);
            dest.writeString(readMore);
            dest.writeString(recentlyViewed);
            dest.writeString(refreshFilters);
            dest.writeString(register);
            dest.writeString(registrationFailed);
            dest.writeString(relatedProducts);
            dest.writeString(releaseNotificationBlockText);
            dest.writeString(releaseNotificationBlockTitle);
            dest.writeString(releaseNotificationWarningText);
            dest.writeString(releaseNotificationWarningTitle);
            dest.writeString(removingDiscountcodeFailed);
            dest.writeString(requestPassword);
            dest.writeString(resetPassword);
            dest.writeString(reviews);
            dest.writeString(reviewsLoadFailed);
            dest.writeString(savingAddressFailed);
            dest.writeString(search);
            dest.writeString(searchHint);
            dest.writeString(searchQ);
            dest.writeString(searchedFor);
            dest.writeString(seeAlso);
            dest.writeString(selectAddress);
            dest.writeString(selectBillingAddress);
            dest.writeString(selectCountry);
            dest.writeString(selectDeliveryAddress);
            dest.writeString(selectLanguage);
            dest.writeString(selectingDeliveryMethodFailed);
            dest.writeString(selectingPaymentMethodFailed);
            dest.writeString(sendResetDescription);
            dest.writeString(sendResetFailed);
            dest.writeString(sendReview);
            dest.writeString(settings);
            dest.writeString(shareWith);
            // The two shipping-cost strings are separate fields written in a fixed order (Be, then
            // Nl). Swapping these lines would exchange the two texts after unparcelling with no
            // error.
            dest.writeString(shippingCostInfoBe);
            dest.writeString(shippingCostInfoNl);
            dest.writeString(shoppingCartTitle);
            dest.writeString(showAll);
            dest.writeString(signOut);
            dest.writeString(snackbarClose);
            dest.writeString(snackbarItemAddedToCart);
            dest.writeString(snackbarItemDeleted);
            dest.writeString(snackbarNoConnection);
            dest.writeString(snackbarOpen);
            dest.writeString(snackbarRequestCannotBeProcessed);
            dest.writeString(snackbarRetry);
            dest.writeString(snackbarThankYouReview);
            dest.writeString(snackbarUndo);
            dest.writeString(sortByMostviewed);
            dest.writeString(sortByNameAsc);
            dest.writeString(sortByNameDesc);
            dest.writeString(sortByNewest);
            dest.writeString(sortByPriceAsc);
            dest.writeString(sortByPriceDesc);
            dest.writeString(sortByReset);
            dest.writeString(sortByTitle);
            dest.writeString(sorting);
            dest.writeString(specifications);
            dest.writeString(specifyDeliveryAddressForDiscount);
            dest.writeString(spendAnotherForGift);
            dest.writeString(spendMore);
            dest.writeString(startChat);
            dest.writeString(street);
            dest.writeString(subtotalExclVat);
            dest.writeString(subtotalExclVatCheckout);
            dest.writeString(termsConditionsAccentText);
            dest.writeString(termsConditionsFull);
            dest.writeString(theSameAsDeliveryAddress);
            dest.writeString(toCharge);
            dest.writeString(toolbarCloseButton);
            dest.writeString(toolbarNextButton);
            // toolbarSaveButton and the fields after it are the ones exposed through getters.
            // Their values still depend on every earlier write being matched one-for-one when the
            // parcel is read.
            dest.writeString(toolbarSaveButton);
            dest.writeString(total);
            dest.writeString(totalInclVat);
            dest.writeString(totalInclVatCheckout);
            dest.writeString(updatingAddressFailed);
            dest.writeString(updatingOrderFailed);
            dest.writeString(updatingPersonalDetails);
            dest.writeString(updatingPersonalDetailsFailed);
            dest.writeString(userprofileLoadFailed);
            dest.writeString(userprofileLoading);
            dest.writeString(validate);
            dest.writeString(validatingDiscountcodeFailed);
            dest.writeString(variantInStock);
            dest.writeString(variantNotInStock);
            dest.writeString(vat);
            dest.writeString(viewResults);
            dest.writeString(weWillOrderOne);
            dest.writeString(wishlistTitle);
            dest.writeString(writeAReview);
            // This is the last value in the parcel. A new field is safest appended after this
            // line, with a matching read added at the end of the reading side.
            dest.writeString(youAreGettingGift);
        }
    }
}
