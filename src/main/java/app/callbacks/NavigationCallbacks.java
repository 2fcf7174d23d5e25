package app.callbacks;

import shop.model.CatalogData;

/**
 * The category list reports the category tapped.
 */
public interface NavigationCallbacks {

    void onSubCategorySelected(CatalogData.Category category);
}
