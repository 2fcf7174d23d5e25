package nl.galnenia.galnenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.model.cart.CartItem;
import app.productpage.ProductPageFragment8;
import app.ui.screens.GiftsFragment;
import app.ui.screens.ShoppingCartFragment;
import app.ui.screens.SignInTabsFragment;
import app.util.AppUtils;
import app.util.BottomNavigationBar;
import app.util.EnterpriseDbHelper;
import nl.galnenia.galnenia.app.activity.MainActivity;
import stubs.server.ShopServer;

/**
 * The shopping cart, from the launcher against the stand-in: a product added on
 * its page shows in the CART tab with the price the server's cart check gives, + raises quantity
 * and total, checkout is refused below the shop's minimum order value and goes on to sign-in above
 * it, and delete empties the cart and its badge; the cart's sync keeps a line's quantity.
 */
public class CartTest extends AppTestBase {

    @Test
    public void cart() throws Exception {
        ShopServer.settings().getAsJsonObject("cartpage").addProperty("pagelayout", "cart_1");
        ShopServer.settings().getAsJsonObject("cartpage").addProperty("minimumordervalue", "30.00");
        MainActivity activity = addToCart("Basic Tee", "M");
        // the stored line has an old price; the cart check brings the server's price
        EnterpriseDbHelper db = new EnterpriseDbHelper(activity);
        CartItem line = db.getShoppingCart().get(0);
        db.updateShoppingCartPrices(line.getId(), line.getSelectedVariantId(), line.getSelectedOptionsIds(), 1.0, 0.83, 0, 0);
        ShoppingCartFragment cart = AppRunner.openCart(activity);
        List<String> texts = AppRunner.texts(cart.requireView());
        assertTrue(texts.toString(), texts.containsAll(List.of("Basic Tee", "M", "1", AppUtils.formatPrice(19.95))));
        assertEquals(AppUtils.formatPrice(19.95), cart.totalInclVatValue.getText().toString());
        assertEquals(19.95, db.getShoppingCart().get(0).getPrice(), 0.001);

        // 19.95 is below the minimum of 30.00: refused with the message, the cart stays
        cart.checkoutButton.performClick();
        AppRunner.idle();
        assertEquals(AppUtils.getString(R.string.minimum_order_amount), ShadowToast.getTextOfLatestToast());
        assertSame(cart, AppRunner.find(activity, ShoppingCartFragment.class));

        View row = row(cart);
        row.findViewById(R.id.plus_icon).performClick();
        AppRunner.idle();
        assertTrue(AppRunner.texts(row).contains("2"));
        assertEquals(AppUtils.formatPrice(39.90), cart.totalInclVatValue.getText().toString());
        assertEquals(2, db.getShoppingCart().get(0).getQuantity());

        // 39.90 reaches it: checkout goes on to sign-in (logged out)
        cart.checkoutButton.performClick();
        AppRunner.waitFor(activity, () -> AppRunner.find(activity, SignInTabsFragment.class));

        activity.onBackPressed();
        ShoppingCartFragment back = AppRunner.cartShown(activity);
        row(back).findViewById(R.id.delete_icon).performClick();
        AppRunner.idle();
        assertEquals(0, db.getShoppingCartCount());
        assertTrue(AppRunner.texts(back.requireView()).contains(AppUtils.getString(R.string.empty_shopping_cart)));
        assertEquals(View.GONE, AppRunner.cartBadge(activity).getVisibility());
    }

    @Test
    public void lineWithoutOptions() throws Exception {
        // the cart's sync keeps the quantity of a product without options and brings its price
        MainActivity activity = addToCart("Wool Beanie", null);
        EnterpriseDbHelper db = new EnterpriseDbHelper(activity);
        CartItem line = db.getShoppingCart().get(0);
        db.updateShoppingCartQuantity(line.getId(), line.getSelectedVariantId(), line.getSelectedOptionsIds(), 2, false);
        db.updateShoppingCartPrices(line.getId(), line.getSelectedVariantId(), line.getSelectedOptionsIds(), 1.0, 0.83, 0, 0);
        AppRunner.openCart(activity);
        assertEquals(2, db.getShoppingCart().get(0).getQuantity());
        assertEquals(24.95, db.getShoppingCart().get(0).getPrice(), 0.001);
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp") // a phone's height: the two gift headers and the totals leave room for the lines
    public void freeGift() throws Exception {
        ShopServer.settings().getAsJsonObject("cartpage").addProperty("pagelayout", "cart_2");
        MainActivity activity = addToCart("Trail Runner", "42");
        ShoppingCartFragment cart = chooseGift(AppRunner.openCart(activity), "Canvas Tote");
        List<String> lines = lines(cart, "Canvas Tote");
        assertTrue(lines.toString(), lines.containsAll(List.of("Canvas Tote", AppUtils.getString(R.string.gift))));
        // a second choice replaces the stored gift
        lines = lines(chooseGift(cart, "Wool Beanie"), "Wool Beanie");
        assertTrue(lines.toString(), lines.contains("Wool Beanie") && !lines.contains("Canvas Tote"));
        List<CartItem> gifts = new EnterpriseDbHelper(activity).getGifts();
        assertEquals(1, gifts.size());
        assertEquals(1013, gifts.get(0).getId());
        // the cart opened anew keeps the chosen gift
        activity.bottomNavigationBar.items.get(BottomNavigationBar.Tab.HOME).root.performClick();
        AppRunner.idle();
        assertTrue(lines(AppRunner.openCart(activity), "Wool Beanie").contains("Wool Beanie"));
        assertEquals(1, new EnterpriseDbHelper(activity).getGifts().size());
    }

    /** Taps the cart's "choose gift", then Choose on the named gift; returns the cart shown again. */
    private static ShoppingCartFragment chooseGift(ShoppingCartFragment cart, String name) throws Exception {
        MainActivity activity = (MainActivity) cart.requireActivity();
        assertEquals(View.VISIBLE, cart.chooseGiftButton.getVisibility());
        cart.chooseGiftButton.performClick();
        GiftsFragment chooser = AppRunner.waitFor(activity, () -> AppRunner.find(activity, GiftsFragment.class));
        RecyclerView list = chooser.requireView().findViewById(R.id.gifts_recyclerview);
        View gift = AppRunner.waitFor(activity, () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (AppRunner.texts(list.getChildAt(i)).contains(name)) return list.getChildAt(i);
            }
            return null;
        });
        gift.findViewById(R.id.choose_gift).performClick();
        AppRunner.waitUntil(() -> AppRunner.find(activity, GiftsFragment.class) == null);
        return AppRunner.cartShown(activity);
    }

    /** The texts of the cart's lines, scrolled down to the given one. */
    private static List<String> lines(ShoppingCartFragment cart, String name) {
        RecyclerView list = cart.requireView().findViewById(R.id.shopping_cart_recyclerview);
        AppRunner.scrollTo(list, name);
        return AppRunner.texts(list);
    }

    /** Starts the app, opens the product from a search, picks the size and taps Add to cart. */
    private static MainActivity addToCart(String name, String size) throws Exception {
        MainActivity activity = AppRunner.openProduct("product_page_1", name);
        View page = AppRunner.productPage(activity, ProductPageFragment8.class, "Add to cart");
        if (size != null) AppRunner.chooseOption(activity, page, "Size", size);
        page.findViewById(R.id.add_to_cart).performClick();
        AppRunner.idle();
        return activity;
    }

    private static View row(ShoppingCartFragment cart) {
        return ((RecyclerView) cart.requireView().findViewById(R.id.shopping_cart_recyclerview)).getChildAt(0);
    }
}
