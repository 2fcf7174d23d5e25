/*
 * Holds one content block (id, title, content text, a visibility flag and an optional image) that
 * can be passed between Android components as a Parcel or serialized as Serializable. The Parcel
 * constructor and writeToParcel must handle the fields in the same order: id, title, content, a
 * visibility byte, then the nested BlockImage. The image itself is written through
 * writeParcelable, so BlockImage's own CREATOR rebuilds it on the reading side. BlockImage holds
 * only a url string.
 */
package shop.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ContentBlock implements Parcelable, Serializable {

    //========================
    //region Fields
    //========================
    public long id;
    public String title;
    public String content;
    public boolean visibility;
    public BlockImage image;

    //========================
    //region Constructor
    //========================

    /**
     * Constructor.
     *
     * @param source The source {@link Parcel}.
     */
    public ContentBlock(final Parcel source) {
        id = source.readLong();
        title = source.readString();
        content = source.readString();
        // Visibility travels as a single byte, 1 for true and 0 for false, and any nonzero byte
        // reads back as true.
        visibility = source.readByte() != 0;
        // Passing BlockImage's class loader lets readParcelable locate its CREATOR. A null image
        // written by writeParcelable reads back as null, so getImage can return null.
        image = source.readParcelable(BlockImage.class.getClassLoader());
    }

    //========================
    //region Getters
    //========================
    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public boolean isVisibility() {
        return visibility;
    }

    public BlockImage getImage() {
        return image;
    }

    //==========================
    //region Parcelable Implementation
    //==========================

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The write order here must match the Parcel constructor step for step. Adding, removing
        // or reordering one field shifts every later read and corrupts the fields that follow it.
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeByte((byte) (visibility ? 1 : 0));
        dest.writeParcelable(image, flags);
    }

    /**
     * A {@link Parcelable.Creator}.
     */
    public static final Parcelable.Creator<ContentBlock> CREATOR = new Parcelable.Creator<ContentBlock>() {

        @Override
        public ContentBlock createFromParcel(Parcel source) {
            return new ContentBlock(source);
        }

        @Override
        public ContentBlock[] newArray(int size) {
            return new ContentBlock[size];
        }

    };
    //endregion

    public static class BlockImage implements Parcelable, Serializable {

        public String url;

        //========================
        //region Constructor
        //========================

        /**
         * Constructor.
         *
         * @param source The source {@link Parcel}.
         */
        public BlockImage(final Parcel source) {
            // The url is the only field, so this single read mirrors the single writeString in
            // writeToParcel.
            url = source.readString();
        }

        public String getUrl() {
            return url;
        }

        //==========================
        //region Parcelable Implementation
        //==========================

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            dest.writeString(url);
        }

        /**
         * A {@link Parcelable.Creator}.
         */
        public static final Parcelable.Creator<BlockImage> CREATOR = new Parcelable.Creator<BlockImage>() {

            @Override
            public BlockImage createFromParcel(Parcel source) {
                return new BlockImage(source);
            }

            @Override
            public BlockImage[] newArray(int size) {
                return new BlockImage[size];
            }

        };
        //endregion
    }
}
