package nl.galnenia.galnenia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.ui.screens.ApiKeyDialog;
import nl.galnenia.galnenia.app.activity.MainActivity;
import nl.galnenia.galnenia.app.activity.SplashActivity;
import stubs.server.ShopServer;

/**
 * Runs the app from its launcher against the stand-in shop server, as a user would: the splash
 * asks for the demo key, the key the stand-in accepts is typed in, and the loads run until
 * MainActivity shows its home screen.
 */
public final class AppRunner {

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
        newInstall();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        ApiKeyDialog dialog = waitFor(splash.get(), () -> find(splash.get(), ApiKeyDialog.class));
        EditText key = dialog.getDialog().findViewById(R.id.demo_key);
        key.setText(ShopServer.apiKey());
        ((Button) dialog.getDialog().findViewById(R.id.activate)).performClick();
        Intent main = waitFor(splash.get(), () -> shadowOf(splash.get()).getNextStartedActivity());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        idle();
        return activity;
    }

    /** Runs the main looper while the network answers, until the condition holds (10 s at most). */
    public static void waitUntil(BooleanSupplier condition) throws Exception {
        waitFor(null, () -> condition.getAsBoolean() ? Boolean.TRUE : null);
    }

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
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown fragment (or dialog) of the given type, or null. */
    public static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isAdded()) return type.cast(fragment);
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
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) out.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    /** The launcher again, with the key an earlier launch stored (no key dialog) and the given intent; returns MainActivity. */
    public static MainActivity relaunch(Intent launcher) throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        return Robolectric.buildActivity(MainActivity.class, waitFor(splash, () -> shadowOf(splash).getNextStartedActivity())).setup().get();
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
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    /** Scrolls the list down until the text shows, at most to its end. */
    public static void scrollTo(androidx.recyclerview.widget.RecyclerView list, String text) {
        for (int i = 0; textView(list, text) == null && i < 20; i++) list.scrollBy(0, Math.max(1, list.getHeight() / 2));
    }

    /** The PROFILE tab while signed out: the sign-in screen, on its login tab. */
    public static app.ui.screens.LoginFragment openSignIn(MainActivity activity) throws Exception {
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
        activity.getWindowManager().removeViewImmediate(activity.getWindow().getDecorView());
        idle();
    }

    /** Opens the drawer (menu icon) and taps the item, scrolled into view. */
    public static void menuItem(MainActivity activity, String item) {
        activity.findViewById(R.id.menu_icon).performClick();
        settle();
        scrollTo(activity.menuController.getRecyclerView(true), item);
        click(activity.menuController.getRecyclerView(true), item);
    }
}
