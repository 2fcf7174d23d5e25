/*
 * Groups eight PageBlock values, one per JSON key such as confirmationpage or
 * headerstyle_home_pageheader, which Gson maps onto the fields. Each block carries two texts, an
 * image URL and a link given as a type number plus a URL. Parcelling nests every PageBlock inside
 * the PageSettings parcel, so the write and read sequences in both classes must stay aligned field
 * for field.
 */
package shop.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PageSettings implements Parcelable, Serializable {

    @SerializedName("confirmationpage")
    public PageBlock confirmationPage;

    @SerializedName("headerstyle_home_home1")
    public PageBlock headerStyleHomeHome1;

    @SerializedName("headerstyle_home_home2")
    public PageBlock headerStyleHomeHome2;

    @SerializedName("headerstyle_home_home3")
    public PageBlock headerStyleHomeHome3;

    @SerializedName("headerstyle_home_pagefooter")
    public PageBlock headerStyleHomePageFooter;

    @SerializedName("headerstyle_home_pageheader")
    public PageBlock headerStyleHomePageHeader;

    @SerializedName("headerstyle_overview_pageheader")
    public PageBlock headerStyleOverviewPageHeader;

    @SerializedName("headerstyle_product_pageheader")
    public PageBlock headerStyleProductPageHeader;

    /**
     * Lets an instance be built without a Parcel, as Gson does when it creates one from JSON.
     */
    public PageSettings() {
    }

    public PageBlock getConfirmationPage() {
        return confirmationPage;
    }

    public PageBlock getHeaderStyleHomeHome1() {
        return headerStyleHomeHome1;
    }

    public PageBlock getHeaderStyleHomeHome2() {
        return headerStyleHomeHome2;
    }

    public PageBlock getHeaderStyleHomeHome3() {
        return headerStyleHomeHome3;
    }

    public PageBlock getHeaderStyleHomePageFooter() {
        return headerStyleHomePageFooter;
    }

    public PageBlock getHeaderStyleHomePageHeader() {
        return headerStyleHomePageHeader;
    }

    public PageBlock getHeaderStyleOverviewPageHeader() {
        return headerStyleOverviewPageHeader;
    }

    public PageBlock getHeaderStyleProductPageHeader() {
        return headerStyleProductPageHeader;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records each block's class name before its data. A null block is written
        // as a null marker, so a section missing from the JSON is still null after parcelling.
        dest.writeParcelable(confirmationPage, flags);
        dest.writeParcelable(headerStyleHomeHome1, flags);
        dest.writeParcelable(headerStyleHomeHome2, flags);
        dest.writeParcelable(headerStyleHomeHome3, flags);
        dest.writeParcelable(headerStyleHomePageFooter, flags);
        dest.writeParcelable(headerStyleHomePageHeader, flags);
        dest.writeParcelable(headerStyleOverviewPageHeader, flags);
        dest.writeParcelable(headerStyleProductPageHeader, flags);
    }

    /**
     * Reads the eight blocks in exactly the order writeToParcel wrote them. PageBlock's class
     * loader is passed so the recorded class name can be resolved.
     */
    public PageSettings(Parcel in) {
        confirmationPage = in.readParcelable(PageBlock.class.getClassLoader());
        headerStyleHomeHome1 = in.readParcelable(PageBlock.class.getClassLoader());
        headerStyleHomeHome2 = in.readParcelable(PageBlock.class.getClassLoader());
        headerStyleHomeHome3 = in.readParcelable(PageBlock.class.getClassLoader());
        headerStyleHomePageFooter = in.readParcelable(PageBlock.class.getClassLoader());
        headerStyleHomePageHeader = in.readParcelable(PageBlock.class.getClassLoader());
        headerStyleOverviewPageHeader = in.readParcelable(PageBlock.class.getClassLoader());
        headerStyleProductPageHeader = in.readParcelable(PageBlock.class.getClassLoader());
    }

    public static final Creator<PageSettings> CREATOR = new Creator<PageSettings>() {
        @Override
        public PageSettings createFromParcel(Parcel in) {
            return new PageSettings(in);
        }

        @Override
        public PageSettings[] newArray(int size) {
            return new PageSettings[size];
        }
    };


    /**
     * A single configurable block: two text lines, an image URL, and a link whose kind is the int
     * linkType and whose target is linkUrl.
     */
    public static class PageBlock implements Parcelable, Serializable {

        /**
         * Holds a LinkType id, for example 2 for PRODUCT. getLinkType returns the raw int, so
         * callers compare it with LinkType.id().
         */
        @SerializedName("linktype")
        public int linkType;

        @SerializedName("linkurl")
        public String linkUrl;

        public String text1;

        public String text2;

        @SerializedName("img")
        public String imgUrl;

        public int getLinkType() {
            return linkType;
        }

        public String getLinkUrl() {
            return linkUrl;
        }

        public String getText1() {
            return text1;
        }

        public String getText2() {
            return text2;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Parcel order is text1, text2, linkType, linkUrl, imgUrl, which differs from the field
         * declaration order. The Parcel constructor must read in this same order, or values land
         * in the wrong fields.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(text1);
            dest.writeString(text2);
            dest.writeInt(linkType);
            dest.writeString(linkUrl);
            dest.writeString(imgUrl);
        }

        public PageBlock(Parcel in) {
            text1 = in.readString();
            text2 = in.readString();
            linkType = in.readInt();
            linkUrl = in.readString();
            imgUrl = in.readString();
        }

        /**
         * The outer readParcelable calls relies on this creator to rebuild each block.
         */
        public static final Creator<PageBlock> CREATOR = new Creator<PageBlock>() {
            @Override
            public PageBlock createFromParcel(Parcel in) {
                return new PageBlock(in);
            }

            @Override
            public PageBlock[] newArray(int size) {
                return new PageBlock[size];
            }
        };

        /**
         * Link kinds keyed by the int stored in linkType. Unlike MenuItem2.MenuType, this set
         * includes PRODUCT with id 2.
         */
        public enum LinkType {
            NONE(0),
            CATEGORY(1),
            PRODUCT(2),
            PAGE(3),
            CUSTOM_URL(4),
            BRAND(5);

            public int id;

            LinkType(int id) {
                this.id = id;
            }

            public int id() {
                return id;
            }
        }
    }
}
