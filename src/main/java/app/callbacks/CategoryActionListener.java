/*
 * Declares callbacks for a category screen: opening a category by id or item, loading for a nav
 * drawer id, and showing or hiding the list. It also covers error, refresh and back handling,
 * wishlist and cart counts, and search, menu, wishlist and cart clicks.
 */
package app.callbacks;

import shop.model.CatalogData;

public interface CategoryActionListener {

    void updateRange(final int wishlistCount, final int cartCount);

    void openCategory(final long categoryId);

    void showCategories();

    void hideCategories();

    void onCategoryError();

    void openCategoryItem(final CatalogData.Category categoryItem);

    void onCategoriesRefresh();

    void onCategoryBack();

    void loadCategories(final long selectedNavDrawerId);

    void onSearchClick();

    void onMenuClick();

    void onWishlistClick();

    void onCartClick();
}
