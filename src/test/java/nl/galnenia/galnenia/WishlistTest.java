package nl.galnenia.galnenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.util.List;

import app.productpage.ProductPageFragment8;
import app.ui.screens.WishlistFragment;
import app.util.AppUtils;
import app.util.BottomNavigationBar;
import app.util.EnterpriseDbHelper;
import nl.galnenia.galnenia.app.activity.MainActivity;
import stubs.server.ShopServer;

/**
 * The wishlist, from the launcher against the stand-in: a product hearted on its
 * page shows in the WISHLIST tab with the server's name and price, its add-to-cart adds it once,
 * a tap opens its page, delete removes it, and the badges follow.
 */
public class WishlistTest extends AppTestBase {

    @Test
    public void wishlist() throws Exception {
        ShopServer.settings().getAsJsonObject("wishlistpage").addProperty("pagelayout", "wishlist_2");
        MainActivity activity = AppRunner.openProduct("product_page_1", "Hip Pack");
        View page = AppRunner.productPage(activity, ProductPageFragment8.class, "Add to cart");
        page.findViewById(R.id.heart_icon_container).performClick();
        AppRunner.idle();
        TextView badge = activity.bottomNavigationBar.items.get(BottomNavigationBar.Tab.WISHLIST).badge;
        assertEquals("1", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());

        activity.bottomNavigationBar.items.get(BottomNavigationBar.Tab.WISHLIST).root.performClick();
        WishlistFragment wishlist = AppRunner.waitFor(activity, () -> AppRunner.find(activity, WishlistFragment.class));
        RecyclerView list = wishlist.requireView().findViewById(R.id.wishlist_recyclerview);
        View row = AppRunner.waitFor(activity, () -> list.getChildCount() > 0 ? list.getChildAt(0) : null);
        List<String> texts = AppRunner.texts(row);
        assertTrue(texts.toString(), texts.containsAll(List.of("Hip Pack", AppUtils.formatPrice(29.95))));

        // its add-to-cart puts it in the cart once: a second tap adds nothing
        row.findViewById(R.id.add_shopping_cart_container).performClick();
        row.findViewById(R.id.add_shopping_cart_container).performClick();
        AppRunner.idle();
        assertEquals(View.VISIBLE, row.findViewById(R.id.added).getVisibility());
        assertEquals(1, new EnterpriseDbHelper(activity).getShoppingCart().get(0).getQuantity());
        assertEquals("1", AppRunner.cartBadge(activity).getText().toString());

        // a tap on the line opens its product, which stays in the wishlist
        row.performClick();
        AppRunner.productPage(activity, ProductPageFragment8.class, "Urban Trail Hip Pack");
        assertEquals(1, new EnterpriseDbHelper(activity).getWishlistCount());
        activity.onBackPressed();
        RecyclerView shown = AppRunner.waitFor(activity, () -> AppRunner.find(activity, WishlistFragment.class)).requireView().findViewById(R.id.wishlist_recyclerview);
        row = AppRunner.waitFor(activity, () -> shown.getChildCount() > 0 ? shown.getChildAt(0) : null);
        row.findViewById(R.id.delete_icon).performClick();
        AppRunner.idle();
        assertEquals(0, new EnterpriseDbHelper(activity).getWishlistCount());
        assertTrue(AppRunner.texts(wishlist.requireView()).contains(AppUtils.getString(R.string.empty_wishlist)));
        assertEquals(View.GONE, badge.getVisibility());
    }
}
