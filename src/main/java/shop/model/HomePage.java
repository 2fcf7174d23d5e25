/*
 * Holds three lists of home-page content blocks and turns each into a ready-to-show list on
 * request. Each getHomeNFormatted call reads that section's style from AppSettings. The styles
 * ROW_2_13 and ROW_2_14 ignore the stored list and build blocks from
 * AppUtils.getProductCategories() instead. The chosen blocks are stamped in place with the style
 * and section. getHomeItemsFormatted then passes them through, wraps them in one HomeItemGroup, or
 * appends null padding entries. HomeItem and HomeItemGroup each have their own Parcel format, with
 * enums written as ordinals and -1 for null.
 */
package shop.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.util.AppSettings;
import app.util.AppUtils;

public class HomePage implements Parcelable, Serializable {

  /**
   * Raw blocks of the first section; may be null, and getHome1Formatted then treats it like an
   * empty list unless a category style applies.
   */
  public ArrayList<HomeItem> home1;

  public ArrayList<HomeItem> home2;

  public ArrayList<HomeItem> home3;

  public HomePage() {}

  /**
   * Create the content blocks and add in the padding (invisible blocks).
   */
  private ArrayList<HomeItem> getHomeItemsFormatted(ArrayList<HomeItem> list,
      AppConfig.HomepageSettings.ContentBlockStyle contentBlockStyle, HomeItem.HomeSection homeSection) {
    // Returns a new list, so the caller's list is never resized, but pass-through styles keep the
    // same HomeItem objects. Null entries are the invisible padding blocks, so whatever reads the
    // result must accept nulls. A style matched by no case gives an empty list, and a null style
    // makes the switch throw NullPointerException.
    ArrayList<HomeItem> resultList = new ArrayList<>();
    switch (contentBlockStyle) {
      case ROW_1_1:
      case ROW_1_3:
      case ROW_1_4:
      case ROW_1_5:
      case ROW_1_6_DUPLICATE_OF_ROW_1_5:
        resultList.addAll(list);
        break;
      // The whole list becomes a single group entry, so the result has size one here even when the
      // input list is empty.
      case ROW_1_2:
        resultList.add(new HomeItemGroup(AppConfig.HomepageSettings.ContentBlockStyle.ROW_1_2, homeSection, list));
        break;
      case ROW_1_7:
        resultList.add(new HomeItemGroup(AppConfig.HomepageSettings.ContentBlockStyle.ROW_1_7, homeSection, list));
        break;
      case ROW_1_8:
        // Shuffling a copy leaves the caller's list, possibly a stored home list, in its original
        // order; each call produces a fresh random order.
        ArrayList<HomeItem> listCopy1 = new ArrayList<>(list);
        Collections.shuffle(listCopy1);
        resultList.add(new HomeItemGroup(AppConfig.HomepageSettings.ContentBlockStyle.ROW_1_8, homeSection, listCopy1));
        break;
      case ROW_1_9:
        ArrayList<HomeItem> listCopy2 = new ArrayList<>(list);
        Collections.shuffle(listCopy2);
        resultList.add(new HomeItemGroup(AppConfig.HomepageSettings.ContentBlockStyle.ROW_1_9, homeSection, listCopy2));
        break;
      case ROW_2_9:
      case ROW_2_10:
      case ROW_2_11:
      case ROW_2_12:
      case ROW_2_13:
      case ROW_2_14:
      case ROW_2_15:
      case ROW_2_1:
      case ROW_2_2:
      case ROW_2_3:
      case ROW_2_4:
      case ROW_2_5:
      case ROW_2_6:
      case ROW_2_7:
      case ROW_2_8:
        resultList.addAll(list);
        // Fill the grid with invisible blocks.
        if (list.size() % 2 != 0) {
          // An odd count always gets exactly six nulls, whatever its size: five blocks give eleven
          // entries, while four blocks get no padding.
          for (int i=1; i<=6; i++) {
            resultList.add(null);
          }
        }
        break;
      case ROW_3_3:
      case ROW_3_1:
      case ROW_3_2:
        resultList.addAll(list);
        // Fill the grid with invisible blocks.
        if (list.size() % 3 != 0) {
          // Adds four nulls for each slot missing to the next multiple of three: four blocks leave
          // remainder 1, so 3-1 = 2 slots and 8 nulls, giving 12 entries.
          int reminder = list.size() % 3;
          for (int j=1; j<=3-reminder; j++) {
            for (int i=1; i<=4; i++) {
              resultList.add(null);
            }
          }
        }
        break;
      case ROW_4_1:
      case ROW_4_2:
      case ROW_4_3:
        resultList.addAll(list);
        // Fill the grid with invisible blocks.
        if (list.size() % 4 != 0) {
          // Adds three nulls for each slot missing to the next multiple of four: five blocks leave
          // remainder 1, so 4-1 = 3 slots and 9 nulls, giving 14 entries.
          int reminder = list.size() % 4;
          for (int j=1; j<=4-reminder; j++) {
            for (int i=1; i<=3; i++) {
              resultList.add(null);
            }
          }
        }
        break;
    }
    return resultList;
  }

  /**
   * One block per category: the category name fills name, text1 and text2, the link type is
   * CATEGORY, and the link URL is the category id as text. The ROW_1_1 style and HOME_1 section
   * set here are replaced by the setters in each getHomeNFormatted caller.
   */
  private ArrayList<HomeItem> getProductCategoriesAsHomeItems(List<CatalogData.Category> list) {
    ArrayList<HomeItem> homeItems = new ArrayList<>();
    for (CatalogData.Category category: list) {
      homeItems.add(new HomeItem(category.getName(), category.getName(), category.getName(),
          HomeItem.LinkType.CATEGORY.id(), String.valueOf(category.getId()),
          category.getImgUrl(), AppConfig.HomepageSettings.ContentBlockStyle.ROW_1_1,
          HomeItem.HomeSection.HOME_1));
    }

    return homeItems;
  }

  /**
   * Overwrites the section of every item in place and returns the same list for chaining, so
   * stored home items keep the new section afterwards.
   */
  private ArrayList<HomeItem> setHomeItemsNumber(ArrayList<HomeItem> list, HomeItem.HomeSection homeSection) {
    for (HomeItem item: list) {
      item.setHomeNumber(homeSection);
    }
    return list;
  }

  private ArrayList<HomeItem> setHomeItemsViewType(ArrayList<HomeItem> list,
      AppConfig.HomepageSettings.ContentBlockStyle contentBlockStyle) {
    for (HomeItem item: list) {
      item.setContentBlockStyle(contentBlockStyle);
    }
    return list;
  }

  public ArrayList<HomeItem> getHome1() {
    return home1;
  }

  /**
   * The style is read from AppSettings on every call, so a changed setting takes effect on the
   * next call. In category mode home1 is ignored even if it holds blocks; otherwise a null or
   * empty home1 gives a new empty list, never null.
   */
  public ArrayList<HomeItem> getHome1Formatted() {
    if (AppSettings.getHomeStyle1() == AppConfig.HomepageSettings.ContentBlockStyle.ROW_2_13
        || AppSettings.getHomeStyle1() == AppConfig.HomepageSettings.ContentBlockStyle.ROW_2_14) {
      return getHomeItemsFormatted(
          setHomeItemsNumber(setHomeItemsViewType(getProductCategoriesAsHomeItems(AppUtils.getProductCategories()),
              AppSettings.getHomeStyle1()), HomeItem.HomeSection.HOME_1),
          AppSettings.getHomeStyle1(), HomeItem.HomeSection.HOME_1);
    } else if (home1 != null && !home1.isEmpty()) {
      return getHomeItemsFormatted(
          setHomeItemsNumber(setHomeItemsViewType(this.home1, AppSettings.getHomeStyle1()), HomeItem.HomeSection.HOME_1),
          AppSettings.getHomeStyle1(), HomeItem.HomeSection.HOME_1);
    } else {
      return new ArrayList<>();
    }
  }

  public ArrayList<HomeItem> getHome2() {
    return home2;
  }

  /**
   * Same flow as getHome1Formatted, using the second style setting and HOME_2.
   */
  public ArrayList<HomeItem> getHome2Formatted() {
    if (AppSettings.getHomeStyle2() == AppConfig.HomepageSettings.ContentBlockStyle.ROW_2_13
        || AppSettings.getHomeStyle2() == AppConfig.HomepageSettings.ContentBlockStyle.ROW_2_14) {
      return getHomeItemsFormatted(
          setHomeItemsNumber(setHomeItemsViewType(getProductCategoriesAsHomeItems(AppUtils.getProductCategories()),
              AppSettings.getHomeStyle2()), HomeItem.HomeSection.HOME_2),
          AppSettings.getHomeStyle2(), HomeItem.HomeSection.HOME_2);
    } else if (home2 != null && !home2.isEmpty()) {
      return getHomeItemsFormatted(
          setHomeItemsNumber(setHomeItemsViewType(this.home2, AppSettings.getHomeStyle2()), HomeItem.HomeSection.HOME_2),
          AppSettings.getHomeStyle2(), HomeItem.HomeSection.HOME_2);
    } else {
      return new ArrayList<>();
    }
  }

  public ArrayList<HomeItem> getHome3() {
    return home3;
  }

  /**
   * Same flow as getHome1Formatted, using the third style setting and HOME_3.
   */
  public ArrayList<HomeItem> getHome3Formatted() {
    if (AppSettings.getHomeStyle3() == AppConfig.HomepageSettings.ContentBlockStyle.ROW_2_13
        || AppSettings.getHomeStyle3() == AppConfig.HomepageSettings.ContentBlockStyle.ROW_2_14) {
      return getHomeItemsFormatted(
          setHomeItemsNumber(setHomeItemsViewType(getProductCategoriesAsHomeItems(AppUtils.getProductCategories()),
              AppSettings.getHomeStyle3()), HomeItem.HomeSection.HOME_3),
          AppSettings.getHomeStyle3(), HomeItem.HomeSection.HOME_3);
    } else if (home3 != null && !home3.isEmpty()) {
      return getHomeItemsFormatted(
          setHomeItemsNumber(setHomeItemsViewType(this.home3, AppSettings.getHomeStyle3()), HomeItem.HomeSection.HOME_3),
          AppSettings.getHomeStyle3(), HomeItem.HomeSection.HOME_3);
    } else {
      return new ArrayList<>();
    }
  }

  public static final Parcelable.Creator<HomePage> CREATOR = new Creator<HomePage>() {
    @Override
    public HomePage createFromParcel(Parcel parcel) {
      return new HomePage(parcel);
    }

    @Override
    public HomePage[] newArray(int size) {
      return new HomePage[size];
    }
  };

  /**
   * Writes the three lists in the order the Parcel constructor reads them; a null list is written
   * as a marker that createTypedArrayList reads back as null.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeTypedList(home1);
    dest.writeTypedList(home2);
    dest.writeTypedList(home3);
  }

  public HomePage(Parcel in) {
    this.home1 = in.createTypedArrayList(HomeItem.CREATOR);
    this.home2 = in.createTypedArrayList(HomeItem.CREATOR);
    this.home3 = in.createTypedArrayList(HomeItem.CREATOR);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Special item type for multi block group.
   */
  public static class HomeItemGroup extends HomeItem implements Parcelable, Serializable {

    /**
     * The group's own list, filled by the constructor's addAll, so later changes to the list
     * passed in do not reach the group.
     */
    public ArrayList<HomeItem> items = new ArrayList<>();
    /**
     * Kept with the group and written to the Parcel first; the setter does not check it against
     * the size of items.
     */
    public int selectedItemPosition = 0;

    /**
     * Sets only the inherited style and section; the inherited name, text and link fields stay
     * null and linkType stays 0.
     */
    public HomeItemGroup(AppConfig.HomepageSettings.ContentBlockStyle contentBlockStyle, HomeSection homeSection,
        ArrayList<HomeItem> items) {
      this.contentBlockStyle = contentBlockStyle;
      this.homeNumber = homeSection;
      this.items.addAll(items);
    }

    public ArrayList<HomeItem> getItems() {
      return items;
    }

    public int getSelectedItemPosition() {
      return selectedItemPosition;
    }

    public void setSelectedItemPosition(int selectedItemPosition) {
      this.selectedItemPosition = selectedItemPosition;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
      // Writes the selected position, the items, then the inherited style and section only.
      // The read order in HomeItemGroup(Parcel) must match.
      parcel.writeInt(this.selectedItemPosition);
      parcel.writeTypedList(this.items);
      parcel.writeInt(this.contentBlockStyle == null ? -1 : this.contentBlockStyle.ordinal());
      parcel.writeInt(this.homeNumber == null ? -1 : this.homeNumber.ordinal());
    }

    /**
     * Reads in the order writeToParcel writes. A stored -1 restores a null enum and any other
     * value is used as an ordinal, so reordering either enum's constants changes the meaning of
     * parcelled data.
     */
    public HomeItemGroup(Parcel in) {
      this.items = new ArrayList<>();
      this.selectedItemPosition = in.readInt();
      this.items = in.createTypedArrayList(HomeItem.CREATOR);
      int contentBlockStyleTmp = in.readInt();
      this.contentBlockStyle = contentBlockStyleTmp == -1 ? null : AppConfig.HomepageSettings.ContentBlockStyle.values()[contentBlockStyleTmp];
      int homeNumberTmp = in.readInt();
      this.homeNumber = homeNumberTmp == -1 ? null : HomeSection.values()[homeNumberTmp];
    }

    public static final Parcelable.Creator<HomeItemGroup> CREATOR = new Parcelable.Creator<HomeItemGroup>() {
      @Override
      public HomeItemGroup createFromParcel(Parcel source) {
        return new HomeItemGroup(source);
      }

      @Override
      public HomeItemGroup[] newArray(int size) {
        return new HomeItemGroup[size];
      }
    };

    @Override
    public int describeContents() {
      return 0;
    }
  }

  public static class HomeItem implements Parcelable, Serializable {

    public String name;
    public String text1;
    public String text2;
    /**
     * The annotated fields read the JSON keys linktype, linkurl and img.
     */
    @SerializedName("linktype")
    public int linkType;
    @SerializedName("linkurl")
    public String linkUrl;
    @SerializedName("img")
    public String imgUrl;
    /**
     * Because a no-argument constructor exists, Gson keeps these defaults when the JSON lacks the
     * key; getHomeNFormatted overwrites both anyway.
     */
    public AppConfig.HomepageSettings.ContentBlockStyle contentBlockStyle = AppConfig.HomepageSettings.ContentBlockStyle.ROW_1_1;
    public HomeSection homeNumber = HomeSection.HOME_1;

    public HomeItem() {}

    /**
     * Constructor with all parameters.
     */
    public HomeItem(String name, String text1, String text2, int linkType, String linkUrl,
        String imgUrl, AppConfig.HomepageSettings.ContentBlockStyle contentBlockStyle, HomeSection homeNumber) {
      this.name = name;
      this.text1 = text1;
      this.text2 = text2;
      this.linkType = linkType;
      this.linkUrl = linkUrl;
      this.imgUrl = imgUrl;
      this.contentBlockStyle = contentBlockStyle;
      this.homeNumber = homeNumber;
    }

    public String getName() {
      return name;
    }

    public String getText1() {
      return text1;
    }

    public String getText2() {
      return text2;
    }

    public int getLinkType() {
      return linkType;
    }

    /**
     * Scans LinkType for the constant whose id equals linkType. For example, 4 gives "custom url",
     * and an id with no constant, such as 9, gives an empty string rather than null.
     */
    public String getLinkTypeStr() {
      for (LinkType linkType: LinkType.values()) {
        if (linkType.id() == this.linkType) {
          return linkType.text();
        }
      }
      return "";
    }

    public String getLinkUrl() {
      return linkUrl;
    }

    public String getImgUrl() {
      return imgUrl;
    }

    public AppConfig.HomepageSettings.ContentBlockStyle getContentBlockStyle() {
      return this.contentBlockStyle;
    }

    public HomeSection getHomeNumber() {
      return this.homeNumber;
    }

    /**
     * Must read fields in exactly the order writeToParcel writes them; enums come back from
     * ordinals, with -1 meaning null.
     */
    public HomeItem(Parcel in) {
      this.name = in.readString();
      this.text1 = in.readString();
      this.text2 = in.readString();
      this.linkType = in.readInt();
      this.linkUrl = in.readString();
      this.imgUrl = in.readString();
      int contentBlockStyleTmp = in.readInt();
      this.contentBlockStyle = contentBlockStyleTmp == -1 ? null : AppConfig.HomepageSettings.ContentBlockStyle.values()[contentBlockStyleTmp];
      int homeNumberTmp = in.readInt();
      this.homeNumber = homeNumberTmp == -1 ? null : HomeSection.values()[homeNumberTmp];
    }

    public static final Creator<HomeItem> CREATOR = new Creator<HomeItem>() {
      @Override
      public HomeItem createFromParcel(Parcel in) {
        return new HomeItem(in);
      }

      @Override
      public HomeItem[] newArray(int size) {
        return new HomeItem[size];
      }
    };

    public void setContentBlockStyle(AppConfig.HomepageSettings.ContentBlockStyle contentBlockStyle) {
      this.contentBlockStyle = contentBlockStyle;
    }

    public void setHomeNumber(HomeSection homeNumber) {
      this.homeNumber = homeNumber;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(this.name);
      dest.writeString(this.text1);
      dest.writeString(this.text2);
      dest.writeInt(this.linkType);
      dest.writeString(this.linkUrl);
      dest.writeString(this.imgUrl);
      dest.writeInt(this.contentBlockStyle == null ? -1 : this.contentBlockStyle.ordinal());
      dest.writeInt(this.homeNumber == null ? -1 : this.homeNumber.ordinal());
    }

    @Override
    public int describeContents() {
      return 0;
    }

    public enum HomeSection {

      HOME_1,
      HOME_2,
      HOME_3;
    }

    /**
     * id is the number compared with HomeItem.linkType, and text is what getLinkTypeStr returns
     * for it.
     */
    public enum LinkType {

      NONE(0, "none"),
      CATEGORY(1, "category"),
      PRODUCT(2, "product"),
      PAGE(3, "page"),
      CUSTOM_URL(4, "custom url"),
      BRAND(5, "brand");

      public int id;
      public String text;

      LinkType(int id, String text) {
        this.id = id;
        this.text = text;
      }

      public int id() {
        return id;
      }

      public String text() {
        return text;
      }
    };
  }
}
