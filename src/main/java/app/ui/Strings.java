/*
 * Static helpers for the app's screens: they build strings and log messages, set fonts, layout
 * managers, decorations and constraints on views, show toasts and snackbars with localized text,
 * hand product data to an option adapter, report exceptions to Crashlytics, and build Firebase
 * Dynamic Links from bundles. No state is kept between calls; each method works on its arguments
 * plus process-wide singletons such as FirebaseCrashlytics, FirebaseDynamicLinks and FontManager.
 * The later part of the class is one-line methods that forward to the earlier ones under other
 * names, so a change to an earlier method reaches each name that forwards to it. Several methods
 * return a value unrelated to their work, such as a fresh empty list or bundle, and callers
 * receive it alongside the side effect.
 */
package app.ui;

import android.app.Dialog;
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
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.util.Preconditions;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.rd.PageIndicatorView;

import java.util.ArrayList;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

import app.product.options.ProductOptionAdapter;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.FilterUtils;
import app.font.FontManager;
import shop.model.ErrorResponse;
import shop.model.Product2;

import nl.galnenia.galnenia.app.activity.MainActivity;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;

/**
 * Has no fields and every method is static, so calls share nothing but the singletons and settings
 * they read, and need no set order.
 */
public class Strings {
    /**
     * Copies the current constraints of layout into constraintSet, overwriting what the set held,
     * then sets the dimension ratio of view viewId to the ratio string read from AppSettings. The
     * clone must come first, or the ratio would be lost when the set's contents were replaced;
     * nothing changes on screen until the caller applies the set to a layout.
     */
    public static void applyConstraintLabel(ConstraintSet constraintSet, ConstraintLayout layout, int viewId) {
        constraintSet.clone(layout);
        String ratio = AppSettings.getProductImageRatio();
        constraintSet.setDimensionRatio(viewId, ratio);
    }

    /**
     * The drawer setting and the tab bar are always applied. childrenEnabled is applied only while
     * the bottom bar container exists.
     */
    public static void updateActivityState(MainActivity activity, boolean drawerEnabled, boolean childrenEnabled, boolean tabBarVisible, boolean tabBarAnimated) {
        activity.setDrawerEnabled(drawerEnabled);
        // The container is read from the activity field at call time; when it is null, the
        // children keep whatever enabled state they had, while the drawer call before and the tab
        // bar call after still run.
        FrameLayout container = activity.bottomNavigationBarContainer;
        if (container != null) {
            activity.setChildrenEnabled(childrenEnabled, container);
        }
        activity.setTabBarVisibility(tabBarVisible, tabBarAnimated);
    }

    /**
     * The capacity only sizes the builder's first buffer; longer text still fits because
     * StringBuilder grows. A null string appends the four characters null, and the builder is
     * returned open so the caller can keep appending before toString.
     */
    public static StringBuilder concatWithCapacity(int capacity, String first, String second, String third, String fourth) {
        return new StringBuilder(capacity)
            .append(first)
            .append(second)
            .append(third)
            .append(fourth);
    }

    /**
     * Returns a new builder holding text; a null text gives the content null. Six alias names
     * further down all forward here.
     */
    public static StringBuilder startBuilder(String text) {
        return new StringBuilder().append(text);
    }

    /**
     * The int is appended as decimal digits: text "Item ", number 3 and suffix "!" build "Item
     * 3!".
     */
    public static StringBuilder concatWithInt(String text, int number, String suffix) {
        return new StringBuilder()
            .append(text)
            .append(number)
            .append(suffix);
    }

    /**
     * Same pattern with two numbers: prefix "Page ", count 2, middle " of ", index 5 and suffix
     * "." build "Page 2 of 5.".
     */
    public static StringBuilder concatMixed(String prefix, int count, String middle, int index, String suffix) {
        return new StringBuilder()
            .append(prefix)
            .append(count)
            .append(middle)
            .append(index)
            .append(suffix);
    }

    /**
     * Returns the builder still open; joinToBuilder forwards here.
     */
    public static StringBuilder concatTwo(String first, String second) {
        return new StringBuilder().append(first).append(second);
    }

    /**
     * Adds decoration after any already on view, then returns a new empty list of any element
     * type; the list has no link to view and each call gives a separate one.
     */
    public static <T> ArrayList<T> addDecoration(RecyclerView view, RecyclerView.ItemDecoration decoration) {
        view.addItemDecoration(decoration);
        return new ArrayList<>();
    }

    /**
     * Makes the indicator follow viewPager's pages, then returns a new empty list just as
     * addDecoration does.
     */
    public static <T> ArrayList<T> attachViewPager(PageIndicatorView view, ViewPager viewPager) {
        view.setViewPager(viewPager);
        return new ArrayList<>();
    }

    /**
     * Gives adapter both list and the product's variants in one setData call, then returns
     * product.getOptions(), not list. The parameter order, adapter before list, is what makes the
     * bindOptions overload below pick this method.
     */
    public static ArrayList collectOptions(Product2 product, ProductOptionAdapter adapter, ArrayList list) {
        adapter.setData(list, product.getVariants());
        return product.getOptions();
    }

    /**
     * Takes the variant's image, reads its getImg value and hands it with secure to
     * FilterUtils.buildUri; if getImage() returns null, the chained getImg() throws
     * NullPointerException before buildUri runs.
     */
    public static Uri getImageUri(Product2.ProductVariant variant, boolean secure) {
        return FilterUtils.buildUri(variant.getImage().getImg(), secure);
    }

    /**
     * Sets whether the dialog can be cancelled, then returns a fresh empty list unrelated to the
     * dialog.
     */
    public static <T> ArrayList<T> setDialogCancelable(Dialog dialog, boolean cancelable) {
        dialog.setCancelable(cancelable);
        return new ArrayList<>();
    }

    /**
     * The text comes from AppUtils.getLocalizedText(textRes), not from context's resources;
     * duration goes straight to Toast, so it is expected to be Toast.LENGTH_SHORT or
     * Toast.LENGTH_LONG.
     */
    public static void showToast(int textRes, Context context, int duration) {
        Toast.makeText(context, AppUtils.getLocalizedText(textRes), duration).show();
    }

    /**
     * Same localized lookup, but shown as a snackbar built and styled by AppUtils inside layout.
     */
    public static void showSnackbar(int textRes, CoordinatorLayout layout, int duration) {
        AppUtils.makeStyledSnackbar(layout, AppUtils.getLocalizedText(textRes), duration).show();
    }

    /**
     * The message is built on every call, even when condition holds; when condition is false,
     * Preconditions.checkArgument throws IllegalArgumentException with prefix followed by number
     * as its message, e.g. "bad index: " and 7 give "bad index: 7".
     */
    public static void checkWithMessage(int capacity, String prefix, int number, boolean condition) {
        Preconditions.checkArgument(condition, new StringBuilder(capacity)
            .append(prefix)
            .append(number)
            .toString());
    }

    /**
     * Log.w takes the tag first, so tag, though last among the parameters, is passed first. text
     * and detail are joined with no separator: "Load failed: " and "timeout" log "Load failed:
     * timeout".
     */
    public static void logWarning(int capacity, String text, String detail, String tag) {
        Log.w(tag, new StringBuilder(capacity)
            .append(text)
            .append(detail)
            .toString());
    }

    /**
     * Three parts joined with no separator, so any spacing has to be inside the strings
     * themselves.
     */
    public static void logWarningDetailed(int capacity, String text, String first, String second, String tag) {
        Log.w(tag, new StringBuilder(capacity)
            .append(text)
            .append(first)
            .append(second)
            .toString());
    }

    /**
     * Builds a new LinearLayoutManager from view's own context on each call, replacing any layout
     * manager view had. orientation is passed as is, so it must be LinearLayoutManager.HORIZONTAL
     * or VERTICAL, otherwise the manager throws IllegalArgumentException; reverseLayout true lays
     * items out from the end.
     */
    public static void setLinearLayout(int orientation, boolean reverseLayout, RecyclerView view) {
        view.setLayoutManager(new LinearLayoutManager(view.getContext(), orientation, reverseLayout));
    }

    /**
     * The exception is recorded as non-fatal and printed, then the method returns without
     * rethrowing, so the caller carries on after the failure.
     */
    public static void reportRuntimeException(RuntimeException exception) {
        FirebaseCrashlytics.getInstance().recordException(exception);
        exception.printStackTrace();
    }

    /**
     * Stores a Pair of the two strings at index; SparseArray.put replaces any entry already at
     * that index, so the last call for an index wins.
     */
    public static void putPair(String yKey, String yValue, SparseArray array, int index) {
        array.put(index, new Pair(yKey,yValue));
    }

    public static Bundle createBundle() {
        Bundle bundle = new Bundle();
        // FirebaseApp.getInstance() throws IllegalStateException when the default Firebase app has
        // not been initialized, so the new empty bundle is returned only after that check passes.
        FirebaseApp.getInstance();
        return bundle;
    }

    // The offset is added to the list size, so it counts from the end of the list.
    public static void removeAt(ArrayList list, int offset) {
        // Java picks ArrayList.remove(int) here, so the element is removed by position: with size
        // 5, offset -1 gives index 4, the last element, and -2 gives index 3. An offset of 0 or
        // more, or one below minus the size, throws IndexOutOfBoundsException.
        list.remove(list.size() + offset);
    }

    public static void showErrorToast(ErrorResponse response, String delimiter, Context context, int duration) {
        // TextUtils.join puts delimiter between the error messages, not after the last: messages a
        // and b with ", " show "a, b".
        Toast.makeText(context, TextUtils.join(delimiter, response.getErrorMessage()), duration).show();
    }

    public static void showDiscount(Product2 product, TextView view) {
        // The product's percentage is formatted by AppUtils before it reaches view.
        view.setText(AppUtils.formatPercent(product.getDiscountPercentage()));
    }

    public static void sendVariants(Product2 product, ArrayList list, ProductOptionAdapter adapter) {
        // FilterUtils works out option ids from list and the product's variants, and that result
        // is passed to adapter.updateSelection; the variants are read from the product on each
        // call.
        adapter.updateSelection(FilterUtils.getSingleValueOptionIds(list, product.getVariants()));
    }

    public static void applyButtonFont(FontManager.FontWeight weight, Context context, Button button) {
        // FontManager is one shared instance, so buttons, edit texts and text views all get their
        // typeface for a weight and context from the same source.
        button.setTypeface(FontManager.getInstance().getTypeface(weight, context));
    }

    public static int computeScaled(int value, int multiplier, int divisor, int offset) {
        // Integer arithmetic that multiplies before dividing so the fraction is not dropped early:
        // value 7, multiplier 3, divisor 2, offset 1 gives 21 / 2 = 10, plus 1 = 11. Division
        // truncates toward zero, divisor 0 throws ArithmeticException, and value * multiplier
        // wraps around if it passes the int range.
        return value * multiplier / divisor + offset;
    }

    public static void applyEditTextFont(FontManager.FontWeight weight, Context context, EditText editText) {
        // Same lookup as applyButtonFont, applied to an edit text.
        editText.setTypeface(FontManager.getInstance().getTypeface(weight, context));
    }

    public static int setDescriptionText(int textRes, TextView view, Product2 product, boolean flag) {
        // The text is set first, then the product's description length for flag is returned; the
        // two steps are independent, so the number returned does not depend on textRes.
        view.setText(AppUtils.getLocalizedText(textRes));
        return product.getDescriptionLength(flag);
    }

    public static void applyTextViewFont(FontManager.FontWeight weight, Context context, TextView view) {
        view.setTypeface(FontManager.getInstance().getTypeface(weight, context));
    }

    /**
     * Asks for the short link of the long link stored as "longLink" in the bundle's "parameters".
     */
    public static Task<ShortDynamicLink> createRequest(Bundle bundle, int suffix) {
        // getBundle returns null when "parameters" is missing, and the next call then throws
        // NullPointerException. suffix goes to buildShortDynamicLink unchanged; the returned Task
        // finishes later, after the Dynamic Links service answers, so the caller must add
        // listeners to get the short link or the failure.
        Bundle parameters = bundle.getBundle("parameters");
        return FirebaseDynamicLinks.getInstance().createDynamicLink()
            .setLongLink((Uri) parameters.getParcelable("longLink"))
            .buildShortDynamicLink(suffix);
    }

    /**
     * Handled like reportException, with its own parameter type for JSONException: the parse
     * failure is recorded and printed, not rethrown.
     */
    public static void recordJsonError(JSONException exception) {
        FirebaseCrashlytics.getInstance().recordException(exception);
        exception.printStackTrace();
    }

    /**
     * The link built from data: its "domainUriPrefix" and the link parameters in its "parameters".
     */
    public static DynamicLink mergeBundles(Bundle target, Bundle extras, Bundle metadata, Bundle data) {
        // extras is copied into target first, replacing entries with the same keys; neither is
        // read again, so they have no effect on the link built below.
        target.putAll(extras);
        // A missing "parameters" bundle leaves parameters null, and the first getParcelable below
        // throws NullPointerException.
        Bundle parameters = data.getBundle("parameters");
        // The values under apn, ibi, isi, st, sd and si go, in that order, to the Android builder,
        // the iOS builder, its App Store id, and the social title, description and image URL.
        // buildDynamicLink assembles the long link on the device with no network call, unlike the
        // short link requested in createRequest.
        return FirebaseDynamicLinks.getInstance().createDynamicLink()
            .setDomainUriPrefix(data.getString("domainUriPrefix"))
            .setLink((Uri) parameters.getParcelable("link"))
            .setAndroidParameters(new DynamicLink.AndroidParameters.Builder(parameters.getString("apn")).build())
            .setIosParameters(new DynamicLink.IosParameters.Builder(parameters.getString("ibi"))
                .setAppStoreId(parameters.getString("isi")).build())
            .setSocialMetaTagParameters(new DynamicLink.SocialMetaTagParameters.Builder()
                .setTitle(parameters.getString("st")).setDescription(parameters.getString("sd"))
                .setImageUrl((Uri) parameters.getParcelable("si")).build())
            .buildDynamicLink();
    }

    public static boolean isTextBlank(EditText editText) {
        // trim drops leading and trailing characters up to the space character, so text of only
        // spaces or newlines counts as blank; the result always matches isTextEmpty.
        return android.text.TextUtils.isEmpty(editText.getText().toString().trim());
    }

    public static <T> T fetchValue(Long value, BiConsumer<String, Long> store, String key, Supplier<T> source) {
        // store receives key and value before source is asked, so anything the store changes is in
        // place when the value is read; the result is whatever source returns.
        store.accept(key, value);
        return source.get();
    }

    public static Bundle putStringAndCreate(Bundle bundle, String key, String value) {
        // The string goes into bundle; after the same Firebase check as createBundle, a separate
        // new empty bundle is returned, not bundle.
        bundle.putString(key, value);
        FirebaseApp.getInstance();
        return new Bundle();
    }

    public static String formatString(int capacity, String text, int number) {
        // Capacity 16, "Qty " and 3 give "Qty 3".
        return new StringBuilder(capacity).append(text).append(number).toString();
    }

    public static boolean isTextEmpty(EditText editText) {
        return editText.getText().toString().trim().isEmpty();
    }

    public static String concatFive(int capacity, String first, int num1, String second, int num2) {
        // "Row ", 2, ", col " and 5 give "Row 2, col 5".
        return new StringBuilder(capacity)
            .append(first)
            .append(num1)
            .append(second)
            .append(num2)
            .toString();
    }

    public static Bundle putNestedBundle(Bundle bundle, String key, String value, String bundleKey) {
        // The string and the nested bundle go into the same outer bundle under key and bundleKey;
        // an entry already under bundleKey is replaced, and the returned bundle is the one just
        // stored there.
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
        // A fresh bundle with one string entry; bundleOf and newBundleWithString forward here.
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
        // The inflater comes from group's context, while parent supplies layout parameters and,
        // when attach is true, receives the view; with attach true the returned view is parent
        // itself, not the inflated root.
        return LayoutInflater.from(group.getContext()).inflate(resId, parent, attach);
    }

    public static String getTrimmedText(EditText editText) {
        // Returns the text without leading or trailing whitespace; the field's content stays as
        // typed.
        return editText.getText().toString().trim();
    }

    public static String appendExceptionLabel(RecyclerView view, StringBuilder builder) {
        // Appends, after one space, the labelled toString of view, its adapter, its layout manager
        // and its context, with null parts shown as null. The returned string is the whole
        // builder, including what it held before.
        builder.append(" " + view + ", adapter:" + view.getAdapter() + ", layout:" + view.getLayoutManager() + ", context:" + view.getContext());
        return builder.toString();
    }

    public static String appendSimpleNames(Class cls, StringBuilder builder, String value, String postfix) {
        // The simple name is written twice, around value: an empty builder, class Foo, value " in
        // " and postfix "." give "Foo in Foo.". An anonymous class has an empty simple name.
        builder.append(cls.getSimpleName());
        builder.append(value);
        builder.append(cls.getSimpleName());
        builder.append(postfix);
        return builder.toString();
    }

    public static int lengthPlus(String text, int offset) {
        // String.valueOf turns a null text into "null": "abc" with offset 2 gives 5, null with
        // offset 0 gives 4.
        return String.valueOf(text).length() + offset;
    }

    public static String concatStringInt(String text, int number) {
        // This and the following concat methods use the + operator, which turns any null operand
        // into "null" and calls toString on objects such as the Uri and the Fragment.
        return text + number;
    }

    public static String concatStringIntString(String text, int number, String suffix) {
        return text + number + suffix;
    }

    public static String concatMixedFour(String text, int number, String suffix, int number2) {
        // Evaluated left to right as strings, so "a", 1, "b", 2 gives "a1b2", never a sum of the
        // numbers.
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
        // Appends to the caller's builder, which keeps the new text after the call, and returns
        // its full content.
        builder.append(value);
        builder.append(postfix);
        return builder.toString();
    }

    public static String appendMessage(Throwable throwable, StringBuilder builder) {
        // getMessage can be null, which appends "null".
        builder.append(throwable.getMessage());
        return builder.toString();
    }

    public static Uri putAndGetUri(Bundle bundle, String key, String value, String bundleKey, DynamicLink helper) {
        // The string and an empty bundle under bundleKey go into bundle, but the returned Uri
        // comes from helper alone, so neither write affects it.
        bundle.putString(key, value);
        bundle.putBundle(bundleKey, new Bundle());
        return helper.getUri();
    }

    public static String appendPosition(XmlPullParser parser, StringBuilder builder, String suffix) {
        // getPositionDescription reports where the parser stands right now, so the result depends
        // on when this runs during parsing.
        builder.append(parser.getPositionDescription());
        builder.append(suffix);
        return builder.toString();
    }

    public static String appendResult(retrofit2.Response<?> response, StringBuilder builder) {
        // Appends true or false; Retrofit's isSuccessful is true for status codes 200 to 299.
        builder.append(response.isSuccessful());
        return builder.toString();
    }

    /**
     * Records the exception with the crash reporter and prints it; the caller carries on.
     */
    public static void reportException(Exception exception) {
        FirebaseCrashlytics.getInstance().recordException(exception);
        exception.printStackTrace();
    }

    // The names the callers use for the operations above (one operation, many names).

    public static StringBuilder newBuilder(String text) { return startBuilder(text); }
    /**
     * Six names for startBuilder, each returning a new builder holding text.
     */
    public static StringBuilder startMessage(String text) { return startBuilder(text); }
    public static StringBuilder newMessage(String text) { return startBuilder(text); }
    public static StringBuilder messageBuilder(String text) { return startBuilder(text); }
    public static StringBuilder builder(String text) { return startBuilder(text); }
    public static StringBuilder newStringBuilder(String text) { return startBuilder(text); }

    /**
     * Ten names that forward to appendResult and append the success flag of response.
     */
    public static String appendResponse(retrofit2.Response<?> response, StringBuilder builder) { return appendResult(response, builder); }
    public static String appendStatus(retrofit2.Response<?> response, StringBuilder builder) { return appendResult(response, builder); }
    public static String appendSuccess(retrofit2.Response<?> response, StringBuilder builder) { return appendResult(response, builder); }
    public static String appendSuccessful(retrofit2.Response<?> response, StringBuilder builder) { return appendResult(response, builder); }
    public static String appendSuccessfulFlag(retrofit2.Response<?> response, StringBuilder builder) { return appendResult(response, builder); }
    public static String appendIsSuccessful(retrofit2.Response<?> response, StringBuilder builder) { return appendResult(response, builder); }
    public static String describeResponse(retrofit2.Response<?> response, StringBuilder builder) { return appendResult(response, builder); }
    public static String responseMessage(retrofit2.Response<?> response, StringBuilder builder) { return appendResult(response, builder); }
    public static String finishWithResponse(retrofit2.Response<?> response, StringBuilder builder) { return appendResult(response, builder); }
    public static String finishResponseMessage(retrofit2.Response<?> response, StringBuilder builder) { return appendResult(response, builder); }

    /**
     * Seven names for appendMessage, each appending the throwable's message to the builder.
     */
    public static String appendThrowable(Throwable throwable, StringBuilder builder) { return appendMessage(throwable, builder); }
    public static String appendError(Throwable throwable, StringBuilder builder) { return appendMessage(throwable, builder); }
    public static String appendFailure(Throwable throwable, StringBuilder builder) { return appendMessage(throwable, builder); }
    public static String failureMessage(Throwable throwable, StringBuilder builder) { return appendMessage(throwable, builder); }
    public static String describeThrowable(Throwable throwable, StringBuilder builder) { return appendMessage(throwable, builder); }
    public static String finishWithError(Throwable throwable, StringBuilder builder) { return appendMessage(throwable, builder); }
    public static String finishFailureMessage(Throwable throwable, StringBuilder builder) { return appendMessage(throwable, builder); }

    /**
     * Single forwards to concatStrings, concatTwo and appendTwo; concat returns a String while
     * joinToBuilder returns an open builder.
     */
    public static String concat(String text, String suffix) { return concatStrings(text, suffix); }
    public static StringBuilder joinToBuilder(String first, String second) { return concatTwo(first, second); }
    public static String buildString(StringBuilder builder, String value, String postfix) { return appendTwo(builder, value, postfix); }

    public static void toastString(int textRes, Context context, int duration) { showToast(textRes, context, duration); }

    /**
     * Five names taking an ErrorResponse; three of them are shared with the String[] overloads
     * below, and the compiler picks by the type of the first argument.
     */
    public static void showErrorMessage(ErrorResponse response, String delimiter, Context context, int duration) { showErrorToast(response, delimiter, context, duration); }
    public static void showErrorMessages(ErrorResponse response, String delimiter, Context context, int duration) { showErrorToast(response, delimiter, context, duration); }
    public static void showMessage(ErrorResponse response, String delimiter, Context context, int duration) { showErrorToast(response, delimiter, context, duration); }
    public static void showJoinedToast(ErrorResponse response, String delimiter, Context context, int duration) { showErrorToast(response, delimiter, context, duration); }
    public static void toastErrorMessages(ErrorResponse response, String delimiter, Context context, int duration) { showErrorToast(response, delimiter, context, duration); }
    /** The same toast for error messages already taken out of the response. */
    public static void showErrorToast(String[] messages, String delimiter, Context context, int duration) { Toast.makeText(context, TextUtils.join(delimiter, messages), duration).show(); }
    /**
     * These join messages the caller already holds, through the String[] showErrorToast above.
     */
    public static void showErrorMessage(String[] messages, String delimiter, Context context, int duration) { showErrorToast(messages, delimiter, context, duration); }
    public static void showMessage(String[] messages, String delimiter, Context context, int duration) { showErrorToast(messages, delimiter, context, duration); }
    public static void showJoinedToast(String[] messages, String delimiter, Context context, int duration) { showErrorToast(messages, delimiter, context, duration); }

    /**
     * Each font name forwards to the method for its own view type; since EditText and Button
     * extend TextView, the TextView names accept them too.
     */
    public static void applyTypeface(FontManager.FontWeight weight, Context context, TextView view) { applyTextViewFont(weight, context, view); }
    public static void applyFont(FontManager.FontWeight weight, Context context, TextView view) { applyTextViewFont(weight, context, view); }
    public static void setTypeface(FontManager.FontWeight weight, Context context, TextView view) { applyTextViewFont(weight, context, view); }
    public static void applyEditTextTypeface(FontManager.FontWeight weight, Context context, EditText editText) { applyEditTextFont(weight, context, editText); }
    public static void applyButtonTypeface(FontManager.FontWeight weight, Context context, Button button) { applyButtonFont(weight, context, button); }
    public static void applyFontToButton(FontManager.FontWeight weight, Context context, Button button) { applyButtonFont(weight, context, button); }
    public static void setButtonTypeface(FontManager.FontWeight weight, Context context, Button button) { applyButtonFont(weight, context, button); }

    /**
     * Three names for getTrimmedText.
     */
    public static String getText(EditText editText) { return getTrimmedText(editText); }
    public static String textOf(EditText editText) { return getTrimmedText(editText); }
    public static String getTextValue(EditText editText) { return getTrimmedText(editText); }

    /**
     * isEmpty, isEmptyField and isInputEmpty forward to isTextEmpty and isBlank to isTextBlank;
     * all four give the same answer for the same field.
     */
    public static boolean isEmpty(EditText editText) { return isTextEmpty(editText); }
    public static boolean isEmptyField(EditText editText) { return isTextEmpty(editText); }
    public static boolean isInputEmpty(EditText editText) { return isTextEmpty(editText); }
    public static boolean isBlank(EditText editText) { return isTextBlank(editText); }

    /**
     * Five names for reportException; none rethrows, and printStackTrace records to Crashlytics as
     * well as printing.
     */
    public static void logError(Exception exception) { reportException(exception); }
    public static void logException(Exception exception) { reportException(exception); }
    public static void recordException(Exception exception) { reportException(exception); }
    public static void handleException(Exception exception) { reportException(exception); }
    public static void printStackTrace(Exception exception) { reportException(exception); }

    /**
     * Seven names that replace the layout manager through setLinearLayout.
     */
    public static void setLinearLayoutManager(int orientation, boolean reverseLayout, RecyclerView view) { setLinearLayout(orientation, reverseLayout, view); }
    public static void setupLayoutManager(int orientation, boolean reverseLayout, RecyclerView view) { setLinearLayout(orientation, reverseLayout, view); }
    public static void setupRecyclerView(int orientation, boolean reverseLayout, RecyclerView view) { setLinearLayout(orientation, reverseLayout, view); }
    public static void setupRecycler(int orientation, boolean reverseLayout, RecyclerView view) { setLinearLayout(orientation, reverseLayout, view); }
    public static void configureLayout(int orientation, boolean reverseLayout, RecyclerView view) { setLinearLayout(orientation, reverseLayout, view); }
    public static void configureLayoutManager(int orientation, boolean reverseLayout, RecyclerView view) { setLinearLayout(orientation, reverseLayout, view); }
    public static void setLayoutManager(int orientation, boolean reverseLayout, RecyclerView view) { setLinearLayout(orientation, reverseLayout, view); }

    public static View inflate(ViewGroup group, int resId, ViewGroup parent, boolean attach) { return inflateView(group, resId, parent, attach); }

    /**
     * Five names for addDecoration; each adds the decoration and returns a new empty list.
     */
    public static <T> ArrayList<T> attachDivider(RecyclerView view, RecyclerView.ItemDecoration decoration) { return addDecoration(view, decoration); }
    public static <T> ArrayList<T> addDividerAndList(RecyclerView view, RecyclerView.ItemDecoration decoration) { return addDecoration(view, decoration); }
    public static <T> ArrayList<T> addDecorationAndCreateList(RecyclerView view, RecyclerView.ItemDecoration decoration) { return addDecoration(view, decoration); }
    public static <T> ArrayList<T> addItemDecorationAndCreateList(RecyclerView view, RecyclerView.ItemDecoration decoration) { return addDecoration(view, decoration); }
    public static <T> ArrayList<T> createRelatedList(RecyclerView view, RecyclerView.ItemDecoration decoration) { return addDecoration(view, decoration); }

    /**
     * Four names for attachViewPager, each returning a new empty list.
     */
    public static <T> ArrayList<T> createOptionList(PageIndicatorView view, ViewPager viewPager) { return attachViewPager(view, viewPager); }
    public static <T> ArrayList<T> linkPagerAndIndicator(PageIndicatorView view, ViewPager viewPager) { return attachViewPager(view, viewPager); }
    public static <T> ArrayList<T> attachIndicator(PageIndicatorView view, ViewPager viewPager) { return attachViewPager(view, viewPager); }
    public static <T> ArrayList<T> attachIndicatorAndNewList(PageIndicatorView view, ViewPager viewPager) { return attachViewPager(view, viewPager); }

    /**
     * Four names for setDialogCancelable; the list returned has no link to the dialog.
     */
    public static <T> ArrayList<T> createList(Dialog dialog, boolean cancelable) { return setDialogCancelable(dialog, cancelable); }
    public static <T> ArrayList<T> createImageList(Dialog dialog, boolean cancelable) { return setDialogCancelable(dialog, cancelable); }
    public static <T> ArrayList<T> setCancelableAndNewList(Dialog dialog, boolean cancelable) { return setDialogCancelable(dialog, cancelable); }
    public static <T> ArrayList<T> setCancelableAndCreateList(Dialog dialog, boolean cancelable) { return setDialogCancelable(dialog, cancelable); }

    /**
     * Five names that clone layout into the set and set the ratio through applyConstraintLabel;
     * none of them applies the set to a layout.
     */
    public static void setupConstraints(ConstraintSet constraintSet, ConstraintLayout layout, int viewId) { applyConstraintLabel(constraintSet, layout, viewId); }
    public static void setupConstraintSet(ConstraintSet constraintSet, ConstraintLayout layout, int viewId) { applyConstraintLabel(constraintSet, layout, viewId); }
    public static void connectViewPager(ConstraintSet constraintSet, ConstraintLayout layout, int viewId) { applyConstraintLabel(constraintSet, layout, viewId); }
    public static void constrainTo(ConstraintSet constraintSet, ConstraintLayout layout, int viewId) { applyConstraintLabel(constraintSet, layout, viewId); }
    public static void prepareConstraints(ConstraintSet constraintSet, ConstraintLayout layout, int viewId) { applyConstraintLabel(constraintSet, layout, viewId); }

    /**
     * Counts from the end as removeAt does: offset -1 removes the last element.
     */
    public static void removeFromEnd(ArrayList list, int offset) { removeAt(list, offset); }

    /**
     * Three names for getImageUri.
     */
    public static Uri getVariantUri(Product2.ProductVariant variant, boolean secure) { return getImageUri(variant, secure); }
    public static Uri getVariantImage(Product2.ProductVariant variant, boolean secure) { return getImageUri(variant, secure); }
    public static Uri getVariantImageUri(Product2.ProductVariant variant, boolean secure) { return getImageUri(variant, secure); }

    /**
     * These two names set the adapter's data and return the product's options.
     */
    public static ArrayList getSelectionOptions(Product2 product, ProductOptionAdapter adapter, ArrayList list) { return collectOptions(product, adapter, list); }
    public static ArrayList bindOptions(Product2 product, ProductOptionAdapter adapter, ArrayList list) { return collectOptions(product, adapter, list); }

    public static void configureOptions(Product2 product, ArrayList list, ProductOptionAdapter adapter) { sendVariants(product, list, adapter); }
    public static void setOptionsSelection(Product2 product, ArrayList list, ProductOptionAdapter adapter) { sendVariants(product, list, adapter); }
    public static void preselectOptions(Product2 product, ArrayList list, ProductOptionAdapter adapter) { sendVariants(product, list, adapter); }
    /**
     * Same name as bindOptions above with list and adapter swapped; this order goes to
     * sendVariants and updates the selection instead of setting the data.
     */
    public static void bindOptions(Product2 product, ArrayList list, ProductOptionAdapter adapter) { sendVariants(product, list, adapter); }

    /**
     * Three names for setDescriptionText, each returning the description length.
     */
    public static int applyReadMore(int textRes, TextView view, Product2 product, boolean flag) { return setDescriptionText(textRes, view, product, flag); }
    public static int setupReadMore(int textRes, TextView view, Product2 product, boolean flag) { return setDescriptionText(textRes, view, product, flag); }
    public static int setTextAndGetDescriptionLength(int textRes, TextView view, Product2 product, boolean flag) { return setDescriptionText(textRes, view, product, flag); }

    /**
     * Two names for showDiscount.
     */
    public static void bindSaleBadge(Product2 product, TextView view) { showDiscount(product, view); }
    public static void setSaleBadgeText(Product2 product, TextView view) { showDiscount(product, view); }

    public static Bundle bundleOf(String key, String value) { return createBundleWith(key, value); }
    public static Bundle newBundleWithString(String key, String value) { return createBundleWith(key, value); }

}
