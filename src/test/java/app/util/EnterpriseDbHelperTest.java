/*
 * Runs the cart table of EnterpriseDbHelper under Robolectric with the add-or-raise step the
 * product pages use. addToCart looks up a line by product id, variant id and option ids. When a
 * line is found it raises that line's quantity by one. Otherwise it stores a new line of quantity
 * 1.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import app.model.cart.CartItem;
import shop.model.Product2;

/** The cart table: one line per product, variant and option set; adding again raises its quantity. */
@RunWith(RobolectricTestRunner.class)
public class EnterpriseDbHelperTest {

    @Test
    public void sameVariantTwiceIsOneLineOfTwoAnotherVariantASecondLine() {
        EnterpriseDbHelper db = new EnterpriseDbHelper(RuntimeEnvironment.getApplication());
        Product2 shirt = new Gson().fromJson("{\"id\":7,\"name\":\"Shirt\",\"brand\":\"Acme\",\"price\":20.0,\"price_ex\":16.53}", Product2.class);

        // The second add lists the same options in the other order and still finds this line, so
        // option order never splits a line.
        addToCart(db, shirt, "71", options("2", "1"));
        addToCart(db, shirt, "71", options("1", "2"));
        addToCart(db, shirt, "72", options("3", "1"));

        assertEquals(2, db.getShoppingCart().size());
        assertEquals(2, db.getShoppingCartItem(7, "71", options("1", "2")).getQuantity());
        CartItem other = db.getShoppingCartItem(7, "72", options("1", "3"));
        assertEquals(1, other.getQuantity());
        assertEquals(20.0, other.getPrice(), 0.0);
        // The count sums quantities over the lines: 2 + 1 gives 3, while size() above counts the 2
        // lines.
        assertEquals(3, db.getShoppingCartCount());
    }

    /** What the product pages' add-to-cart does (e.g. ProductPageFragment5.addToCart). */
    private static void addToCart(EnterpriseDbHelper db, Product2 product, String variantId, ArrayList<String> optionIds) {
        CartItem line = db.getShoppingCartItem(product.getId(), variantId, optionIds);
        if (line != null) {
            db.updateShoppingCartQuantity(product.getId(), variantId, optionIds, line.getQuantity() + 1, true);
        } else {
            db.addModelToShoppingCart(product, variantId, optionIds, new ArrayList<>(optionIds), 0.21, 1);
        }
    }

    /**
     * Wraps Arrays.asList, which is fixed-size, in an ArrayList because the helper's methods take
     * an ArrayList.
     */
    private static ArrayList<String> options(String... ids) {
        return new ArrayList<>(Arrays.asList(ids));
    }
}
