package app.model.cart;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import shop.model.Product2;

/**
 * This class is model to represent selectable <code>Option</code> that could be added as a <code>CartItem</code> to the Cart.
 */
public class SelectableOption implements Parcelable, Serializable {

    //========================
    //region Fields
    //========================

    /**
     * {@link #SelectableOption} id {@link String}.
     */
    public String id;

    /**
     * {@link #SelectableOption} title {@link String}.
     */
    public String title;

    /**
     * A {@link Boolean} that indicates whether the {@link #SelectableOption} is selected for adding to the {@link Cart} or not.
     */
    public boolean isSelected;

    /**
     * A {@link Boolean} that indicates whether the {@link #SelectableOption} is active for adding to the {@link Cart} or should be inactive.
     */
    public boolean isActive;

    /**
     * The description of the reason, if any, why this {@link #SelectableOption} is inactive.
     */
    public String description;

    /**
     * The {@link #SelectableOption} reference.
     */
    public Product2.ProductVariant productVariant;

    //endregion

    //========================
    //region Constructors
    //========================

    /**
     * Constructor.
     *
     * @param id         {@link #SelectableOption} unique {@link String} identifier.
     * @param title      {@link #SelectableOption} title {@link String}.
     * @param isSelected Whether the {@link #SelectableOption} is selected for adding to the {@link Cart} or not.
     */
    public SelectableOption(final String id, final String title, final boolean isSelected) {
        // A new option starts active with no description and no variant.
        this.id = id;
        this.title = title;
        this.isSelected = isSelected;
        this.isActive = true;
        this.description = null;
        this.productVariant = null;
    }

    /**
     * Same defaults as the three-argument constructor, but keeps a reference to the given variant,
     * which may be null.
     */
    public SelectableOption(final String id, final String title, final boolean isSelected, Product2.ProductVariant productVariant) {
        this.id = id;
        this.title = title;
        this.isSelected = isSelected;
        this.isActive = true;
        this.description = null;
        this.productVariant = productVariant;
    }

    /**
     * Constructor.
     *
     * @param source The source {@link Parcel}.
     */
    public SelectableOption(final Parcel source) {
        // The read order must mirror writeToParcel exactly.
        id = source.readString();
        title = source.readString();
        isSelected = source.readByte() != 0;
        isActive = source.readByte() != 0;
        description = source.readString();
        // The variant's class loader is needed to rebuild it. A null written variant reads back as
        // null.
        productVariant = source.readParcelable(Product2.ProductVariant.class.getClassLoader());
    }
    //endregion

    //========================
    //region Getters
    //========================

    /**
     * Gets {@link #SelectableOption} id {@link String}.
     *
     * @return The {@link #SelectableOption} id.
     */
    public String getId() {
        return id;
    }

    /**
     * Gets {@link #SelectableOption} title {@link String}.
     *
     * @return The {@link #SelectableOption} title.
     */
    public String getTitle() {
        return title;
    }

    /**
     * Returns whether the {@link #SelectableOption} is selected for adding to the {@link Cart} or not.
     *
     * @return Whether the {@link #SelectableOption} is selected for adding to the {@link Cart} or not.
     */
    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Checks whether the {@link #SelectableOption} is active for adding to the {@link Cart} or should be inactive.
     *
     * @return Whether the {@link #SelectableOption} is active for adding to the {@link Cart} or not.
     */
    public boolean isActive() {
        return isActive;
    }

    /**
     * Gets the description of the reason, if any, why this {@link #SelectableOption} is inactive.
     *
     * @return The description of the reason, if any, why this {@link #SelectableOption} is inactive.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Gets the {@link #SelectableOption} {@link Product2.ProductVariant} if any.
     *
     * @return The {@link #SelectableOption} reference {@link Product2.ProductVariant}.
     */
    public Product2.ProductVariant getProductVariant() {
        return productVariant;
    }
    //endregion

    //========================
    //region Setters
    //========================

    /**
     * Sets whether the {@link #SelectableOption} is selected for adding to the {@link Cart} or not.
     *
     * @param isSelected Whether the {@link #SelectableOption} is selected for adding to the {@link Cart} or not.
     */
    public void setSelected(final boolean isSelected) {
        this.isSelected = isSelected;
    }

    /**
     * Sets whether the {@link #SelectableOption} is active for adding to the {@link Cart} or should be inactive.
     * <br>A description can be optional added to the {@link #SelectableOption} in case is inactive.
     *
     * @param isActive    Whether the {@link #SelectableOption} is active for adding to the {@link Cart} or not.
     * @param description An optional description of the reason, if any, why this {@link #SelectableOption} is inactive if {@code isActive} is false.
     */
    public void setActive(final boolean isActive, final String description) {
        // The description is stored whatever isActive is. It is cleared only when null is passed,
        // so reactivating with a text keeps that text.
        this.isActive = isActive;
        this.description = description;
    }
    //endregion

    //========================
    //region Parcelable Implementation
    //========================

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeByte((byte) (isActive ? 1 : 0));
        dest.writeString(description);
        // Writes the variant's class name and data, or a null marker. The Parcel constructor reads
        // it back with readParcelable.
        dest.writeParcelable(productVariant, flags);
    }

    /**
     * A {@link Parcelable.Creator}.
     */
    public static final Creator<SelectableOption> CREATOR = new Creator<SelectableOption>() {

        @Override
        public SelectableOption createFromParcel(Parcel source) {
            return new SelectableOption(source);
        }

        @Override
        public SelectableOption[] newArray(int size) {
            return new SelectableOption[size];
        }
    };
    //endregion
}
