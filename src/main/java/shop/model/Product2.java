/*
 * Holds one shop product, filled from JSON whose key names come from the @SerializedName
 * annotations, and passed between Android components as a Parcelable. Nested types hold the
 * delivery time frame, extra data, options with their values, specifications, variants with an
 * image, ratings and images. Each Parcelable type writes its fields in a fixed order in
 * writeToParcel, and its Parcel constructor reads them back in that same order.
 * getDescriptionFormatted and getDescriptionLength build the same joined text from the short and
 * long descriptions.
 */
package shop.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.util.HtmlUtils;

/**
 * No constructor or setter checks for null, so any reference field may be null; only the rating
 * getters and the description helpers guard against that.
 */
public class Product2 implements Parcelable, Serializable {

    /**
     * Android uses this CREATOR to rebuild products and arrays of products from a Parcel. It hands
     * the work to the Parcel constructor, which must read fields in the order writeToParcel writes
     * them.
     */
    public static final Creator<Product2> CREATOR = new Creator<Product2>() {
        @Override
        public Product2 createFromParcel(Parcel in) {
            return new Product2(in);
        }

        @Override
        public Product2[] newArray(int size) {
            return new Product2[size];
        }
    };
    public long id;
    public String name;
    @SerializedName("fulltitle")
    public String fullTitle;
    @SerializedName("brandid")
    public long brandId;
    public String brand;
    @SerializedName("websiteurl")
    public String websiteUrl;
    public double price;
    /**
     * Each "_ex" price is stored and parceled right after its partner, as a separate double.
     */
    @SerializedName("price_ex")
    public double priceEx;
    @SerializedName("originalprice")
    public double originalPrice;
    @SerializedName("originalprice_ex")
    public double originalPriceEx;
    /**
     * A Parcel has no boolean here, so this flag is written and read as a single byte.
     */
    @SerializedName("many_prices")
    public boolean manyPrices;
    /**
     * isSale reads only this value, and only a value above zero counts as a sale.
     */
    @SerializedName("discountpercentage")
    public double discountPercentage;
    public ArrayList<ProductImage> images;
    @SerializedName("shortdescription")
    public String shortDescription;
    public String description;
    @SerializedName("deliverytimeframe")
    public DeliveryTimeFrame deliveryTimeFrame;
    /**
     * May be absent; getAverageRating and getNumberOfReviews return 0 instead of failing when it
     * is null.
     */
    @SerializedName("ratings")
    public ProductRating rating;
    /**
     * Holds only ids of other products, not the products themselves, and is parceled as a plain
     * long array.
     */
    @SerializedName("relatedproducts")
    public long[] relatedProductsIds;
    @SerializedName("extradata")
    public ExtraData extraData;
    public ArrayList<ProductOption> options;
    public ArrayList<ProductVariant> variants;
    public ArrayList<ProductSpecification> specifications;

    /**
     * Stores every argument reference as given and copies nothing, so later changes to the
     * caller's lists show up in this product; productVariants ends up in the variants field.
     */
    public Product2(long id, String name, String fullTitle, long brandId, String brand, String websiteUrl, double price, double priceEx, double originalPrice, double originalPriceEx, boolean manyPrices, double discountPercentage, ArrayList<ProductImage> images, String shortDescription, String description, DeliveryTimeFrame deliveryTimeFrame, ProductRating rating, long[] relatedProductsIds, ExtraData extraData, ArrayList<ProductOption> options, ArrayList<ProductVariant> productVariants, ArrayList<ProductSpecification> specifications) {
        this.id = id;
        this.name = name;
        this.fullTitle = fullTitle;
        this.brandId = brandId;
        this.brand = brand;
        this.websiteUrl = websiteUrl;
        this.price = price;
        this.priceEx = priceEx;
        this.originalPrice = originalPrice;
        this.originalPriceEx = originalPriceEx;
        this.manyPrices = manyPrices;
        this.discountPercentage = discountPercentage;
        this.images = images;
        this.shortDescription = shortDescription;
        this.description = description;
        this.deliveryTimeFrame = deliveryTimeFrame;
        this.rating = rating;
        this.relatedProductsIds = relatedProductsIds;
        this.extraData = extraData;
        this.options = options;
        this.variants = productVariants;
        this.specifications = specifications;
    }

    /**
     * Reads in exactly the order writeToParcel writes; a new field must go in the same position in
     * both, or every later value will be read from the wrong bytes.
     */
    public Product2(Parcel in) {
        id = in.readLong();
        name = in.readString();
        fullTitle = in.readString();
        brandId = in.readLong();
        brand = in.readString();
        websiteUrl = in.readString();
        price = in.readDouble();
        priceEx = in.readDouble();
        originalPrice = in.readDouble();
        originalPriceEx = in.readDouble();
        // Any nonzero byte counts as true, matching the 1 or 0 written in writeToParcel.
        manyPrices = in.readByte() != 0;
        discountPercentage = in.readDouble();
        // Typed lists are rebuilt element by element through each element type's CREATOR.
        images = in.createTypedArrayList(ProductImage.CREATOR);
        shortDescription = in.readString();
        description = in.readString();
        // The nested class's own class loader is passed so the Parcel can find that type when it
        // unparcels it.
        deliveryTimeFrame = in.readParcelable(DeliveryTimeFrame.class.getClassLoader());
        rating = in.readParcelable(ProductRating.class.getClassLoader());
        relatedProductsIds = in.createLongArray();
        extraData = in.readParcelable(ExtraData.class.getClassLoader());
        options = in.createTypedArrayList(ProductOption.CREATOR);
        variants = in.createTypedArrayList(ProductVariant.CREATOR);
        specifications = in.createTypedArrayList(ProductSpecification.CREATOR);
    }

    /**
     * Returns 0 when the product carries no ratings object at all, so this value alone cannot tell
     * "no ratings" from a zero average.
     */
    public float getAverageRating() {
        return rating == null ? 0 : rating.getAverageRating();
    }

    public String getBrand() {
        return brand;
    }

    public long getBrandId() {
        return brandId;
    }

    public DeliveryTimeFrame getDeliveryTimeFrame() {
        return deliveryTimeFrame;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Get full product description: the (optional) short description followed by the
     * description, formatted for display. Returns an empty string if neither is available.
     * <p>
     * The text is truncated to maxLength characters before formatting, unless maxLength is 0
     * or larger than the text.
     *
     * @param includeShortDescription Whether to include short description in the returned value
     * @return Description of the product
     */
    public String getDescriptionFormatted(Context context, int maxLength, boolean includeShortDescription) {
        // This early return happens only when both texts are null. If includeShortDescription is
        // false and only the short text exists, the method goes on and formats an empty string.
        if (shortDescription == null && description == null) {
            return "";
        }

        // Both parts default to "" so the joining below never sees null.
        String shortDescriptionTrimmed = "";
        if (includeShortDescription && shortDescription != null) {
            shortDescriptionTrimmed = shortDescription.trim();
        }

        String descriptionTrimmed = "";
        if (description != null) {
            descriptionTrimmed = description.trim();
        }

        // This local builder hides the description field, so the check below uses this.description
        // to test the field itself.
        StringBuilder description = new StringBuilder(shortDescriptionTrimmed);
        // A line break separates the two parts only when there is a short description
        if (this.description == null || shortDescriptionTrimmed.isEmpty()) {
            description.append(descriptionTrimmed);
        } else {
            // For example, short " Sale! " and description "Body " give "Sale!\nBody".
            description
                    .append("\n")
                    .append(descriptionTrimmed);
        }

        // maxLength 0 means no limit. When maxLength equals the text length, the substring path
        // below returns the whole text anyway; a negative maxLength reaches substring and throws
        // StringIndexOutOfBoundsException.
        if ((maxLength == 0) || (maxLength > description.length())) {
            // The calls run from the inside out: the text goes through wrapHtmlForDisplay with the
            // context, that result through removeInlineStyles, and the last result through
            // stripFormatting.
            return HtmlUtils.stripFormatting(
                    HtmlUtils.removeInlineStyles(
                            HtmlUtils.wrapHtmlForDisplay(context, description.toString())));
        }

        // The cut counts characters of the raw joined text, including any markup and the line
        // break. For example, a 120-character text with maxLength 50 keeps characters 0 to 49,
        // which are then formatted.
        return HtmlUtils.stripFormatting(
                HtmlUtils.removeInlineStyles(
                        HtmlUtils.wrapHtmlForDisplay(context, description.substring(0, maxLength))));
    }

    /**
     * Builds the same joined text as getDescriptionFormatted but skips the HtmlUtils steps, so the
     * count is taken before formatting. For example, short " Hi " and description "Text" give
     * "Hi\nText", which is 7. With no early return, both texts null give 0.
     */
    public int getDescriptionLength(boolean includeShortDescription) {
        String shortDescriptionTrimmed = "";
        if (includeShortDescription && shortDescription != null) {
            shortDescriptionTrimmed = shortDescription.trim();
        }

        String descriptionTrimmed = "";
        if (description != null) {
            descriptionTrimmed = description.trim();
        }

        StringBuilder description = new StringBuilder(shortDescriptionTrimmed);
        if (this.description == null || shortDescriptionTrimmed.isEmpty()) {
            description.append(descriptionTrimmed);
        } else {
            description
                    .append("\n")
                    .append(descriptionTrimmed);
        }
        // Equal to description.length(); turning it into a String does not change the count.
        return description.toString().length();
    }

    public double getDiscountPercentage() {
        return discountPercentage;
    }

    public ExtraData getExtraData() {
        return extraData;
    }

    public String getFullTitle() {
        return fullTitle;
    }

    public long getId() {
        return id;
    }

    /**
     * Get product images
     *
     * @return Images list
     */
    public ArrayList<ProductImage> getImages() {
        return images;
    }

    public String getName() {
        return name;
    }

    public int getNumberOfReviews() {
        return rating == null ? 0 : rating.getNumberOfRatings();
    }

    public ArrayList<ProductOption> getOptions() {
        return options;
    }

    public double getOriginalPrice() {
        return originalPrice;
    }

    public double getOriginalPriceEx() {
        return originalPriceEx;
    }

    public double getPrice() {
        return price;
    }

    public double getPriceEx() {
        return priceEx;
    }

    public long[] getRelatedProductsIds() {
        return relatedProductsIds;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    /*
        This is used to get the product specification
     */
    public ArrayList<ProductSpecification> getSpecifications() {
        return specifications;
    }

    /*
     * This function is used to get the list of ProductVariant
     */
    public ArrayList<ProductVariant> getVariants() {
        return variants;
    }

    public String getWebsiteUrl() {
        return websiteUrl;
    }

    public boolean isManyPrices() {
        return manyPrices;
    }

    /**
     * A discount of zero or below, including the default 0 when the key is missing, means no sale.
     */
    public boolean isSale() {
        return discountPercentage > 0;
    }

    /**
     * Replaces the list reference without copying it.
     */
    public void setOptions(ArrayList<ProductOption> options) {
        this.options = options;
    }

    /*
    *Setter function to set the list of the variants
    * */
    public void setVariants(ArrayList<ProductVariant> variants) {
        this.variants = variants;
    }

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here defines the layout that the Parcel constructor reads. The flags are passed on
     * to each nested writeParcelable call.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(id);
        parcel.writeString(name);
        parcel.writeString(fullTitle);
        parcel.writeLong(brandId);
        parcel.writeString(brand);
        parcel.writeString(websiteUrl);
        parcel.writeDouble(price);
        parcel.writeDouble(priceEx);
        parcel.writeDouble(originalPrice);
        parcel.writeDouble(originalPriceEx);
        // Booleans are written as 1 or 0 because the constructor reads them back with readByte.
        parcel.writeByte((byte) (manyPrices ? 1 : 0));
        parcel.writeDouble(discountPercentage);
        parcel.writeTypedList(images);
        parcel.writeString(shortDescription);
        parcel.writeString(description);
        // Nested Parcelables are written with writeParcelable and are read back with
        // readParcelable and a class loader.
        parcel.writeParcelable(deliveryTimeFrame, i);
        parcel.writeParcelable(rating, i);
        parcel.writeLongArray(relatedProductsIds);
        parcel.writeParcelable(extraData, i);
        parcel.writeTypedList(options);
        parcel.writeTypedList(variants);
        parcel.writeTypedList(specifications);
    }

    /**
     * Delivery information for the product. Apart from the Parcel constructor it has no
     * constructor, and its five fields go to and from the Parcel in the same order.
     */
    public static class DeliveryTimeFrame implements Parcelable, Serializable {
        public static final Creator<DeliveryTimeFrame> CREATOR = new Creator<DeliveryTimeFrame>() {
            @Override
            public DeliveryTimeFrame createFromParcel(Parcel in) {
                return new DeliveryTimeFrame(in);
            }

            @Override
            public DeliveryTimeFrame[] newArray(int size) {
                return new DeliveryTimeFrame[size];
            }
        };
        public long id;
        public String name;
        public String description;
        /**
         * The in-stock and out-of-stock texts come from the JSON keys "instockmessage" and
         * "outofstockmessage".
         */
        @SerializedName("instockmessage")
        public String inStockMessage;
        @SerializedName("outofstockmessage")
        public String outOfStockMessage;

        public DeliveryTimeFrame(Parcel in) {
            id = in.readLong();
            name = in.readString();
            description = in.readString();
            inStockMessage = in.readString();
            outOfStockMessage = in.readString();
        }

        public String getDescription() {
            return description;
        }

        public long getId() {
            return id;
        }

        public String getInStockMessage() {
            return inStockMessage;
        }

        public String getName() {
            return name;
        }

        public String getOutOfStockMessage() {
            return outOfStockMessage;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeLong(id);
            parcel.writeString(name);
            parcel.writeString(description);
            parcel.writeString(inStockMessage);
            parcel.writeString(outOfStockMessage);
        }
    }

    /**
     * Wraps a single string, taken from the JSON key "data02" and parceled on its own.
     */
    public static class ExtraData implements Parcelable, Serializable {
        public static final Creator<ExtraData> CREATOR = new Creator<ExtraData>() {
            @Override
            public ExtraData createFromParcel(Parcel in) {
                return new ExtraData(in);
            }

            @Override
            public ExtraData[] newArray(int size) {
                return new ExtraData[size];
            }
        };
        @SerializedName("data02")
        public String data2;

        public ExtraData(Parcel in) {
            data2 = in.readString();
        }

        public String getData2() {
            return data2;
        }

        /**
         * Produces, for example, Extradata{data2='x'}; a null value prints as data2='null'.
         */
        @Override
        public String toString() {
            return new StringBuilder("Extradata{")
                    .append("data2='").append(data2).append('\'')
                    .append('}').toString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(data2);
        }
    }

    /*
    * Model of the Product option
    * Class that holds the product option
    * */
    public static class ProductOption implements Parcelable, Serializable {
        public static final Creator<ProductOption> CREATOR = new Creator<ProductOption>() {
            @Override
            public ProductOption createFromParcel(Parcel in) {
                return new ProductOption(in);
            }

            @Override
            public ProductOption[] newArray(int size) {
                return new ProductOption[size];
            }
        };
        /**
         * Unlike the product, an option's id is a String, not a long.
         */
        public String id;
        public String name;
        public ArrayList<OptionValue> values; //the values in options

        /**
         * Reads id, then name, then the value list, in the same order writeToParcel writes them.
         */
        public ProductOption(Parcel in) {
            id = in.readString();
            name = in.readString();
            values = in.createTypedArrayList(OptionValue.CREATOR);
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public ArrayList<OptionValue> getValues() {
            return values;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(id);
            parcel.writeString(name);
            parcel.writeTypedList(values);
        }

        /**
         * One selectable value of an option. Its id and name go to and from the Parcel in that
         * order.
         */
        public static class OptionValue implements Parcelable, Serializable {
            public String id;
            public String name;

            public OptionValue(Parcel in) {
                id = in.readString();
                name = in.readString();
            }

            public static final Creator<OptionValue> CREATOR = new Creator<OptionValue>() {
                @Override
                public OptionValue createFromParcel(Parcel in) {
                    return new OptionValue(in);
                }

                @Override
                public OptionValue[] newArray(int size) {
                    return new OptionValue[size];
                }
            };

            /**
             * Never returns null: a missing id becomes "" and other ids are trimmed, so " 12 "
             * gives "12". writeToParcel still writes the raw, untrimmed id.
             */
            public String getId() {
                if (id == null) {
                    return "";
                }
                return id.trim();
            }

            public String getName() {
                return name;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel parcel, int i) {
                parcel.writeString(id);
                parcel.writeString(name);
            }
        }

    }

    /*Class model of the product specification
    * Class that holds the Specification of the product
    * */
    public static class ProductSpecification implements Parcelable, Serializable {
        public static final Creator<ProductSpecification> CREATOR = new Creator<ProductSpecification>() {
            @Override
            public ProductSpecification createFromParcel(Parcel parcel) {
                return new ProductSpecification(parcel);
            }

            @Override
            public ProductSpecification[] newArray(int i) {
                return new ProductSpecification[i];
            }
        };
        /**
         * Both fields are plain strings; the Parcel holds name first, then value.
         */
        public String name, value;

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        public ProductSpecification(Parcel in) {
            name = in.readString();
            value = in.readString();
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(name);
            parcel.writeString(value);
        }


    }

    /*Class model of the product variant
    * Class that holds the information from the product variant
    * */
    public static class ProductVariant implements Parcelable, Serializable {
        public static final Creator<ProductVariant> CREATOR = new Creator<ProductVariant>() {
            @Override
            public ProductVariant createFromParcel(Parcel parcel) {
                return new ProductVariant(parcel);
            }

            @Override
            public ProductVariant[] newArray(int count) {
                return new ProductVariant[count];
            }
        };
        /**
         * A variant names the option values it matches through optionIds; the variant's own id is
         * a String.
         */
        public String id;
        @SerializedName("optionids")
        public ArrayList<String> optionIds;
        public double price;
        @SerializedName("price_ex")
        public double priceEx;
        @SerializedName("originalprice")
        public double originalPrice;
        @SerializedName("originalprice_ex")
        public double originalPriceEx;
        @SerializedName("taxrate")
        public double taxRate;
        /**
         * Stored as received, negative values included; only getInStock clamps it.
         */
        @SerializedName("instock")
        public int inStock;
        @SerializedName("isbackorder")
        public boolean isBackorder;
        @SerializedName("isdefault")
        public boolean isDefault;
        /**
         * Optional image for this variant, parceled as a nested Parcelable.
         */
        public VariantImage image;

        /**
         * Reads every field in the same order writeToParcel writes it; the two booleans come back
         * from bytes, nonzero meaning true.
         */
        public ProductVariant(Parcel in) {
            id = in.readString();
            optionIds = in.createStringArrayList();
            price = in.readDouble();
            priceEx = in.readDouble();
            originalPrice = in.readDouble();
            originalPriceEx = in.readDouble();
            taxRate = in.readDouble();
            inStock = in.readInt();
            isBackorder = in.readByte() != 0;
            isDefault = in.readByte() != 0;
            image = in.readParcelable(VariantImage.class.getClassLoader());
        }

        public String getId() {
            return id;
        }

        /*
         *This is used to get the image of the product variant
         */

        public VariantImage getImage() {
            return image;
        }

        /**
         * Clamps negative stock to zero, so -3 gives 0 and 5 gives 5.
         */
        public int getInStock() {
            return (inStock < 0)?0:inStock;
        }

        //Option ids
        public ArrayList<String> getOptionIds() {
            return optionIds;
        }

        public double getOriginalPrice() {
            return originalPrice;
        }

        public double getOriginalPriceEx() {
            return originalPriceEx;
        }

        public double getPrice() {
            return price;
        }

        public double getPriceEx() {
            return priceEx;
        }

        public double getTaxRate() {
            return taxRate;
        }

        public boolean isBackorder() {
            return isBackorder;
        }

        public boolean isDefault() {
            return isDefault;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(id);
            parcel.writeStringList(optionIds);
            parcel.writeDouble(price);
            parcel.writeDouble(priceEx);
            parcel.writeDouble(originalPrice);
            parcel.writeDouble(originalPriceEx);
            parcel.writeDouble(taxRate);
            // The raw count is parceled, so a negative value survives the round trip and is
            // clamped only when read through getInStock.
            parcel.writeInt(inStock);
            parcel.writeByte((byte) (isBackorder ? 1 : 0));
            parcel.writeByte((byte) (isDefault ? 1 : 0));
            parcel.writeParcelable(image, i);
        }

        /*
            *Model of the variant image
            * Class that hold the variant image
            * */
        public static class VariantImage implements Parcelable, Serializable {
            /**
             * Rebuilds variant images for readParcelable in the variant's Parcel constructor.
             */
            public static final Creator<VariantImage> CREATOR = new Creator<VariantImage>() {
                @Override
                public VariantImage createFromParcel(Parcel parcel) {
                    return new VariantImage(parcel);
                }

                @Override
                public VariantImage[] newArray(int count) {
                    return new VariantImage[count];
                }
            };
            public String img;
            /**
             * imgT is read from the JSON key "img_t" and is parceled right after img.
             */
            @SerializedName("img_t")
            public String imgT;

            public VariantImage(Parcel in) {
                img = in.readString();
                imgT = in.readString();
            }

            public String getImg() {
                return img;
            }

            public String getImgT() {
                return imgT;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(img);
                dest.writeString(imgT);
            }
        }
    }

    /**
     * Rating summary for a product. The per-score map needs a presence marker in the Parcel
     * because it may be null.
     */
    public static class ProductRating implements Parcelable, Serializable {
        public static final Creator<ProductRating> CREATOR = new Creator<ProductRating>() {
            @Override
            public ProductRating createFromParcel(Parcel in) {
                return new ProductRating(in);
            }

            @Override
            public ProductRating[] newArray(int size) {
                return new ProductRating[size];
            }
        };
        @SerializedName("numberofratings")
        public int numberOfRatings;
        /**
         * Keys are strings, and each value is the number of ratings with that score.
         */
        @SerializedName("numberofratingsperscore")
        public HashMap<String, Integer> numberOfRatingsPerScore;
        @SerializedName("averagerating")
        public float averageRating;

        /**
         * Reads the count, then a presence byte. Only if that byte is nonzero does it read a size
         * and that many key and value pairs; otherwise the map stays null.
         */
        public ProductRating(Parcel in) {
            numberOfRatings = in.readInt();
            if (in.readByte() != 0) {
                numberOfRatingsPerScore = new HashMap<>();
                int stackSize = in.readInt();
                for (int i = 0; i < stackSize; i++) {
                    final String key = in.readString();
                    // readInt returns an int, which is boxed to Integer for the map.
                    final Integer value = in.readInt();
                    numberOfRatingsPerScore.put(key, value);
                }
            } else {
                numberOfRatingsPerScore = null;
            }
            // The average is read last because writeToParcel writes it after the map.
            averageRating = in.readFloat();
        }

        public float getAverageRating() {
            return averageRating;
        }

        public int getNumberOfRatings() {
            return numberOfRatings;
        }

        /**
         * Get the map with key as rating value and number of ratings with that given
         * value as value of each map element.
         *
         * @return Map of number of ratings per rating value
         */
        public Map<String, Integer> getNumberOfRatingsPerScore() {
            return numberOfRatingsPerScore;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(numberOfRatings);
            // The marker byte keeps a null map apart from an empty one: null writes only 0, while
            // an empty map writes 1 and then a size of 0.
            if (this.numberOfRatingsPerScore != null) {
                dest.writeByte((byte) 1);
                int stackSize = this.numberOfRatingsPerScore.size();
                dest.writeInt(stackSize);
                // Pairs follow HashMap iteration order; the reader puts each pair by its key, so
                // order does not matter. For example, {"5":3} writes 1, 1, "5", 3.
                for (Map.Entry<String, Integer> entry : this.numberOfRatingsPerScore.entrySet()) {
                    dest.writeString(entry.getKey());
                    // The Integer value is unboxed to an int here.
                    dest.writeInt(entry.getValue());
                }
            } else {
                dest.writeByte((byte) 0);
            }
            dest.writeFloat(averageRating);
        }
    }

    /**
     * Unlike the other nested types, it also has a public constructor that takes a URL string.
     */
    public static class ProductImage implements Parcelable, Serializable {
        public static final Creator<ProductImage> CREATOR = new Creator<ProductImage>() {
            @Override
            public ProductImage createFromParcel(Parcel in) {
                return new ProductImage(in);
            }

            @Override
            public ProductImage[] newArray(int size) {
                return new ProductImage[size];
            }
        };
        /**
         * Read from the JSON key "img".
         */
        @SerializedName("img")
        public String imgUrl;

        public ProductImage(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(imgUrl);
        }

        /**
         * Reads the single string that writeToParcel writes.
         */
        public ProductImage(Parcel parcel) {
            imgUrl = parcel.readString();
        }
    }
}
