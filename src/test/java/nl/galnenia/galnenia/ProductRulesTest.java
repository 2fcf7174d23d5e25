/*
 * Drives product pages through AppRunner. Each test opens a product by page layout name and search
 * term with openProduct, takes the page view from productPage and clicks views on it by id. It
 * then checks the outcome in the stored cart or wishlist through a new EnterpriseDbHelper, in
 * toasts, and in the bottom bar's badges. The tests share no state of their own; AppTestBase
 * reseeds the server and makes a new install before each one.
 */
package nl.galnenia.galnenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import app.model.cart.CartItem;
import app.productpage.ProductPageFragment;
import app.productpage.ProductPageFragment8;
import app.ui.screens.HtmlDialogFragment;
import app.ui.screens.ImageViewerDialog;
import app.ui.screens.SpecificationsFragment;
import app.util.BottomNavigationBar;
import app.util.EnterpriseDbHelper;
import nl.galnenia.galnenia.app.activity.MainActivity;

/**
 * The rules every product page rests on, through the default design (product_page_1) and, for the
 * page actions, product_page_3 (its heart, share, info and image buttons are on the page).
 */
public class ProductRulesTest extends AppTestBase {

    /** A colour without a size adds nothing and asks for the size; colour and size resolve the variant and its price. */
    @Test
    public void incompleteChoiceAsksForTheRest() throws Exception {
        MainActivity activity = AppRunner.openProduct("product_page_1", "Rain Shell Jacket");
        View page = AppRunner.productPage(activity, ProductPageFragment8.class, "Riverstone Rain Shell Jacket");
        AppRunner.chooseOption(activity, page, "Colour", "Red");
        page.findViewById(R.id.add_to_cart).performClick();
        // The toast names the option still unset after its fixed prefix; with Colour set only Size
        // is left, and neither the cart nor its badge changes.
        assertEquals("Please select: Size", ShadowToast.getTextOfLatestToast());
        assertTrue(new EnterpriseDbHelper(activity).getShoppingCart().isEmpty());
        assertEquals(View.GONE, AppRunner.cartBadge(activity).getVisibility());
        AppRunner.chooseOption(activity, page, "Size", "S");
        assertEquals("€94.95", ((TextView) page.findViewById(R.id.price)).getText().toString());
        page.findViewById(R.id.add_to_cart).performClick();
        // The stored line keeps the resolved variant's id as a string, not the chosen colour or
        // size.
        assertEquals("1005004", new EnterpriseDbHelper(activity).getShoppingCart().get(0).getSelectedVariantId());
    }

    /** A product with every variant sold out can't be added: the button is off and says so. */
    @Test
    public void soldOutIsDisabled() throws Exception {
        MainActivity activity = AppRunner.openProduct("product_page_1", "Hiking Boot Mid");
        Button add = AppRunner.productPage(activity, ProductPageFragment8.class, "Riverstone Hiking Boot Mid").findViewById(R.id.add_to_cart);
        // Both flags must be off: a button that is disabled but still clickable, or the reverse,
        // fails this check.
        assertFalse(add.isEnabled() || add.isClickable());
        assertEquals("Out of stock", add.getText().toString());
    }

    /** The same variant twice is one line of quantity 2; another variant is a line of its own. */
    @Test
    public void sameVariantAddsToQuantity() throws Exception {
        MainActivity activity = AppRunner.openProduct("product_page_1", "Basic Tee");
        View page = AppRunner.productPage(activity, ProductPageFragment8.class, "Northwind Basic Tee");
        AppRunner.chooseOption(activity, page, "Size", "M");
        // There is no idle between the clicks and the read, so each click must write its line
        // before it returns; the second click finds the line and raises its quantity to 2.
        page.findViewById(R.id.add_to_cart).performClick();
        page.findViewById(R.id.add_to_cart).performClick();
        ArrayList<CartItem> lines = new EnterpriseDbHelper(activity).getShoppingCart();
        assertEquals(1, lines.size());
        assertEquals(2, lines.get(0).getQuantity());
        // Switching size on the same page leaves the M line at quantity 2 and adds a separate line
        // for L.
        AppRunner.chooseOption(activity, page, "Size", "L");
        page.findViewById(R.id.add_to_cart).performClick();
        assertEquals(2, new EnterpriseDbHelper(activity).getShoppingCart().size());
    }

    /** Heart, share, description, image viewer and specifications of a product page. */
    @Test
    public void pageActions() throws Exception {
        // This layout is looked up as ProductPageFragment rather than ProductPageFragment8, unlike
        // the other tests.
        MainActivity activity = AppRunner.openProduct("product_page_3", "Basic Tee");
        View page = AppRunner.productPage(activity, ProductPageFragment.class, "Northwind Basic Tee");
        page.findViewById(R.id.like_fab).performClick();
        AppRunner.idle();
        assertEquals(1, new EnterpriseDbHelper(activity).getWishlistCount());
        assertEquals("1", activity.bottomNavigationBar.items.get(BottomNavigationBar.Tab.WISHLIST).badge.getText().toString());

        page.findViewById(R.id.share_fab).performClick();
        // getNextStartedActivity gives the next started intent or null, so waitFor keeps polling
        // until the share has started one.
        Intent chooser = AppRunner.waitFor(activity, () -> shadowOf(activity).getNextStartedActivity());
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the share intent itself as its EXTRA_INTENT extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String link = send.getStringExtra(Intent.EXTRA_TEXT);
        // The link is the failure message, so a wrong link shows in the report.
        assertTrue(link, link.contains("links.shop.example") && link.contains("basic-tee"));

        page.findViewById(R.id.info_fab).performClick();
        // Each dialog is dismissed as soon as it is found, before the next button is clicked.
        AppRunner.waitFor(activity, () -> AppRunner.find(activity, HtmlDialogFragment.class)).dismiss();

        ViewPager pager = page.findViewById(R.id.view_pager);
        // The pager fills its pages later, so the test waits for a first child before clicking
        // that child's image.
        AppRunner.waitFor(activity, () -> pager.getChildCount() > 0 ? pager : null);
        pager.getChildAt(0).findViewById(R.id.product_image).performClick();
        AppRunner.waitFor(activity, () -> AppRunner.find(activity, ImageViewerDialog.class)).dismiss();

        page.findViewById(R.id.specifications_container).performClick();
        SpecificationsFragment specs = AppRunner.waitFor(activity, () -> AppRunner.find(activity, SpecificationsFragment.class));
        // The specification text arrives after the fragment shows, hence a wait on its texts
        // rather than a single check.
        AppRunner.waitUntil(() -> AppRunner.texts(specs.requireView()).contains("100% organic cotton"));
    }
}
