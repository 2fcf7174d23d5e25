/*
 * Runs the remaining product-page designs through one shared path. Each layout name is paired with
 * the fragment class it must produce. viewAndAdd opens the Basic Tee, checks its branded name and
 * euro price, and chooses size M before or after pressing add to cart depending on whether the
 * design has option rows. It then verifies the badge and the stored cart line. A separate test
 * relaunches the activity straight onto a product id the server has no product for, and checks
 * that the toolbar heart then stores nothing.
 */
package nl.galnenia.galnenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import org.junit.Test;

import java.util.ArrayList;

import app.model.cart.CartItem;
import app.productpage.ProductPageFragment;
import app.productpage.ProductPageFragment2;
import app.productpage.ProductPageFragment3;
import app.productpage.ProductPageFragment4;
import app.productpage.ProductPageFragment5;
import app.productpage.ProductPageFragment6;
import app.productpage.ProductPageFragment7;
import app.productpage.ProductPageFragment8;
import app.productpage.ProductPageFragment9;
import app.util.EnterpriseDbHelper;
import nl.galnenia.galnenia.app.activity.MainActivity;
import stubs.server.ShopServer;

/**
 * Each product-page design, from the launcher against the stand-in with that design
 * set: a product opened from a search result list shows its name and price, and a chosen variant
 * added to the cart raises the cart badge.
 */
public class ProductPageTest extends AppTestBase {

    /**
     * Layout numbers and fragment class numbers do not line up, so each pairing is written out by
     * hand.
     */
    @Test public void productPage1() throws Exception { viewAndAdd("product_page_1", ProductPageFragment8.class); }
    @Test public void productPage2() throws Exception { viewAndAdd("product_page_2", ProductPageFragment9.class); }
    @Test public void productPage3() throws Exception { viewAndAdd("product_page_3", ProductPageFragment.class); }
    @Test public void productPage5() throws Exception { viewAndAdd("product_page_5", ProductPageFragment2.class); }
    @Test public void productPage6() throws Exception { viewAndAdd("product_page_6", ProductPageFragment4.class); }
    @Test public void productPage8() throws Exception { viewAndAdd("product_page_8", ProductPageFragment6.class); }
    @Test public void productPage10() throws Exception { viewAndAdd("product_page_10", ProductPageFragment3.class); }
    @Test public void productPage11() throws Exception { viewAndAdd("product_page_11", ProductPageFragment5.class); }
    @Test public void productPage15() throws Exception { viewAndAdd("product_page_15", ProductPageFragment7.class); }

    /** The toolbar heart of a product page whose product did not load (it is gone) does nothing. */
    @Test
    public void toolbarHeartOfAProductThatDidNotLoad() throws Exception {
        // Both settings are written before launch, because the app reads them when it starts.
        ShopServer.settings().getAsJsonObject("navigation").addProperty("topbar_productpage", "topbar_18");
        ShopServer.settings().getAsJsonObject("productpage").addProperty("pagelayout", "product_page_1");
        AppRunner.launch();
        // The relaunch intent carries a product id, so the product page opens directly instead of
        // from a list.
        MainActivity activity = AppRunner.relaunch(new Intent().putExtra("product_id", "999999"));
        ProductPageFragment8 page = AppRunner.waitFor(activity, () -> AppRunner.find(activity, ProductPageFragment8.class));
        // The error view turning visible marks the failed load, so the heart is pressed only after
        // that.
        AppRunner.waitUntil(() -> page.errorMessageView.getVisibility() == View.VISIBLE);
        page.toolbarController.heartButton.performClick();
        // A wishlist count of zero shows the press stored nothing for a product that never loaded.
        assertEquals(0, new EnterpriseDbHelper(activity).getWishlistCount());
    }

    /** Opens the Basic Tee in the design, checks name and price, picks size M and adds it to the cart. */
    private void viewAndAdd(String layout, Class<? extends Fragment> design) throws Exception {
        MainActivity activity = AppRunner.openProduct(layout, "Basic Tee");
        // This set of designs is expected to show the brand before the product name, so the full
        // branded title is awaited.
        View view = AppRunner.productPage(activity, design, "Northwind Basic Tee");
        // The price is matched as a literal euro string here rather than through
        // AppUtils.formatPrice, so a change in price formatting breaks this check.
        assertTrue(AppRunner.texts(view).toString(), AppRunner.texts(view).contains("€19.95"));
        // product_page_3 has no option rows: its add-to-cart asks for each option, then adds
        boolean asksOnAdd = view.findViewById(R.id.product_options_recyclerview) == null;
        // Without option rows, add to cart must be pressed first so that it asks for the option
        // that chooseOption then answers.
        if (asksOnAdd) view.findViewById(R.id.add_to_cart).performClick();
        AppRunner.chooseOption(activity, view, "Size", "M");
        // With option rows the size is chosen first and add to cart is pressed afterwards.
        if (!asksOnAdd) view.findViewById(R.id.add_to_cart).performClick();
        // Idling lets the add and the badge update finish before either is read.
        AppRunner.idle();
        assertEquals("1", AppRunner.cartBadge(activity).getText().toString());
        assertEquals(View.VISIBLE, AppRunner.cartBadge(activity).getVisibility());
        ArrayList<CartItem> lines = new EnterpriseDbHelper(activity).getShoppingCart();
        assertEquals(1, lines.size());
        assertEquals("1001002", lines.get(0).getSelectedVariantId());
    }
}
