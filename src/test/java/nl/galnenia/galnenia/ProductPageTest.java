package nl.galnenia.galnenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import app.model.cart.CartItem;
import app.product.options.ProductOptionAdapter;
import app.productpage.ProductPageFragment;
import app.productpage.ProductPageFragment2;
import app.productpage.ProductPageFragment3;
import app.productpage.ProductPageFragment4;
import app.productpage.ProductPageFragment5;
import app.productpage.ProductPageFragment6;
import app.productpage.ProductPageFragment7;
import app.productpage.ProductPageFragment8;
import app.productpage.ProductPageFragment9;
import app.ui.screens.FilterItemsDialog;
import app.ui.screens.ProductsOverviewFragment;
import app.ui.screens.SearchFragment;
import app.util.BottomNavigationBar;
import app.util.EnterpriseDbHelper;
import nl.galnenia.galnenia.app.activity.MainActivity;
import shop.model.Product2;
import stubs.server.ShopServer;

/**
 * Each product-page design of issue 10, from the launcher against the stand-in with that design
 * set: a product opened from a search result list shows its name and price, and a chosen variant
 * added to the cart raises the cart badge.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductPageTest {

    @BeforeClass
    public static void server() throws Exception {
        AppRunner.startServer();
    }

    @AfterClass
    public static void stop() {
        ShopServer.stop();
    }

    @Test public void productPage1() throws Exception { viewAndAdd("product_page_1", ProductPageFragment8.class); }
    @Test public void productPage2() throws Exception { viewAndAdd("product_page_2", ProductPageFragment9.class); }
    @Test public void productPage3() throws Exception { viewAndAdd("product_page_3", ProductPageFragment.class); }
    @Test public void productPage5() throws Exception { viewAndAdd("product_page_5", ProductPageFragment2.class); }
    @Test public void productPage6() throws Exception { viewAndAdd("product_page_6", ProductPageFragment4.class); }
    @Test public void productPage8() throws Exception { viewAndAdd("product_page_8", ProductPageFragment6.class); }
    @Test public void productPage10() throws Exception { viewAndAdd("product_page_10", ProductPageFragment3.class); }
    @Test public void productPage11() throws Exception { viewAndAdd("product_page_11", ProductPageFragment5.class); }
    @Test public void productPage15() throws Exception { viewAndAdd("product_page_15", ProductPageFragment7.class); }

    /** Opens the Basic Tee in the design, checks name and price, picks size M and adds it to the cart. */
    private void viewAndAdd(String layout, Class<? extends Fragment> design) throws Exception {
        MainActivity activity = openProduct(layout, "Basic Tee");
        Fragment page = AppRunner.waitFor(activity, () -> AppRunner.find(activity, design));
        View view = page.requireView();
        AppRunner.waitUntil(() -> AppRunner.texts(view).contains("Northwind Basic Tee"));
        assertTrue(AppRunner.texts(view).toString(), AppRunner.texts(view).contains("€19.95"));
        // product_page_3 has no option rows: its add-to-cart asks for each option, then adds
        boolean asksOnAdd = view.findViewById(R.id.product_options_recyclerview) == null;
        if (asksOnAdd) view.findViewById(R.id.add_to_cart).performClick();
        chooseOption(activity, view, "Size", "M");
        if (!asksOnAdd) view.findViewById(R.id.add_to_cart).performClick();
        AppRunner.idle();
        assertEquals("1", cartBadge(activity).getText().toString());
        assertEquals(View.VISIBLE, cartBadge(activity).getVisibility());
        ArrayList<CartItem> lines = new EnterpriseDbHelper(activity).getShoppingCart();
        assertEquals(1, lines.size());
        assertEquals("1001002", lines.get(0).getSelectedVariantId());
    }

    /** Sets the design in the stand-in, starts the app, searches for the name and taps the first result. */
    static MainActivity openProduct(String layout, String name) throws Exception {
        ShopServer.settings().getAsJsonObject("productpage").addProperty("pagelayout", layout);
        AppRunner.newInstall();
        MainActivity activity = AppRunner.launch();
        activity.bottomNavigationBar.items.get(BottomNavigationBar.Tab.SEARCH).root.performClick();
        SearchFragment search = AppRunner.waitFor(activity, () -> AppRunner.find(activity, SearchFragment.class));
        EditText field = search.requireView().findViewById(R.id.search_edittext);
        field.setText(name);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ProductsOverviewFragment list = AppRunner.waitFor(activity, () -> AppRunner.find(activity, ProductsOverviewFragment.class));
        RecyclerView results = list.requireView().findViewById(R.id.products_overview_recyclerview);
        View first = AppRunner.waitFor(activity, () -> results.getChildCount() > 0 ? results.getChildAt(0) : null);
        assertTrue(AppRunner.texts(first).toString(), AppRunner.texts(first).contains(name));
        first.performClick();
        AppRunner.idle();
        return activity;
    }

    /** Picks a value of an option: in its inline grid (product_page_8), or in the option's picker dialog. */
    static void chooseOption(MainActivity activity, View page, String option, String value) throws Exception {
        RecyclerView options = page.findViewById(R.id.product_options_recyclerview);
        if (options != null && options.getAdapter().getItemViewType(0) == 2) {
            AppRunner.click(options, value);
            return;
        }
        if (options != null) optionRow(options, option).performClick();
        FilterItemsDialog dialog = AppRunner.waitFor(activity, () -> AppRunner.find(activity, FilterItemsDialog.class));
        AppRunner.click(dialog.requireView(), value);
    }

    /** The row of the option, which shows the value chosen for it (or its name while none is). */
    private static View optionRow(RecyclerView options, String option) {
        ArrayList<Product2.ProductOption> rows = ((ProductOptionAdapter) options.getAdapter()).visibleItems;
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).getName().equals(option)) return options.getChildAt(i).findViewById(R.id.container);
        }
        throw new AssertionError("no option " + option);
    }

    static TextView cartBadge(MainActivity activity) {
        return activity.bottomNavigationBar.items.get(BottomNavigationBar.Tab.SHOPPING_CART).badge;
    }
}
