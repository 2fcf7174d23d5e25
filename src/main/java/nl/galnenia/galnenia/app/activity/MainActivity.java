/*
 * Hosts the shop UI as one activity. Each screen is a fragment placed in R.id.fragment_container.
 * pushFragment adds the new screen to the back stack, while replaceFragment can first clear the
 * stack. Screens call back through the host interfaces this class implements, and most of those
 * calls forward to an on…Clicked or on…Shown handler. Drawer items, home and banner blocks, deep
 * links, notification extras and tab taps all build argument bundles for overview, category, page
 * or product screens, and they record the last loading, preview and sorting choices in checkpoint
 * fields. onSaveInstanceState saves those fields and onCreate restores them. onActivityResult uses
 * them to rebuild an overview after the filter screen (request 1) or the sort screen (request 2)
 * returns. The checkout fields and the pending-payment keys kept in GuestPrefs carry state across
 * screens and resumes, and onPause cancels the Retrofit calls and dismisses the dialogs.
 */
package nl.galnenia.galnenia.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import androidx.appcompat.app.AlertDialog;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.apache.commons.validator.routines.UrlValidator;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import shop.common.util.AddressUtils;
import app.ui.adapter.DrawerAdapter;
import app.ui.adapter.ProductOverviewAdapter;
import app.ui.adapter.SubMenuAdapter;
import app.ui.screens.AddAddressFragment;
import app.ui.screens.AddReviewFragment;
import app.ui.screens.AddressesPickerFragment;
import app.ui.screens.BrandsFragment;
import app.ui.screens.CategoriesFragment;
import app.ui.screens.ChangePasswordFragment;
import app.ui.screens.EditAddressFragment;
import app.ui.screens.EditGuestAddressFragment;
import app.ui.screens.EditUserDetailsFragment;
import app.ui.screens.ForgotPasswordFragment;
import app.ui.screens.GiftsFragment;
import app.ui.screens.GuestAddressFragment;
import app.ui.screens.HomeFragment;
import app.ui.screens.OrderDetailsFragment;
import app.ui.screens.CustomerData;
import app.ui.screens.OrdersHistoryFragment;
import app.ui.screens.PageFragment;
import app.ui.screens.PaymentConfirmationFragment;
import app.ui.screens.PaymentDetailsFragment;
import app.ui.screens.PaymentProcessingFragment;
import app.ui.screens.ProductsOverviewFragment;
import app.ui.screens.ProfileFragment;
import app.ui.screens.RateAppDialog;
import app.ui.screens.ReviewsFragment;
import app.ui.screens.SearchFragment;
import app.ui.screens.ShoppingCartFragment;
import app.ui.screens.SignInTabsFragment;
import app.ui.screens.SpecificationsFragment;
import app.ui.screens.StartChatDialogFragment;
import app.ui.screens.WishlistFragment;
import app.productpage.ProductFragment;
import app.productpage.ProductFragment2;
import app.productpage.ProductFragment3;
import app.productpage.ProductFragment4;
import app.productpage.ProductFragment5;
import app.productpage.ProductFragment6;
import app.productpage.ProductFragment7;
import app.productpage.ProductPageFragment;
import app.productpage.ProductPageFragment2;
import app.productpage.ProductPageFragment3;
import app.productpage.ProductPageFragment4;
import app.productpage.ProductPageFragment5;
import app.productpage.ProductPageFragment6;
import app.productpage.ProductPageFragment7;
import app.productpage.ProductPageFragment8;
import app.productpage.ProductPageFragment9;
import app.ui.screens.productpage.base.ProductReviewsFragment;
import app.callbacks.AddressEditListener;
import app.callbacks.AddressesPickerHost;
import app.callbacks.BrandsHost;
import app.callbacks.CartView;
import app.callbacks.CategoryActionListener;
import app.callbacks.ChatStartListener;
import app.callbacks.ChangePasswordCallback;
import app.callbacks.EditAddressHost;
import app.callbacks.ForgotPasswordListener;
import app.callbacks.FragmentCallbacks;
import app.callbacks.GiftsActions;
import app.callbacks.HomeNavigator;
import app.callbacks.OrderDetailsCallbacks;
import app.callbacks.OrderDetailsHost;
import app.callbacks.OrdersHistoryNavigator;
import app.callbacks.PageHost;
import app.callbacks.PaymentConfirmationCallback;
import app.callbacks.PaymentFragmentListener;
import app.callbacks.PaymentListener;
import app.callbacks.ProductListView;
import app.callbacks.ProductsNavigator;
import app.callbacks.ProfileHost;
import app.callbacks.RatingListener;
import app.callbacks.RegisterListener;
import app.callbacks.ReviewNavigator;
import app.callbacks.ReviewView;
import app.callbacks.ReviewsListener;
import app.callbacks.SearchListener;
import app.callbacks.SignInTabsListener;
import app.callbacks.SpecificationsNavigator;
import app.callbacks.UserDetailsListener;
import app.callbacks.WishlistCallbacks;
import app.drawer.ItemClickHandler;
import app.drawer.ItemClickListener2;
import app.keyboard.DetachingKeyboardWatcher;
import app.keyboard.KeyboardLayoutListener;
import app.keyboard.KeyboardVisibilityCallback;
import app.keyboard.WeakListenerHolder;
import app.model.cart.MenuButton;
import app.model.cart.MenuItem2;
import app.response.PaymentStatusCallback;
import n.a.a.b.d.listeners.FilterListener;
import shop.model.CatalogData;
import shop.model.CatalogData.Category;
import shop.model.CheckoutCart;
import shop.model.ContentBlock;
import shop.model.Customer2;
import shop.model.ErrorResponse;
import shop.model.HomePage;
import shop.model.Order;
import shop.model.OrderSummary;
import shop.model.PageSettings;
import shop.model.PaymentResponse;
import shop.model.Product2;
import shop.model.PurchaseOrder;
import shop.model.AppConfig;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.BottomNavigationBar;
import app.util.EnterpriseDbHelper;
import app.util.FilterUtils;
import app.util.GuestPrefs;
import app.util.LaunchFlags;
import app.util.ToolbarView;
import app.font.FontManager;
import app.shopping.api.ShopApi;
import app.shopping.api.SortingOption;
import app.shopping.ui.decoration.DividerDecoration;
import app.shopping.ui.decoration.DividerStyle;

import nl.galnenia.galnenia.ApptonizeApplication;
import nl.galnenia.galnenia.R;

import zendesk.chat.Chat;
import zendesk.chat.ChatConfiguration;
import zendesk.chat.ChatEngine;
import zendesk.chat.PreChatFormFieldStatus;
import zendesk.chat.VisitorInfo;
import zendesk.messaging.MessagingActivity;
import zendesk.messaging.MessagingConfiguration;

/**
 * Each implemented interface is one screen's host contract. The one-line bridging methods at the
 * end of the class map those contract names onto the handler methods above, so a screen's callback
 * usually lands in a handler with a different name.
 */
public class MainActivity extends AppCompatActivity implements ProductsNavigator, HomeNavigator,
        CategoryActionListener, FilterListener, CartView, WishlistCallbacks, SearchListener,
        SignInTabsListener, FragmentCallbacks, RegisterListener, ProfileHost, OrdersHistoryNavigator, OrderDetailsHost,
        PaymentListener, ProductListView, AddressEditListener, ReviewView, EditAddressHost,
        AddressesPickerHost, OrderDetailsCallbacks, PaymentFragmentListener,
        PaymentConfirmationCallback, BrandsHost, PageHost, SpecificationsNavigator, GiftsActions,
        ReviewsListener, ReviewNavigator, ForgotPasswordListener, ChangePasswordCallback, ItemClickListener2,
        UserDetailsListener {

    /**
     * Tag used by every Log call in this class. Each call is also gated by the LaunchFlags debug,
     * warn or error flag, so nothing is logged unless the matching flag is set.
     */
    public static final String LOG_TAG = MainActivity.class.getSimpleName();

    /**
     * Product waiting for AddReviewFragment. onAddReview stores it before sending a signed-out
     * user to sign-in, so that onSignInSuccess or onSignUpSuccess can open that screen for the
     * same product afterwards. It is also saved and restored across recreation.
     */
    public long productId;
    public RelativeLayout parentLayout;
    public CoordinatorLayout coordinatorLayout;
    /**
     * Full-screen progress bar. loadCustomerAndContinue shows it while hiding the coordinator, the
     * tab bar and its shadow. hideLoading restores all of them and unlocks the drawer.
     */
    public ProgressBar progressBar;
    public View bottomNavigationBarShadow;
    public FrameLayout bottomNavigationBarContainer;
    /**
     * The four in-flight requests are kept in fields so onPause can cancel them. Every callback
     * checks isCanceled first and returns early, so a cancelled request never updates the UI.
     */
    public Call<Customer2> customerCall;
    public Call<ArrayList<OrderSummary>> ordersCall;
    public Call<Order> orderCall;
    public Call<PaymentResponse> paymentCall;
    public BottomNavigationBar bottomNavigationBar;
    /**
     * Drawer controller, created in onCreate. Selection helpers null-check it, but the open-drawer
     * handlers call it directly, so they assume onCreate has already run.
     */
    public ItemClickHandler menuController;
    /**
     * Created lazily by the first pushFragment or replaceFragment. Later calls unregister and
     * register it again, so one instance is registered at most once. For any fragment created, it
     * closes the drawer if the drawer is open.
     */
    public FragmentManager.FragmentLifecycleCallbacks backStackListener;
    /**
     * The rate and chat dialogs are remembered so a second copy is not added while one is
     * attached. onPause dismisses them.
     */
    public RateAppDialog rateFragment = null;
    public StartChatDialogFragment chatFragment = null;
    public AlertDialog addressDialog = null;
    /**
     * Shared by the phone-number prompt and the mobile-number prompt, so only one of the two can
     * be showing at a time.
     */
    public AlertDialog phoneDialog = null;
    /**
     * The release-update dialog. While it is showing, showRateBanner returns without showing the
     * rate banner.
     */
    public AlertDialog updateDialog = null;
    /**
     * Tab tinted as active. The tab bar listener ignores taps on this tab. The value is saved as
     * currentSelectedTab and restored in onCreate.
     */
    public BottomNavigationBar.Tab selectedTab = BottomNavigationBar.Tab.NONE;
    /**
     * The tab bar visibility most recently requested with force=true. The keyboard listener brings
     * the bar back after the keyboard hides only when this is true. A keyboard-driven hide passes
     * force=false and leaves it unchanged.
     */
    public boolean tabBarVisible = false;
    /**
     * Marks the 2000 ms window after a first back press on an empty stack. A second press inside
     * the window leaves the activity.
     */
    public boolean backPressedOnce = false;

    // checkpoint states
    public long navDrawerId = -1L;
    /**
     * Category of the overview last reported through onProductsOverviewLoaded, -1 when there is
     * none. openOverview passes it to the filter screen, and onActivityResult compares it with the
     * filtered category to decide whether the drawer highlight is kept.
     */
    public long selectedCategoryId = -1L;
    public long selectedBrandId = -1L;
    /**
     * Search input and the filters of the last reported search overview. They are needed to
     * rebuild a search overview with a new sort order after SortByActivity returns.
     */
    public String searchInput = null;
    public double[] searchPrice = null;
    public long searchBrandId = -1L;
    public long searchCategoryId = -1L;
    public String loadedBrandName = null;
    /**
     * Choices of the most recently built overview. Every method that opens a products overview
     * writes them, and onActivityResult reads them back to decide which kind of overview to
     * rebuild.
     */
    public ProductsOverviewFragment.ProductsLoadingType productsLoadingType = null;
    public ProductOverviewAdapter.OverviewType productsPreviewType = null;
    public SortingOption productsSortingType = null;
    /**
     * Checkout state shared across the contact, address and picker screens. It is saved across
     * recreation so CustomerData can be rebuilt with the same purchase order, discount code and
     * comments.
     */
    public Customer2.Contact orderCustomerInfo = null;
    public ArrayList<Customer2.Address> orderAddresses = new ArrayList<>();
    public PurchaseOrder purchaseOrderData = null;
    public String appliedDiscountCode = null;
    public String userComments = null;

    /**
     * Target of the failure listener on the dynamic-link task in onResume. It only logs, and only
     * when the warn flag is on, so a failed lookup has no visible effect.
     */
    public static void logDynamicLinkFailure(Exception error) {
        if (LaunchFlags.getInstance().warn) {
            Log.w(LOG_TAG, "getDynamicLink:onFailure()", error);
        }
    }

    /**
     * Opens a brand's products overview. openBrand forwards here. Like every brand overview in
     * this class, it sorts newest first, hides the sort and filter controls, uses the first
     * configured preview type and clears any drawer highlight with -1.
     */
    public void onSortingTypeClick(long brandId) {
        Bundle args = new Bundle();
        productsPreviewType = AppSettings.getPreviewType(AppSettings.getPreviewTypes()[0]);
        args.putSerializable("productsPreviewType", productsPreviewType);
        productsSortingType = SortingOption.NEWEST;
        args.putSerializable("productsSortingType", productsSortingType);
        productsLoadingType = ProductsOverviewFragment.ProductsLoadingType.BY_BRAND_ID;
        args.putSerializable("productsLoadingType", productsLoadingType);
        args.putSerializable("pageType", ProductsOverviewFragment.PageType.OVERVIEW);
        args.putLong("selectedNavDrawerId", -1L);
        args.putLong("selectedBrandId", brandId);
        args.putBoolean("forceHideSortFilter", true);
        // Clears the shared filter results (the ids onActivityResult reads through
        // getFilteredProductIds) so the new overview does not inherit a previous filter.
        AppUtils.clearFilterResults();
        Fragment fragment = new ProductsOverviewFragment();
        fragment.setArguments(args);
        pushFragment(fragment);
    }

    @Override
    public void onProductsBack() {
        // Screen back buttons route through onBackPressed so the drawer, address-picker and
        // exit-confirmation rules there apply to them too.
        onBackPressed();
    }

    /**
     * Every badge callback updates the same two tabs, wishlist and cart, with the counts passed in
     * unchanged.
     */
    public void onHomeBadgesChanged(int wishlistCount, int cartCount) {
        bottomNavigationBar.setBadgeCount(BottomNavigationBar.Tab.WISHLIST, wishlistCount);
        bottomNavigationBar.setBadgeCount(BottomNavigationBar.Tab.SHOPPING_CART, cartCount);
    }

    public void onForgotPasswordClick() {
        pushFragment(new ForgotPasswordFragment());
    }

    /**
     * Decides what to show after the user returns from an external payment page.
     * paymentLeavingTime is when the user left. A state other than ordinal 1 within five minutes
     * pops the top screen: CANCELLED also shows a toast, and AWAITING re-arms the pending check
     * and pushes PaymentProcessingFragment. The state at ordinal 1 within five minutes shows the
     * confirmation and may offer the rate banner. Anything older than five minutes resets to home,
     * and for the ordinal-1 state the cart and gifts are also emptied first.
     */
    @Override
    public void onPaymentResult(PaymentResponse.PaymentStatusInfo.PaymentState paymentStatus, long paymentLeavingTime, String confirmationMessage,
                                String purchaseOrderId, String purchaseOrderIdentifier) {
        // The stored pending check is cleared before deciding, so only the AWAITING branch below
        // arms it again.
        GuestPrefs.getInstance().clearPaymentCheck(this);
        // toMinutes truncates. A leave 299 seconds ago gives 4 and counts as recent, while 300
        // seconds gives 5 and takes the older-than-five-minutes branch.
        long leavingMinutes = TimeUnit.MILLISECONDS.toMinutes(new Date().getTime() - paymentLeavingTime);
        if (paymentStatus.ordinal() != 1) {
            if (leavingMinutes < 5L) {
                if (paymentStatus == PaymentResponse.PaymentStatusInfo.PaymentState.CANCELLED) {
                    Toast.makeText(this, AppUtils.getString(R.string.payment_failed), Toast.LENGTH_SHORT).show();
                } else if (paymentStatus == PaymentResponse.PaymentStatusInfo.PaymentState.AWAITING) {
                    // should check later
                    GuestPrefs.getInstance().putBoolean(this, "should_check_payment_later", true);
                    // Together with should_check_payment_later, these keys are what onResume reads
                    // to query the payment status again. That happens only while less than five
                    // minutes have passed since paymentLeavingTime.
                    GuestPrefs.getInstance().putLong(this, "payment_leaving_time", paymentLeavingTime);
                    GuestPrefs.getInstance().putString(this, "purchase_order_id", purchaseOrderId);
                    GuestPrefs.getInstance().putString(this, "purchase_order_identifier", purchaseOrderIdentifier);
                }
                FragmentManager fm = getSupportFragmentManager();
                // Pops only the topmost back-stack entry, found by its id with the inclusive flag,
                // before the processing screen is pushed or the toast is left over the screen
                // below.
                if (fm.getBackStackEntryCount() > 0) {
                    fm.popBackStack(fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getId(),
                            FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                if (paymentStatus == PaymentResponse.PaymentStatusInfo.PaymentState.AWAITING) {
                    pushFragment(new PaymentProcessingFragment());
                }
            } else {
                // Past five minutes the stack is cleared and a fresh home screen, with no drawer
                // highlight, becomes the root.
                replaceFragment(HomeFragment.newInstance(-1L), true);
            }
        } else if (leavingMinutes < 5L) {
            // open payment confirmation
            replaceFragment(PaymentConfirmationFragment.newInstance(confirmationMessage), true);
            // should check if need to open rate us banner
            if (AppSettings.getRateBannerOrdersCount() == 1 && GuestPrefs.getInstance().isLoggedIn(this)
                    && !GuestPrefs.getInstance().getBoolean(this, "rate_banner_shown", false)) {
                // A threshold of exactly 1 with a signed-in user defers to checkOrdersForRating.
                // The banner then appears only if the server reports the newest order as paid, and
                // only while rate_banner_shown is still unset.
                checkOrdersForRating(GuestPrefs.getInstance().getString(this, "customer_id", null),
                        GuestPrefs.getInstance().getString(this, "customer_identifier", null),
                        AppSettings.getRateBannerOrdersCount());
            } else if (AppSettings.getRateBannerOrdersCount() > 1
                    && GuestPrefs.getInstance().getLong(this, "app_opened_times", 0L) >= AppSettings.getRateBannerOrdersCount()
                    && !GuestPrefs.getInstance().getBoolean(this, "rate_banner_shown", false)) {
                // A threshold above 1 compares app_opened_times, which onCreate increments on
                // fresh starts only. For example, a threshold of 3 offers the banner from the
                // third fresh start onwards until a button in it sets rate_banner_shown.
                showRateBanner();
            }
        } else {
            // Two helper instances are created in turn, one to empty the cart and one to empty the
            // gifts, before the stack is cleared to home.
            new EnterpriseDbHelper(this).clearCart();
            new EnterpriseDbHelper(this).clearGifts();
            replaceFragment(HomeFragment.newInstance(-1L), true);
        }
    }

    public void onHomeBack() {
        onBackPressed();
    }

    /**
     * Called from the pre-chat dialog in openChat with the name and email the user typed. It sets
     * them as the chat visitor, then starts the messaging screen with the chat engine under
     * request code 3. onActivityResult resets the chat identity when that screen returns
     * cancelled.
     */
    public void startChatMessaging(ChatConfiguration.Builder chatConfigurationBuilder,
                                   String customerName, String customerEmail) {
        Chat.INSTANCE.providers().profileProvider().setVisitorInfo(
                VisitorInfo.builder()
                        .withName(customerName)
                        .withEmail(customerEmail)
                        .build(),
                null);

        MessagingConfiguration.Builder messagingConfigurationBuilder = MessagingActivity.builder();
        messagingConfigurationBuilder.withEngines(ChatEngine.engine());
        startActivityForResult(messagingConfigurationBuilder.intent(this, chatConfigurationBuilder.build()), 3);
    }

    /**
     * The drawer is unlocked only when the list-page top bar has a menu button. The tab bar is
     * shown with force=true, so it returns after the keyboard hides, and the cart tab is
     * highlighted.
     */
    public void onShoppingCartShown() {
        setDrawerEnabled(ToolbarView.hasMenuButton(AppSettings.getTopBarListPage()));
        setBottomNavEnabled(true);
        setTabBarVisibility(true, true);
        updateTabSelection(BottomNavigationBar.Tab.SHOPPING_CART);
    }

    public void onPaymentConfirmationHomeClick() {
        replaceFragment(HomeFragment.newInstance(-1L), true);
    }

    /**
     * The terms URL comes from the general settings. openUrl returns false only when the URL is
     * null or empty, and only that case gives the not-found toast.
     */
    public void onOpenTermsAndConditionsClick() {
        if (!openUrl(AppUtils.getSettings().getGeneral().getConditionsUrl())) {
            Toast.makeText(this, AppUtils.getString(R.string.error_url_not_found), Toast.LENGTH_LONG).show();
        }
    }

    public void onCategoriesBack() {
        onBackPressed();
    }

    /**
     * Builds a search overview sorted by the configured default search sorting. The title is the
     * searched_for text followed by the input in double quotes, so the input shoes ends with
     * "shoes" after that text.
     */
    public void onSearchActionClick(String input) {
        Bundle args = new Bundle();
        productsPreviewType = AppSettings.getPreviewType(AppSettings.getPreviewTypes()[0]);
        args.putSerializable("productsPreviewType", productsPreviewType);
        productsSortingType = AppUtils.getSettings().getGeneral().getDefaultSortingSearch();
        args.putSerializable("productsSortingType", productsSortingType);
        productsLoadingType = ProductsOverviewFragment.ProductsLoadingType.BY_SEARCH_INPUT;
        args.putSerializable("productsLoadingType", productsLoadingType);
        args.putSerializable("pageType", ProductsOverviewFragment.PageType.SEARCH);
        args.putLong("selectedNavDrawerId", -1L);
        args.putString("searchInput", input);
        args.putString("toolbarTitle", String.format("%s \"%s\"", AppUtils.getString(R.string.searched_for),
                input));
        AppUtils.clearFilterResults();
        Fragment fragment = new ProductsOverviewFragment();
        fragment.setArguments(args);
        pushFragment(fragment);
    }

    public void onCategoriesBadgesChanged(int wishlistCount, int cartCount) {
        bottomNavigationBar.setBadgeCount(BottomNavigationBar.Tab.WISHLIST, wishlistCount);
        bottomNavigationBar.setBadgeCount(BottomNavigationBar.Tab.SHOPPING_CART, cartCount);
    }

    public void onHomeSearchClick() {
        pushFragment(new SearchFragment());
    }

    public void onPaymentProcessingHomeClick() {
        replaceFragment(HomeFragment.newInstance(-1L), true);
    }

    public void onCategoriesSearchClick() {
        pushFragment(new SearchFragment());
    }

    /**
     * Update button of the blocking release dialog. Any availability result other than 1 opens the
     * store listing for this package name, and 1 shows the missing-services toast. In both cases
     * the activity then finishes.
     */
    public void onUpdateDialogUpdate(DialogInterface dialog, int which) {
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) != 1) {
            FilterUtils.openPlayStore(this, getPackageName());
        } else {
            Toast.makeText(this, AppUtils.getString(R.string.error_google_play_services_missing),
                    Toast.LENGTH_SHORT).show();
        }
        finish();
    }

    public void onProductPageBack() {
        onBackPressed();
    }

    public void onHomeMenuClick() {
        menuController.openDrawer();
    }

    public void onCartBack() {
        onBackPressed();
    }

    /**
     * Records the drawer id and highlights the home menu type, which clears any id selection. It
     * then runs the same rate-banner checks as a paid confirmation, so the banner can also appear
     * on any later return to home.
     */
    public void onHomeShown(long navDrawerId) {
        setDrawerEnabled(ToolbarView.hasMenuButton(AppSettings.getTopBarHomePage()));
        setBottomNavEnabled(true);
        setTabBarVisibility(true, true);
        this.navDrawerId = navDrawerId;
        setNavSelectionType(shop.model.MenuItem2.MenuType.UI_HOME);
        updateTabSelection(BottomNavigationBar.Tab.HOME);
        if (AppSettings.getRateBannerOrdersCount() == 1 && GuestPrefs.getInstance().isLoggedIn(this)
                && !GuestPrefs.getInstance().getBoolean(this, "rate_banner_shown", false)) {
            checkOrdersForRating(GuestPrefs.getInstance().getString(this, "customer_id", null),
                    GuestPrefs.getInstance().getString(this, "customer_identifier", null),
                    AppSettings.getRateBannerOrdersCount());
        } else if (AppSettings.getRateBannerOrdersCount() > 1
                && GuestPrefs.getInstance().getLong(this, "app_opened_times", 0L) >= AppSettings.getRateBannerOrdersCount()
                && !GuestPrefs.getInstance().getBoolean(this, "rate_banner_shown", false)) {
            showRateBanner();
        }
    }

    /**
     * Pops from the second-from-top entry inclusively, which removes the top two screens. For
     * example, with three entries index 1 and everything above it go, leaving one. Checkout then
     * resumes through loadCustomerAndContinue, which opens CustomerData directly for a guest who
     * has both addresses saved.
     */
    public void onGuestAddressesSaved() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack(fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 2).getId(),
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        loadCustomerAndContinue();
    }

    public void onCategoriesMenuClick() {
        menuController.openDrawer();
    }

    public void onOrdersHomeClick() {
        replaceFragment(HomeFragment.newInstance(-1L), true);
    }

    public void onProductsMenuClick() {
        menuController.openDrawer();
    }

    /**
     * Download button of the skippable release warning. It marks the warning as shown so onResume
     * stops offering it and stores the fixed version string under update_warning_last_version. It
     * then opens the store unless the availability check returns 1. Unlike the blocking dialog,
     * the activity keeps running.
     */
    public void onUpdateDialogDownload(DialogInterface dialog, int which) {
        GuestPrefs.getInstance().putBoolean(this, "update_warning_shown", true);
        GuestPrefs.getInstance().putString(this, "update_warning_last_version", "4.37");
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) != 1) {
            FilterUtils.openPlayStore(this, getPackageName());
        } else {
            Toast.makeText(this, AppUtils.getString(R.string.error_google_play_services_missing),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Category lists unlock the drawer only when the category-page top bar has a menu button. They
     * highlight the drawer item by id and no tab.
     */
    public void onCategoriesShown(long navDrawerId) {
        setDrawerEnabled(ToolbarView.hasMenuButton(AppSettings.getTopBarCategoryPage()));
        setBottomNavEnabled(true);
        setTabBarVisibility(true, true);
        this.navDrawerId = navDrawerId;
        setNavSelection(navDrawerId);
        updateTabSelection(BottomNavigationBar.Tab.NONE);
    }

    /**
     * Signed-in users go straight to loading their account. Others get the sign-in tabs with
     * OPEN_ORDER_DETAILS as the post-login action, so a successful login can continue the checkout
     * through onSignInSuccess.
     */
    public void onCheckoutClick() {
        if (GuestPrefs.getInstance().isLoggedIn(this)) {
            loadCustomerAndContinue();
        } else {
            pushFragment(SignInTabsFragment.newInstance(-1L, SignInTabsFragment.PostLoginAction.OPEN_ORDER_DETAILS, true));
        }
    }

    public void onHomeWishlistClick() {
        pushFragment(new WishlistFragment());
    }

    public void onWishlistShown() {
        setDrawerEnabled(ToolbarView.hasMenuButton(AppSettings.getTopBarListPage()));
        setBottomNavEnabled(true);
        setTabBarVisibility(true, true);
        updateTabSelection(BottomNavigationBar.Tab.WISHLIST);
    }

    /**
     * A null page id shows a fixed toast instead of opening anything.
     */
    public void onOpenPageContent(Long pageId) {
        if (pageId != null) {
            pushFragment(PageFragment.newInstance(pageId));
        } else {
            Toast.makeText(this, "Page is not exist!", Toast.LENGTH_SHORT).show();
        }
    }

    public void onWishlistBack() {
        onBackPressed();
    }

    /**
     * Routes a page block by its link type. The link URL is parsed as an id where needed, with -1
     * when it is not a number. A category opens the category list only when it is found, is not a
     * products-type display and has sub-categories. Otherwise it opens a products overview by the
     * parsed id, with null sorting when the category is unknown. Product and page links are
     * ignored on -1, custom URLs go through openUrl, and brand links open a newest-first overview
     * with sort and filter hidden. NONE and unmatched types do nothing.
     */
    public final void handleBannerLink(PageSettings.PageBlock banner) {
        ProductsOverviewFragment.PageType pageType = ProductsOverviewFragment.PageType.OVERVIEW;
        if (banner.getLinkType() != PageSettings.PageBlock.LinkType.NONE.id()) {
            if (banner.getLinkType() == PageSettings.PageBlock.LinkType.CATEGORY.id()) {
                Category category = FilterUtils.findCategory(FilterUtils.parseLong(banner.getLinkUrl(), -1L), AppUtils.getCategories());
                if (category != null && !category.getDisplayType().equals(Category.CategoryDisplayType.PRODUCTS.getId())
                        && category.getSubCategories() != null && !category.getSubCategories().isEmpty()) {
                    pushFragment(CategoriesFragment.newInstance(-1L, category.getName(), category));
                } else { // PRODUCTS type or default
                    Bundle args = new Bundle();
                    productsPreviewType = AppSettings.getPreviewType(AppSettings.getPreviewTypes()[0]);
                    args.putSerializable("productsPreviewType", productsPreviewType);
                    // Sorting is taken from the category when it is in the loaded list. Otherwise
                    // null is sent, and null is also what gets stored as the checkpoint.
                    productsSortingType = category != null ? category.getSortingType() : null;
                    args.putSerializable("productsSortingType", productsSortingType);
                    productsLoadingType = ProductsOverviewFragment.ProductsLoadingType.BY_CATEGORY_ID;
                    args.putSerializable("productsLoadingType", productsLoadingType);
                    args.putSerializable("pageType", pageType);
                    args.putLong("selectedNavDrawerId", -1L);
                    args.putLong("selectedCategoryId", FilterUtils.parseLong(banner.getLinkUrl(), -1L));
                    AppUtils.clearFilterResults();
                    Fragment fragment = new ProductsOverviewFragment();
                    fragment.setArguments(args);
                    pushFragment(fragment);
                }
            } else if (banner.getLinkType() == PageSettings.PageBlock.LinkType.PRODUCT.id()) {
                // This local shadows the productId field, so opening a product from a banner
                // leaves the field used after sign-in unchanged.
                long productId = FilterUtils.parseLong(banner.getLinkUrl(), -1L);
                if (productId != -1L) {
                    pushFragment(AppSettings.newProductFragment(productId));
                }
            } else if (banner.getLinkType() == PageSettings.PageBlock.LinkType.PAGE.id()) {
                long pageId = FilterUtils.parseLong(banner.getLinkUrl(), -1L);
                if (pageId != -1L) {
                    pushFragment(PageFragment.newInstance(pageId));
                }
            } else if (banner.getLinkType() == PageSettings.PageBlock.LinkType.CUSTOM_URL.id()) {
                if (!openUrl(banner.getLinkUrl())) {
                    Toast.makeText(this, AppUtils.getString(R.string.error_url_not_found), Toast.LENGTH_LONG).show();
                }
            } else if (banner.getLinkType() == PageSettings.PageBlock.LinkType.BRAND.id()) {
                Bundle args = new Bundle();
                productsPreviewType = AppSettings.getPreviewType(AppSettings.getPreviewTypes()[0]);
                args.putSerializable("productsPreviewType", productsPreviewType);
                productsSortingType = SortingOption.NEWEST;
                args.putSerializable("productsSortingType", productsSortingType);
                productsLoadingType = ProductsOverviewFragment.ProductsLoadingType.BY_BRAND_ID;
                args.putSerializable("productsLoadingType", productsLoadingType);
                args.putSerializable("pageType", pageType);
                args.putLong("selectedNavDrawerId", -1L);
                args.putLong("selectedBrandId", FilterUtils.parseLong(banner.getLinkUrl(), -1L));
                args.putBoolean("forceHideSortFilter", true);
                AppUtils.clearFilterResults();
                Fragment fragment = new ProductsOverviewFragment();
                fragment.setArguments(args);
                pushFragment(fragment);
            }
        }
    }

    /**
     * Sign-in locks the drawer and both disables and hides the tab bar. force=true keeps the bar
     * hidden after the keyboard closes.
     */
    public void onSignInShown() {
        setDrawerEnabled(false);
        setBottomNavEnabled(false);
        setTabBarVisibility(false, true);
    }

    @Override
    public void openPageBlock(PageSettings.PageBlock banner) {
        if (banner != null) {
            handleBannerLink(banner);
        }
    }

    /**
     * Starts checkout for the current user. With no stored customer id or identifier but both
     * guest addresses saved, it uses the stored guest contact and addresses and sends no request.
     * Otherwise, when b.a() is false it shows the no-connection snackbar, and when it is true it
     * shows the loading state and fetches the account. In the response, the phone-number rule is
     * checked before the mobile rule and both before addresses. Only an account with both a
     * delivery and a billing address reaches CustomerData; otherwise a dialog offers
     * AddAddressFragment.
     */
    public final void loadCustomerAndContinue() {
        String customerId = GuestPrefs.getInstance().getString(this, "customer_id", null);
        String customerIdentifier = GuestPrefs.getInstance().getString(this, "customer_identifier", null);
        if (customerId == null && customerIdentifier == null
                && GuestPrefs.getInstance().hasGuestAddress(this, GuestAddressFragment.AddressType.DELIVERY)
                && GuestPrefs.getInstance().hasGuestAddress(this, GuestAddressFragment.AddressType.BILLING)) {
            // guest checkout
            orderCustomerInfo = GuestPrefs.getInstance().getGuestCustomer(this);
            // For a guest the list is cleared and refilled in place. The account path below
            // replaces the field with the account's own list instead.
            orderAddresses.clear();
            orderAddresses.addAll(GuestPrefs.getInstance().getGuestAddresses(this));
            pushFragment(CustomerData.newInstance(orderCustomerInfo, orderAddresses));
        } else if (!ApptonizeApplication.b.a()) {
            // The retry action runs the whole method again, so the guest and b.a() checks are
            // repeated before any request is made.
            AppUtils.makeSnackbar(coordinatorLayout, AppUtils.getString(R.string.snackbar_no_connection),
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction(AppUtils.getString(R.string.snackbar_retry), view -> loadCustomerAndContinue());
        } else {
            // Switches to the loading layout only when the bar is not already visible, so a second
            // call does not change views that are already hidden.
            if (progressBar != null && progressBar.getVisibility() != View.VISIBLE) {
                coordinatorLayout.setVisibility(View.GONE);
                bottomNavigationBarShadow.setVisibility(View.GONE);
                bottomNavigationBarContainer.setVisibility(View.GONE);
                setDrawerEnabled(false);
                progressBar.setVisibility(View.VISIBLE);
            }
            // Kept in customerCall for onPause. onPause calls hideLoading itself before
            // cancelling, because a cancelled call returns from both callbacks before reaching
            // their own hideLoading.
            customerCall = AppUtils.getApiClient(false).getAccount(customerId, customerIdentifier);
            customerCall.enqueue(new Callback<Customer2>() {
                @Override
                public void onResponse(Call<Customer2> call, Response<Customer2> response) {
                    // ignore cancelled calls
                    if (call.isCanceled()) {
                        return;
                    }
                    if (LaunchFlags.getInstance().debug) {
                        Log.d(LOG_TAG, "UserManagementAccountGet onResponse, isSuccessful = " + response.isSuccessful());
                    }

                    // Loading is hidden before any branch, so every toast, dialog or pushed screen
                    // below appears over the restored layout.
                    hideLoading();
                    if (!response.isSuccessful()) {
                        // A failed response is parsed into ErrorResponse and its messages are
                        // joined with a comma and a line break. For example, two messages A and B
                        // show as A, a comma, a new line, then B.
                        ErrorResponse error = AppUtils.parseError(response);
                        Toast.makeText(MainActivity.this, TextUtils.join(",\n", error.getErrorMessage()),
                                Toast.LENGTH_LONG).show();
                    } else {
                        Customer2 account = response.body();
                        if (account != null && account.getCustomer() != null) {
                            orderCustomerInfo = account.getCustomer();
                            // A required phone number that is null or only whitespace stops
                            // checkout with the phone dialog. The mobile-number rule is checked
                            // only when the phone rule passes.
                            if (AppSettings.isPhoneNumberRequired() && (orderCustomerInfo.getPhoneNumber() == null
                                    || orderCustomerInfo.getPhoneNumber().trim().isEmpty())) {
                                onPhoneNumberRequired(account);
                            } else if (AppSettings.isMobilePhoneNumberRequired()
                                    && (orderCustomerInfo.getMobilePhoneNumber() == null
                                    || orderCustomerInfo.getMobilePhoneNumber().trim().isEmpty())) {
                                onMobilePhoneNumberRequired(account);
                            } else if (account.getAddresses() != null
                                    && AddressUtils.findDeliveryAddress(account.getAddresses()) != null
                                    && AddressUtils.findBillingAddress(account.getAddresses()) != null) {
                                if (account.getAddresses() != null && !account.getAddresses().isEmpty()) {
                                    // orderAddresses now refers to the account's own list, which
                                    // is the list CustomerData receives.
                                    orderAddresses = account.getAddresses();
                                    pushFragment(CustomerData.newInstance(orderCustomerInfo, orderAddresses));
                                }
                            } else {
                                // Returns while the address dialog is already showing, so a second
                                // response cannot stack another copy.
                                Dialog dialog = addressDialog;
                                if (dialog != null && dialog.isShowing()) {
                                    return;
                                }
                                // Close does nothing. OK opens AddAddressFragment with the current
                                // contact and addresses and OPEN_ORDER_DETAILS as the follow-up
                                // action, which showAddressList later acts on.
                                addressDialog = AppUtils.showDialog(MainActivity.this, null,
                                        AppUtils.getString(R.string.delivery_billing_addresses_missing),
                                        AppUtils.getString(R.string.alert_dialog_close), (di, which) -> {},
                                        AppUtils.getString(R.string.alert_dialog_ok),
                                        (di, which) -> pushFragment(AddAddressFragment.newInstance(orderCustomerInfo,
                                                orderAddresses, AddAddressFragment.ActionAfter.OPEN_ORDER_DETAILS)));
                                addressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                addressDialog.show();
                            }
                        } else {
                            // A successful response with no body or no customer is treated like a
                            // failed load and shows the same toast as onFailure.
                            Toast.makeText(MainActivity.this, AppUtils.getString(R.string.userprofile_load_failed),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<Customer2> call, Throwable t) {
                    // ignore cancelled calls
                    if (call.isCanceled()) {
                        return;
                    }
                    if (LaunchFlags.getInstance().error) {
                        Log.e(LOG_TAG, "UserManagementAccountGet onFailure " + t.getMessage());
                    }
                    hideLoading();
                    Toast.makeText(MainActivity.this, AppUtils.getString(R.string.userprofile_load_failed),
                            Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public void onProductsSearchClick() {
        pushFragment(new SearchFragment());
    }

    public void onSearchBack() {
        onBackPressed();
    }

    public void onSignInBack() {
        onBackPressed();
    }

    /**
     * Returns true for any non-empty URL, even when opening it then fails. Only null or empty
     * gives false, which every caller turns into the not-found toast. A whatsapp: prefix opens
     * WhatsApp with the configured number and ignores the rest of the URL. A zendesk: prefix opens
     * the chat. Anything else goes to a Custom Tab, with a lambda that starts a plain ACTION_VIEW
     * intent passed as the alternative handler.
     */
    public final boolean openUrl(String url) {
        if (url != null && !url.isEmpty()) {
            if (url.startsWith("whatsapp:")) {
                FilterUtils.openWhatsapp(this, AppUtils.getSettings().getGeneral().getWhatsapp());
            } else if (url.startsWith("zendesk:")) {
                openChat();
            } else {
                try {
                    AppUtils.openCustomTab(this, new CustomTabsIntent.Builder().build(), FilterUtils.parseUri(url, true),
                            (activity, uri) -> startActivity(new Intent("android.intent.action.VIEW", uri)));
                } catch (ActivityNotFoundException e) {
                    // A missing handler for the URL is recorded in Crashlytics instead of
                    // crashing, and the method still returns true.
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }
            return true;
        }
        return false;
    }

    public void onHomeCartClick() {
        pushFragment(new ShoppingCartFragment());
    }

    /**
     * Builds one chat configuration with agent availability and transcript on, offline and
     * pre-chat forms off, name and email required, and phone and department hidden. A signed-in
     * user with a stored name and email starts messaging at once. Anyone else gets
     * StartChatDialogFragment, whose startChat callback passes the typed name and email to
     * startChatMessaging with this same builder.
     */
    public final void openChat() {
        final ChatConfiguration.Builder chatConfigurationBuilder = ChatConfiguration.builder()
                .withAgentAvailabilityEnabled(true)
                .withOfflineFormEnabled(false)
                .withTranscriptEnabled(true)
                .withPreChatFormEnabled(false)
                .withNameFieldStatus(PreChatFormFieldStatus.REQUIRED)
                .withEmailFieldStatus(PreChatFormFieldStatus.REQUIRED)
                .withPhoneFieldStatus(PreChatFormFieldStatus.HIDDEN)
                .withDepartmentFieldStatus(PreChatFormFieldStatus.HIDDEN);

        if (GuestPrefs.getInstance().isLoggedIn(this)
                && GuestPrefs.getInstance().getString(this, "customer_name", null) != null
                && GuestPrefs.getInstance().getString(this, "customer_email", null) != null) {
            Chat.INSTANCE.providers().profileProvider().setVisitorInfo(
                    VisitorInfo.builder()
                            .withName(GuestPrefs.getInstance().getString(this, "customer_name", null))
                            .withEmail(GuestPrefs.getInstance().getString(this, "customer_email", null))
                            .build(),
                    null);

            MessagingConfiguration.Builder messagingConfigurationBuilder = MessagingActivity.builder();
            messagingConfigurationBuilder.withEngines(ChatEngine.engine());
            startActivityForResult(messagingConfigurationBuilder.intent(this, chatConfigurationBuilder.build()), 3);
        } else {
            // Returns while an earlier chat dialog is still added, so only one is attached at a
            // time.
            Fragment fragment = chatFragment;
            if (fragment != null && fragment.isAdded()) {
                return;
            }
            // ask for name and e-mail before starting the chat
            chatFragment = new StartChatDialogFragment();
            chatFragment.chatListener = new ChatStartListener() {
                // Left empty. Only startChat leads anywhere from this dialog.
                @Override
                public void onChatStart(String url, String title) {
                }

                @Override
                public void startChat(String name, String email) {
                    startChatMessaging(chatConfigurationBuilder, name, email);
                }
            };
            chatFragment.setCancelable(true);
            // The dialog is added by tag through a transaction. onPause calls dismiss on it.
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(chatFragment, StartChatDialogFragment.class.getSimpleName());
            ft.commit();
        }
    }

    public void onProductPageSearchClick() {
        pushFragment(new SearchFragment());
    }

    /**
     * Whether product pages show the tab bar comes from the product-page setting and is not fixed.
     * The tab highlight is cleared either way.
     */
    public void onProductPageShown() {
        setDrawerEnabled(ToolbarView.hasMenuButton(AppSettings.getTopBarProductPage()));
        if (AppUtils.getSettings().getProductPage().isShowTabBar()) {
            setBottomNavEnabled(true);
            setTabBarVisibility(true, true);
        } else {
            setBottomNavEnabled(false);
            setTabBarVisibility(false, true);
        }
        updateTabSelection(BottomNavigationBar.Tab.NONE);
    }

    /**
     * Brand lists use the category-page top bar setting for the drawer and highlight the drawer
     * item by id.
     */
    public void onBrandsShown(long navDrawerId) {
        setDrawerEnabled(ToolbarView.hasMenuButton(AppSettings.getTopBarCategoryPage()));
        setBottomNavEnabled(true);
        setTabBarVisibility(true, true);
        this.navDrawerId = navDrawerId;
        setNavSelection(navDrawerId);
        updateTabSelection(BottomNavigationBar.Tab.NONE);
    }

    /**
     * Routes a deep link by its query parameters. category_id takes precedence, then brand_id.
     * With neither, the whole link is treated as a product URL when UrlValidator accepts it. Ids
     * that FilterUtils.toLong turns into null are ignored. The product-page layout's ordinal
     * chooses one of sixteen product screen classes, and each gets the link as productUrl.
     */
    public final void handleDeepLink(Uri deepLink) {
        ProductsOverviewFragment.PageType pageType = ProductsOverviewFragment.PageType.OVERVIEW;
        String categoryParameter = deepLink.getQueryParameter("category_id");
        ProductReviewsFragment productFragment = null;
        // Only the presence of category_id is checked here. A link carrying both parameters with a
        // non-numeric category value therefore opens nothing, because brand_id is never reached.
        if (categoryParameter != null) {
            Long categoryId = FilterUtils.toLong(deepLink.getQueryParameter("category_id"));
            if (categoryId != null) {
                Category category = FilterUtils.findCategory(categoryId, AppUtils.getCategories());
                Bundle args = new Bundle();
                productsPreviewType = AppSettings.getPreviewType(AppSettings.getPreviewTypes()[0]);
                args.putSerializable("productsPreviewType", productsPreviewType);
                productsSortingType = category != null ? category.getSortingType() : null;
                args.putSerializable("productsSortingType", productsSortingType);
                productsLoadingType = ProductsOverviewFragment.ProductsLoadingType.BY_CATEGORY_ID;
                args.putSerializable("productsLoadingType", productsLoadingType);
                args.putSerializable("pageType", pageType);
                args.putLong("selectedNavDrawerId", -1L);
                args.putLong("selectedCategoryId", categoryId);
                AppUtils.clearFilterResults();
                Fragment fragment = new ProductsOverviewFragment();
                fragment.setArguments(args);
                pushFragment(fragment);
            }
        } else if (deepLink.getQueryParameter("brand_id") != null) {
            Long brandId = FilterUtils.toLong(deepLink.getQueryParameter("brand_id"));
            if (brandId != null) {
                Bundle args = new Bundle();
                productsPreviewType = AppSettings.getPreviewType(AppSettings.getPreviewTypes()[0]);
                args.putSerializable("productsPreviewType", productsPreviewType);
                productsSortingType = SortingOption.NEWEST;
                args.putSerializable("productsSortingType", productsSortingType);
                productsLoadingType = ProductsOverviewFragment.ProductsLoadingType.BY_BRAND_ID;
                args.putSerializable("productsLoadingType", productsLoadingType);
                args.putSerializable("pageType", pageType);
                args.putLong("selectedNavDrawerId", -1L);
                args.putLong("selectedBrandId", brandId);
                args.putBoolean("forceHideSortFilter", true);
                AppUtils.clearFilterResults();
                Fragment fragment = new ProductsOverviewFragment();
                fragment.setArguments(args);
                pushFragment(fragment);
            }
        } else {
            String url = deepLink.toString();
            if (UrlValidator.getInstance().isValid(url)) {
                // The sixteen cases differ only in the class created. The ordinal order of the
                // layout setting decides which class each case builds.
                Bundle productFragmentArgs = new Bundle();
                // product page variant depends on the configured layout
                switch (AppUtils.getSettings().getProductPage().getPageLayout().ordinal()) {
                    case 0:
                        productFragment = new ProductPageFragment8();
                        productFragmentArgs.putString("productUrl", url);
                        productFragment.setArguments(productFragmentArgs);
                        break;
                    case 1:
                        productFragment = new ProductPageFragment9();
                        productFragmentArgs.putString("productUrl", url);
                        productFragment.setArguments(productFragmentArgs);
                        break;
                    case 2:
                        productFragment = new ProductPageFragment();
                        productFragmentArgs.putString("productUrl", url);
                        productFragment.setArguments(productFragmentArgs);
                        break;
                    case 3:
                        productFragment = new ProductFragment();
                        productFragmentArgs.putString("productUrl", url);
                        productFragment.setArguments(productFragmentArgs);
                        break;
                    case 4:
                        productFragment = new ProductPageFragment2();
                        productFragmentArgs.putString("productUrl", url);
                        productFragment.setArguments(productFragmentArgs);
                        break;
                    case 5:
                        productFragment = new ProductPageFragment4();
                        productFragmentArgs.putString("productUrl", url);
                        productFragment.setArguments(productFragmentArgs);
                        break;
                    case 6:
                        productFragment = new ProductFragment2();
                        productFragmentArgs.putString("productUrl", url);
                        productFragment.setArguments(productFragmentArgs);
                        break;
                    case 7:
                        productFragment = new ProductPageFragment6();
                        productFragmentArgs.putString("productUrl", url);
                        productFragment.setArguments(productFragmentArgs);
                        break;
                    case 8:
                        productFragment = new ProductFragment4();
                        productFragmentArgs.putString("productUrl", url);
                        productFragment.setArguments(productFragmentArgs);
                        break;
                    case 9:
                        productFragment = new ProductPageFragment3();
                        productFragmentArgs.putString("productUrl", url);
                        productFragment.setArguments(productFragmentArgs);
                        break;
                    case 10:
                        productFragment = new ProductPageFragment5();
                        productFragmentArgs.putString("productUrl", url);
                        productFragment.setArguments(productFragmentArgs);
                        break;
                    case 11:
                        productFragment = new ProductFragment3();
                        productFragmentArgs.putString("productUrl", url);
                        productFragment.setArguments(productFragmentArgs);
                        break;
                    case 12:
                        productFragment = new ProductFragment5();
                        productFragmentArgs.putString("productUrl", url);
                        productFragment.setArguments(productFragmentArgs);
                        break;
                    case 13:
                        productFragment = new ProductFragment7();
                        productFragmentArgs.putString("productUrl", url);
                        productFragment.setArguments(productFragmentArgs);
                        break;
                    case 14:
                        productFragment = new ProductPageFragment7();
                        productFragmentArgs.putString("productUrl", url);
                        productFragment.setArguments(productFragmentArgs);
                        break;
                    case 15:
                        productFragment = new ProductFragment6();
                        productFragmentArgs.putString("productUrl", url);
                        productFragment.setArguments(productFragmentArgs);
                        break;
                    default:
                        break;
                }
                pushFragment(productFragment);
            }
        }
    }

    @Override
    public void showSpecifications(ArrayList<Product2.ProductSpecification> data) {
        // Specifications are passed as a parcelable list under specificationsList. The
        // specifications screen handles them from there.
        Fragment fragment = new SpecificationsFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("specificationsList", data);
        fragment.setArguments(args);
        pushFragment(fragment);
    }

    /**
     * Loads the given ids with post-sorting and no sorting option. Line breaks in the
     * recently_viewed label become spaces so the toolbar title stays on one line.
     */
    public void onRecentlyViewedClick(long[] productsIds) {
        Bundle args = new Bundle();
        productsPreviewType = AppSettings.getPreviewType(AppSettings.getPreviewTypes()[0]);
        args.putSerializable("productsPreviewType", productsPreviewType);
        productsSortingType = null;
        args.putSerializable("productsSortingType", null);
        productsLoadingType = ProductsOverviewFragment.ProductsLoadingType.BY_PRODUCTS_IDS_POST_SORTING;
        args.putSerializable("productsLoadingType", productsLoadingType);
        args.putSerializable("pageType", ProductsOverviewFragment.PageType.OVERVIEW);
        args.putLong("selectedNavDrawerId", -1L);
        args.putString("toolbarTitle", AppUtils.getString(R.string.recently_viewed).replace("\n", " "));
        args.putSerializable("productsIds", productsIds);
        args.putBoolean("forceHideSortFilter", true);
        AppUtils.clearFilterResults();
        Fragment fragment = new ProductsOverviewFragment();
        fragment.setArguments(args);
        pushFragment(fragment);
    }

    /**
     * Follow-up action ordinal 0 simply goes back. Ordinal 1 pops the top two entries and opens
     * CustomerData with the saved address book plus the purchase order, discount code and comments
     * stored earlier by openContactAddress. Other ordinals do nothing.
     */
    @Override
    public void onAddressSaved(EditAddressFragment.ActionAfter payload, ArrayList<Customer2.Address> addressBook) {
        int ordinal = payload.ordinal();
        if (ordinal != 0) {
            if (ordinal == 1) {
                FragmentManager fm = getSupportFragmentManager();
                if (fm.getBackStackEntryCount() > 0) {
                    fm.popBackStack(fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 2).getId(),
                            FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                pushFragment(CustomerData.newInstance(orderCustomerInfo, addressBook, purchaseOrderData,
                        appliedDiscountCode, userComments));
            }
        } else {
            onBackPressed();
        }
    }

    /**
     * Routes a drawer item by its menu type. The drawer id is stored first so later overviews and
     * filter results keep the highlight. Category items open the category list only when the
     * category is found, is not a products-type display, has sub-categories and the menu style is
     * neither MENU_7 nor MENU_8; otherwise they open an overview. Settings opens the profile or,
     * when signed out, sign-in with OPEN_MY_PROFILE.
     */
    public boolean handleNavItemClick(long navDrawerId, shop.model.MenuItem2 item) {
        ProductsOverviewFragment.PageType pageType = ProductsOverviewFragment.PageType.OVERVIEW;

        if (LaunchFlags.getInstance().debug) {
            Log.d(LOG_TAG, "nav drawer item clicked, id=" + navDrawerId);
        }

        // checkpoint
        this.navDrawerId = navDrawerId;

        // NONE items, and types not matched below, only update the stored drawer id.
        if (item.getType() != shop.model.MenuItem2.MenuType.NONE) {
            if (item.getType() == shop.model.MenuItem2.MenuType.CATEGORY) {
                Category category = FilterUtils.findCategory(FilterUtils.parseLong(item.getUrl(), -1L), AppUtils.getCategories());
                if (category != null && !category.getDisplayType().equals(Category.CategoryDisplayType.PRODUCTS.getId())
                        && category.getSubCategories() != null && !category.getSubCategories().isEmpty()
                        && AppSettings.getMenuType() != AppConfig.NavigationConfig.MenuStyle.MENU_7
                        && AppSettings.getMenuType() != AppConfig.NavigationConfig.MenuStyle.MENU_8) {
                    pushFragment(CategoriesFragment.newInstance(navDrawerId, category.getName(), category));
                } else { // PRODUCTS type or default
                    Bundle args = new Bundle();
                    productsPreviewType = AppSettings.getPreviewType(AppSettings.getPreviewTypes()[0]);
                    args.putSerializable("productsPreviewType", productsPreviewType);
                    productsSortingType = category != null ? category.getSortingType() : null;
                    args.putSerializable("productsSortingType", productsSortingType);
                    productsLoadingType = ProductsOverviewFragment.ProductsLoadingType.BY_CATEGORY_ID;
                    args.putSerializable("productsLoadingType", productsLoadingType);
                    args.putSerializable("pageType", pageType);
                    args.putLong("selectedNavDrawerId", navDrawerId);
                    args.putLong("selectedCategoryId", FilterUtils.parseLong(item.getUrl(), -1L));
                    AppUtils.clearFilterResults();
                    Fragment fragment = new ProductsOverviewFragment();
                    fragment.setArguments(args);
                    pushFragment(fragment);
                }
            } else if (item.getType() == shop.model.MenuItem2.MenuType.PAGE) {
                long pageId = FilterUtils.parseLong(item.getUrl(), -1L);
                if (pageId != -1L) {
                    pushFragment(PageFragment.newInstance(pageId));
                }
            } else if (item.getType() == shop.model.MenuItem2.MenuType.CUSTOM_URL) {
                if (!openUrl(item.getUrl())) {
                    Toast.makeText(this, AppUtils.getString(R.string.error_url_not_found), Toast.LENGTH_LONG).show();
                }
            } else if (item.getType() == shop.model.MenuItem2.MenuType.BRAND) {
                Bundle args = new Bundle();
                productsPreviewType = AppSettings.getPreviewType(AppSettings.getPreviewTypes()[0]);
                args.putSerializable("productsPreviewType", productsPreviewType);
                productsSortingType = SortingOption.NEWEST;
                args.putSerializable("productsSortingType", productsSortingType);
                productsLoadingType = ProductsOverviewFragment.ProductsLoadingType.BY_BRAND_ID;
                args.putSerializable("productsLoadingType", productsLoadingType);
                args.putSerializable("pageType", pageType);
                args.putLong("selectedNavDrawerId", navDrawerId);
                args.putLong("selectedBrandId", FilterUtils.parseLong(item.getUrl(), -1L));
                args.putBoolean("forceHideSortFilter", true);
                AppUtils.clearFilterResults();
                Fragment fragment = new ProductsOverviewFragment();
                fragment.setArguments(args);
                pushFragment(fragment);
            } else if (item.getType() == shop.model.MenuItem2.MenuType.UI_HOME) {
                // Home clears the whole back stack and keeps this drawer id for the highlight.
                replaceFragment(HomeFragment.newInstance(navDrawerId), true);
            } else if (item.getType() == shop.model.MenuItem2.MenuType.UI_SETTINGS) {
                if (GuestPrefs.getInstance().isLoggedIn(this)) {
                    pushFragment(ProfileFragment.newInstance(navDrawerId));
                } else {
                    pushFragment(SignInTabsFragment.newInstance(navDrawerId,
                            SignInTabsFragment.PostLoginAction.OPEN_MY_PROFILE, false));
                }
            } else if (item.getType() == shop.model.MenuItem2.MenuType.UI_BRANDS) {
                Fragment fragment = new BrandsFragment();
                Bundle args = new Bundle();
                args.putLong("selectedNavDrawerId", navDrawerId);
                fragment.setArguments(args);
                pushFragment(fragment);
            }
        }
        // The same false is returned whether or not a screen was opened.
        return false;
    }

    public void onPageSearchClick() {
        pushFragment(new SearchFragment());
    }

    @Override
    public void onAddressRemoved(EditAddressFragment.ActionAfter payload, ArrayList<Customer2.Address> addressBook) {
        onBackPressed();
    }

    /**
     * The clicked category is looked up again in the loaded list by id. Layout CATEGORYPAGE_6
     * always goes to products. The overview uses the clicked category's id even when the lookup
     * fails, and then gets null sorting.
     */
    public void onCategoryClick(Category category) {
        Category selectedCategory = FilterUtils.findCategory(category.getId(), AppUtils.getCategories());
        if (selectedCategory != null && !selectedCategory.getDisplayType().equals(Category.CategoryDisplayType.PRODUCTS.getId())
                && selectedCategory.getSubCategories() != null && !selectedCategory.getSubCategories().isEmpty()
                && AppSettings.getCategoryPageType() != AppConfig.CategoryPageStyle.CategoryLayout.CATEGORYPAGE_6) {
            pushFragment(CategoriesFragment.newInstance(-1L, selectedCategory.getName(), selectedCategory));
        } else { // PRODUCTS type or default
            Bundle args = new Bundle();
            productsPreviewType = AppSettings.getPreviewType(AppSettings.getPreviewTypes()[0]);
            args.putSerializable("productsPreviewType", productsPreviewType);
            productsSortingType = selectedCategory != null ? selectedCategory.getSortingType() : null;
            args.putSerializable("productsSortingType", productsSortingType);
            productsLoadingType = ProductsOverviewFragment.ProductsLoadingType.BY_CATEGORY_ID;
            args.putSerializable("productsLoadingType", productsLoadingType);
            args.putSerializable("pageType", ProductsOverviewFragment.PageType.OVERVIEW);
            args.putLong("selectedNavDrawerId", -1L);
            args.putLong("selectedCategoryId", category.getId());
            AppUtils.clearFilterResults();
            Fragment fragment = new ProductsOverviewFragment();
            fragment.setArguments(args);
            pushFragment(fragment);
        }
    }

    /**
     * Gives the matching tab the active tint and every other tab the normal tint, then records the
     * selection. A value that is not a key of the bar, such as one used for no highlight, leaves
     * every tab normal.
     */
    public final void updateTabSelection(BottomNavigationBar.Tab type) {
        BottomNavigationBar bar = bottomNavigationBar;
        for (BottomNavigationBar.Tab tab : bar.items.keySet()) {
            if (type == tab) {
                ImageView icon = bar.items.get(tab).icon;
                Context context = bar.context;
                icon.setColorFilter(AppUtils.getSettings().getLayout().getTabBarIconsActiveColorInt(context));
                continue;
            }
            bar.items.get(tab).icon.setColorFilter(AppSettings.getTabBarIconsColor(bar.context));
        }
        selectedTab = type;
    }

    @Override
    public void onConfirmationClick(PageSettings.PageBlock banner) {
        if (banner != null) {
            handleBannerLink(banner);
        }
    }

    /**
     * -1 clears the highlight. Any other value selects by id and clears the type, which is the
     * reverse of setNavSelectionType. It does nothing before onCreate creates menuController.
     */
    public final void setNavSelection(long itemId) {
        ItemClickHandler menu = menuController;
        if (menu != null) {
            if (itemId == -1L) {
                menu.selectedId = null;
                menu.selectedType = null;
                menu.refreshAdapter();
            } else {
                menu.selectedId = itemId;
                menu.selectedType = null;
                menu.refreshAdapter();
            }
        }
    }

    public void onProfileBack() {
        onBackPressed();
    }

    @Override
    public void onAddAddress(Customer2.Contact customer, ArrayList<Customer2.Address> addressBook) {
        pushFragment(AddAddressFragment.newInstance(customer, addressBook, AddAddressFragment.ActionAfter.NONE));
    }

    public void onProductsBannerClick(PageSettings.PageBlock banner) {
        if (banner != null) {
            handleBannerLink(banner);
        }
    }

    /**
     * Highlights by menu type and clears the id, so one home or settings entry is marked whichever
     * id it was opened from. null clears both.
     */
    public final void setNavSelectionType(shop.model.MenuItem2.MenuType type) {
        ItemClickHandler menu = menuController;
        if (menu != null) {
            if (type == null) {
                menu.selectedId = null;
                menu.selectedType = null;
                menu.refreshAdapter();
            } else {
                menu.selectedId = null;
                menu.selectedType = type;
                menu.refreshAdapter();
            }
        }
    }

    public void onOrdersBack() {
        onBackPressed();
    }

    /**
     * Opens the block's brand as a newest-first overview with the sort and filter controls hidden.
     */
    @Override
    public void openContentBlock(ContentBlock brand) {
        Bundle args = new Bundle();
        productsPreviewType = AppSettings.getPreviewType(AppSettings.getPreviewTypes()[0]);
        args.putSerializable("productsPreviewType", productsPreviewType);
        productsSortingType = SortingOption.NEWEST;
        args.putSerializable("productsSortingType", productsSortingType);
        productsLoadingType = ProductsOverviewFragment.ProductsLoadingType.BY_BRAND_ID;
        args.putSerializable("productsLoadingType", productsLoadingType);
        args.putSerializable("pageType", ProductsOverviewFragment.PageType.OVERVIEW);
        args.putLong("selectedNavDrawerId", -1L);
        args.putLong("selectedBrandId", brand.getId());
        args.putBoolean("forceHideSortFilter", true);
        AppUtils.clearFilterResults();
        Fragment fragment = new ProductsOverviewFragment();
        fragment.setArguments(args);
        pushFragment(fragment);
    }

    public void onCategoriesCartClick() {
        pushFragment(new ShoppingCartFragment());
    }

    /**
     * With clearStack set, every back-stack entry is popped before the replace, so the new
     * fragment becomes the root without its own back entry and back then goes to the exit
     * confirmation. Nothing happens once the activity is finishing or destroyed.
     */
    public final void replaceFragment(Fragment fragment, boolean clearStack) {
        if (!isFinishing() && !isDestroyed()) {
            FragmentManager fm = getSupportFragmentManager();
            if (clearStack && fm.getBackStackEntryCount() > 0) {
                fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            // Unregistering before registering again keeps this listener registered at most once,
            // however many transactions run.
            if (backStackListener != null) {
                fm.unregisterFragmentLifecycleCallbacks(backStackListener);
            } else {
                backStackListener = new FragmentManager.FragmentLifecycleCallbacks() {
                    @Override
                    public void onFragmentCreated(FragmentManager fragmentManager, Fragment f, Bundle savedInstanceState) {
                        ItemClickHandler menu = MainActivity.this.menuController;
                        if (menu != null && menu.isDrawerOpen()) {
                            MainActivity.this.menuController.closeDrawer();
                        }
                    }
                };
            }
            fm.registerFragmentLifecycleCallbacks(backStackListener, false);
            FragmentTransaction transaction = fm.beginTransaction();
            // The tag is the class's canonical name. pushFragment and onBackPressed look fragments
            // up by back-stack entry name, and that name is the same string.
            transaction.replace(R.id.fragment_container, fragment, fragment.getClass().getCanonicalName());
            transaction.commit();
        }
    }

    @Override
    public void onForgotPasswordShown() {
        setDrawerEnabled(false);
        setBottomNavEnabled(false);
        setTabBarVisibility(false, true);
    }

    public void onCartHomeClick() {
        replaceFragment(HomeFragment.newInstance(-1L), true);
    }

    /**
     * Shares phoneDialog with the mobile-number prompt, so a second prompt is skipped while either
     * is showing. OK opens EditUserDetailsFragment for the account with its flag set to true.
     */
    @Override
    public void onPhoneNumberRequired(Customer2 account) {
        Dialog dialog = phoneDialog;
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        (phoneDialog = AppUtils.showDialog(this, null, AppUtils.getString(R.string.phone_number_required),
                AppUtils.getString(R.string.alert_dialog_close), (di, which) -> {},
                AppUtils.getString(R.string.alert_dialog_ok),
                (di, which) -> pushFragment(EditUserDetailsFragment.newInstance(account, true))))
                .requestWindowFeature(Window.FEATURE_NO_TITLE);
        phoneDialog.show();
    }

    /**
     * Replaces the container with the fragment and records it on the back stack under its
     * canonical class name. Only a products overview triggers the trimming first. An overview on
     * top is dropped, a search on top is dropped, and an overview directly below a search on top
     * is dropped together with everything above it. The pops are queued rather than run
     * immediately, so every check in this method reads the same, unchanged stack.
     */
    public void pushFragment(Fragment fragment) {
        if (!isFinishing() && !isDestroyed()) {
            FragmentManager fm = getSupportFragmentManager();
            boolean isProductsOverview = fragment instanceof ProductsOverviewFragment;
            // a products overview replaces the products overview on top of the stack
            if (isProductsOverview) {
                int count = fm.getBackStackEntryCount();
                if (count != 0) {
                    int last = count - 1;
                    // Looks the fragment up by the entry name, which is also the tag given in the
                    // transaction below.
                    if (fm.findFragmentByTag(fm.getBackStackEntryAt(last).getName()) instanceof ProductsOverviewFragment) {
                        fm.popBackStack(fm.getBackStackEntryAt(last).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                }
            }
            // ... and a search screen on top, with the products overview below it
            if (isProductsOverview) {
                int count = fm.getBackStackEntryCount();
                if (count != 0) {
                    int last = count - 1;
                    if (fm.findFragmentByTag(fm.getBackStackEntryAt(last).getName()) instanceof SearchFragment) {
                        fm.popBackStack(fm.getBackStackEntryAt(last).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                }
                // Pre-decrementing turns the count into the top index. For example, with [X,
                // Overview, Search] the top index 2 is the search and index 1 is an overview, so
                // popping index 1 inclusively removes both and leaves [X] before the new overview
                // is added.
                if (--count > 0 && fm.findFragmentByTag(fm.getBackStackEntryAt(count).getName()) instanceof SearchFragment) {
                    int previous = count - 1;
                    if (fm.findFragmentByTag(fm.getBackStackEntryAt(previous).getName()) instanceof ProductsOverviewFragment) {
                        fm.popBackStack(fm.getBackStackEntryAt(previous).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                }
            }
            if (backStackListener != null) {
                fm.unregisterFragmentLifecycleCallbacks(backStackListener);
            } else {
                backStackListener = new FragmentManager.FragmentLifecycleCallbacks() {
                    @Override
                    public void onFragmentCreated(FragmentManager fragmentManager, Fragment f, Bundle savedInstanceState) {
                        ItemClickHandler menu = MainActivity.this.menuController;
                        if (menu != null && menu.isDrawerOpen()) {
                            MainActivity.this.menuController.closeDrawer();
                        }
                    }
                };
            }
            fm.registerFragmentLifecycleCallbacks(backStackListener, false);
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.fragment_container, fragment, fragment.getClass().getCanonicalName());
            // The back-stack name equals the tag, which lets the trimming above and onBackPressed
            // find this fragment again.
            transaction.addToBackStack(fragment.getClass().getCanonicalName());
            transaction.commit();
        }
    }

    public void onOrderDetailsBack() {
        onBackPressed();
    }

    public void onChangePasswordShown() {
        setDrawerEnabled(false);
        setBottomNavEnabled(false);
        setTabBarVisibility(false, true);
    }

    /** @param force whether the visibility is remembered for when the keyboard hides */
    public final void setTabBarVisibility(boolean visible, boolean force) {
        // TABBAR_5 never shows the bar, whatever visible says. For example, visible=true with
        // TABBAR_5 hides both the container and the shadow and, with force, stores false.
        boolean showNavBar;
        if (visible && AppSettings.getTabBarType() != AppConfig.NavigationConfig.TabBarStyle.TABBAR_5) {
            showNavBar = true;
        } else {
            showNavBar = false;
        }
        if (force) {
            tabBarVisible = showNavBar;
        }
        FrameLayout container = bottomNavigationBarContainer;
        if (container != null) {
            container.setVisibility(showNavBar ? View.VISIBLE : View.GONE);
        }
        View shadow = bottomNavigationBarShadow;
        if (shadow != null) {
            shadow.setVisibility(showNavBar ? View.VISIBLE : View.GONE);
        }
    }

    public void onPageMenuClick() {
        menuController.openDrawer();
    }

    public void onPaymentBack() {
        onBackPressed();
    }

    /**
     * Stores the purchase order, discount code and comments so onBackPressed can rebuild
     * CustomerData when the user leaves the picker.
     */
    public void onSelectAddressClick(AddressesPickerFragment.AddressType addressType, String billingId, String deliveryId,
                                     PurchaseOrder data, String appliedDiscountCode, String userComments) {
        purchaseOrderData = data;
        this.appliedDiscountCode = appliedDiscountCode;
        this.userComments = userComments;
        Fragment fragment = new AddressesPickerFragment();
        Bundle args = new Bundle();
        args.putSerializable("addressType", addressType);
        args.putString("billingId", billingId);
        args.putString("deliveryId", deliveryId);
        fragment.setArguments(args);
        pushFragment(fragment);
    }

    /**
     * Does nothing while the update dialog or an earlier rate dialog is up. Both buttons set
     * rate_banner_shown, which every caller checks. The rate button also opens the store unless
     * the availability check returns 1.
     */
    public final void showRateBanner() {
        Dialog dialog = updateDialog;
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        Fragment fragment = rateFragment;
        if (fragment != null && fragment.isAdded()) {
            return;
        }
        rateFragment = new RateAppDialog();
        rateFragment.listener = new RatingListener() {
            @Override public void onNoThanksClicked() { onCloseClick(); }
            @Override public void onRateUsClicked() { onRateClick(); }

            public void onCloseClick() {
                GuestPrefs.getInstance().putBoolean(MainActivity.this, "rate_banner_shown", true);
            }

            public void onRateClick() {
                GuestPrefs.getInstance().putBoolean(MainActivity.this, "rate_banner_shown", true);
                if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(MainActivity.this) != 1) {
                    Activity activity = MainActivity.this;
                    FilterUtils.openPlayStore(activity, activity.getPackageName());
                } else {
                    Toast.makeText(MainActivity.this, AppUtils.getString(R.string.error_google_play_services_missing),
                            Toast.LENGTH_SHORT).show();
                }
            }
        };
        rateFragment.setCancelable(true);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(rateFragment, RateAppDialog.class.getSimpleName());
        ft.commit();
    }

    public void onEditUserDetailsShown() {
        setDrawerEnabled(false);
        setBottomNavEnabled(false);
        setTabBarVisibility(false, true);
    }

    public void onProductsCartClick() {
        pushFragment(new ShoppingCartFragment());
    }

    public void onAddressesBack() {
        onBackPressed();
    }

    /**
     * Runs only when b.a() is true and both ids are present. It fetches the user's orders and
     * sorts them newest first by dateAdd, parsed with an offset-aware yyyy-MM-dd'T'HH:mm:ssZ
     * pattern. When there are at least ordersCount orders it fetches the newest one. The banner
     * shows only if that order's payment status, trimmed and compared ignoring case, equals PAID's
     * value. Both calls are kept so onPause can cancel them.
     */
    public final void checkOrdersForRating(final String customerId, final String customerIdentifier,
                                           final int ordersCount) {
        if (ApptonizeApplication.b.a() && customerId != null && customerIdentifier != null) {
            final ShopApi apiClient = AppUtils.getApiClient(false);
            ordersCall = apiClient.getUserOrders(customerId, customerIdentifier);
            ordersCall.enqueue(new Callback<ArrayList<OrderSummary>>() {
                @Override
                public void onResponse(Call<ArrayList<OrderSummary>> call, Response<ArrayList<OrderSummary>> response) {
                    if (call.isCanceled()) {
                        return;
                    }
                    if (LaunchFlags.getInstance().debug) {
                        Log.d(LOG_TAG, "UserManagementOrders onResponse, isSuccessful = " + response.isSuccessful());
                    }
                    if (response.isSuccessful()) {
                        ArrayList<OrderSummary> orders = response.body();
                        if (orders != null && !orders.isEmpty()) {
                            final DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZ");
                            // newest order first
                            Collections.sort(orders, Collections.reverseOrder((object1, object2) -> {
                                // Dates that fail to parse compare as equal instead of aborting
                                // the sort, and the exception is recorded in Crashlytics.
                                try {
                                    return formatter.withOffsetParsed().parseDateTime(object1.getDateAdd())
                                            .compareTo(formatter.withOffsetParsed().parseDateTime(object2.getDateAdd()));
                                } catch (UnsupportedOperationException | IllegalArgumentException
                                        | NullPointerException | ClassCastException e) {
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                    e.printStackTrace();
                                    return 0;
                                }
                            }));
                            // Both call sites in this class pass the threshold only when it is 1,
                            // so a single order is enough there.
                            if (orders.size() >= ordersCount) {
                                // After the reverse sort, index 0 is the newest order. Its details
                                // are needed because the summary list does not carry a payment
                                // status.
                                orderCall = apiClient.getUserOrder(orders.get(0).getId(), customerId, customerIdentifier);
                                orderCall.enqueue(new Callback<Order>() {
                                    @Override
                                    public void onResponse(Call<Order> call, Response<Order> response) {
                                        if (call.isCanceled()) {
                                            return;
                                        }
                                        if (LaunchFlags.getInstance().debug) {
                                            Log.d(LOG_TAG, "UserManagementOrder onResponse, isSuccessful = "
                                                    + response.isSuccessful());
                                        }
                                        if (response.isSuccessful()) {
                                            Order order = response.body();
                                            if (order != null && order.getPaymentStatus().trim()
                                                    .equalsIgnoreCase(Order.OrderStatus.PAID.value())) {
                                                showRateBanner();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<Order> call, Throwable t) {
                                        if (call.isCanceled()) {
                                            return;
                                        }
                                        if (LaunchFlags.getInstance().error) {
                                            Log.e(LOG_TAG, "UserManagementOrder onFailure " + t.getMessage());
                                        }
                                    }
                                });
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<ArrayList<OrderSummary>> call, Throwable t) {
                    if (call.isCanceled()) {
                        return;
                    }
                    if (LaunchFlags.getInstance().error) {
                        Log.e(LOG_TAG, "UserManagementOrders onFailure " + t.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Profile-related screens keep the drawer locked, show the tab bar, highlight the UI_SETTINGS
     * menu type and mark the PROFILE tab.
     */
    public void onProfileShown(long navDrawerId) {
        setDrawerEnabled(false);
        setBottomNavEnabled(true);
        setTabBarVisibility(true, true);
        this.navDrawerId = navDrawerId;
        setNavSelectionType(shop.model.MenuItem2.MenuType.UI_SETTINGS);
        updateTabSelection(BottomNavigationBar.Tab.PROFILE);
    }

    /**
     * Unlike onShoppingCartShown, keeps the drawer locked whatever the top-bar setting is.
     */
    public void onShoppingCartOpened() {
        setDrawerEnabled(false);
        setBottomNavEnabled(true);
        setTabBarVisibility(true, true);
        updateTabSelection(BottomNavigationBar.Tab.SHOPPING_CART);
    }

    public void onAddAddressBack() {
        onBackPressed();
    }

    /**
     * Clears the whole stack and shows sign-in, so back cannot return to account screens and goes
     * to the exit confirmation instead.
     */
    public void onSignedOut() {
        replaceFragment(SignInTabsFragment.newInstance(-1L, SignInTabsFragment.PostLoginAction.OPEN_MY_PROFILE, false),
                true);
    }

    public void onProductPageCartClick() {
        pushFragment(new ShoppingCartFragment());
    }

    /**
     * Pops the top two entries and does not reload anything.
     */
    public void onAddressesSaved() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack(fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 2).getId(),
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    public void onReviewSummaryShowAllReviewsClick(long productId) {
        Fragment fragment = new ReviewsFragment();
        Bundle args = new Bundle();
        args.putLong("productId", productId);
        fragment.setArguments(args);
        pushFragment(fragment);
    }

    public void onEditAddressBack() {
        onBackPressed();
    }

    public void onCategoriesWishlistClick() {
        pushFragment(new WishlistFragment());
    }

    public void onGuestAddressBack() {
        onBackPressed();
    }

    /**
     * AppSettings.newProductFragment chooses the product screen from the configured layout for an
     * id. handleDeepLink builds the same kind of screen from a URL instead.
     */
    public void onProductClick(long productId) {
        pushFragment(AppSettings.newProductFragment(productId));
    }

    public void onAddressesShown() {
        setDrawerEnabled(false);
        setBottomNavEnabled(false);
        setTabBarVisibility(false, true);
    }

    public void onOrdersHistoryClick() {
        pushFragment(new OrdersHistoryFragment());
    }

    public void onAddAddressShown() {
        setDrawerEnabled(false);
        setBottomNavEnabled(false);
        setTabBarVisibility(false, true);
    }

    public void onBrandClick(long productId) {
        pushFragment(AppSettings.newProductFragment(productId));
    }

    public void onCartProductClick(long productId) {
        pushFragment(AppSettings.newProductFragment(productId));
    }

    /**
     * Marks the edit as coming from the address picker. onAddressSelected takes this path when the
     * picker is the fragment on screen.
     */
    public void onEditClick(Customer2.Contact customer, Customer2.Address address, ArrayList<Customer2.Address> addresses) {
        pushFragment(EditAddressFragment.newInstance(customer, address, addresses, EditAddressFragment.ActionAfter.NONE,
                EditAddressFragment.PageType.ADDRESS_PICKER));
    }

    public void onEditGuestAddressBack() {
        onBackPressed();
    }

    @Override
    public void onOrderDetailsClick(String orderId) {
        // A null order id is ignored and opens nothing.
        if (orderId != null) {
            Fragment fragment = new OrderDetailsFragment();
            Bundle args = new Bundle();
            args.putString("orderId", orderId);
            fragment.setArguments(args);
            pushFragment(fragment);
        }
    }

    public void onAddressPickerBack() {
        onBackPressed();
    }

    /**
     * Stores the preview type, then opens FilterActivity under request code 1. An overview page
     * sends the current category, a search page sends the search input, and any other page type
     * sends only the page type.
     */
    @Override
    public void openOverview(ProductOverviewAdapter.OverviewType previewType, ProductsOverviewFragment.PageType pageType) {
        productsPreviewType = previewType;
        Intent filterIntent = new Intent(this, FilterActivity.class);
        if (pageType == ProductsOverviewFragment.PageType.OVERVIEW) {
            filterIntent.putExtra("selectedCategoryId", selectedCategoryId);
        } else if (pageType == ProductsOverviewFragment.PageType.SEARCH) {
            filterIntent.putExtra("selectedSearchInput", searchInput);
        }
        filterIntent.putExtra("pageType", pageType);
        startActivityForResult(filterIntent, 1);
    }

    /**
     * Address type ordinal 0 moves on to the billing form. Ordinal 1 pops the top three entries,
     * for example leaving one of four, and then resumes checkout. Other ordinals do nothing.
     */
    public void onCloseAction(GuestAddressFragment.AddressType addressType) {
        int ordinal = addressType.ordinal();
        if (ordinal != 0) {
            if (ordinal == 1) {
                FragmentManager fm = getSupportFragmentManager();
                if (fm.getBackStackEntryCount() > 0) {
                    fm.popBackStack(fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 3).getId(),
                            FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                loadCustomerAndContinue();
            }
        } else {
            // continue with the billing address
            GuestAddressFragment.AddressType nextType = GuestAddressFragment.AddressType.BILLING;
            Fragment fragment = new GuestAddressFragment();
            Bundle args = new Bundle();
            args.putSerializable("addressType", nextType);
            fragment.setArguments(args);
            pushFragment(fragment);
        }
    }

    /**
     * Orders history has no callback of its own for the drawer id. onOrdersHistoryOpened passes
     * the stored one.
     */
    public void onOrdersHistoryShown(long navDrawerId) {
        setDrawerEnabled(false);
        setBottomNavEnabled(true);
        setTabBarVisibility(true, true);
        this.navDrawerId = navDrawerId;
        setNavSelectionType(shop.model.MenuItem2.MenuType.UI_SETTINGS);
        updateTabSelection(BottomNavigationBar.Tab.PROFILE);
    }

    @Override
    public void onEditProfileClick(Customer2 account) {
        pushFragment(EditUserDetailsFragment.newInstance(account, false));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // hide the keyboard when touching outside the focused view
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // On a finger-up with a focused view, the event is dispatched first. The keyboard is
            // then hidden and focus cleared, unless the touch landed inside the same focused view
            // or focus moved to a different EditText.
            View currentFocus = getCurrentFocus();
            if (currentFocus != null) {
                // Dispatching first lets the tap move focus before the check. The handled result
                // is returned on every path, so this logic never consumes the event.
                boolean handled = super.dispatchTouchEvent(event);
                View newFocus = getCurrentFocus();
                // No focus after dispatch counts as focus kept, so the bounds test below decides.
                if (newFocus == null) {
                    newFocus = currentFocus;
                }
                if (newFocus.equals(currentFocus)) {
                    Rect rect = new Rect();
                    int[] location = new int[2];
                    currentFocus.getLocationOnScreen(location);
                    int left = location[0];
                    int top = location[1];
                    // The bounds are the on-screen position plus the view's size. For example, a
                    // 200 by 50 view at (10,100) gives the rectangle from 10,100 to 210,150.
                    int right = currentFocus.getWidth() + location[0];
                    int bottom = currentFocus.getHeight() + location[1];
                    rect.set(left, top, right, bottom);
                    if (rect.contains((int) event.getX(), (int) event.getY())) {
                        return handled;
                    }
                } else if (newFocus instanceof EditText) {
                    return handled;
                }
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(newFocus.getWindowToken(), 0);
                // Clearing focus after hiding the keyboard stops the same field from bringing the
                // keyboard back.
                newFocus.clearFocus();
                return handled;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    public void onBrandsSearchClick() {
        pushFragment(new SearchFragment());
    }

    public void onCheckoutBack() {
        onBackPressed();
    }

    @Override
    public void openGuestAddress(GuestAddressFragment.AddressType addressType, PurchaseOrder data,
                                     String appliedDiscountCode, String userComments) {
        // Stores the checkout data before the guest address editor opens, so onEditAction can
        // rebuild CustomerData from it.
        purchaseOrderData = data;
        this.appliedDiscountCode = appliedDiscountCode;
        this.userComments = userComments;
        EditGuestAddressFragment.ActionAfter actionAfter = EditGuestAddressFragment.ActionAfter.OPEN_ORDER_DETAILS;
        Fragment fragment = new EditGuestAddressFragment();
        Bundle args = new Bundle();
        args.putSerializable("addressType", addressType);
        args.putSerializable("actionAfter", actionAfter);
        fragment.setArguments(args);
        pushFragment(fragment);
    }

    @Override
    public void onChangePasswordClick() {
        pushFragment(new ChangePasswordFragment());
    }

    public void onEditAddressShown() {
        setDrawerEnabled(false);
        setBottomNavEnabled(false);
        setTabBarVisibility(false, true);
    }

    public void onProductsWishlistClick() {
        pushFragment(new WishlistFragment());
    }

    public void onPaymentDetailsBack() {
        onBackPressed();
    }

    public void onPaymentProcessingBack() {
        onBackPressed();
    }

    public void onWishlistHomeClick() {
        replaceFragment(HomeFragment.newInstance(-1L), true);
    }

    public void onPaymentConfirmationBack() {
        onBackPressed();
    }

    /**
     * Pops the top entry, then continues by post-login action ordinal: 0 opens the profile, 1
     * resumes checkout and 2 opens AddReviewFragment for the productId stored by onAddReview.
     * Other ordinals only pop. Same logic as onSignInSuccess.
     */
    public void onSignUpSuccess(long navDrawerId, SignInTabsFragment.PostLoginAction postLoginAction) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack(fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getId(),
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        int ordinal = postLoginAction.ordinal();
        if (ordinal != 0) {
            if (ordinal != 1) {
                if (ordinal == 2) {
                    pushFragment(AddReviewFragment.newInstance(productId));
                }
            } else {
                loadCustomerAndContinue();
            }
        } else {
            pushFragment(ProfileFragment.newInstance(navDrawerId));
        }
    }

    public void onProductPageWishlistClick() {
        pushFragment(new WishlistFragment());
    }

    /**
     * A null page id shows the fixed toast instead of opening a page.
     */
    public void onHomePageLinkClick(Long pageId) {
        if (pageId != null) {
            pushFragment(PageFragment.newInstance(pageId));
        } else {
            Toast.makeText(this, "Page is not exist!", Toast.LENGTH_SHORT).show();
        }
    }

    public void onGuestAddressShown() {
        setDrawerEnabled(false);
        setBottomNavEnabled(false);
        setTabBarVisibility(false, true);
    }

    public void onBrandsBack() {
        onBackPressed();
    }

    @Override
    public void onEditGuestAddressShown() {
        setDrawerEnabled(false);
        setBottomNavEnabled(false);
        setTabBarVisibility(false, true);
    }

    public void onAddressPickerShown() {
        setDrawerEnabled(false);
        setBottomNavEnabled(false);
        setTabBarVisibility(false, true);
    }

    public void onWishlistProductClick(long productId) {
        pushFragment(AppSettings.newProductFragment(productId));
    }

    @Override
    public void openContactAddress(Customer2.Contact customer, Customer2.Address address,
                                          ArrayList<Customer2.Address> addresses, PurchaseOrder data,
                                          String appliedDiscountCode, String userComments) {
        // Stored so onAddressSaved can rebuild CustomerData with the same order data after the
        // edited address is saved.
        purchaseOrderData = data;
        this.appliedDiscountCode = appliedDiscountCode;
        this.userComments = userComments;
        pushFragment(EditAddressFragment.newInstance(customer, address, addresses,
                EditAddressFragment.ActionAfter.OPEN_ORDER_DETAILS, EditAddressFragment.PageType.ORDER_DETAILS));
    }

    public void onGiftsProductClick(long productId) {
        pushFragment(AppSettings.newProductFragment(productId));
    }

    public void onPageBack() {
        onBackPressed();
    }

    @Override
    public void onAddAddressClick(Customer2.Contact customer, ArrayList<Customer2.Address> addressBook) {
        pushFragment(AddAddressFragment.newInstance(customer, addressBook, AddAddressFragment.ActionAfter.NONE));
    }

    /**
     * Overviews report here after loading. Storing every checkpoint value lets openOverview and
     * onActivityResult rebuild the same listing later. The drawer lock follows the overview
     * top-bar setting, and the drawer highlight follows the reported id.
     */
    public void onProductsOverviewLoaded(long navDrawerId, long categoryId, long brandId, String brandName,
                                         String searchInput, double[] searchPrice, long searchBrandId,
                                         long searchCategoryId) {
        setDrawerEnabled(ToolbarView.hasMenuButton(AppUtils.getSettings().getNavigation().getTopBarOverviewPage()));
        setBottomNavEnabled(true);
        setTabBarVisibility(true, true);
        // checkpoint
        this.navDrawerId = navDrawerId;
        this.selectedCategoryId = categoryId;
        this.selectedBrandId = brandId;
        loadedBrandName = brandName;
        this.searchInput = searchInput;
        this.searchPrice = searchPrice;
        this.searchBrandId = searchBrandId;
        this.searchCategoryId = searchCategoryId;
        setNavSelection(navDrawerId);
        updateTabSelection(BottomNavigationBar.Tab.NONE);
    }

    public void onWishlistCartClick() {
        pushFragment(new ShoppingCartFragment());
    }

    public void onSpecificationsBack() {
        onBackPressed();
    }

    public void onSearchShown() {
        boolean showTabBar;
        // Only TABBAR_1, TABBAR_3 and TABBAR_4 keep the bar on the search screen. With any other
        // style the previous tab highlight stays, because updateTabSelection is not called.
        if (AppSettings.getTabBarType() != AppConfig.NavigationConfig.TabBarStyle.TABBAR_1
                && AppSettings.getTabBarType() != AppConfig.NavigationConfig.TabBarStyle.TABBAR_3
                && AppSettings.getTabBarType() != AppConfig.NavigationConfig.TabBarStyle.TABBAR_4) {
            showTabBar = false;
        } else {
            showTabBar = true;
        }
        setDrawerEnabled(false);
        setBottomNavEnabled(showTabBar);
        setTabBarVisibility(showTabBar, true);
        if (showTabBar) {
            updateTabSelection(BottomNavigationBar.Tab.SEARCH);
        }
    }

    public void onBrandsMenuClick() {
        menuController.openDrawer();
    }

    public void onGiftsBack() {
        onBackPressed();
    }

    /**
     * Same decisions as onPaymentResult, except that the confirmation gets a null message and no
     * rate-banner check follows it.
     */
    @Override
    public void onPaymentStatus(PaymentResponse.PaymentStatusInfo.PaymentState paymentStatus, long paymentLeavingTime,
                                       String purchaseOrderId, String purchaseOrderIdentifier) {
        GuestPrefs.getInstance().clearPaymentCheck(this);
        // Whole minutes since leaving, truncated. For example, 4 minutes 59 seconds counts as 4,
        // which is still recent.
        long leavingMinutes = TimeUnit.MILLISECONDS.toMinutes(new Date().getTime() - paymentLeavingTime);
        if (paymentStatus.ordinal() != 1) {
            if (leavingMinutes < 5L) {
                if (paymentStatus == PaymentResponse.PaymentStatusInfo.PaymentState.CANCELLED) {
                    Toast.makeText(this, AppUtils.getString(R.string.payment_failed), Toast.LENGTH_SHORT).show();
                } else if (paymentStatus == PaymentResponse.PaymentStatusInfo.PaymentState.AWAITING) {
                    // should check later
                    GuestPrefs.getInstance().putBoolean(this, "should_check_payment_later", true);
                    GuestPrefs.getInstance().putLong(this, "payment_leaving_time", paymentLeavingTime);
                    GuestPrefs.getInstance().putString(this, "purchase_order_id", purchaseOrderId);
                    GuestPrefs.getInstance().putString(this, "purchase_order_identifier", purchaseOrderIdentifier);
                }
                FragmentManager fm = getSupportFragmentManager();
                if (fm.getBackStackEntryCount() > 0) {
                    fm.popBackStack(fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getId(),
                            FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                if (paymentStatus == PaymentResponse.PaymentStatusInfo.PaymentState.AWAITING) {
                    pushFragment(new PaymentProcessingFragment());
                }
            } else {
                replaceFragment(HomeFragment.newInstance(-1L), true);
            }
        } else if (leavingMinutes < 5L) {
            // open payment confirmation
            replaceFragment(PaymentConfirmationFragment.newInstance(null), true);
        } else {
            // The older state at ordinal 1 empties the cart and the gifts before clearing to home,
            // as in onPaymentResult.
            new EnterpriseDbHelper(this).clearCart();
            new EnterpriseDbHelper(this).clearGifts();
            replaceFragment(HomeFragment.newInstance(-1L), true);
        }
    }

    public void onProductsBadgesChanged(int wishlistCount, int cartCount) {
        bottomNavigationBar.setBadgeCount(BottomNavigationBar.Tab.WISHLIST, wishlistCount);
        bottomNavigationBar.setBadgeCount(BottomNavigationBar.Tab.SHOPPING_CART, cartCount);
    }

    public void onGiftsCartClick() {
        pushFragment(new ShoppingCartFragment());
    }

    /**
     * Guest checkout starts with the delivery address form. onCloseAction then moves on to the
     * billing form.
     */
    public void onGuestCheckoutClick() {
        GuestAddressFragment.AddressType addressType = GuestAddressFragment.AddressType.DELIVERY;
        Fragment fragment = new GuestAddressFragment();
        Bundle args = new Bundle();
        args.putSerializable("addressType", addressType);
        fragment.setArguments(args);
        pushFragment(fragment);
    }

    /**
     * Kept as a checkpoint and saved across recreation.
     */
    public void onBrandLoaded(String brandName) {
        // set loaded brand checkpoint
        loadedBrandName = brandName;
    }

    public void onProductPageBadgesChanged(int wishlistCount, int cartCount) {
        bottomNavigationBar.setBadgeCount(BottomNavigationBar.Tab.WISHLIST, wishlistCount);
        bottomNavigationBar.setBadgeCount(BottomNavigationBar.Tab.SHOPPING_CART, cartCount);
    }

    public void onWishlistSearchClick() {
        pushFragment(new SearchFragment());
    }

    /**
     * Walks the extras in bundle key order and acts on the first key, trimmed and compared
     * ignoring case, that leads somewhere: product_id, category_id, page_id or shopping_cart. It
     * then stops. A numeric key whose value does not convert is skipped and the scan continues.
     * Values are read with getString, so a non-string extra reads as null and is skipped the same
     * way.
     */
    public final void handleIntentExtras(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                String value = intent.getExtras().getString(key);
                if (LaunchFlags.getInstance().debug) {
                    Log.d(LOG_TAG, "Intent Key: " + key + ", Value: " + value);
                }

                if (key.trim().equalsIgnoreCase("product_id")) {
                    Long productId = FilterUtils.toLong(value);
                    if (productId != null) {
                        pushFragment(AppSettings.newProductFragment(productId));
                        break;
                    }
                } else if (key.trim().equalsIgnoreCase("category_id")) {
                    Long categoryId = FilterUtils.toLong(value);
                    if (categoryId != null) {
                        Category category = FilterUtils.findCategory(categoryId, AppUtils.getCategories());
                        Bundle args = new Bundle();
                        // A category from a notification opens an overview even when it is not in
                        // the loaded list. It then gets null sorting and no drawer highlight.
                        productsPreviewType = AppSettings.getPreviewType(AppSettings.getPreviewTypes()[0]);
                        args.putSerializable("productsPreviewType", productsPreviewType);
                        productsSortingType = category != null ? category.getSortingType() : null;
                        args.putSerializable("productsSortingType", productsSortingType);
                        productsLoadingType = ProductsOverviewFragment.ProductsLoadingType.BY_CATEGORY_ID;
                        args.putSerializable("productsLoadingType", productsLoadingType);
                        args.putSerializable("pageType", ProductsOverviewFragment.PageType.OVERVIEW);
                        args.putLong("selectedNavDrawerId", -1L);
                        args.putLong("selectedCategoryId", categoryId);
                        AppUtils.clearFilterResults();
                        Fragment fragment = new ProductsOverviewFragment();
                        fragment.setArguments(args);
                        pushFragment(fragment);
                        break;
                    }
                } else if (key.trim().equalsIgnoreCase("page_id")) {
                    Long pageId = FilterUtils.toLong(value);
                    if (pageId != null) {
                        pushFragment(PageFragment.newInstance(pageId));
                        break;
                    }
                } else if (key.trim().equalsIgnoreCase("shopping_cart")) {
                    pushFragment(new ShoppingCartFragment());
                    break;
                }
            }
        }
    }

    public void onPaymentDetailsShown() {
        setDrawerEnabled(false);
        setBottomNavEnabled(false);
        setTabBarVisibility(false, true);
    }

    /**
     * Stores the preview type, then opens SortByActivity under request code 2 with the current
     * sorting preselected.
     */
    @Override
    public void openOverviewType(ProductOverviewAdapter.OverviewType previewType) {
        productsPreviewType = previewType;
        Intent sortByIntent = new Intent(this, SortByActivity.class);
        sortByIntent.putExtra("selectedSortingType", productsSortingType);
        startActivityForResult(sortByIntent, 2);
    }

    /**
     * Uses the same phoneDialog field as the phone-number prompt, so at most one of the two
     * prompts shows.
     */
    public void onMobilePhoneNumberRequired(Customer2 account) {
        Dialog dialog = phoneDialog;
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        (phoneDialog = AppUtils.showDialog(this, null, AppUtils.getString(R.string.mobile_phone_number_required),
                AppUtils.getString(R.string.alert_dialog_close), (di, which) -> {},
                AppUtils.getString(R.string.alert_dialog_ok),
                (di, which) -> pushFragment(EditUserDetailsFragment.newInstance(account, true))))
                .requestWindowFeature(Window.FEATURE_NO_TITLE);
        phoneDialog.show();
    }

    /**
     * Enables or disables every view inside the container through setChildrenEnabled, leaving the
     * container itself alone. Visibility is handled separately by setTabBarVisibility.
     */
    public final void setBottomNavEnabled(boolean enable) {
        FrameLayout container = bottomNavigationBarContainer;
        if (container != null) {
            setChildrenEnabled(enable, container);
        }
    }

    /**
     * Related products load by the given ids without post-sorting and with the sort and filter
     * controls hidden.
     */
    public void onRelatedProductsClick(long[] productsIds) {
        Bundle args = new Bundle();
        productsPreviewType = AppSettings.getPreviewType(AppSettings.getPreviewTypes()[0]);
        args.putSerializable("productsPreviewType", productsPreviewType);
        productsSortingType = null;
        args.putSerializable("productsSortingType", null);
        productsLoadingType = ProductsOverviewFragment.ProductsLoadingType.BY_PRODUCTS_IDS;
        args.putSerializable("productsLoadingType", productsLoadingType);
        args.putSerializable("pageType", ProductsOverviewFragment.PageType.OVERVIEW);
        args.putLong("selectedNavDrawerId", -1L);
        args.putString("toolbarTitle", AppUtils.getString(R.string.related_products));
        args.putSerializable("productsIds", productsIds);
        args.putBoolean("forceHideSortFilter", true);
        AppUtils.clearFilterResults();
        Fragment fragment = new ProductsOverviewFragment();
        fragment.setArguments(args);
        pushFragment(fragment);
    }

    public void onAddressBookShown(long navDrawerId) {
        setDrawerEnabled(false);
        setBottomNavEnabled(true);
        setTabBarVisibility(true, true);
        this.navDrawerId = navDrawerId;
        setNavSelectionType(shop.model.MenuItem2.MenuType.UI_SETTINGS);
        updateTabSelection(BottomNavigationBar.Tab.PROFILE);
    }

    /**
     * Recurses depth first, so nested tab layouts inside the container are switched along with
     * their children.
     */
    public final void setChildrenEnabled(boolean enable, ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            child.setEnabled(enable);

            if (child instanceof ViewGroup) {
                setChildrenEnabled(enable, (ViewGroup) child);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ProductsOverviewFragment.PageType searchPage = ProductsOverviewFragment.PageType.SEARCH;
        ProductsOverviewFragment.ProductsLoadingType bySearchInput = ProductsOverviewFragment.ProductsLoadingType.BY_SEARCH_INPUT;
        ProductsOverviewFragment.ProductsLoadingType byCategoryId = ProductsOverviewFragment.ProductsLoadingType.BY_CATEGORY_ID;
        ProductsOverviewFragment.PageType overviewPage = ProductsOverviewFragment.PageType.OVERVIEW;
        ProductsOverviewFragment.ProductsLoadingType byProductsIdsWithCategory =
                ProductsOverviewFragment.ProductsLoadingType.BY_PRODUCTS_IDS_WITH_CATEGORY;
        // The enum values are read into locals before the base call. The base call still runs
        // first for every result, whatever the request code.
        super.onActivityResult(requestCode, resultCode, data);

        // A missing data intent ends here except for request 3, so a chat that returns without
        // data still reaches the identity reset.
        if (data == null && requestCode != 3) {
            return;
        }

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1: // filter
                    // A filter on a category or an already-filtered category needs the category
                    // id, its name and the filtered ids, or nothing happens. The drawer highlight
                    // is kept only when the filtered category is the current one. For example,
                    // current 12 and filtered 12 keep navDrawerId, while filtered 15 sends -1.
                    if (productsLoadingType == byCategoryId || productsLoadingType == byProductsIdsWithCategory) {
                        long categoryId = data.getLongExtra("selectedCategoryId", -1L);
                        String categoryName = data.getStringExtra("selectedCategoryName");
                        long[] productsIds = AppUtils.getFilteredProductIds();
                        if (categoryId != -1L && categoryName != null && productsIds != null) {
                            Category category = FilterUtils.findCategory(categoryId, AppUtils.getCategories());
                            Bundle args = new Bundle();
                            args.putSerializable("productsPreviewType", productsPreviewType);
                            productsSortingType = category != null ? category.getSortingType() : null;
                            args.putSerializable("productsSortingType", productsSortingType);
                            productsLoadingType = byProductsIdsWithCategory;
                            args.putSerializable("productsLoadingType", byProductsIdsWithCategory);
                            args.putSerializable("pageType", overviewPage);
                            args.putLong("selectedNavDrawerId", selectedCategoryId != categoryId ? -1L : navDrawerId);
                            args.putLong("selectedCategoryId", categoryId);
                            args.putString("toolbarTitle", categoryName);
                            args.putSerializable("productsIds", productsIds);
                            Fragment fragment = new ProductsOverviewFragment();
                            fragment.setArguments(args);
                            pushFragment(fragment);
                        }
                    } else if (productsLoadingType == bySearchInput) {
                        // The search filters come from the result, but the search checkpoint
                        // fields are not changed here. Only the rebuilt overview receives them. A
                        // filter result on a brand or id-based overview does nothing.
                        double[] searchPrice = data.getDoubleArrayExtra("selectedSearchPrice");
                        long searchBrandId = data.getLongExtra("selectedSearchBrandId", -1L);
                        long searchCategoryId = data.getLongExtra("selectedSearchCategoryId", -1L);

                        Bundle args = new Bundle();
                        args.putSerializable("productsPreviewType", productsPreviewType);
                        args.putSerializable("productsSortingType", productsSortingType);
                        args.putSerializable("productsLoadingType", productsLoadingType);
                        args.putSerializable("pageType", searchPage);
                        args.putLong("selectedNavDrawerId", navDrawerId);
                        args.putString("searchInput", searchInput);
                        args.putDoubleArray("searchPrice", searchPrice);
                        args.putLong("searchBrandId", searchBrandId);
                        args.putLong("searchCategoryId", searchCategoryId);
                        args.putString("toolbarTitle", String.format("%s \"%s\"",
                                AppUtils.getString(R.string.searched_for), searchInput));
                        Fragment fragment = new ProductsOverviewFragment();
                        fragment.setArguments(args);
                        pushFragment(fragment);
                    }
                    break;
                case 2: // sort by
                    SortingOption tempSortingType = (SortingOption) data.getSerializableExtra("selectedSortingType");
                    // Nothing is rebuilt when the same sorting comes back. Only category,
                    // filtered-category and search overviews are rebuilt. The new sorting is still
                    // stored for any other loading type, for example a brand overview.
                    if (tempSortingType != null && tempSortingType != productsSortingType) {
                        if (productsLoadingType == byCategoryId) {
                            Bundle args = new Bundle();
                            args.putSerializable("productsPreviewType", productsPreviewType);
                            args.putSerializable("productsSortingType", tempSortingType);
                            args.putSerializable("productsLoadingType", productsLoadingType);
                            args.putSerializable("pageType", overviewPage);
                            args.putLong("selectedNavDrawerId", navDrawerId);
                            args.putLong("selectedCategoryId", selectedCategoryId);
                            Fragment fragment = new ProductsOverviewFragment();
                            fragment.setArguments(args);
                            pushFragment(fragment);
                        } else if (productsLoadingType == byProductsIdsWithCategory) {
                            Bundle args = new Bundle();
                            args.putSerializable("productsPreviewType", productsPreviewType);
                            args.putSerializable("productsSortingType", tempSortingType);
                            args.putSerializable("productsLoadingType", productsLoadingType);
                            args.putSerializable("pageType", overviewPage);
                            args.putLong("selectedNavDrawerId", navDrawerId);
                            args.putLong("selectedCategoryId", selectedCategoryId);
                            CatalogData.Category category = FilterUtils.findFilterCategory(selectedCategoryId,
                                    AppUtils.getFilterData().getCategories());
                            // The title comes from the filter data's category tree and is empty
                            // when the category is not there. Missing filtered ids become an empty
                            // array.
                            args.putString("toolbarTitle", category == null ? "" : category.getName());
                            args.putSerializable("productsIds", AppUtils.getFilteredProductIds() == null
                                    ? new long[0] : AppUtils.getFilteredProductIds());
                            Fragment fragment = new ProductsOverviewFragment();
                            fragment.setArguments(args);
                            pushFragment(fragment);
                        } else if (productsLoadingType == bySearchInput) {
                            Bundle args = new Bundle();
                            args.putSerializable("productsPreviewType", productsPreviewType);
                            args.putSerializable("productsSortingType", tempSortingType);
                            args.putSerializable("productsLoadingType", productsLoadingType);
                            args.putSerializable("pageType", searchPage);
                            args.putLong("selectedNavDrawerId", navDrawerId);
                            args.putString("searchInput", searchInput);
                            args.putDoubleArray("searchPrice", searchPrice);
                            args.putLong("searchBrandId", searchBrandId);
                            args.putLong("searchCategoryId", searchCategoryId);
                            args.putString("toolbarTitle", String.format("%s \"%s\"",
                                    AppUtils.getString(R.string.searched_for), searchInput));
                            Fragment fragment = new ProductsOverviewFragment();
                            fragment.setArguments(args);
                            pushFragment(fragment);
                        }
                        productsSortingType = tempSortingType;
                    }
                    break;
            }
        } else if (resultCode == RESULT_CANCELED) {
            switch (requestCode) {
                case 1: // filter
                case 2: // sort by
                    // The filter and sort screens can hand back a deep link or a notification
                    // intent. Home replaces the whole stack first so the target opens directly
                    // above it.
                    if (data.getBooleanExtra("shouldHandleDeeplink", false)) {
                        Uri deeplinkUri = (Uri) data.getParcelableExtra("deeplinkUri");
                        if (deeplinkUri != null) {
                            replaceFragment(HomeFragment.newInstance(-1L), true);
                            handleDeepLink(deeplinkUri);
                        }
                    } else if (data.getBooleanExtra("shouldHandleNotification", false)) {
                        Intent notificationIntent = (Intent) data.getParcelableExtra("notificationIntent");
                        if (notificationIntent != null) {
                            replaceFragment(HomeFragment.newInstance(-1L), true);
                            handleIntentExtras(notificationIntent);
                        }
                    }
                    break;
                case 3: // chat
                    // A cancelled return from the messaging screen resets the chat identity, so
                    // the next chat starts with fresh visitor details.
                    Chat.INSTANCE.resetIdentity();
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Order of checks: an open drawer closes first, then the back stack is handled. With an
        // empty stack, the first press shows a toast and a second press within 2000 ms leaves
        // through the default handler.
        int count = getSupportFragmentManager().getBackStackEntryCount();
        ItemClickHandler menu = menuController;
        if (menu != null && menu.isDrawerOpen()) {
            menuController.closeDrawer();
        } else if (count != 0) {
            FragmentManager fm = getSupportFragmentManager();
            Fragment fragment = fm.findFragmentByTag(fm.getBackStackEntryAt(count - 1).getName());
            if (fragment instanceof AddressesPickerFragment) {
                if (fm.getBackStackEntryCount() > 0) {
                    // Leaving the picker pops it together with the screen below. CustomerData is
                    // then pushed fresh with the updated address flags instead of being returned
                    // to.
                    fm.popBackStack(fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 2).getId(),
                            FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                Customer2.Contact customer = orderCustomerInfo;
                AddressesPickerFragment picker = (AddressesPickerFragment) fragment;
                AddressesPickerFragment.AddressType addressType = picker.addressType;
                int deliveryAddressIndex;
                int billingAddressIndex;
                // the picked address comes from the picker, the other one is looked up below
                if (addressType == AddressesPickerFragment.AddressType.DELIVERY) {
                    // The picker's selected position is used for the type being picked. The other
                    // type is found from the ids the picker was opened with.
                    deliveryAddressIndex = picker.adapter.selectedPosition;
                    billingAddressIndex = -1;
                } else if (addressType == AddressesPickerFragment.AddressType.BILLING) {
                    billingAddressIndex = picker.adapter.selectedPosition;
                    deliveryAddressIndex = -1;
                } else {
                    deliveryAddressIndex = -1;
                    billingAddressIndex = -1;
                }
                int defaultAddressIndex = -1;
                // One pass finds the first default address and the positions whose id matches
                // deliveryId or billingId. Because of the else-if, an address taken for delivery
                // is not also taken for billing in the same pass. For example, when both ids point
                // to index 2, billing stays -1 and the fallback below fills it.
                for (int i = 0; i < picker.addresses.size(); i++) {
                    if (picker.addresses.get(i).isDefault() && defaultAddressIndex == -1) {
                        defaultAddressIndex = i;
                    }
                    if (AddressUtils.sameId(picker.addresses.get(i).getId(), picker.deliveryId)
                            && deliveryAddressIndex == -1) {
                        deliveryAddressIndex = i;
                    } else if (AddressUtils.sameId(picker.addresses.get(i).getId(), picker.billingId)
                            && billingAddressIndex == -1) {
                        billingAddressIndex = i;
                    }
                }
                if (!picker.addresses.isEmpty()) {
                    // fall back to the default address, else to the first one
                    if (defaultAddressIndex != -1) {
                        if (deliveryAddressIndex == -1) {
                            deliveryAddressIndex = defaultAddressIndex;
                        }
                        if (billingAddressIndex == -1) {
                            billingAddressIndex = defaultAddressIndex;
                        }
                    } else {
                        if (deliveryAddressIndex == -1) {
                            deliveryAddressIndex = 0;
                        }
                        billingAddressIndex = billingAddressIndex != -1 ? billingAddressIndex : 0;
                    }
                    // Clearing every flag first leaves exactly one delivery and one billing
                    // address marked, possibly the same address.
                    for (Customer2.Address address : picker.addresses) { address.setDeliveryAddress(false); address.setBillingAddress(false); }
                    picker.addresses.get(deliveryAddressIndex).setDeliveryAddress(true);
                    picker.addresses.get(billingAddressIndex).setBillingAddress(true);
                }
                pushFragment(CustomerData.newInstance(customer, picker.addresses, purchaseOrderData,
                        appliedDiscountCode, userComments));
            } else {
                getSupportFragmentManager().popBackStack();
            }
        } else {
            // A second press inside the window leaves the activity. The delayed task reopens the
            // window 2000 ms after the first press.
            if (backPressedOnce) {
                super.onBackPressed();
                return;
            }
            backPressedOnce = true;
            Toast.makeText(this, AppUtils.getString(R.string.click_back_to_exit), Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(() -> backPressedOnce = false, 2000L);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restores checkpoints when recreated, binds the views, applies the status bar style,
        // builds the tab bar and the drawer for the configured menu style and installs the
        // keyboard watcher. Only on a fresh start does it count the open and replace in the home
        // screen. After recreation the fragment manager restores the screens itself.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        if (savedInstanceState != null) {
            selectedTab = (BottomNavigationBar.Tab) savedInstanceState.getSerializable("currentSelectedTab");
            // Visibility is reset instead of restored, so the keyboard listener will not bring the
            // bar back until a handler sets it again with force.
            tabBarVisible = false;
            backPressedOnce = false;

            // checkpoints
            navDrawerId = savedInstanceState.getLong("selectedNavDrawerId");
            selectedCategoryId = savedInstanceState.getLong("selectedCategoryId");
            selectedBrandId = savedInstanceState.getLong("selectedBrandId");
            searchInput = savedInstanceState.getString("selectedSearchInput");
            searchPrice = savedInstanceState.getDoubleArray("selectedSearchPrice");
            searchBrandId = savedInstanceState.getLong("selectedSearchBrandId");
            searchCategoryId = savedInstanceState.getLong("selectedSearchCategoryId");
            loadedBrandName = savedInstanceState.getString("loadedBrandName");
            productsLoadingType = (ProductsOverviewFragment.ProductsLoadingType) savedInstanceState
                    .getSerializable("productOverviewLoadingType");
            productsPreviewType = (ProductOverviewAdapter.OverviewType) savedInstanceState
                    .getSerializable("productOverviewPreviewType");
            productsSortingType = (SortingOption) savedInstanceState.getSerializable("productOverviewSortingType");
            orderCustomerInfo = (Customer2.Contact) savedInstanceState.getParcelable("orderCustomerInfo");
            // Replaces the list with the saved one. Bundle returns null for a missing key, so
            // after recreation this can be null until checkout sets it again.
            orderAddresses = savedInstanceState.getParcelableArrayList("orderAddresses");
            purchaseOrderData = (PurchaseOrder) savedInstanceState.getParcelable("purchaseOrderData");
            appliedDiscountCode = savedInstanceState.getString("appliedDiscountCode");
            userComments = savedInstanceState.getString("userComments");
            productId = savedInstanceState.getLong("productId");
        }

        // get context
        Context context = getApplicationContext();

        // set views references
        parentLayout = findViewById(R.id.parent_layout);
        coordinatorLayout = findViewById(R.id.fragment_coordinator_layout);
        FrameLayout fragmentContainer = findViewById(R.id.fragment_container);
        progressBar = findViewById(R.id.progress_bar);
        bottomNavigationBarShadow = findViewById(R.id.bottom_navigation_bar_shadow);
        bottomNavigationBarContainer = findViewById(R.id.bottom_navigation_bar_container);

        // set navigation menu
        ItemClickHandler.DrawerParams menuConfiguration = new ItemClickHandler.DrawerParams();
        menuConfiguration.activity = this;
        menuConfiguration.inflater = LayoutInflater.from(this);
        menuConfiguration.context = context;
        menuConfiguration.listener = this;
        // The activity itself is the drawer's click listener. Drawer item clicks reach
        // handleNavItemClick through the ItemClickListener2 contract.
        menuController = new ItemClickHandler(menuConfiguration);

        // set layout
        Context layoutContext = getApplicationContext();
        parentLayout.setBackgroundColor(AppSettings.getBackgroundColor(layoutContext));
        // Ordinal 0 gives a light status bar on API 23 and above and a fixed colour below that.
        // Ordinal 1 uses colorPrimaryDark. Other ordinals leave the status bar untouched.
        int statusBarType = AppSettings.getStatusBarType().ordinal();
        if (statusBarType != 0) {
            if (statusBarType == 1) {
                FilterUtils.setStatusBarColor(this, ContextCompat.getColor(layoutContext, R.color.colorPrimaryDark));
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FilterUtils.setLightStatusBar(this);
        } else {
            FilterUtils.setStatusBarColor(this, ContextCompat.getColor(layoutContext, R.color.lollipopLightStatusBarColor));
        }

        // set bottom navigation bar menu
        BottomNavigationBar.Builder tabBarConfiguration = new BottomNavigationBar.Builder();
        tabBarConfiguration.container = findViewById(R.id.bottom_navigation_bar_container);
        tabBarConfiguration.inflater = getLayoutInflater();
        tabBarConfiguration.context = getLayoutInflater().getContext();
        tabBarConfiguration.style = AppSettings.getTabBarType();
        // Taps on the already selected tab are ignored. Ordinal 1 clears the stack to home, 4
        // opens the chat, 5 opens WhatsApp with the configured number and 7 opens the profile or
        // sign-in depending on login. Ordinal 0 opens the drawer, and 2, 3 and 6 push their
        // screens.
        tabBarConfiguration.listener = tabType -> {
            if (tabType == selectedTab) {
                return;
            }
            switch (tabType.ordinal()) {
                case 0:
                    menuController.openDrawer();
                    break;
                case 1:
                    replaceFragment(HomeFragment.newInstance(-1L), true);
                    break;
                case 2:
                    pushFragment(new WishlistFragment());
                    break;
                case 3:
                    pushFragment(new SearchFragment());
                    break;
                case 4:
                    openChat();
                    break;
                case 5:
                    FilterUtils.openWhatsapp(this, AppSettings.getWhatsappNumber());
                    break;
                case 6:
                    pushFragment(new ShoppingCartFragment());
                    break;
                case 7:
                    if (GuestPrefs.getInstance().isLoggedIn(this)) {
                        pushFragment(ProfileFragment.newInstance(-1L));
                        break;
                    }
                    pushFragment(SignInTabsFragment.newInstance(-1L, SignInTabsFragment.PostLoginAction.OPEN_MY_PROFILE,
                            false));
                    break;
                default:
                    break;
            }
        };
        bottomNavigationBar = new BottomNavigationBar(tabBarConfiguration);

        // setup drawer
        ItemClickHandler menu = menuController;
        // Every menu ordinal from 0 to 10 except 2 builds a two-list drawer from a menu stack.
        // Ordinal 2 builds a tabbed drawer. Any other ordinal leaves the drawer contents unbuilt.
        switch (AppSettings.getMenuType().ordinal()) {
            case 0:
            case 1:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10: {
                // Starts from an empty stack so the list pushed below is the root level that
                // peek() returns further down.
                menu.menuStack.clear();
                if (AppSettings.getMenuType() == AppConfig.NavigationConfig.MenuStyle.MENU_10) {
                    // categories as top level, each with its own sub menu
                    List<Category> categories = AppUtils.getCategories();
                    // The menu is built from clones of the loaded categories, one clone per
                    // category, in the same order.
                    ArrayList<Category> categoriesCopy = new ArrayList<>(categories.size());
                    for (Category category : categories) {
                        categoriesCopy.add((Category) category.clone());
                    }
                    ArrayList<MenuItem2> menuItems = new ArrayList<>();
                    int position = 0;
                    for (Category category : categoriesCopy) {
                        if (category.getSubCategories() != null && !category.getSubCategories().isEmpty()) {
                            // Positions number the items in drawer order. A parent at p gets
                            // children from p+1. A copy of the parent is then put first in its own
                            // sub-menu at one past the last counted position, and the next
                            // top-level item follows that copy. For example, a parent at 0 with
                            // three children (if countItems returns 3) has children 1 to 3, the
                            // copy at 4 and the next parent at 5.
                            int childrenStart = position + 1;
                            ArrayList<MenuItem2> children = new ArrayList<>();
                            int childPosition = childrenStart;
                            for (Category subCategory : category.getSubCategories()) {
                                children.add(new MenuItem2(0, childPosition, subCategory.getName(),
                                        shop.model.MenuItem2.MenuType.NONE.id(), String.valueOf(subCategory.getId()), null));
                                childPosition++;
                            }
                            List<MenuItem2> subMenu = menu.buildCategoryItems(1, childrenStart, children, true);
                            menuItems.add(new MenuItem2(0, position, category.getName(),
                                    shop.model.MenuItem2.MenuType.CATEGORY.id(), String.valueOf(category.getId()), subMenu));
                            int lastPosition = menu.countItems(subMenu) + position;
                            MenuItem2 categoryItem = new MenuItem2(0, position = lastPosition + 1, category.getName(),
                                    shop.model.MenuItem2.MenuType.CATEGORY.id(), String.valueOf(category.getId()), null);
                            ((ArrayList) subMenu).add(0, categoryItem);
                        } else {
                            menuItems.add(new MenuItem2(0, position, category.getName(),
                                    shop.model.MenuItem2.MenuType.CATEGORY.id(), String.valueOf(category.getId()), null));
                        }
                        position++;
                    }
                    menu.menuStack.push(menuItems);
                } else if (AppSettings.getMenuType() == AppConfig.NavigationConfig.MenuStyle.MENU_11) {
                    // MENU_11 puts a CLOSE button first in the root list.
                    ArrayList items = new ArrayList<>(menu.buildMenuItems(AppUtils.getNavigationItems()));
                    items.add(0, new MenuButton(MenuButton.ButtonType.CLOSE));
                    menu.menuStack.push(items);
                } else {
                    menu.menuStack.push(menu.buildMenuItems(AppUtils.getNavigationItems()));
                }
                DrawerAdapter primaryAdapter = new DrawerAdapter(menu);
                DrawerAdapter secondaryAdapter = new DrawerAdapter(menu);
                menu.primaryRecycler.setLayoutManager(new LinearLayoutManager(menu.context));
                menu.secondaryRecycler.setLayoutManager(new LinearLayoutManager(menu.context));
                // Styles MENU_4 to MENU_11 get default divider decorations on both lists, and each
                // list's dividers are filtered by a MenuDividerCondition over that list's adapter.
                if (AppSettings.getMenuType() == AppConfig.NavigationConfig.MenuStyle.MENU_4
                        || AppSettings.getMenuType() == AppConfig.NavigationConfig.MenuStyle.MENU_5
                        || AppSettings.getMenuType() == AppConfig.NavigationConfig.MenuStyle.MENU_6
                        || AppSettings.getMenuType() == AppConfig.NavigationConfig.MenuStyle.MENU_7
                        || AppSettings.getMenuType() == AppConfig.NavigationConfig.MenuStyle.MENU_8
                        || AppSettings.getMenuType() == AppConfig.NavigationConfig.MenuStyle.MENU_9
                        || AppSettings.getMenuType() == AppConfig.NavigationConfig.MenuStyle.MENU_10
                        || AppSettings.getMenuType() == AppConfig.NavigationConfig.MenuStyle.MENU_11) {
                    DividerStyle primaryStyle = DividerStyle.DEFAULT;
                    float primarySize = primaryStyle.size;
                    DividerDecoration primaryDecoration = new DividerDecoration(menu.context, primaryStyle.color,
                            primarySize, primarySize);
                    primaryDecoration.filter = new MenuDividerCondition(primaryAdapter);
                    primaryDecoration.filterEnabled = true;
                    menu.primaryRecycler.addItemDecoration(primaryDecoration);
                    DividerStyle secondaryStyle = DividerStyle.DEFAULT;
                    float secondarySize = secondaryStyle.size;
                    DividerDecoration secondaryDecoration = new DividerDecoration(menu.context, secondaryStyle.color,
                            secondarySize, secondarySize);
                    secondaryDecoration.filter = new MenuDividerCondition(secondaryAdapter);
                    secondaryDecoration.filterEnabled = true;
                    menu.secondaryRecycler.addItemDecoration(secondaryDecoration);
                }
                menu.primaryRecycler.setAdapter(primaryAdapter);
                menu.secondaryRecycler.setAdapter(secondaryAdapter);
                // Only the primary adapter is filled here, with the root level and the current
                // selection. The secondary adapter starts empty.
                primaryAdapter.updateItems(menu.menuStack.peek(), menu.selectedId, menu.selectedType);
                break;
            }
            case 2: {
                // the first two navigation items become tabs
                List<shop.model.MenuItem2> navigationItems = menu.copyItems(AppUtils.getNavigationItems());
                ArrayList<shop.model.MenuItem2> tabItems = (ArrayList<shop.model.MenuItem2>) navigationItems;
                for (int i = 0; i < tabItems.size() && i < 2; i++) {
                    TabLayout tabLayout = menu.tabLayout;
                    TabLayout.Tab tab = tabLayout.newTab();
                    tab.setText(tabItems.get(i).getName());
                    tabLayout.addTab(tab);
                }
                AppUtils.setTabsTypeface(menu.tabLayout,
                        FontManager.getInstance().getTypeface(FontManager.FontWeight.EXTRA_BOLD, menu.context));
                if (menu.tabLayout.getTabCount() >= 1) {
                    menu.primaryItems = menu.buildItems(0L, tabItems.get(0).getSubMenus(),
                            tabItems.subList(menu.tabLayout.getTabCount(), tabItems.size()));
                }
                if (menu.tabLayout.getTabCount() >= 2) {
                    menu.secondaryItems = menu.buildItems(menu.primaryItems.size(), tabItems.get(1).getSubMenus(),
                            tabItems.subList(menu.tabLayout.getTabCount(), tabItems.size()));
                }
                SubMenuAdapter tabMenuAdapter = new SubMenuAdapter(menu.context, menu);
                menu.singleRecycler.setLayoutManager(new LinearLayoutManager(menu.context));
                menu.singleRecycler.setAdapter(tabMenuAdapter);
                tabMenuAdapter.updateItems(menu.primaryItems, menu.selectedId, menu.selectedType);
                // Tab changes go through MenuTabSelectedListener, which is given the same adapter
                // so one recycler can serve both tabs.
                menu.tabLayout.addOnTabSelectedListener(new MenuTabSelectedListener(menu, tabMenuAdapter));
                break;
            }
            default:
                break;
        }

        // set product keyboard listener
        KeyboardVisibilityCallback keyboardWatcherListener = keyboardVisible -> {
            if (keyboardVisible) {
                setBottomNavEnabled(false);
                setTabBarVisibility(false, false);
            } else if (tabBarVisible) {
                new Handler().postDelayed(() -> {
                    setBottomNavEnabled(true);
                    setTabBarVisibility(true, false);
                }, 1L);
            }
        };
        // Under the 0xf0 adjust mask, 0x30 (48) is the SOFT_INPUT_ADJUST_NOTHING mode named in the
        // message. Such a window is not resized, so layout-based keyboard detection would never
        // fire.
        if ((getWindow().getAttributes().softInputMode & 0xf0 & 0x30) == 48) {
            throw new IllegalArgumentException("Parameter:activity window SoftInputMethod is SOFT_INPUT_ADJUST_NOTHING. In this case window will not be resized");
        }
        // The watcher observes the first child of the content frame, which is the root of
        // activity_main.
        View activityRoot = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        KeyboardLayoutListener listenerWrapper = new KeyboardLayoutListener(activityRoot, keyboardWatcherListener);
        activityRoot.getViewTreeObserver().addOnGlobalLayoutListener(listenerWrapper);
        WeakListenerHolder unregistrar = new WeakListenerHolder(this, listenerWrapper);
        getApplication().registerActivityLifecycleCallbacks(new DetachingKeyboardWatcher(this, unregistrar));

        // Resets the launcher badge count to zero on every creation.
        ShortcutBadger.applyCount(this, 0);

        // app_opened_times counts fresh starts only, not recreations, and feeds the rate-banner
        // threshold used by onHomeShown and onPaymentResult.
        if (savedInstanceState == null) {
            // set open application checkpoint
            GuestPrefs.getInstance().putLong(this, "app_opened_times",
                    GuestPrefs.getInstance().getLong(this, "app_opened_times", 0L) + 1L);
            // replace first fragment
            replaceFragment(HomeFragment.newInstance(-1L), true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Hides the loading state before cancelling, because a cancelled account call returns
        // early and never reaches its own hideLoading.
        hideLoading();
        if (customerCall != null) {
            customerCall.cancel();
        }
        if (ordersCall != null) {
            ordersCall.cancel();
        }
        if (orderCall != null) {
            orderCall.cancel();
        }
        if (paymentCall != null) {
            paymentCall.cancel();
        }
        // The rate and chat fragments are dismissed whenever they exist. The three dialogs are
        // dismissed only while showing.
        if (rateFragment != null) {
            rateFragment.dismiss();
        }
        if (chatFragment != null) {
            chatFragment.dismiss();
        }
        if (addressDialog != null && addressDialog.isShowing()) {
            addressDialog.dismiss();
        }
        if (phoneDialog != null && phoneDialog.isShowing()) {
            phoneDialog.dismiss();
        }
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The pending notification intent is handled before the launch intent, and each of them
        // pushes at most one screen.
        handleIntentExtras(AppUtils.getNotificationIntent(true));
        handleIntentExtras(getIntent());

        // handle dynamic links
        Intent intent = getIntent();
        if (intent != null) {
            // Dynamic links resolve asynchronously. Listeners registered with an activity are
            // removed when it stops, so a late result is not delivered after that.
            Task<PendingDynamicLinkData> dynamicLinkTask = FirebaseDynamicLinks.getInstance().getDynamicLink(intent);
            dynamicLinkTask.addOnSuccessListener(this, this::handleDynamicLinkSuccess);
            dynamicLinkTask.addOnFailureListener(this, MainActivity::logDynamicLinkFailure);
        }

        // clear intent extras
        Intent lastIntent = getIntent();
        if (lastIntent != null && lastIntent.getExtras() != null) {
            // Clearing the extras after both uses keeps a later resume of the same intent from
            // opening the same screen again.
            lastIntent.replaceExtras((Bundle) null);
        }

        // show release notification if needed
        if (AppSettings.getReleaseStatus() == AppConfig.GeneralSettings.UpdateWarning.BLOCK
                || AppSettings.getReleaseStatus() == AppConfig.GeneralSettings.UpdateWarning.WARN
                && !GuestPrefs.getInstance().getBoolean(this, "update_warning_shown", false)
                && !GuestPrefs.getInstance().getBoolean(this, "update_warning_ignored", false)) {
            // && binds before ||, so the condition means BLOCK, or WARN that has been neither
            // shown nor ignored.
            AppConfig.GeneralSettings.UpdateWarning releaseStatus = AppSettings.getReleaseStatus();
            if (updateDialog == null || !updateDialog.isShowing()) {
                // Ordinal 1 gives a non-cancelable dialog whose close button finishes the
                // activity. Ordinal 0 gives the cancelable three-option dialog. Other ordinals
                // show nothing.
                int ordinal = releaseStatus.ordinal();
                if (ordinal != 0) {
                    if (ordinal == 1) {
                        updateDialog = AppUtils.showDialog(this,
                                AppUtils.getString(R.string.release_notification_block_title),
                                AppUtils.getString(R.string.release_notification_block_text),
                                AppUtils.getString(R.string.alert_dialog_close), (dialog, which) -> finish(),
                                AppUtils.getString(R.string.action_update), this::onUpdateDialogUpdate);
                        updateDialog.setCancelable(false);
                        updateDialog.show();
                    }
                } else { // can skip until next release update is found
                    updateDialog = AppUtils.showOptionsDialog(this,
                            AppUtils.getString(R.string.release_notification_warning_title),
                            AppUtils.getString(R.string.release_notification_warning_text),
                            AppUtils.getString(R.string.action_remind_later), (dialog, which) -> {
                                // Remind later only marks the warning as shown. Ignore also sets
                                // update_warning_ignored. Both store the fixed version string.
                                GuestPrefs.getInstance().putBoolean(this, "update_warning_shown", true);
                                GuestPrefs.getInstance().putString(this, "update_warning_last_version", "4.37");
                            },
                            AppUtils.getString(R.string.action_ignore), (dialog, which) -> {
                                GuestPrefs.getInstance().putBoolean(this, "update_warning_shown", true);
                                GuestPrefs.getInstance().putBoolean(this, "update_warning_ignored", true);
                                GuestPrefs.getInstance().putString(this, "update_warning_last_version", "4.37");
                            },
                            AppUtils.getString(R.string.action_download), this::onUpdateDialogDownload);
                    updateDialog.setCancelable(true);
                    updateDialog.show();
                }
            }
        }

        // check a pending payment if the user left for it recently
        if (TimeUnit.MILLISECONDS.toMinutes(new Date().getTime()
                - GuestPrefs.getInstance().getLong(this, "payment_leaving_time", 0L)) < 5L
                && GuestPrefs.getInstance().getBoolean(this, "should_check_payment_later", false)) {
            // Runs only within five minutes of leaving and while a check is armed. For example, 4
            // minutes 59 seconds ago truncates to 4 and the query is sent. With no stored time (0)
            // the difference is very large and nothing runs. When b.a() is false, the check is
            // skipped but stays armed.
            String purchaseOrderId = GuestPrefs.getInstance().getString(this, "purchase_order_id", null);
            String purchaseOrderIdentifier = GuestPrefs.getInstance().getString(this, "purchase_order_identifier", null);
            if (ApptonizeApplication.b.a()) {
                paymentCall = AppUtils.getApiClient(false).getPaymentStatus(purchaseOrderId, purchaseOrderIdentifier);
                // The status response is handled by PaymentStatusCallback for this activity. The
                // call is kept in paymentCall so onPause can cancel it.
                paymentCall.enqueue(new PaymentStatusCallback(this));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Several keys differ from the field names, for example searchInput is saved as
        // selectedSearchInput. They must match the reads in onCreate exactly.
        outState.putSerializable("currentSelectedTab", selectedTab);

        // checkpoints
        outState.putLong("selectedNavDrawerId", navDrawerId);
        outState.putLong("selectedCategoryId", selectedCategoryId);
        outState.putLong("selectedBrandId", selectedBrandId);
        outState.putString("selectedSearchInput", searchInput);
        outState.putDoubleArray("selectedSearchPrice", searchPrice);
        outState.putLong("selectedSearchBrandId", searchBrandId);
        outState.putLong("selectedSearchCategoryId", searchCategoryId);
        outState.putString("loadedBrandName", loadedBrandName);
        outState.putSerializable("productOverviewLoadingType", productsLoadingType);
        outState.putSerializable("productOverviewPreviewType", productsPreviewType);
        outState.putSerializable("productOverviewSortingType", productsSortingType);
        outState.putParcelable("orderCustomerInfo", orderCustomerInfo);
        outState.putParcelableArrayList("orderAddresses", orderAddresses);
        outState.putParcelable("purchaseOrderData", purchaseOrderData);
        outState.putString("appliedDiscountCode", appliedDiscountCode);
        outState.putString("userComments", userComments);
        outState.putLong("productId", productId);
    }

    /**
     * Pops the top entry, the sign-in screen when reached from the sign-in tabs, then acts on the
     * post-login action ordinal the same way as onSignUpSuccess.
     */
    public void onSignInSuccess(long navDrawerId, SignInTabsFragment.PostLoginAction postLoginAction) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack(fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getId(),
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        int ordinal = postLoginAction.ordinal();
        if (ordinal != 0) {
            if (ordinal != 1) {
                if (ordinal == 2) {
                    pushFragment(AddReviewFragment.newInstance(productId));
                }
            } else {
                loadCustomerAndContinue();
            }
        } else {
            pushFragment(ProfileFragment.newInstance(navDrawerId));
        }
    }

    /**
     * Arms the pending-payment check before opening the payment page, so that returning within
     * five minutes makes onResume query the status.
     */
    public void onRequestPaymentFailed(String paymentUrl, long paymentLeavingTime, String purchaseOrderId,
                                       String purchaseOrderIdentifier) {
        GuestPrefs.getInstance().putBoolean(this, "should_check_payment_later", true);
        GuestPrefs.getInstance().putLong(this, "payment_leaving_time", paymentLeavingTime);
        GuestPrefs.getInstance().putString(this, "purchase_order_id", purchaseOrderId);
        GuestPrefs.getInstance().putString(this, "purchase_order_identifier", purchaseOrderIdentifier);
        FilterUtils.openPaymentPage(this, paymentUrl);
    }

    /**
     * Ordinal 0 goes back. Ordinal 1 pops only the top entry and opens CustomerData with the
     * stored contact and the given addresses. Other ordinals do nothing.
     */
    @Override
    public void showAddressList(AddAddressFragment.ActionAfter actionAfter, ArrayList<Customer2.Address> addresses) {
        int ordinal = actionAfter.ordinal();
        if (ordinal != 0) {
            if (ordinal == 1) {
                FragmentManager fm = getSupportFragmentManager();
                if (fm.getBackStackEntryCount() > 0) {
                    fm.popBackStack(fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getId(),
                            FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                pushFragment(CustomerData.newInstance(orderCustomerInfo, addresses));
            }
        } else {
            onBackPressed();
        }
    }

    /** @param enabled whether the drawer can be opened */
    public final void setDrawerEnabled(boolean enabled) {
        ItemClickHandler menu = menuController;
        if (menu != null) {
            com.mikepenz.materialdrawer.Drawer drawer = menu.drawer;
            if (drawer != null) {
                // Passes DrawerLayout lock mode 1 to disable the drawer and 0 to enable it.
                // Nothing happens when the controller or its drawer is missing.
                drawer.getDrawerLayout().setDrawerLockMode(!enabled ? 1 : 0);
            }
        }
    }

    /**
     * Opens the order details for the given order id. openOrder(String) forwards here.
     */
    public void onOpenPageContentOrigin(String orderId) {
        Fragment fragment = new OrderDetailsFragment();
        Bundle args = new Bundle();
        args.putString("orderId", orderId);
        fragment.setArguments(args);
        pushFragment(fragment);
    }

    @Override
    public void onContactAddresses(Customer2.Contact customer, ArrayList<Customer2.Address> addresses) {
        setDrawerEnabled(false);
        setBottomNavEnabled(false);
        setTabBarVisibility(false, true);
        // Stores the contact and the list by reference. loadCustomerAndContinue and the address
        // callbacks later read them as orderCustomerInfo and orderAddresses.
        orderCustomerInfo = customer;
        orderAddresses = addresses;
    }

    public void onReviewsBack() {
        onBackPressed();
    }

    /**
     * Acts only while the bar is not already gone, so repeated calls after the first change
     * nothing.
     */
    public final void hideLoading() {
        if (progressBar != null && progressBar.getVisibility() != View.GONE) {
            progressBar.setVisibility(View.GONE);
            coordinatorLayout.setVisibility(View.VISIBLE);
            bottomNavigationBarShadow.setVisibility(View.VISIBLE);
            bottomNavigationBarContainer.setVisibility(View.VISIBLE);
            setDrawerEnabled(true);
        }
    }

    public void onChangePaymentMethodClick(double paymentAmount, String purchaseOrderId, String purchaseOrderIdentifier) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            // Replaces the top screen with PaymentDetailsFragment for the same order, amount and
            // identifiers.
            fm.popBackStack(fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getId(),
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        Fragment fragment = new PaymentDetailsFragment();
        Bundle args = new Bundle();
        args.putDouble("paymentAmount", paymentAmount);
        args.putString("purchaseOrderId", purchaseOrderId);
        args.putString("purchaseOrderIdentifier", purchaseOrderIdentifier);
        fragment.setArguments(args);
        pushFragment(fragment);
    }

    public void onAddReview(long idProduct) {
        // Stored before the login check so the post-login action can find the product after
        // sign-in or sign-up.
        productId = idProduct;
        if (GuestPrefs.getInstance().isLoggedIn(this)) {
            pushFragment(AddReviewFragment.newInstance(idProduct));
        } else { // should sign in first
            pushFragment(SignInTabsFragment.newInstance(-1L, SignInTabsFragment.PostLoginAction.OPEN_ADD_REVIEW, false));
        }
    }

    @Override
    public void updateTotals(double addedProductPrice, ArrayList<CheckoutCart.CartGift> marketingObjects) {
        // Opens the gifts screen with the cart's gift objects and the added product's price.
        Fragment fragment = new GiftsFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("gifts", marketingObjects);
        args.putDouble("price", addedProductPrice);
        fragment.setArguments(args);
        pushFragment(fragment);
    }

    public void handleDynamicLinkSuccess(PendingDynamicLinkData data) {
        if (LaunchFlags.getInstance().debug) {
            Log.d(LOG_TAG, "getDynamicLink:onSuccess()");
        }

        // Handle the deep link.
        if (data != null && data.getLink() != null) {
            // The link is re-parsed through FilterUtils.parseUri. Null data, a null link or a
            // failed parse does nothing.
            Uri deepLink = FilterUtils.parseUri(data.getLink().toString(), true);
            if (deepLink != null) {
                handleDeepLink(deepLink);
            }
        }
    }

    public void onPaymentProcessingShown() {
        setDrawerEnabled(false);
        setBottomNavEnabled(false);
        setTabBarVisibility(false, true);
    }

    public void onAddReviewBack() {
        onBackPressed();
    }

    public void onCartWishlistClick() {
        pushFragment(new WishlistFragment());
    }

    public void onForgotPasswordBack() {
        onBackPressed();
    }

    public void onChangePasswordBack() {
        onBackPressed();
    }

    public void onPaymentConfirmationShown() {
        setDrawerEnabled(false);
        setBottomNavEnabled(false);
        setTabBarVisibility(false, true);
    }

    public void onEditUserDetailsBack() {
        onBackPressed();
    }

    public void onAddressItemClick(Customer2.Contact customer, Customer2.Address address,
                                   ArrayList<Customer2.Address> addresses) {
        // Marks the edit as coming from the profile. onAddressSelected takes this path whenever
        // the picker is not on screen.
        pushFragment(EditAddressFragment.newInstance(customer, address, addresses, EditAddressFragment.ActionAfter.NONE,
                EditAddressFragment.PageType.PROFILE));
    }

    public void onCartBadgesChanged(int wishlistCount, int cartCount) {
        bottomNavigationBar.setBadgeCount(BottomNavigationBar.Tab.WISHLIST, wishlistCount);
        bottomNavigationBar.setBadgeCount(BottomNavigationBar.Tab.SHOPPING_CART, cartCount);
    }

    @Override
    public void onEditAction(EditGuestAddressFragment.ActionAfter actionAfter, Customer2.Address address) {
        // Ordinal 0 goes back. Ordinal 1 pops the top two entries and rebuilds CustomerData from
        // the stored guest contact and addresses plus the saved order data, discount code and
        // comments.
        int ordinal = actionAfter.ordinal();
        if (ordinal != 0) {
            if (ordinal == 1) {
                FragmentManager fm = getSupportFragmentManager();
                if (fm.getBackStackEntryCount() > 0) {
                    fm.popBackStack(fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 2).getId(),
                            FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                pushFragment(CustomerData.newInstance(GuestPrefs.getInstance().getGuestCustomer(this),
                        GuestPrefs.getInstance().getGuestAddresses(this), purchaseOrderData, appliedDiscountCode,
                        userComments));
            }
        } else {
            onBackPressed();
        }
    }

    public void onRequestPaymentOut(String paymentUrl, long paymentLeavingTime, String purchaseOrderId,
                                    String purchaseOrderIdentifier) {
        // Same four keys as onRequestPaymentFailed, so either path lets onResume find the pending
        // order.
        GuestPrefs.getInstance().putBoolean(this, "should_check_payment_later", true);
        GuestPrefs.getInstance().putLong(this, "payment_leaving_time", paymentLeavingTime);
        GuestPrefs.getInstance().putString(this, "purchase_order_id", purchaseOrderId);
        GuestPrefs.getInstance().putString(this, "purchase_order_identifier", purchaseOrderIdentifier);
        FilterUtils.openPaymentPage(this, paymentUrl);
    }

    public void onProfileMenuClick() {
        menuController.openDrawer();
    }

    public void onWishlistBadgesChanged(int wishlistCount, int cartCount) {
        bottomNavigationBar.setBadgeCount(BottomNavigationBar.Tab.WISHLIST, wishlistCount);
        bottomNavigationBar.setBadgeCount(BottomNavigationBar.Tab.SHOPPING_CART, cartCount);
    }

    public void onOrdersMenuClick() {
        menuController.openDrawer();
    }

    public void onAccountSettingsShown(long navDrawerId) {
        setDrawerEnabled(false);
        setBottomNavEnabled(true);
        setTabBarVisibility(true, true);
        this.navDrawerId = navDrawerId;
        setNavSelectionType(shop.model.MenuItem2.MenuType.UI_SETTINGS);
        updateTabSelection(BottomNavigationBar.Tab.PROFILE);
    }

    public void onPageWishlistClick() {
        pushFragment(new WishlistFragment());
    }

    @Override
    public void openHomeItem(HomePage.HomeItem landingPage) {
        ProductsOverviewFragment.PageType pageType = ProductsOverviewFragment.PageType.OVERVIEW;
        Bundle viewContentBlock = new Bundle();
        // Logs a view_content_block event with the block's name, link type text and path before
        // routing. The routing then matches handleBannerLink.
        viewContentBlock.putString("content_block_name", landingPage.getName());
        viewContentBlock.putString("content_block_type", landingPage.getLinkTypeStr());
        viewContentBlock.putString("content_block_path", landingPage.getLinkUrl());
        FilterUtils.logEvent(this, "view_content_block", viewContentBlock);

        if (landingPage.getLinkType() != HomePage.HomeItem.LinkType.NONE.id()) {
            if (landingPage.getLinkType() == HomePage.HomeItem.LinkType.CATEGORY.id()) {
                Category category = FilterUtils.findCategory(FilterUtils.parseLong(landingPage.getLinkUrl(), -1L),
                        AppUtils.getCategories());
                if (category != null && !category.getDisplayType().equals(Category.CategoryDisplayType.PRODUCTS.getId())
                        && category.getSubCategories() != null && !category.getSubCategories().isEmpty()) {
                    pushFragment(CategoriesFragment.newInstance(-1L, category.getName(), category));
                } else { // PRODUCTS type or default
                    Bundle args = new Bundle();
                    productsPreviewType = AppSettings.getPreviewType(AppSettings.getPreviewTypes()[0]);
                    args.putSerializable("productsPreviewType", productsPreviewType);
                    productsSortingType = category != null ? category.getSortingType() : null;
                    args.putSerializable("productsSortingType", productsSortingType);
                    productsLoadingType = ProductsOverviewFragment.ProductsLoadingType.BY_CATEGORY_ID;
                    args.putSerializable("productsLoadingType", productsLoadingType);
                    args.putSerializable("pageType", pageType);
                    args.putLong("selectedNavDrawerId", -1L);
                    args.putLong("selectedCategoryId", FilterUtils.parseLong(landingPage.getLinkUrl(), -1L));
                    AppUtils.clearFilterResults();
                    Fragment fragment = new ProductsOverviewFragment();
                    fragment.setArguments(args);
                    pushFragment(fragment);
                }
            } else if (landingPage.getLinkType() == HomePage.HomeItem.LinkType.PRODUCT.id()) {
                long productId = FilterUtils.parseLong(landingPage.getLinkUrl(), -1L);
                if (productId != -1L) {
                    pushFragment(AppSettings.newProductFragment(productId));
                }
            } else if (landingPage.getLinkType() == HomePage.HomeItem.LinkType.PAGE.id()) {
                long pageId = FilterUtils.parseLong(landingPage.getLinkUrl(), -1L);
                if (pageId != -1L) {
                    pushFragment(PageFragment.newInstance(pageId));
                }
            } else if (landingPage.getLinkType() == HomePage.HomeItem.LinkType.CUSTOM_URL.id()) {
                if (!openUrl(landingPage.getLinkUrl())) {
                    Toast.makeText(this, AppUtils.getString(R.string.error_url_not_found), Toast.LENGTH_LONG).show();
                }
            } else if (landingPage.getLinkType() == HomePage.HomeItem.LinkType.BRAND.id()) {
                Bundle args = new Bundle();
                productsPreviewType = AppSettings.getPreviewType(AppSettings.getPreviewTypes()[0]);
                args.putSerializable("productsPreviewType", productsPreviewType);
                productsSortingType = SortingOption.NEWEST;
                args.putSerializable("productsSortingType", productsSortingType);
                productsLoadingType = ProductsOverviewFragment.ProductsLoadingType.BY_BRAND_ID;
                args.putSerializable("productsLoadingType", productsLoadingType);
                args.putSerializable("pageType", pageType);
                args.putLong("selectedNavDrawerId", -1L);
                args.putLong("selectedBrandId", FilterUtils.parseLong(landingPage.getLinkUrl(), -1L));
                args.putBoolean("forceHideSortFilter", true);
                AppUtils.clearFilterResults();
                Fragment fragment = new ProductsOverviewFragment();
                fragment.setArguments(args);
                pushFragment(fragment);
            }
        }
    }

    public void onSpecificationsShown() {
        setDrawerEnabled(false);
        setBottomNavEnabled(false);
        setTabBarVisibility(false, true);
    }

    public void onGiftsShown() {
        setDrawerEnabled(false);
        setBottomNavEnabled(false);
        setTabBarVisibility(false, true);
    }

    public void onGiftsBadgesChanged(int wishlistCount, int cartCount) {
        bottomNavigationBar.setBadgeCount(BottomNavigationBar.Tab.WISHLIST, wishlistCount);
        bottomNavigationBar.setBadgeCount(BottomNavigationBar.Tab.SHOPPING_CART, cartCount);
    }

    public void onAddReviewShown() {
        setDrawerEnabled(false);
        setBottomNavEnabled(false);
        setTabBarVisibility(false, true);
    }

    public void onFilterBack() {
        onBackPressed();
    }

    public void onOrderDetailsShown() {
        setDrawerEnabled(false);
        setBottomNavEnabled(false);
        setTabBarVisibility(false, true);
    }

    // The screens' host interfaces, answered by this activity's own methods.
    @Override public void openRange(int wishlistCount, int cartCount) { onHomeBadgesChanged(wishlistCount, cartCount); }
    /**
     * Each forwarder below is a single call into the handler it names, so their behaviour,
     * including opening screens, is that handler's.
     */
    @Override public void openSearch() { onHomeSearchClick(); }
    @Override public void openMenu() { onHomeMenuClick(); }
    @Override public void openWishlist() { onHomeWishlistClick(); }
    @Override public void goBack() { onHomeBack(); }
    @Override public void openCart() { onHomeCartClick(); }
    @Override public void openProduct(long productId) { onProductClick(productId); }
    @Override public void openRecentlyViewed(long[] productsIds) { onRecentlyViewedClick(productsIds); }
    @Override public void openPage(Long pageId) { onHomePageLinkClick(pageId); }
    @Override public void openHome() { onCartHomeClick(); }
    @Override public void openProductsFilter(long navDrawerId, long categoryId, long brandId, String brandName,
            String searchInput, double[] searchPrice, long searchBrandId, long searchCategoryId) {
        onProductsOverviewLoaded(navDrawerId, categoryId, brandId, brandName, searchInput, searchPrice, searchBrandId,
                searchCategoryId);
    }
    @Override public void updateRange(int wishlistCount, int cartCount) {
        onProductsBadgesChanged(wishlistCount, cartCount);
    }
    @Override public void setBrandName(String brandName) { onBrandLoaded(brandName); }
    @Override public void loadCategories(long navDrawerId) { onCategoriesShown(navDrawerId); }
    @Override public void onSearchClick() { onCategoriesSearchClick(); }
    @Override public void onMenuClick() { onCategoriesMenuClick(); }
    @Override public void onWishlistClick() { onCategoriesWishlistClick(); }
    @Override public void onCategoryBack() { onCategoriesBack(); }
    @Override public void onCartClick() { onCategoriesCartClick(); }
    @Override public void openCategoryItem(Category category) { onCategoryClick(category); }
    @Override public void onScreenCreated() { onShoppingCartShown(); }
    @Override public void onCheckout() { onCheckoutClick(); }
    /**
     * Opens the product page for the given id.
     */
    @Override public void removeGift(long productId) { onCartProductClick(productId); }
    @Override public void onScreenOpened() { onWishlistShown(); }
    @Override public void openShoppingCart() { onWishlistCartClick(); }
    @Override public void onSearchOpened() { onSearchShown(); }
    @Override public void onSearchClose() { onSearchBack(); }
    @Override public void onSearch(String input) { onSearchActionClick(input); }
    @Override public void navigateBack() { onSignInBack(); }
    @Override public void onForgotPassword() { onForgotPasswordClick(); }
    @Override public void onOrderAsGuest() { onGuestCheckoutClick(); }
    @Override public void onLoginSuccess(long navDrawerId, SignInTabsFragment.PostLoginAction postLoginAction) {
        onSignInSuccess(navDrawerId, postLoginAction);
    }
    @Override public void onRegistered(long navDrawerId, SignInTabsFragment.PostLoginAction postLoginAction) {
        onSignUpSuccess(navDrawerId, postLoginAction);
    }
    @Override public void onProfileViewCreated(long navDrawerId) { onProfileShown(navDrawerId); }
    @Override public void onBackClick() { onProfileBack(); }
    @Override public void onOrdersClick() { onOrdersHistoryClick(); }
    /**
     * Opens the page for the given id, or the fixed toast when it is null.
     */
    @Override public void onMessagesClick(Long pageId) { onOpenPageContent(pageId); }
    @Override public void onSignOutClick() { onSignedOut(); }
    /**
     * Opens order details for a string id. The long overload below opens a product page instead.
     */
    @Override public void openOrder(String orderId) { onOpenPageContentOrigin(orderId); }
    @Override public void closeOrdersHistory() { onOrdersBack(); }
    @Override public void prepareDetailsScreen() { onOrderDetailsShown(); }
    @Override public void onBackButtonClicked() { onOrderDetailsBack(); }
    @Override public void openOrder(long productId) { onBrandClick(productId); }
    @Override public void onFragmentOpened() { onAddAddressShown(); }
    @Override public void onBackClicked() { onAddAddressBack(); }
    @Override public void onFragmentReady() { onEditAddressShown(); }
    @Override public void onChildScreenShown() { onGuestAddressShown(); }
    @Override public void onGuestAddressesCompleted() { onGuestAddressesSaved(); }
    @Override public void onAddressTypeChanged(GuestAddressFragment.AddressType addressType) {
        onCloseAction(addressType);
    }
    @Override public void onCloseEditGuestAddress() { onEditGuestAddressBack(); }
    @Override public void onViewReady() { onAddressPickerShown(); }
    @Override public void onBack() { onAddressPickerBack(); }
    @Override public void openAddressesPicker(AddressesPickerFragment.AddressType addressType, String billingId,
            String deliveryId, PurchaseOrder data, String appliedDiscountCode, String userComments) {
        onSelectAddressClick(addressType, billingId, deliveryId, data, appliedDiscountCode, userComments);
    }
    @Override public void onTermsClick() { onOpenTermsAndConditionsClick(); }
    @Override public void updateTotal(double paymentAmount, String purchaseOrderId, String purchaseOrderIdentifier) {
        onChangePaymentMethodClick(paymentAmount, purchaseOrderId, purchaseOrderIdentifier);
    }
    @Override public void openPaymentUrl(String paymentUrl, long paymentLeavingTime, String purchaseOrderId,
            String purchaseOrderIdentifier) {
        onRequestPaymentOut(paymentUrl, paymentLeavingTime, purchaseOrderId, purchaseOrderIdentifier);
    }
    @Override public void prepareView() { onPaymentDetailsShown(); }
    @Override public void onBackRequested() { onPaymentDetailsBack(); }
    @Override public void onPaymentClose() { onPaymentBack(); }
    @Override public void onPaymentUrl(String paymentUrl, long paymentLeavingTime, String purchaseOrderId,
            String purchaseOrderIdentifier) {
        onRequestPaymentFailed(paymentUrl, paymentLeavingTime, purchaseOrderId, purchaseOrderIdentifier);
    }
    @Override public void onProcessingStarted() { onPaymentProcessingShown(); }
    @Override public void onCloseRequested() { onPaymentProcessingBack(); }
    @Override public void onCancelRequested() { onPaymentProcessingHomeClick(); }
    @Override public void onScreenReady() { onPaymentConfirmationShown(); }
    @Override public void onContinueShoppingClick() { onPaymentConfirmationHomeClick(); }
    @Override public void openNavigationDrawer() { onBrandsMenuClick(); }
    @Override public void onStartShoppingClick() { onOrdersHomeClick(); }
    @Override public void openSpecifications() { onSpecificationsShown(); }
    @Override public void closeSpecifications() { onSpecificationsBack(); }
    @Override public void onGiftsScreenOpened() { onGiftsShown(); }
    @Override public void closeGifts() { onGiftsBack(); }
    @Override public void onAddReviewClicked(long idProduct) { onAddReview(idProduct); }
    @Override public void returnToPrevious() { onAddReviewBack(); }
    @Override public void onPasswordReset() { onForgotPasswordBack(); }
    @Override public void onPasswordChanged() { onChangePasswordBack(); }
    @Override public void prepareScreen() { onEditUserDetailsShown(); }
    @Override public void onAccountUpdated() { onEditUserDetailsBack(); }
    /**
     * Does nothing.
     */
    @Override public void removeWishlistItem(long productId) { }
    /**
     * Opens the shopping cart.
     */
    @Override public void showError() { onProductPageCartClick(); }
    /**
     * Restores the layout hidden by the account loading state.
     */
    @Override public void hideProgress() { hideLoading(); }
    @Override public void onCloseClick() { onPaymentConfirmationBack(); }
    @Override public void onMobileNumberRequired(Customer2 account) { onMobilePhoneNumberRequired(account); }

    /** Home, brands and the sign-in screens (login and register tabs) report being shown under one name. */
    @Override
    public void setSelectedNavDrawerId(long navDrawerId) {
        // Dispatches on the fragment currently in the container. An empty container or any screen
        // other than home or brands gets the sign-in handling, which locks the drawer and hides
        // the tab bar.
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (shown instanceof HomeFragment) {
            onHomeShown(navDrawerId);
        } else if (shown instanceof BrandsFragment) {
            onBrandsShown(navDrawerId);
        } else {
            onSignInShown();
        }
    }

    @Override
    public void selectNavDrawerItem(long navDrawerId) {
        setSelectedNavDrawerId(navDrawerId);
    }

    /** The profile and the addresses picker open an address under one name. */
    @Override
    public void onAddressSelected(Customer2.Contact customer, Customer2.Address address,
                                  ArrayList<Customer2.Address> addresses) {
        // Chooses the picker's edit path when the picker is on screen, and the profile's path
        // otherwise.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof AddressesPickerFragment) {
            onEditClick(customer, address, addresses);
        } else {
            onAddressItemClick(customer, address, addresses);
        }
    }

    @Override
    public void onOrdersHistoryOpened() {
        // Passes the stored navDrawerId, because this callback carries no id of its own.
        onOrdersHistoryShown(navDrawerId);
    }

    // Declared by the screens' host interfaces; no screen calls these.
    @Override public void openBrand(long brandId) { onSortingTypeClick(brandId); }
    @Override public void openProductById(Long productId) { onProductClick(productId); }
    @Override public void openOrders() { onOrdersHistoryClick(); }
    @Override public void closeOrders() { onOrdersBack(); }
    @Override public void openSearch(String searchText) { onSearchActionClick(searchText); }
    @Override public void openProducts(long[] categoryIds) { }
    @Override public void showProducts() { }
    @Override public void hideProducts() { }
    @Override public void onProductsRefresh() { }
    @Override public void onProductsLoading() { }
    @Override public void openCategory(long categoryId) { }
    @Override public void showCategories() { }
    @Override public void hideCategories() { }
    @Override public void onCategoryError() { }
    @Override public void onCategoriesRefresh() { }
    @Override public void showLoading() { }
    @Override public void onClear() { }
    @Override public void onEmpty() { }
    @Override public void onRetry() { }
    @Override public void onWishlistEmpty() { }
    @Override public void onWishlistError() { }
    @Override public void onWishlistRefresh() { }
    @Override public void onSearchClear() { }
    @Override public void onRegisterComplete(long custId) { }
    @Override public void onOrderSelected(long customerId) { }
    @Override public void onRefresh() { }
    @Override public void showEmptyState() { }
    @Override public void onAddressLoading() { }
    @Override public void onAddressError() { }
    @Override public void showProgress() { }
    @Override public void close() { }
    @Override public void onEditCancel() { }
    @Override public void onEditSaved() { }
    @Override public void onContactSelected(Customer2.Contact contact, ArrayList<Customer2.Address> addresses) { }
    @Override public void onAddAddress() { }
    @Override public void onEditAddress() { }
    @Override public void onPaymentStarted() { }
    @Override public void onPaymentCancel() { }
    @Override public void onPaymentRetry() { }
    @Override public void onPaymentStart() { }
    @Override public void onPaymentFinish() { }
    @Override public void onPaymentError() { }
    @Override public void showBrands() { }
    @Override public void hideBrands() { }
    @Override public void onBrandsEmpty() { }
    @Override public void onBrandsError() { }
    @Override public void onBrandsRefresh() { }
    @Override public void onPageLoaded() { }
    @Override public void onPageError() { }
    @Override public void onPageRefresh() { }
    @Override public void onReset() { }
    @Override public void onSelect() { }
    @Override public void onReviewsOpen() { }
    @Override public void onReviewsClose() { }
    @Override public void onReviewSelected(long reviewId) { }
    @Override public void openReviews() { }
    @Override public void closeReviews() { }
    @Override public void onReviewSubmitted() { }

    // Called by the screens, with nothing for this activity to do: the page and the reviews screens
    // when shown, the checkout screen after a failed order request (it shows its form and a toast).
    @Override public void prepareToolbar() { }
    @Override public void onViewCreating() { }
    @Override public void onOrderFailed() { }
    @Override public void onOrderUpdateFailed() { }
    @Override public void onPurchaseOrderUpdateFailed() { }
}
