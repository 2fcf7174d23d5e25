package shop.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import app.util.FilterUtils;
import app.shopping.api.SortingOption;

public class AppConfig implements Parcelable, Serializable {

    /**
     * These defaults are returned by the GeneralSettings getters whenever the stored string is
     * null, blank or matches no enum value.
     */
    public static final GeneralSettings.ShopType DEFAULT_GENERAL_SHOPTYPE = GeneralSettings.ShopType.SHOPIFY;
    public static final GeneralSettings.PhoneNumberFormat DEFAULT_GENERAL_PHONENUMBER_FORMAT = GeneralSettings.PhoneNumberFormat.DEFAULT;
    public static final SortingOption DEFAULT_GENERAL_SORTING_SEARCH = SortingOption.MOSTVIEWED;
    public static final GeneralSettings.UpdateWarning DEFAULT_GENERAL_UPDATEWARNING = GeneralSettings.UpdateWarning.NONE;

    public static final Parcelable.Creator<AppConfig> CREATOR
            = new Parcelable.Creator<AppConfig>() {
        public AppConfig createFromParcel(Parcel in) {
            return new AppConfig(in);
        }

        public AppConfig[] newArray(int size) {
            return new AppConfig[size];
        }
    };

    public static class GeneralSettings implements Parcelable, Serializable {

        /**
         * The JSON names are all lowercase, so the Java field names can change freely as long as
         * each annotation keeps its key.
         */
        @SerializedName("shoptype")
        public String shopType;
        @SerializedName("websiteurl")
        public String websiteUrl;
        @SerializedName("conditionsurl")
        public String conditionsUrl;

        @SerializedName("phonenumberrequired")
        public boolean phoneNumberRequired = false;
        @SerializedName("mobilephonenumberrequired")
        public boolean mobilePhoneNumberRequired = false;
        @SerializedName("phonenumberformat")
        public String phoneNumberFormat;

        @SerializedName("showdropdownforsinglevariant")
        public boolean showDropdownForSingleVariant = false;

        @SerializedName("defaultsorting_search")
        public String defaultSortingSearch;

        @SerializedName("pageid_messages")
        public String pageIdMessages;

        @SerializedName("showmessagespage")
        public boolean showMessagesPage = false;

        public Currency currency;

        @SerializedName("corporateaccount")
        public boolean corporateAccount = false;

        @SerializedName("addcompanynametodeliveryaddress")
        public boolean addCompanyNameToDeliveryAddress = false;

        @SerializedName("ratebannervisits")
        public int rateBannerVisits = 0;

        @SerializedName("updatewarning")
        public String updateWarning;

        @SerializedName("zendeskapikey")
        public String zendeskApiKey;

        public String whatsapp;

        @SerializedName("facebookanalyticskey")
        public String facebookAnalyticsKey;

        /**
         * Each value field holds the lowercase string expected in the config. The getters compare
         * against it without regard to case.
         */
        public enum ShopType {
            SHOPIFY("shopify"),
            LIGHTSPEED("lightspeed");

            public String value;

            ShopType(String value) {
                this.value = value;
            }

            public String value() {
                return this.value;
            }
        }

        public enum PhoneNumberFormat {
            DEFAULT("default"),
            LIGHTSPEED_LOYALTY("lightspeedloyalty");

            public String value;

            PhoneNumberFormat(String value) {
                this.value = value;
            }

            public String value() {
                return this.value;
            }
        }

        public enum UpdateWarning {
            WARN("warn"),
            BLOCK("block"),
            NONE("none");

            public String value;

            UpdateWarning(String value) {
                this.value = value;
            }

            public String value() {
                return this.value;
            }
        }

        public static class Currency implements Parcelable, Serializable {

            public String code;

            public String value;

            public Currency() {
                // empty constructor
            }


            /**
             * The read order, code then value, must match the write order in writeToParcel below.
             */
            public Currency(Parcel in) {
                code = in.readString();
                value = in.readString();
            }

            public String getCode() {
                return code;
            }


            public String getValue() {
                return value;
            }


            public int describeContents() {
                return 0;
            }

            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(code);
                dest.writeString(value);
            }

            public static final Creator<Currency> CREATOR = new Creator<Currency>() {
                public Currency createFromParcel(Parcel in) {
                    return new Currency(in);
                }

                public Currency[] newArray(int size) {
                    return new Currency[size];
                }
            };
        }

        public GeneralSettings() {
            // empty constructor
        }

        /**
         * Fields are read in exactly the order writeToParcel writes them. Adding, removing or
         * reordering a field on one side without the other shifts every later read and corrupts
         * the rest of the object.
         */
        public GeneralSettings(Parcel in) {
            shopType = in.readString();
            websiteUrl = in.readString();
            conditionsUrl = in.readString();
            // Any nonzero byte counts as true, matching the 1/0 bytes written in writeToParcel.
            phoneNumberRequired = in.readByte() != 0;
            mobilePhoneNumberRequired = in.readByte() != 0;
            phoneNumberFormat = in.readString();
            showDropdownForSingleVariant = in.readByte() != 0;
            defaultSortingSearch = in.readString();
            pageIdMessages = in.readString();
            showMessagesPage = in.readByte() != 0;
            // The Currency class loader lets readParcelable find Currency's CREATOR when the
            // parcel is restored in another context.
            currency = in.readParcelable(Currency.class.getClassLoader());
            corporateAccount = in.readByte() != 0;
            addCompanyNameToDeliveryAddress = in.readByte() != 0;
            // rateBannerVisits is parcelled as a full int rather than a byte. A count above 127
            // therefore survives the round trip.
            rateBannerVisits = in.readInt();
            updateWarning = in.readString();
            zendeskApiKey = in.readString();
            whatsapp = in.readString();
            facebookAnalyticsKey = in.readString();
        }

        /**
         * The raw config string is matched against each ShopType value, trimmed and ignoring case.
         * For example, " Lightspeed " gives LIGHTSPEED. Null, blank or unrecognised text falls
         * back to DEFAULT_GENERAL_SHOPTYPE rather than failing.
         */
        public ShopType getShopType() {
            if (shopType != null && !shopType.trim().isEmpty()) {
                for (ShopType type : ShopType.values())
                    if (shopType.trim().equalsIgnoreCase(type.value()))
                        return type;
            }
            return DEFAULT_GENERAL_SHOPTYPE;
        }

        /**
         * A missing URL comes back as an empty string, never null. Callers should test for
         * emptiness, not null.
         */
        public String getWebsiteUrl() {
            return websiteUrl != null ? websiteUrl : "";
        }

        public String getConditionsUrl() {
            return conditionsUrl != null ? conditionsUrl : "";
        }

        public boolean isPhoneNumberRequired() {
            return phoneNumberRequired;
        }

        public boolean isMobilePhoneNumberRequired() {
            return mobilePhoneNumberRequired;
        }

        /**
         * Lookup follows the same rule as getShopType. Null, blank or unknown text yields
         * DEFAULT_GENERAL_PHONENUMBER_FORMAT.
         */
        public PhoneNumberFormat getPhoneNumberFormat() {
            if (phoneNumberFormat != null && !phoneNumberFormat.trim().isEmpty()) {
                for (PhoneNumberFormat type : PhoneNumberFormat.values())
                    if (phoneNumberFormat.trim().equalsIgnoreCase(type.value()))
                        return type;
            }
            return DEFAULT_GENERAL_PHONENUMBER_FORMAT;
        }

        public boolean isShowDropdownForSingleVariant() {
            return showDropdownForSingleVariant;
        }

        /**
         * The string is compared with each SortingOption's value field. Null, blank or unmatched
         * text yields DEFAULT_GENERAL_SORTING_SEARCH.
         */
        public SortingOption getDefaultSortingSearch() {
            if (defaultSortingSearch != null && !defaultSortingSearch.trim().isEmpty()) {
                for (SortingOption type : SortingOption.values())
                    if (defaultSortingSearch.trim().equalsIgnoreCase(type.value))
                        return type;
            }
            return DEFAULT_GENERAL_SORTING_SEARCH;
        }

        public boolean isShowMessagesPage() {
            return showMessagesPage;
        }

        /**
         * The id is kept as a String and converted only here, using FilterUtils.parseLongOrNull.
         * Callers must handle a null Long.
         */
        public Long getPageIdMessages() {
            return FilterUtils.parseLongOrNull(pageIdMessages);
        }

        /**
         * The Currency is created lazily so callers never get null. The new empty instance is
         * stored, so later calls and any later parcelling see the same object.
         */
        public Currency getCurrency() {
            if (currency == null)
                currency = new Currency();

            return currency;
        }

        public boolean isCorporateAccount() {
            return corporateAccount;
        }

        public boolean isAddCompanyNameToDeliveryAddress() {
            return addCompanyNameToDeliveryAddress;
        }

        public int getRateBannerVisits() {
            return rateBannerVisits;
        }

        /**
         * Null, blank or unknown text yields NONE by default. A typo in the config therefore never
         * shows a warning or blocks the app.
         */
        public UpdateWarning getUpdateWarning() {
            if (updateWarning != null && !updateWarning.trim().isEmpty()) {
                for (UpdateWarning type : UpdateWarning.values())
                    if (updateWarning.trim().equalsIgnoreCase(type.value()))
                        return type;
            }
            return DEFAULT_GENERAL_UPDATEWARNING;
        }

        /**
         * A missing key comes back as an empty string, never null.
         */
        public String getZendeskApiKey() {
            return zendeskApiKey != null ? zendeskApiKey : "";
        }

        public String getWhatsapp() {
            return whatsapp != null ? whatsapp : "";
        }

        public String getFacebookAnalyticsKey() {
            return facebookAnalyticsKey != null ? facebookAnalyticsKey : "";
        }

        public int describeContents() {
            return 0;
        }

        /**
         * The write order here must match the GeneralSettings(Parcel) constructor field for field.
         * Booleans go out as a single byte, 1 for true and 0 for false.
         */
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(shopType);
            dest.writeString(websiteUrl);
            dest.writeString(conditionsUrl);
            dest.writeByte((byte) (phoneNumberRequired ? 1 : 0));
            dest.writeByte((byte) (mobilePhoneNumberRequired ? 1 : 0));
            dest.writeString(phoneNumberFormat);
            dest.writeByte((byte) (showDropdownForSingleVariant ? 1 : 0));
            dest.writeString(defaultSortingSearch);
            dest.writeString(pageIdMessages);
            dest.writeByte((byte) (showMessagesPage ? 1 : 0));
            // The currency field itself is written, not getCurrency(). A settings object whose
            // currency was never requested still parcels a null, and it reads back as null.
            dest.writeParcelable(currency, flags);
            dest.writeByte((byte) (corporateAccount ? 1 : 0));
            dest.writeByte((byte) (addCompanyNameToDeliveryAddress ? 1 : 0));
            dest.writeInt(rateBannerVisits);
            dest.writeString(updateWarning);
            dest.writeString(zendeskApiKey);
            dest.writeString(whatsapp);
            dest.writeString(facebookAnalyticsKey);
        }

        public static final Creator<GeneralSettings> CREATOR = new Creator<GeneralSettings>() {
            public GeneralSettings createFromParcel(Parcel in) {
                return new GeneralSettings(in);
            }

            public GeneralSettings[] newArray(int size) {
                return new GeneralSettings[size];
            }
        };
    }


}
