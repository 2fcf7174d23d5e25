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
}
