package nl.galnenia.galnenia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.product.options.ProductOptionAdapter;
import app.ui.screens.ApiKeyDialog;
import app.ui.screens.CustomerData;
import app.ui.screens.FilterItemsDialog;
import app.ui.screens.PaymentDetailsFragment;
import app.ui.screens.ProductsOverviewFragment;
import app.ui.screens.SearchFragment;
import app.ui.screens.ShoppingCartFragment;
import app.util.AppUtils;
import app.util.BottomNavigationBar;
import app.util.EnterpriseDbHelper;
import nl.galnenia.galnenia.app.activity.MainActivity;
import nl.galnenia.galnenia.app.activity.SplashActivity;
import shop.model.Product;
import shop.model.Product2;
import stubs.server.ShopServer;

/**
 * Runs the app from its launcher against the stand-in shop server, as a user would: the splash
 * asks for the demo key, the key the stand-in accepts is typed in, and the loads run until
 * MainActivity shows its home screen.
 */
public final class AppRunner {

    /** The MainActivities launch() and relaunch() returned since the last closeWindows(). */
    private static final List<MainActivity> launched = new ArrayList<>();

    /**
     * Holds only static helpers and is never instantiated.
     */
    private AppRunner() {
    }

    /** Starts the stand-in on a free port and points the app at it (the setting read at start). */
    public static int startServer() throws Exception {
        int port = ShopServer.start(0);
        System.setProperty("shop.baseUrl", "http://127.0.0.1:" + port + "/");
        System.setProperty("shop.geoIpUrl", "http://127.0.0.1:" + port + "/");
        return port;
    }

    /** The launcher, with the demo key typed in; returns MainActivity once it has started. */
    public static MainActivity launch() throws Exception {
        // The cached preferences are dropped first so that the app reads this test's new install.
        newInstall();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // setup() has created, started and resumed the splash; the key dialog appears once its
        // loads have run.
        ApiKeyDialog dialog = waitFor(splash.get(), () -> find(splash.get(), ApiKeyDialog.class));
        EditText key = dialog.getDialog().findViewById(R.id.demo_key);
        key.setText(ShopServer.apiKey());
        ((Button) dialog.getDialog().findViewById(R.id.activate)).performClick();
        // Robolectric records the intent the splash starts instead of starting it, so MainActivity
        // is built here from that intent.
        Intent main = waitFor(splash.get(), () -> shadowOf(splash.get()).getNextStartedActivity());
        MainActivity activity = remember(Robolectric.buildActivity(MainActivity.class, main).setup().get());
        idle();
        return activity;
    }

    /** Notes the activity for closeWindows(). */
    private static MainActivity remember(MainActivity activity) {
        launched.add(activity);
        return activity;
    }

    /** Runs the main looper while the network answers, until the condition holds (10 s at most). */
    public static void waitUntil(BooleanSupplier condition) throws Exception {
        // Maps true to a non-null value and false to null so that waitFor can poll it; waitFor
        // never reads the activity, so null is fine.
        waitFor(null, () -> condition.getAsBoolean() ? Boolean.TRUE : null);
    }

    /**
     * Polls at least once and again every 20 ms after running the main looper; the real sleep lets
     * network threads answer. The deadline is checked only after a miss, so a value present at the
     * first poll always returns, and after 10 s an AssertionError ends the test.
     */
    public static <T> T waitFor(Activity activity, java.util.function.Supplier<T> value) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            T result = value.get();
            if (result != null) return result;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }

    public static void idle() {
        // Runs the main-looper tasks that are due now without moving the emulated clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown fragment (or dialog) of the given type, or null. */
    public static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
        return find(activity.getSupportFragmentManager(), type);
    }

    /** The first added fragment of the type in the manager or, below it, in a fragment's own pages. */
    private static <T extends Fragment> T find(androidx.fragment.app.FragmentManager manager, Class<T> type) {
        // Depth first: each fragment is checked before its child fragments, and fragments that are
        // not added are skipped with their whole subtree.
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment) && fragment.isAdded()) return type.cast(fragment);
            T child = fragment.isAdded() ? find(fragment.getChildFragmentManager(), type) : null;
            if (child != null) return child;
        }
        return null;
    }

    /** The texts of the visible text views under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view that is GONE or INVISIBLE hides all of its children too.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Texts are trimmed and blank ones are skipped, so an empty label adds no entry
            // between neighbours.
            if (text != null && text.toString().trim().length() > 0) out.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    /** The launcher again, with the key an earlier launch stored (no key dialog) and the given intent; returns MainActivity. */
    public static MainActivity relaunch(Intent launcher) throws Exception {
        // newInstall() is not called here, so the preferences and key stored by an earlier launch
        // stay in place.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        return remember(Robolectric.buildActivity(MainActivity.class, waitFor(splash, () -> shadowOf(splash).getNextStartedActivity())).setup().get());
    }

    /** Clicks the view showing the text (its nearest clickable ancestor) under the root; fails when no such text shows. */
    public static void click(View root, String text) {
        View view = textView(root, text);
        if (view == null) throw new AssertionError("no \"" + text + "\" in " + texts(root));
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        idle();
    }

    private static View textView(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        // Matches the whole trimmed text exactly, not a part of it.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) return view;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View found = textView(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Types the key into the splash's key dialog and taps Activate. */
    public static void typeKey(SplashActivity splash, String key) throws Exception {
        ApiKeyDialog dialog = waitFor(splash, () -> find(splash, ApiKeyDialog.class));
        ((EditText) dialog.getDialog().findViewById(R.id.demo_key)).setText(key);
        dialog.getDialog().findViewById(R.id.activate).performClick();
        idle();
    }

    /**
     * Robolectric gives each test a new install (data, preferences), but the app's singletons live on
     * in the JVM; drop the one that holds the previous install's preferences, as a new process would.
     */
    public static void newInstall() {
        app.util.GuestPrefs.instance = null;
    }

    /** Runs the main looper over a second of the emulated clock, so that animations (drawer, menus) end. */
    public static void settle() {
        // idleFor moves the emulated clock on by one second and runs every task that comes due
        // along the way.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    /** Scrolls the list down until the text shows, at most to its end. */
    public static void scrollTo(androidx.recyclerview.widget.RecyclerView list, String text) {
        // At most 20 scrolls of half the list's height; the 1 px floor keeps a list of zero height
        // moving.
        for (int i = 0; textView(list, text) == null && i < 20; i++) list.scrollBy(0, Math.max(1, list.getHeight() / 2));
    }

    /** The PROFILE tab while signed out: the sign-in screen, on its login tab. */
    public static app.ui.screens.LoginFragment openSignIn(MainActivity activity) throws Exception {
        // Tapping the PROFILE tab while signed out shows the sign-in screen.
        activity.bottomNavigationBar.items.get(app.util.BottomNavigationBar.Tab.PROFILE).root.performClick();
        return waitFor(activity, () -> find(activity, app.ui.screens.LoginFragment.class));
    }

    /** Types the email and password into the login tab and taps its button. */
    public static void logIn(app.ui.screens.LoginFragment login, String email, String password) {
        login.emailField.setText(email);
        login.passwordField.setText(password);
        login.loginButton.performClick();
    }

    /** The profile screen once its account has loaded and its loading dialog is gone. */
    public static app.ui.screens.ProfileFragment profile(MainActivity activity) throws Exception {
        return waitFor(activity, () -> {
            app.ui.screens.ProfileFragment p = find(activity, app.ui.screens.ProfileFragment.class);
            // The profile counts as ready once userData is set and the loading dialog is hidden.
            return p != null && p.userData != null && !p.progressDialog.isShowing() ? p : null;
        });
    }

    /** Signs in from the PROFILE tab; returns the loaded profile. */
    public static app.ui.screens.ProfileFragment signIn(MainActivity activity, String email, String password) throws Exception {
        logIn(openSignIn(activity), email, password);
        return profile(activity);
    }

    /** As settle(), with the activity's window drawn along the way as a screen would: the drawer slides only as it is drawn. */
    public static void settle(Activity activity) {
        // 20 steps of 50 ms cover one second, as settle() does. The window must have been laid
        // out, because createBitmap refuses a width or height of zero.
        View root = activity.getWindow().getDecorView();
        android.graphics.Canvas canvas = new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            root.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
    }

    /**
     * A fresh copy of the seed on the port the app points at (startServer must have run before the
     * test, in @BeforeClass: the app reads the geo-IP address once, when it is created).
     */
    public static void reseed() throws Exception {
        ShopServer.start(java.net.URI.create(System.getProperty("shop.baseUrl")).getPort());
    }

    /**
     * Takes the activity's window down at the end of a test, so that a late answer of its app (an image,
     * a network call) lays nothing out while the next test's app is being set up.
     */
    public static void closeWindow(Activity activity) {
        // removeViewImmediate detaches the window at once, and idle() runs what the removal
        // queued.
        activity.getWindowManager().removeViewImmediate(activity.getWindow().getDecorView());
        idle();
    }

    /** closeWindow for every MainActivity launch() and relaunch() returned in the test (AppTestBase calls it after each test). */
    public static void closeWindows() {
        // The list is copied and cleared before closing, so it is empty for the next test even if
        // one closeWindow throws.
        List<MainActivity> activities = new ArrayList<>(launched);
        launched.clear();
        for (MainActivity activity : activities) closeWindow(activity);
    }

    /** Opens the drawer (menu icon) and taps the item, scrolled into view. */
    public static void menuItem(MainActivity activity, String item) {
        activity.findViewById(R.id.menu_icon).performClick();
        // settle() lets the drawer animation finish before the list is scrolled and clicked.
        settle();
        scrollTo(activity.menuController.getRecyclerView(true), item);
        click(activity.menuController.getRecyclerView(true), item);
    }

    /** The screen on top: the fragment in MainActivity's fragment container. */
    public static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The product list on top, once its first page is in. */
    public static ProductsOverviewFragment loaded(MainActivity activity) throws Exception {
        return waitFor(activity, () -> {
            Fragment shown = shown(activity);
            // A page counts as loaded when loading has stopped and totalItemsCount is set; both
            // are needed, as isProductsLoading alone is false before the first request.
            return shown instanceof ProductsOverviewFragment && !((ProductsOverviewFragment) shown).isProductsLoading
                    && ((ProductsOverviewFragment) shown).totalItemsCount != null ? (ProductsOverviewFragment) shown : null;
        });
    }

    /** The names of the products the list holds (not its loading row). */
    public static List<String> names(ProductsOverviewFragment list) {
        List<String> names = new ArrayList<>();
        // Null entries in loadedProducts are skipped, since the comment above calls them the
        // loading row.
        for (Product product : list.loadedProducts) if (product != null) names.add(product.getName());
        return names;
    }

    /** Sets the product-page design in the stand-in, starts the app, searches for the name and taps the first result. */
    public static MainActivity openProduct(String layout, String name) throws Exception {
        ShopServer.settings().getAsJsonObject("productpage").addProperty("pagelayout", layout);
        MainActivity activity = launch();
        activity.bottomNavigationBar.items.get(BottomNavigationBar.Tab.SEARCH).root.performClick();
        SearchFragment search = waitFor(activity, () -> find(activity, SearchFragment.class));
        EditText field = search.requireView().findViewById(R.id.search_edittext);
        field.setText(name);
        // Sends the keyboard's search action, which starts the search as the search key would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ProductsOverviewFragment list = waitFor(activity, () -> find(activity, ProductsOverviewFragment.class));
        RecyclerView results = list.requireView().findViewById(R.id.products_overview_recyclerview);
        View first = waitFor(activity, () -> results.getChildCount() > 0 ? results.getChildAt(0) : null);
        assertTrue(texts(first).toString(), texts(first).contains(name));
        first.performClick();
        idle();
        return activity;
    }

    /** The view of the product page of the design, once it shows the text. */
    public static View productPage(MainActivity activity, Class<? extends Fragment> design, String text) throws Exception {
        View page = waitFor(activity, () -> find(activity, design)).requireView();
        waitUntil(() -> texts(page).contains(text));
        return page;
    }

    /** Picks a value of an option: in its inline grid (product_page_8), or in the option's picker dialog. */
    public static void chooseOption(MainActivity activity, View page, String option, String value) throws Exception {
        RecyclerView options = page.findViewById(R.id.product_options_recyclerview);
        // When the first item of the options adapter has view type 2, the value is tapped right in
        // the list, and no dialog is opened.
        if (options != null && options.getAdapter().getItemViewType(0) == 2) {
            click(options, value);
            return;
        }
        // Without an options list no row is tapped, and the picker dialog is expected to be
        // showing already.
        if (options != null) optionRow(options, option).performClick();
        FilterItemsDialog dialog = waitFor(activity, () -> find(activity, FilterItemsDialog.class));
        click(dialog.requireView(), value);
    }

    /** The row of the option, which shows the value chosen for it (or its name while none is). */
    private static View optionRow(RecyclerView options, String option) {
        ArrayList<Product2.ProductOption> rows = ((ProductOptionAdapter) options.getAdapter()).visibleItems;
        for (int i = 0; i < rows.size(); i++) {
            // The option's position in visibleItems is used as the child index of the
            // RecyclerView.
            if (rows.get(i).getName().equals(option)) return options.getChildAt(i).findViewById(R.id.container);
        }
        throw new AssertionError("no option " + option);
    }

    /** The badge of the CART tab. */
    public static TextView cartBadge(MainActivity activity) {
        return activity.bottomNavigationBar.items.get(BottomNavigationBar.Tab.SHOPPING_CART).badge;
    }

    /** A started app signed in as the seed's customer. */
    public static MainActivity signedIn() throws Exception {
        MainActivity activity = launch();
        // The seed customer's email and password.
        signIn(activity, "jane@example.com", "secret123");
        return activity;
    }

    /** Taps the CART tab; the cart once the server's check is back. */
    public static ShoppingCartFragment openCart(MainActivity activity) throws Exception {
        activity.bottomNavigationBar.items.get(BottomNavigationBar.Tab.SHOPPING_CART).root.performClick();
        return cartShown(activity);
    }

    /** The cart shown, once the server's cart check has come back. */
    public static ShoppingCartFragment cartShown(MainActivity activity) throws Exception {
        ShoppingCartFragment cart = waitFor(activity, () -> find(activity, ShoppingCartFragment.class));
        // Waits until the cart has its variants from the server and the progress bar is no longer
        // visible, then settles the animations.
        waitUntil(() -> cart.loadedProductVariants != null && cart.progressBar.getVisibility() != View.VISIBLE);
        settle();
        return cart;
    }

    /** Puts the product's first variant into the cart as its page does. */
    public static void addToCart(MainActivity activity, long productId) throws Exception {
        // The product is fetched synchronously through the app's own API client on the test
        // thread, and its first variant is added with quantity 1 straight into the app's database.
        Product2 product = AppUtils.getApiClient(false).getProductById(productId).execute().body();
        Product2.ProductVariant variant = product.getVariants().get(0);
        new EnterpriseDbHelper(activity).addModelToShoppingCart(product, variant.getId(), new ArrayList<>(), new ArrayList<>(), variant.getTaxRate(), 1);
    }

    /** Puts the product into the cart, opens the CART tab, taps checkout; the order step once its order is made. */
    public static CustomerData checkout(MainActivity activity, long productId) throws Exception {
        addToCart(activity, productId);
        openCart(activity).checkoutButton.performClick();
        return orderStep(activity);
    }

    /** The order step, once the server's order is shown. */
    public static CustomerData orderStep(MainActivity activity) throws Exception {
        CustomerData order = waitFor(activity, () -> find(activity, CustomerData.class));
        // The order step is ready once the server's order has an identifier and the progress bar
        // is no longer visible.
        waitUntil(() -> order.purchaseOrder != null && order.purchaseOrder.getPurchaseOrderIdentifier() != null
                && order.orderProgressBar.getVisibility() != View.VISIBLE);
        settle();
        return order;
    }

    /** Taps "Proceed to payment"; the payment step once its methods are loaded. */
    public static PaymentDetailsFragment proceed(CustomerData order) throws Exception {
        MainActivity activity = (MainActivity) order.requireActivity();
        order.proceedButton.performClick();
        PaymentDetailsFragment payment = waitFor(activity, () -> find(activity, PaymentDetailsFragment.class));
        // The payment step counts as loaded once the adapter holds at least one payment method.
        waitUntil(() -> payment.adapter.getItemCount() > 0);
        settle();
        return payment;
    }
}
