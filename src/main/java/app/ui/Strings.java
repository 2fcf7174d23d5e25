package app.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.rd.PageIndicatorView;

import d.e.a.c.j.f.b0;
import d.e.a.c.j.f.n0;
import d.e.a.c.p.g_2;
import d.e.d.k.e.f_2;

import f.g.b.c;
import f.x.w;

import java.util.ArrayList;

import app.product.options.ProductOptionAdapter;
import app.shopping.ui.dialog.LoadingDialog;
import app.shopping.ui.decoration.DividerDecoration;
import app.util.AppConfigAccess;
import app.util.AppUtils;
import app.util.ShopUtils;
import app.font.FontManager;
import shop.model.ErrorResponse;
import shop.model.Product2;

import nl.galnenia.galnenia.app.activity.MainActivity;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;

public class Strings {
    public static void applyConstraintLabel(c constraintSet, ConstraintLayout layout, int viewId) {
        // This call with the layout has to come before the ratio is written to the viewId entry.
        constraintSet.c(layout);
        String ratio = AppConfigAccess.getProductImageRatio();
        constraintSet.f(viewId).w = ratio;
    }

    /**
     * The drawer lock and the tab bar are always applied. childrenEnabled is applied only while
     * the bottom bar container exists.
     */
    public static void updateActivityState(MainActivity activity, boolean drawerLocked, boolean childrenEnabled, boolean tabBarVisible, boolean tabBarAnimated) {
        activity.setDrawerLocked(drawerLocked);
        FrameLayout container = activity.bottomNavigationBarContainer;
        if (container != null) {
            activity.setChildrenEnabled(childrenEnabled, container);
        }
        activity.setTabBarVisibility(tabBarVisible, tabBarAnimated);
    }

    /**
     * The capacity only sets the initial size; the builder grows past it. A negative capacity
     * throws NegativeArraySizeException.
     */
    public static StringBuilder concatWithCapacity(int capacity, String first, String second, String third, String fourth) {
        return new StringBuilder(capacity)
            .append(first)
            .append(second)
            .append(third)
            .append(fourth);
    }

    public static StringBuilder startBuilder(String text) {
        return new StringBuilder().append(text);
    }

    public static StringBuilder concatWithInt(String text, int number, String suffix) {
        return new StringBuilder()
            .append(text)
            .append(number)
            .append(suffix);
    }

    public static StringBuilder concatMixed(String prefix, int count, String middle, int index, String suffix) {
        return new StringBuilder()
            .append(prefix)
            .append(count)
            .append(middle)
            .append(index)
            .append(suffix);
    }

    public static StringBuilder concatTwo(String first, String second) {
        return new StringBuilder().append(first).append(second);
    }

    /**
     * Each call returns a new empty list, unrelated to the view or the decoration.
     */
    public static ArrayList addDecoration(RecyclerView view, DividerDecoration decoration) {
        view.addItemDecoration(decoration);
        return new ArrayList();
    }

    public static ArrayList attachViewPager(PageIndicatorView view, f.a0.a.b viewPager) {
        view.setViewPager(viewPager);
        return new ArrayList();
    }

    /**
     * The adapter receives the given list together with the product's variants. The caller gets
     * the product's options back.
     */
    public static ArrayList collectOptions(Product2 product, ProductOptionAdapter adapter, ArrayList list) {
        adapter.setData(list, product.getVariants());
        return product.getOptions();
    }

    public static Uri getImageUri(Product2.ProductVariant variant, boolean secure) {
        return ShopUtils.buildUri(variant.getImage().getImg(), secure);
    }

    public static ArrayList setDialogCancelable(LoadingDialog dialog, boolean cancelable) {
        dialog.setCancelable(cancelable);
        return new ArrayList();
    }

    public static void showToast(int textRes, Context context, int duration) {
        Toast.makeText(context, AppUtils.getLocalizedText(textRes), duration).show();
    }

    public static void showSnackbar(int textRes, CoordinatorLayout layout, int duration) {
        AppUtils.makeStyledSnackbar(layout, AppUtils.getLocalizedText(textRes), duration).k();
    }

    /**
     * The message is built every time, whether or not the condition holds.
     */
    public static void checkWithMessage(int capacity, String prefix, int number, boolean condition) {
        w.n(condition, new StringBuilder(capacity)
            .append(prefix)
            .append(number)
            .toString());
    }

    public static void logWarning(int capacity, String text, String detail, String tag) {
        Log.w(tag, new StringBuilder(capacity)
            .append(text)
            .append(detail)
            .toString());
    }

    public static void logWarningDetailed(int capacity, String text, String first, String second, String tag) {
        Log.w(tag, new StringBuilder(capacity)
            .append(text)
            .append(first)
            .append(second)
            .toString());
    }

    public static void setLinearLayout(int orientation, boolean reverseLayout, RecyclerView view) {
        view.setLayoutManager(new LinearLayoutManager(orientation, reverseLayout));
    }

    /**
     * The exception is recorded and printed but not rethrown, so the caller carries on.
     */
    public static void reportRuntimeException(RuntimeException exception) {
        FirebaseCrashlytics.getInstance().recordException(exception);
        exception.printStackTrace();
    }

    /**
     * An entry already stored at this index is replaced.
     */
    public static void putPair(String yKey, String yValue, SparseArray array, int index) {
        array.put(index, new Pair(yKey,yValue));
    }

    public static Bundle createBundle() {
        Bundle bundle = new Bundle();
        // The bundle returned is always new and empty. This call does not touch it.
        d.e.d.c.c();
        return bundle;
    }

    // The offset is added to the list size, so it counts from the end of the list.
    public static void removeAt(ArrayList list, int offset) {
        // The offset must be negative, counting back from the end: with 5 items, -1 removes index
        // 4. An offset of 0 or more, or below minus the size, throws IndexOutOfBoundsException.
        // Because the index is an int, this removes by position, not by value.
        list.remove(list.size() + offset);
    }

    public static void showErrorToast(ErrorResponse response, String delimiter, Context context, int duration) {
        // Each error message is joined with the delimiter. With no messages, the toast is empty.
        Toast.makeText(context, TextUtils.join(delimiter, response.getErrorMessage()), duration).show();
    }

    public static void showDiscount(Product2 product, TextView view) {
        view.setText(AppUtils.formatPercent(product.getDiscountPercentage()));
    }

    public static void sendVariants(Product2 product, ArrayList list, ProductOptionAdapter adapter) {
        adapter.updateSelection(ShopUtils.getSingleValueOptionIds(list, product.getVariants()));
    }

    public static void applyButtonFont(FontManager.FontWeight weight, Context context, Button button) {
        button.setTypeface(FontManager.getInstance().getTypeface(weight, context));
    }

    public static int computeScaled(int value, int multiplier, int divisor, int offset) {
        // Integer math: multiply first, then divide, truncating toward zero. For example, 7, 3, 2,
        // 1 gives 21 / 2 = 10, plus 1 = 11. A divisor of 0 throws ArithmeticException, and a large
        // product wraps around.
        return value * multiplier / divisor + offset;
    }

    public static void applyEditTextFont(FontManager.FontWeight weight, Context context, EditText editText) {
        editText.setTypeface(FontManager.getInstance().getTypeface(weight, context));
    }

    public static int setDescriptionText(int textRes, TextView view, Product2 product, boolean flag) {
        view.setText(AppUtils.getLocalizedText(textRes));
        return product.getDescriptionLength(flag);
    }

    public static void applyTextViewFont(FontManager.FontWeight weight, Context context, TextView view) {
        view.setTypeface(FontManager.getInstance().getTypeface(weight, context));
    }

    public static g_2 createRequest(Bundle bundle, d.e.a.c.f.l.b client, int timeout) {
        return client.c(timeout, new d.e.d.k.e.k_2(bundle));
    }

    public static void recordJsonError(JSONException exception) {
        FirebaseCrashlytics.getInstance().recordException(exception);
        exception.printStackTrace();
    }

    public static d.e.d.k.a mergeBundles(Bundle target, Bundle extras, Bundle metadata, Bundle data) {
        // Keys from extras overwrite keys of the same name in target.
        target.putAll(extras);
        f_2.c(metadata);
        return new d.e.d.k.a(data);
    }

    public static boolean isTextBlank(EditText editText) {
        // This gives the same result as isTextEmpty: a text made only of spaces or control
        // characters counts as blank.
        return android.text.TextUtils.isEmpty(editText.getText().toString().trim());
    }

    public static Object fetchValue(Long value, b0 store, String key, n0 source) {
        store.b(key, value);
        return source.a();
    }

    /**
     * The string goes into the given bundle, but a new empty bundle is returned.
     */
    public static Bundle putStringAndCreate(Bundle bundle, String key, String value) {
        bundle.putString(key, value);
        d.e.d.c.c();
        return new Bundle();
    }

    public static String formatString(int capacity, String text, int number) {
        return new StringBuilder(capacity).append(text).append(number).toString();
    }

    public static boolean isTextEmpty(EditText editText) {
        return editText.getText().toString().trim().isEmpty();
    }

    public static String concatFive(int capacity, String first, int num1, String second, int num2) {
        return new StringBuilder(capacity)
            .append(first)
            .append(num1)
            .append(second)
            .append(num2)
            .toString();
    }

    /**
     * The returned bundle is the same instance stored under bundleKey, so later puts on it end up
     * nested there.
     */
    public static Bundle putNestedBundle(Bundle bundle, String key, String value, String bundleKey) {
        bundle.putString(key, value);
        Bundle nested = new Bundle();
        bundle.putBundle(bundleKey, nested);
        return nested;
    }

    public static String concatThree(int capacity, String a, String b) {
        return new StringBuilder(capacity)
            .append(a)
            .append(b)
            .toString();
    }

    public static Bundle createBundleWith(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }

    public static String concatFour(int capacity, String s1, String s2, String s3) {
        return new StringBuilder(capacity)
            .append(s1)
            .append(s2)
            .append(s3)
            .toString();
    }

    public static View inflateView(ViewGroup group, int resId, ViewGroup parent, boolean attach) {
        // The inflater uses the context of group, while parent supplies layout params. When attach
        // is true, the result is parent, not the inflated view.
        return LayoutInflater.from(group.getContext()).inflate(resId, parent, attach);
    }

    public static String getTrimmedText(EditText editText) {
        return editText.getText().toString().trim();
    }

    public static String appendExceptionLabel(RecyclerView view, StringBuilder builder) {
        // These append methods change the caller's builder and return a snapshot of its contents.
        builder.append(view.exceptionLabel());
        return builder.toString();
    }

    public static String appendSimpleNames(Class cls, StringBuilder builder, String value, String postfix) {
        // The simple name goes on both sides of value: String.class, "x" and "y" give
        // "StringxStringy". An anonymous class adds nothing.
        builder.append(cls.getSimpleName());
        builder.append(value);
        builder.append(cls.getSimpleName());
        builder.append(postfix);
        return builder.toString();
    }

    public static int lengthPlus(String text, int offset) {
        // A null text counts as "null", so null with offset 2 gives 6; "abc" with 2 gives 5.
        return String.valueOf(text).length() + offset;
    }

    public static String concatStringInt(String text, int number) {
        // A null text or number object shows up as "null" in the result.
        return text + number;
    }

    public static String concatStringIntString(String text, int number, String suffix) {
        return text + number + suffix;
    }

    public static String concatMixedFour(String text, int number, String suffix, int number2) {
        return text + number + suffix + number2;
    }

    public static String concatLong(String text, long number) {
        return text + number;
    }

    public static String concatUri(String text, Uri uri) {
        return text + uri;
    }

    public static String concatFragment(String text, Fragment fragment, String suffix) {
        return text + fragment + suffix;
    }

    public static String concatStrings(String text, String suffix) {
        return text + suffix;
    }

    public static String concatThreeStrings(String a, String b, String c) {
        return a + b + c;
    }

    public static String appendTwo(StringBuilder builder, String value, String postfix) {
        builder.append(value);
        builder.append(postfix);
        return builder.toString();
    }

    public static String appendMessage(Throwable throwable, StringBuilder builder) {
        // A throwable with no message appends "null".
        builder.append(throwable.getMessage());
        return builder.toString();
    }

    public static Uri putAndGetUri(Bundle bundle, String key, String value, String bundleKey, d.e.d.k.a helper) {
        bundle.putString(key, value);
        // A new empty bundle replaces anything already stored under bundleKey.
        bundle.putBundle(bundleKey, new Bundle());
        return helper.a();
    }

    public static String appendPosition(XmlPullParser parser, StringBuilder builder, String suffix) {
        builder.append(parser.getPositionDescription());
        builder.append(suffix);
        return builder.toString();
    }

    public static String appendResult(r.b0 response, StringBuilder builder) {
        builder.append(response.a());
        return builder.toString();
    }

}
