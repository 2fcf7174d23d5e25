package shop.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Holds the overview page settings as raw strings from JSON and turns each into a typed value when
 * read, falling back to the DEFAULT_OVERVIEWPAGE_* constants below.
 */
public class AppConfig implements Parcelable, Serializable {
	public static final CommonSettings.SearchType DEFAULT_OVERVIEWPAGE_SEARCH_TYPE = CommonSettings.SearchType.SEARCH_1;
	public static final Settings.SortFilter DEFAULT_OVERVIEWPAGE_SORTFILTER = Settings.SortFilter.SORTFILTER_1;
	public static final Settings.ViewSelection DEFAULT_OVERVIEWPAGE_VIEWSELECTION = Settings.ViewSelection.VIEW_1;
	/**
	 * Two values, read as the two sides of a ratio; {1, 1} is square.
	 */
	public static final float[] DEFAULT_OVERVIEWPAGE_IMAGERATIO = {1.0F, 1.0F};
	public static final CommonSettings.ImageResizing DEFAULT_OVERVIEWPAGE_IMAGERESIZING = CommonSettings.ImageResizing.FIT_CENTER;
	public static final Settings.AvailableView[] DEFAULT_OVERVIEWPAGE_AVAILABLEVIEWS = {Settings.AvailableView.OVERVIEW_IMAGELEFT_1};
	public static final Settings.AnimationStyle DEFAULT_OVERVIEWPAGE_ANIMATION_STYLE = Settings.AnimationStyle.ANIMATION_1;
	public static final Settings.FilterStyle DEFAULT_OVERVIEWPAGE_FILTER_STYLE = Settings.FilterStyle.FILTER_1;

	/**
	 * Settings for the overview page.
	 */
	public static class Settings implements Parcelable, Serializable {

		/**
		 * SEARCH TYPE: general search option
		 */
		public String search;
		public CommonSettings.SearchType getSearchType() {
			return CommonSettings.getSearchType(search, DEFAULT_OVERVIEWPAGE_SEARCH_TYPE);
		}

		/**
		 * SORT FILTER: general filter option
		 */
		@SerializedName("sortfilter")
		public String sortFilter;
		/**
		 * Null, blank or unknown text falls back to SORTFILTER_1. Matching trims and ignores case,
		 * so " SortFilter_3 " gives SORTFILTER_3.
		 */
		public SortFilter getSortFilter() {
			if (sortFilter != null && !sortFilter.trim().isEmpty()) {
				for (SortFilter filter : SortFilter.values()) {
					if (sortFilter.trim().equalsIgnoreCase(filter.viewType())) {
						return filter;
					}
				}
			}
			return DEFAULT_OVERVIEWPAGE_SORTFILTER;
		}

		/**
		 * VIEW SELECTION: general view option
		 */
		@SerializedName("viewselection")
		public String viewSelection;
		/**
		 * Same lookup rule as getSortFilter: trimmed and case-insensitive against style(), with
		 * VIEW_1 for null, blank or unknown text.
		 */
		public ViewSelection getViewSelection() {
			if (viewSelection != null && !viewSelection.trim().isEmpty()) {
				for (ViewSelection selection : ViewSelection.values()) {
					if (viewSelection.trim().equalsIgnoreCase(selection.style())) {
						return selection;
					}
				}
			}
			return DEFAULT_OVERVIEWPAGE_VIEWSELECTION;
		}

		/**
		 * 	PRODUCT IMAGE: image ratio
		 */
		@SerializedName("imageratio")
		public String imageRatio;
		/**
		 * The raw string is parsed by CommonSettings, and this page's fallback is the 1:1 ratio.
		 */
		public float[] getImageRatio() {
			return CommonSettings.getImageRatio(imageRatio, DEFAULT_OVERVIEWPAGE_IMAGERATIO);
		}
		public String getImageRatioFormatted() {
			return CommonSettings.getImageRatioFormatted(imageRatio, DEFAULT_OVERVIEWPAGE_IMAGERATIO);
		}

		/**
		 * 	PRODUCT IMAGE: image resizing
		 */
		@SerializedName("imageresizing")
		public String imageResizing;
		public CommonSettings.ImageResizing getImageResizing() {
			return CommonSettings.getImageResizing(imageResizing, DEFAULT_OVERVIEWPAGE_IMAGERESIZING);
		}

		/**
		 * ALL AVAILABLE VIEWS
		 */
		@SerializedName("availableviews")
		public String[] availableViews;
		/**
		 * An entry matching no viewType is dropped, so {"overview_2_row_3", "bogus"} yields just
		 * OVERVIEW_2_ROW_3. If nothing matches, including an empty array, the default list is
		 * returned. Duplicate names stay duplicated, and a null entry throws on trim().
		 */
		public AvailableView[] getAvailableViews() {
			if (availableViews == null) {
				return DEFAULT_OVERVIEWPAGE_AVAILABLEVIEWS;
			}
			ArrayList<AvailableView> list = new ArrayList<>();
			for (String name : availableViews) {
				for (AvailableView view : AvailableView.values()) {
					if (name.trim().equalsIgnoreCase(view.viewType())) {
						list.add(view);
					}
				}
			}
			// The returned default is the shared static array, so a caller that writes into it
			// changes the default for every Settings.
			return list.isEmpty() ? DEFAULT_OVERVIEWPAGE_AVAILABLEVIEWS : list.toArray(new AvailableView[0]);
		}

		/**
		 * ANIMATION STYLE: general animation option
		 */
		@SerializedName("animationstyle")
		public String animationStyle;
		/**
		 * Unknown, blank or null text gives ANIMATION_1.
		 */
		public AnimationStyle getAnimationStyle() {
			if (animationStyle != null && !animationStyle.trim().isEmpty()) {
				for (AnimationStyle style : AnimationStyle.values()) {
					if (animationStyle.trim().equalsIgnoreCase(style.style())) {
						return style;
					}
				}
			}
			return DEFAULT_OVERVIEWPAGE_ANIMATION_STYLE;
		}

		/**
		 * FILTER STYLE: general filter option
		 */
		@SerializedName("filterstyle")
		public String filterStyle;
		/**
		 * Unknown, blank or null text gives FILTER_1.
		 */
		public FilterStyle getFilterStyle() {
			if (filterStyle != null && !filterStyle.trim().isEmpty()) {
				for (FilterStyle style : FilterStyle.values()) {
					if (filterStyle.trim().equalsIgnoreCase(style.style())) {
						return style;
					}
				}
			}
			return DEFAULT_OVERVIEWPAGE_FILTER_STYLE;
		}

		/**
		 * SHOW NUMBER OF ITEMS
		 */
		@SerializedName("shownumberofitems")
		public boolean showNumberOfItems;
		public boolean isShowNumberOfItems() {
			return showNumberOfItems;
		}

		/**
		 * ADD TO WISHLIST
		 */
		@SerializedName("addtowishlist")
		public boolean addToWishlist;
		public boolean isAddToWishlist() {
			return addToWishlist;
		}

		/**
		 * SHOW SALELABEL
		 */
		@SerializedName("showsalelabel")
		public boolean showSaleLabel;
		public boolean isShowSaleLabel() {
			return showSaleLabel;
		}

		/**
		 * SHOW STOCK
		 */
		@SerializedName("showstock")
		public boolean showStock;
		public boolean isShowStock() {
			return showStock;
		}

		/**
		 * SHOW REVIEWS
		 */
		@SerializedName("showreviews")
		public boolean showReviews;
		public boolean isShowReviews() {
			return showReviews;
		}

		/**
		 * Fills availableViews from the default enum names, so a freshly built Settings reports
		 * ["overview_imageleft_1"], the same as the getter's fallback. All boolean flags start
		 * off.
		 */
		public Settings() {
			if (DEFAULT_OVERVIEWPAGE_AVAILABLEVIEWS != null) {
				this.availableViews = new String[DEFAULT_OVERVIEWPAGE_AVAILABLEVIEWS.length];
				for (int i = 0; i < DEFAULT_OVERVIEWPAGE_AVAILABLEVIEWS.length; i++) {
					availableViews[i] = DEFAULT_OVERVIEWPAGE_AVAILABLEVIEWS[i].viewType();
				}
			} else {
				this.availableViews = null;
			}
			showNumberOfItems = false;
			addToWishlist = false;
			showSaleLabel = false;
			showStock = false;
			showReviews = false;
		}

		// Parcelable

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Field order here must match the reads in Settings(Parcel) exactly, since a parcel
			// carries no field names; showNumberOfItems and addToWishlist sit between
			// animationStyle and filterStyle, so a new field has to go in the same slot on both
			// sides.
			dest.writeString(this.search);
			dest.writeString(this.sortFilter);
			dest.writeString(this.viewSelection);
			dest.writeString(this.imageRatio);
			dest.writeString(this.imageResizing);
			dest.writeStringArray(this.availableViews);
			dest.writeString(this.animationStyle);
			dest.writeByte((byte) (this.showNumberOfItems ? 1 : 0));
			dest.writeByte((byte) (this.addToWishlist ? 1 : 0));
			dest.writeString(this.filterStyle);
			dest.writeByte((byte) (this.showSaleLabel ? 1 : 0));
			dest.writeByte((byte) (this.showStock ? 1 : 0));
			dest.writeByte((byte) (this.showReviews ? 1 : 0));
		}

		/**
		 * Reads in the same order writeToParcel writes. Any non-zero byte reads back as true, and
		 * createStringArray gives null when null was written, which getAvailableViews then turns
		 * into the default.
		 */
		public Settings(Parcel in) {
			this.search = in.readString();
			this.sortFilter = in.readString();
			this.viewSelection = in.readString();
			this.imageRatio = in.readString();
			this.imageResizing = in.readString();
			this.availableViews = in.createStringArray();
			this.animationStyle = in.readString();
			this.showNumberOfItems = in.readByte() != 0;
			this.addToWishlist = in.readByte() != 0;
			this.filterStyle = in.readString();
			this.showSaleLabel = in.readByte() != 0;
			this.showStock = in.readByte() != 0;
			this.showReviews = in.readByte() != 0;
		}

		public static final Creator<Settings> CREATOR = new Creator<Settings>() {
			@Override
			public Settings createFromParcel(Parcel source) {
				return new Settings(source);
			}

			@Override
			public Settings[] newArray(int size) {
				return new Settings[size];
			}
		};

		/**
		 * viewType is the exact text matched, ignoring case, against entries in availableviews.
		 * Renaming a string breaks stored configs, while renaming a constant does not.
		 */
		public enum AvailableView {
			OVERVIEW_IMAGELEFT_1("overview_imageleft_1"), // DEFAULT
			OVERVIEW_IMAGELEFT_2("overview_imageleft_2"),
			OVERVIEW_IMAGELEFT_3("overview_imageleft_3"),
			OVERVIEW_1_ROW_1("overview_1_row_1"),
			OVERVIEW_2_ROW_1("overview_2_row_1"),
			OVERVIEW_2_ROW_2("overview_2_row_2"),
			OVERVIEW_2_ROW_3("overview_2_row_3"),
			OVERVIEW_2_ROW_4("overview_2_row_4"),
			OVERVIEW_2_ROW_5("overview_2_row_5"),
			OVERVIEW_2_ROW_6("overview_2_row_6"),
			OVERVIEW_2_ROW_7("overview_2_row_7"),
			OVERVIEW_2_ROW_8_DUPLICATE_OF_OVERVIEW_2_ROW_4("overview_2_row_8"),
			OVERVIEW_2_ROW_9_DUPLICATE_OF_OVERVIEW_2_ROW_7("overview_2_row_9"),
			OVERVIEW_2_ROW_10("overview_2_row_10"),
			/**
			 * Unlike the others, this value has an uppercase letter, but matching ignores case so
			 * "overview_2_row_d1" also selects it.
			 */
			OVERVIEW_2_ROW_D1("overview_2_row_D1"),
			OVERVIEW_3_ROW_1("overview_3_row_1"),
			OVERVIEW_3_ROW_2("overview_3_row_2");

			public String viewType;

			AvailableView(String viewType) {
				this.viewType = viewType;
			}

			public String viewType() {
				return viewType;
			}
		}

		public enum AnimationStyle {
			ANIMATION_1("animation_1"), // DEFAULT
			ANIMATION_2("animation_2");

			public String style;

			AnimationStyle(String style) {
				this.style = style;
			}

			public String style() {
				return style;
			}
		}

		public enum FilterStyle {
			FILTER_1("filter_1"), // DEFAULT
			FILTER_2("filter_2"),
			FILTER_3("filter_3");

			public String style;

			FilterStyle(String style) {
				this.style = style;
			}

			public String style() {
				return style;
			}
		}

		public enum ViewSelection {
			VIEW_1("view_1"), // DEFAULT
			VIEW_2("view_2"),
			VIEW_3("view_3");

			public String style;

			ViewSelection(String style) {
				this.style = style;
			}

			public String style() {
				return style;
			}
		}

		/**
		 * The viewType strings are what the JSON "sortfilter" value is compared with, so changing
		 * one stops older configs from matching.
		 */
		public enum SortFilter {
			SORTFILTER_1("sortfilter_1"), // DEFAULT
			SORTFILTER_2("sortfilter_2"),
			SORTFILTER_3("sortfilter_3"),
			SORTFILTER_4("sortfilter_4"),
			SORTFILTER_5("sortfilter_5"),
			SORTFILTER_6("sortfilter_6"),
			SORTFILTER_7("sortfilter_7"),
			SORTFILTER_8("sortfilter_8");

			public String viewType;

			SortFilter(String viewType) {
				this.viewType = viewType;
			}

			public String viewType() {
				return viewType;
			}
		}
	}

	public static final Creator<AppConfig> CREATOR = new Creator<AppConfig>() {
		@Override
		public AppConfig createFromParcel(Parcel source) {
			return new AppConfig(source);
		}

		@Override
		public AppConfig[] newArray(int size) {
			return new AppConfig[size];
		}
	};
}
