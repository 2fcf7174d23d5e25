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

import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import d.e.a.c.f.e_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import shop.common.util.AddressUtils;
import shop.mobile.app.core.adapters.MenuAdapter;
import shop.mobile.app.core.adapters.ProductsAdapter;
import shop.mobile.app.core.adapters.TabMenuAdapter;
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
import app.ui.screens.OrderDetailsFragment2;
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
import shop.mobile.app.core.fragments.product.base.BaseProductFragment;
import shop.mobile.app.core.interfaces.AddAddressListener;
import shop.mobile.app.core.interfaces.AddReviewListener;
import shop.mobile.app.core.interfaces.AddressesListener;
import shop.mobile.app.core.interfaces.AddressesPickerListener;
import shop.mobile.app.core.interfaces.BrandsListener;
import shop.mobile.app.core.interfaces.CategoriesListener;
import shop.mobile.app.core.interfaces.ChangePasswordListener;
import shop.mobile.app.core.interfaces.CheckoutListener;
import shop.mobile.app.core.interfaces.EditAddressListener;
import shop.mobile.app.core.interfaces.EditGuestAddressListener;
import shop.mobile.app.core.interfaces.EditUserDetailsListener;
import shop.mobile.app.core.interfaces.ForgotPasswordListener;
import shop.mobile.app.core.interfaces.GiftsListener;
import shop.mobile.app.core.interfaces.GuestAddressListener;
import shop.mobile.app.core.interfaces.HomeListener;
import shop.mobile.app.core.interfaces.OrderDetailsListener;
import shop.mobile.app.core.interfaces.OrdersHistoryListener;
import shop.mobile.app.core.interfaces.PageListener;
import shop.mobile.app.core.interfaces.PaymentConfirmationListener;
import shop.mobile.app.core.interfaces.PaymentDetailsListener;
import app.callbacks.PaymentListener;
import shop.mobile.app.core.interfaces.PaymentProcessingListener;
import shop.mobile.app.core.interfaces.ProductPageContract;
import shop.mobile.app.core.interfaces.ProductsOverviewListener;
import shop.mobile.app.core.interfaces.ProfileListener;
import shop.mobile.app.core.interfaces.RateDialogListener;
import app.callbacks.ReviewsListener;
import app.callbacks.SearchListener;
import shop.mobile.app.core.interfaces.ShoppingCartListener;
import shop.mobile.app.core.interfaces.SignInListener;
import shop.mobile.app.core.interfaces.SpecificationsListener;
import shop.mobile.app.core.interfaces.WishlistListener;
import shop.mobile.app.core.listeners.PurchaseOrderCallback;
import shop.mobile.app.core.models.FilterCategory;
import shop.mobile.app.core.models.MenuAction;
import shop.mobile.app.core.models.MenuItem;
import shop.mobile.app.core.models.api.Account;
import shop.mobile.app.core.models.api.ApiError;
import shop.mobile.app.core.models.api.AppSettings;
import shop.mobile.app.core.models.api.Banners.Banner;
import shop.mobile.app.core.models.api.Brand;
import shop.mobile.app.core.models.api.CategoryList.Category;
import shop.mobile.app.core.models.api.ContentBlocks.ContentBlock;
import shop.mobile.app.core.models.api.NavigationItem;
import shop.model.Order;
import shop.model.OrderSummary;
import shop.mobile.app.core.models.api.PaymentInfo;
import shop.mobile.app.core.models.api.ProductDetails;
import shop.mobile.app.core.models.api.Promotion;
import shop.mobile.app.core.models.api.PurchaseOrderData;
import shop.model.AppConfig;
import shop.mobile.app.core.utils.AppHelper;
import app.util.BottomNavigationBar;
import shop.mobile.app.core.utils.Logger;
import shop.mobile.app.core.utils.Preferences;
import shop.mobile.app.core.utils.ShoppingCartStorage;
import shop.mobile.app.core.utils.TopBarUtils;
import shop.mobile.app.core.utils.Utils;
import app.font.FontManager;
import shop.mobile.app.core.utils.network.ApiClient;
import shop.mobile.app.core.utils.network.SortingType;
import shop.mobile.app.core.views.decoration.DividerDecoration;
import shop.mobile.app.core.views.decoration.DividerStyle;
import shop.mobile.app.core.views.menu.MenuController;
import shop.mobile.app.core.views.menu.MenuListener;
import shop.mobile.app.core.views.menu.MenuTabSelectedListener;
import shop.mobile.app.core.views.menu.PrimaryDividerCondition;
import shop.mobile.app.core.views.menu.SecondaryDividerCondition;

import nl.galnenia.galnenia.ApptonizeApplication;
import nl.galnenia.galnenia.R;

import zendesk.chat.Chat;
import zendesk.chat.ChatConfiguration;
import zendesk.chat.ChatEngine;
import zendesk.chat.PreChatFormFieldStatus;
import zendesk.chat.VisitorInfo;
import zendesk.messaging.MessagingActivity;
import zendesk.messaging.MessagingConfiguration;

public class MainActivity extends AppCompatActivity implements ProductsOverviewListener, HomeListener,
        CategoriesListener, ProductPageContract.Listener, ShoppingCartListener, WishlistListener, SearchListener,
        SignInListener, ProfileListener, OrdersHistoryListener, OrderDetailsListener, PaymentListener,
        AddressesListener, AddAddressListener, EditAddressListener, GuestAddressListener, EditGuestAddressListener,
        AddressesPickerListener, CheckoutListener, PaymentDetailsListener, PaymentProcessingListener,
        PaymentConfirmationListener, BrandsListener, PageListener, SpecificationsListener, GiftsListener,
        ReviewsListener, AddReviewListener, ForgotPasswordListener, ChangePasswordListener, MenuListener,
        EditUserDetailsListener {

    public static final String LOG_TAG = MainActivity.class.getSimpleName();

    public long productId;
    public RelativeLayout parentLayout;
    public CoordinatorLayout coordinatorLayout;
    public ProgressBar progressBar;
    public View bottomNavigationBarShadow;
    public FrameLayout bottomNavigationBarContainer;
    public Call<Account> customerCall;
    public Call<ArrayList<OrderSummary>> ordersCall;
    public Call<Order> orderCall;
    public Call<PaymentInfo> paymentCall;
    public BottomNavigationBar bottomNavigationBar;
    public MenuController menuController;
    public FragmentManager.FragmentLifecycleCallbacks backStackListener;
    public RateAppDialog rateFragment = null;
    public StartChatDialogFragment chatFragment = null;
    public f.b.k.h_2 addressDialog = null;
    public f.b.k.h_2 phoneDialog = null;
    public f.b.k.h_2 updateDialog = null;
    public BottomNavigationBar.Tab selectedTab = BottomNavigationBar.Tab.NONE;
    public boolean tabBarVisible = false;
    public boolean backPressedOnce = false;

    // checkpoint states
    public long navDrawerId = -1L;
    public long selectedCategoryId = -1L;
    public long selectedBrandId = -1L;
    public String searchInput = null;
    public double[] searchPrice = null;
    public long searchBrandId = -1L;
    public long searchCategoryId = -1L;
    public String loadedBrandName = null;
    public ProductsOverviewFragment.LoadingType productsLoadingType = null;
    public ProductsAdapter.PreviewType productsPreviewType = null;
    public SortingType productsSortingType = null;
    public Account.Customer orderCustomerInfo = null;
    public ArrayList<Account.Address> orderAddresses = new ArrayList<>();
    public PurchaseOrderData purchaseOrderData = null;
    public String appliedDiscountCode = null;
    public String userComments = null;

    public static void logDynamicLinkFailure(Exception error) {
        if (Logger.getInstance().warn) {
            Log.w(LOG_TAG, "getDynamicLink:onFailure()", error);
        }
    }

    @Override
    public void onSortingTypeClick(long brandId) {
        Bundle args = new Bundle();
        productsPreviewType = AppConfig.getPreviewType(AppConfig.getPreviewTypes()[0]);
        args.putSerializable("productsPreviewType", productsPreviewType);
        productsSortingType = SortingType.NEWEST;
        args.putSerializable("productsSortingType", productsSortingType);
        productsLoadingType = ProductsOverviewFragment.LoadingType.BY_BRAND_ID;
        args.putSerializable("productsLoadingType", productsLoadingType);
        args.putSerializable("pageType", ProductsOverviewFragment.PageType.OVERVIEW);
        args.putLong("selectedNavDrawerId", -1L);
        args.putLong("selectedBrandId", brandId);
        args.putBoolean("forceHideSortFilter", true);
        AppHelper.clearFilterResults();
        Fragment fragment = new ProductsOverviewFragment();
        fragment.setArguments(args);
        pushFragment(fragment);
    }

    @Override
    public void onProductsBack() {
        onBackPressed();
    }

    @Override
    public void onHomeBadgesChanged(int wishlistCount, int cartCount) {
        bottomNavigationBar.setBadgeCount(BottomNavigationBar.Tab.WISHLIST, wishlistCount);
        bottomNavigationBar.setBadgeCount(BottomNavigationBar.Tab.SHOPPING_CART, cartCount);
    }

    @Override
    public void onForgotPasswordClick() {
        pushFragment(new ForgotPasswordFragment());
    }

    @Override
    public void onPaymentResult(PaymentInfo.Payment.Status paymentStatus, long startReferral, String confirmationMessage,
                                String purchaseOrderId, String purchaseOrderIdentifier) {
        Preferences.getInstance().clearPaymentCheck(this);
        long leavingMinutes = TimeUnit.MILLISECONDS.toMinutes(new Date().getTime() - startReferral);
        if (paymentStatus.ordinal() != 1) {
            if (leavingMinutes < 5L) {
                if (paymentStatus == PaymentInfo.Payment.Status.CANCELLED) {
                    Toast.makeText(this, AppHelper.getString(R.string.payment_failed), Toast.LENGTH_SHORT).show();
                } else if (paymentStatus == PaymentInfo.Payment.Status.AWAITING) {
                    // should check later
                    Preferences.getInstance().putBoolean(this, "should_check_payment_later", true);
                    Preferences.getInstance().putLong(this, "payment_leaving_time", startReferral);
                    Preferences.getInstance().putString(this, "purchase_order_id", purchaseOrderId);
                    Preferences.getInstance().putString(this, "purchase_order_identifier", purchaseOrderIdentifier);
                }
                FragmentManager fm = getSupportFragmentManager();
                if (fm.getBackStackEntryCount() > 0) {
                    fm.popBackStack(fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getId(),
                            FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                if (paymentStatus == PaymentInfo.Payment.Status.AWAITING) {
                    pushFragment(new PaymentProcessingFragment());
                }
            } else {
                replaceFragment(HomeFragment.newInstance(-1L), true);
            }
        } else if (leavingMinutes < 5L) {
            // open payment confirmation
            replaceFragment(PaymentConfirmationFragment.newInstance(confirmationMessage), true);
            // should check if need to open rate us banner
            if (AppConfig.getRateBannerOrdersCount() == 1 && Preferences.getInstance().isLoggedIn(this)
                    && !Preferences.getInstance().getBoolean(this, "rate_banner_shown", false)) {
                checkOrdersForRating(Preferences.getInstance().getString(this, "customer_id", null),
                        Preferences.getInstance().getString(this, "customer_identifier", null),
                        AppConfig.getRateBannerOrdersCount());
            } else if (AppConfig.getRateBannerOrdersCount() > 1
                    && Preferences.getInstance().getLong(this, "app_opened_times", 0L) >= AppConfig.getRateBannerOrdersCount()
                    && !Preferences.getInstance().getBoolean(this, "rate_banner_shown", false)) {
                showRateBanner();
            }
        } else {
            new ShoppingCartStorage(this).clearCart();
            new ShoppingCartStorage(this).clearCheckout();
            replaceFragment(HomeFragment.newInstance(-1L), true);
        }
    }

    @Override
    public void onHomeBack() {
        onBackPressed();
    }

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

    @Override
    public void onShoppingCartShown() {
        setDrawerEnabled(TopBarUtils.hasMenuButton(AppConfig.getTopBarListPage()));
        setBottomNavEnabled(true);
        setTabBarVisibility(true, true);
        updateTabSelection(BottomNavigationBar.Tab.SHOPPING_CART);
    }

    @Override
    public void onPaymentConfirmationHomeClick() {
        replaceFragment(HomeFragment.newInstance(-1L), true);
    }

    @Override
    public void onOpenTermsAndConditionsClick() {
        if (!openUrl(AppHelper.getSettings().getGeneral().getConditionsUrl())) {
            Toast.makeText(this, AppHelper.getString(R.string.error_url_not_found), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCategoriesBack() {
        onBackPressed();
    }

    @Override
    public void onSearchActionClick(String input) {
        Bundle args = new Bundle();
        productsPreviewType = AppConfig.getPreviewType(AppConfig.getPreviewTypes()[0]);
        args.putSerializable("productsPreviewType", productsPreviewType);
        productsSortingType = AppHelper.getSettings().getGeneral().getDefaultSortingSearch();
        args.putSerializable("productsSortingType", productsSortingType);
        productsLoadingType = ProductsOverviewFragment.LoadingType.BY_SEARCH_INPUT;
        args.putSerializable("productsLoadingType", productsLoadingType);
        args.putSerializable("pageType", ProductsOverviewFragment.PageType.SEARCH);
        args.putLong("selectedNavDrawerId", -1L);
        args.putString("searchInput", input);
        args.putString("toolbarTitle", String.format("%s \"%s\"", AppHelper.getString(R.string.searched_for),
                input));
        AppHelper.clearFilterResults();
        Fragment fragment = new ProductsOverviewFragment();
        fragment.setArguments(args);
        pushFragment(fragment);
    }

    @Override
    public void onCategoriesBadgesChanged(int wishlistCount, int cartCount) {
        bottomNavigationBar.setBadgeCount(BottomNavigationBar.Tab.WISHLIST, wishlistCount);
        bottomNavigationBar.setBadgeCount(BottomNavigationBar.Tab.SHOPPING_CART, cartCount);
    }

    @Override
    public void onHomeSearchClick() {
        pushFragment(new SearchFragment());
    }

    @Override
    public void onPaymentProcessingHomeClick() {
        replaceFragment(HomeFragment.newInstance(-1L), true);
    }

    @Override
    public void onCategoriesSearchClick() {
        pushFragment(new SearchFragment());
    }

    public void onUpdateDialogUpdate(DialogInterface dialog, int which) {
        if (e_2.d_4.b(this, d.e.a.c.f.f_2.a_4) != 1) {
            Utils.openPlayStore(this, getPackageName());
        } else {
            Toast.makeText(this, AppHelper.getString(R.string.error_google_play_services_missing),
                    Toast.LENGTH_SHORT).show();
        }
        finish();
    }

    @Override
    public void onProductPageBack() {
        onBackPressed();
    }

    @Override
    public void onHomeMenuClick() {
        menuController.openDrawer();
    }

    @Override
    public void onCartBack() {
        onBackPressed();
    }

    @Override
    public void onHomeShown(long navDrawerId) {
        setDrawerEnabled(TopBarUtils.hasMenuButton(AppConfig.getTopBarHomePage()));
        setBottomNavEnabled(true);
        setTabBarVisibility(true, true);
        this.navDrawerId = navDrawerId;
        setNavSelectionType(NavigationItem.Type.UI_HOME);
        updateTabSelection(BottomNavigationBar.Tab.HOME);
        if (AppConfig.getRateBannerOrdersCount() == 1 && Preferences.getInstance().isLoggedIn(this)
                && !Preferences.getInstance().getBoolean(this, "rate_banner_shown", false)) {
            checkOrdersForRating(Preferences.getInstance().getString(this, "customer_id", null),
                    Preferences.getInstance().getString(this, "customer_identifier", null),
                    AppConfig.getRateBannerOrdersCount());
        } else if (AppConfig.getRateBannerOrdersCount() > 1
                && Preferences.getInstance().getLong(this, "app_opened_times", 0L) >= AppConfig.getRateBannerOrdersCount()
                && !Preferences.getInstance().getBoolean(this, "rate_banner_shown", false)) {
            showRateBanner();
        }
    }

    @Override
    public void onGuestAddressesSaved() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack(fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 2).getId(),
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        loadCustomerAndContinue();
    }

    @Override
    public void onCategoriesMenuClick() {
        menuController.openDrawer();
    }

    @Override
    public void onOrdersHomeClick() {
        replaceFragment(HomeFragment.newInstance(-1L), true);
    }

    @Override
    public void onProductsMenuClick() {
        menuController.openDrawer();
    }

    public void onUpdateDialogDownload(DialogInterface dialog, int which) {
        Preferences.getInstance().putBoolean(this, "update_warning_shown", true);
        Preferences.getInstance().putString(this, "update_warning_last_version", "4.37");
        if (e_2.d_4.b(this, d.e.a.c.f.f_2.a_4) != 1) {
            Utils.openPlayStore(this, getPackageName());
        } else {
            Toast.makeText(this, AppHelper.getString(R.string.error_google_play_services_missing),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCategoriesShown(long navDrawerId) {
        setDrawerEnabled(TopBarUtils.hasMenuButton(AppConfig.getTopBarCategoryPage()));
        setBottomNavEnabled(true);
        setTabBarVisibility(true, true);
        this.navDrawerId = navDrawerId;
        setNavSelection(navDrawerId);
        updateTabSelection(BottomNavigationBar.Tab.NONE);
    }

    @Override
    public void onCheckoutClick() {
        if (Preferences.getInstance().isLoggedIn(this)) {
            loadCustomerAndContinue();
        } else {
            pushFragment(SignInTabsFragment.newInstance(-1L, SignInTabsFragment.PostLoginAction.OPEN_ORDER_DETAILS, true));
        }
    }

    @Override
    public void onHomeWishlistClick() {
        pushFragment(new WishlistFragment());
    }

    @Override
    public void onWishlistShown() {
        setDrawerEnabled(TopBarUtils.hasMenuButton(AppConfig.getTopBarListPage()));
        setBottomNavEnabled(true);
        setTabBarVisibility(true, true);
        updateTabSelection(BottomNavigationBar.Tab.WISHLIST);
    }

    @Override
    public void onOpenPageContent(Long pageId) {
        if (pageId != null) {
            pushFragment(PageFragment.newInstance(pageId));
        } else {
            Toast.makeText(this, "Page is not exist!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onWishlistBack() {
        onBackPressed();
    }

    public final void handleBannerLink(Banner banner) {
        ProductsOverviewFragment.PageType pageType = ProductsOverviewFragment.PageType.OVERVIEW;
        if (banner.getLinkType() != Banner.LinkType.NONE.id()) {
            if (banner.getLinkType() == Banner.LinkType.CATEGORY.id()) {
                Category category = Utils.findCategory(Utils.parseLong(banner.getLinkUrl(), -1L), AppHelper.getCategories());
                if (category != null && !category.getDisplayType().equals(Category.DisplayType.PRODUCTS.getId())
                        && category.getSubCategories() != null && !category.getSubCategories().isEmpty()) {
                    pushFragment(CategoriesFragment.newInstance(-1L, category.getName(), category));
                } else { // PRODUCTS type or default
                    Bundle args = new Bundle();
                    productsPreviewType = AppConfig.getPreviewType(AppConfig.getPreviewTypes()[0]);
                    args.putSerializable("productsPreviewType", productsPreviewType);
                    productsSortingType = category != null ? category.getSortingType() : null;
                    args.putSerializable("productsSortingType", productsSortingType);
                    productsLoadingType = ProductsOverviewFragment.LoadingType.BY_CATEGORY_ID;
                    args.putSerializable("productsLoadingType", productsLoadingType);
                    args.putSerializable("pageType", pageType);
                    args.putLong("selectedNavDrawerId", -1L);
                    args.putLong("selectedCategoryId", Utils.parseLong(banner.getLinkUrl(), -1L));
                    AppHelper.clearFilterResults();
                    Fragment fragment = new ProductsOverviewFragment();
                    fragment.setArguments(args);
                    pushFragment(fragment);
                }
            } else if (banner.getLinkType() == Banner.LinkType.PRODUCT.id()) {
                long productId = Utils.parseLong(banner.getLinkUrl(), -1L);
                if (productId != -1L) {
                    pushFragment(AppConfig.newProductFragment(productId));
                }
            } else if (banner.getLinkType() == Banner.LinkType.PAGE.id()) {
                long pageId = Utils.parseLong(banner.getLinkUrl(), -1L);
                if (pageId != -1L) {
                    pushFragment(PageFragment.newInstance(pageId));
                }
            } else if (banner.getLinkType() == Banner.LinkType.CUSTOM_URL.id()) {
                if (!openUrl(banner.getLinkUrl())) {
                    Toast.makeText(this, AppHelper.getString(R.string.error_url_not_found), Toast.LENGTH_LONG).show();
                }
            } else if (banner.getLinkType() == Banner.LinkType.BRAND.id()) {
                Bundle args = new Bundle();
                productsPreviewType = AppConfig.getPreviewType(AppConfig.getPreviewTypes()[0]);
                args.putSerializable("productsPreviewType", productsPreviewType);
                productsSortingType = SortingType.NEWEST;
                args.putSerializable("productsSortingType", productsSortingType);
                productsLoadingType = ProductsOverviewFragment.LoadingType.BY_BRAND_ID;
                args.putSerializable("productsLoadingType", productsLoadingType);
                args.putSerializable("pageType", pageType);
                args.putLong("selectedNavDrawerId", -1L);
                args.putLong("selectedBrandId", Utils.parseLong(banner.getLinkUrl(), -1L));
                args.putBoolean("forceHideSortFilter", true);
                AppHelper.clearFilterResults();
                Fragment fragment = new ProductsOverviewFragment();
                fragment.setArguments(args);
                pushFragment(fragment);
            }
        }
    }

    @Override
    public void onSignInShown() {
        setDrawerEnabled(false);
        setBottomNavEnabled(false);
        setTabBarVisibility(false, true);
    }

    @Override
    public void onHomeBannerClick(Banner banner) {
        if (banner != null) {
            handleBannerLink(banner);
        }
    }

    @Override
    public void onFilterActionClick(long productId) {
        pushFragment(AppConfig.newProductFragment(productId));
    }

    public final void loadCustomerAndContinue() {
        String customerId = Preferences.getInstance().getString(this, "customer_id", null);
        String customerIdentifier = Preferences.getInstance().getString(this, "customer_identifier", null);
        if (customerId == null && customerIdentifier == null
                && Preferences.getInstance().hasGuestAddress(this, GuestAddressFragment.AddressType.DELIVERY)
                && Preferences.getInstance().hasGuestAddress(this, GuestAddressFragment.AddressType.BILLING)) {
            // guest checkout
            orderCustomerInfo = Preferences.getInstance().getGuestCustomer(this);
            orderAddresses.clear();
            orderAddresses.addAll(Preferences.getInstance().getGuestAddresses(this));
            pushFragment(OrderDetailsFragment2.newInstance(orderCustomerInfo, orderAddresses));
        } else if (!ApptonizeApplication.b.a()) {
            AppHelper.makeSnackbar(coordinatorLayout, AppHelper.getString(R.string.snackbar_no_connection),
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction(AppHelper.getString(R.string.snackbar_retry), view -> loadCustomerAndContinue());
        } else {
            if (progressBar != null && progressBar.getVisibility() != View.VISIBLE) {
                coordinatorLayout.setVisibility(View.GONE);
                bottomNavigationBarShadow.setVisibility(View.GONE);
                bottomNavigationBarContainer.setVisibility(View.GONE);
                setDrawerEnabled(false);
                progressBar.setVisibility(View.VISIBLE);
            }
            customerCall = AppHelper.getApiClient(false).getAccount(customerId, customerIdentifier);
            customerCall.enqueue(new Callback<Account>() {
                @Override
                public void onResponse(Call<Account> call, Response<Account> response) {
                    // ignore cancelled calls
                    if (call.isCanceled()) {
                        return;
                    }
                    if (Logger.getInstance().debug) {
                        Log.d(LOG_TAG, "UserManagementAccountGet onResponse, isSuccessful = " + response.isSuccessful());
                    }

                    hideProgress();
                    if (!response.isSuccessful()) {
                        ApiError error = AppHelper.parseError(response);
                        Toast.makeText(MainActivity.this, TextUtils.join(",\n", error.getErrorMessage()),
                                Toast.LENGTH_LONG).show();
                    } else {
                        Account account = response.body();
                        if (account != null && account.getCustomer() != null) {
                            orderCustomerInfo = account.getCustomer();
                            if (AppConfig.isPhoneNumberRequired() && (orderCustomerInfo.getPhoneNumber() == null
                                    || orderCustomerInfo.getPhoneNumber().trim().isEmpty())) {
                                onPhoneNumberRequired(account);
                            } else if (AppConfig.isMobilePhoneNumberRequired()
                                    && (orderCustomerInfo.getMobilePhoneNumber() == null
                                    || orderCustomerInfo.getMobilePhoneNumber().trim().isEmpty())) {
                                onMobilePhoneNumberRequired(account);
                            } else if (account.getAddresses() != null
                                    && AddressUtils.findDeliveryAddress(account.getAddresses()) != null
                                    && AddressUtils.findBillingAddress(account.getAddresses()) != null) {
                                if (account.getAddresses() != null && !account.getAddresses().isEmpty()) {
                                    orderAddresses = account.getAddresses();
                                    pushFragment(OrderDetailsFragment2.newInstance(orderCustomerInfo, orderAddresses));
                                }
                            } else {
                                Dialog dialog = addressDialog;
                                if (dialog != null && dialog.isShowing()) {
                                    return;
                                }
                                addressDialog = AppHelper.showDialog(MainActivity.this, null,
                                        AppHelper.getString(R.string.delivery_billing_addresses_missing),
                                        AppHelper.getString(R.string.alert_dialog_close), (di, which) -> {},
                                        AppHelper.getString(R.string.alert_dialog_ok),
                                        (di, which) -> pushFragment(AddAddressFragment.newInstance(orderCustomerInfo,
                                                orderAddresses, AddAddressFragment.ActionAfter.OPEN_ORDER_DETAILS)));
                                addressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                addressDialog.show();
                            }
                        } else {
                            Toast.makeText(MainActivity.this, AppHelper.getString(R.string.userprofile_load_failed),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<Account> call, Throwable t) {
                    // ignore cancelled calls
                    if (call.isCanceled()) {
                        return;
                    }
                    if (Logger.getInstance().error) {
                        Log.e(LOG_TAG, "UserManagementAccountGet onFailure " + t.getMessage());
                    }
                    hideProgress();
                    Toast.makeText(MainActivity.this, AppHelper.getString(R.string.userprofile_load_failed),
                            Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void onProductsSearchClick() {
        pushFragment(new SearchFragment());
    }

    @Override
    public void onSearchBack() {
        onBackPressed();
    }

    @Override
    public void onSignInBack() {
        onBackPressed();
    }

    public final boolean openUrl(String url) {
        if (url != null && !url.isEmpty()) {
            if (url.startsWith("whatsapp:")) {
                Utils.openWhatsapp(this, AppHelper.getSettings().getGeneral().getWhatsapp());
            } else if (url.startsWith("zendesk:")) {
                openChat();
            } else {
                try {
                    Intent customTabsIntent = new Intent("android.intent.action.VIEW");
                    if (!customTabsIntent.hasExtra("android.support.customtabs.extra.SESSION")) {
                        Bundle session = new Bundle();
                        session.putBinder("android.support.customtabs.extra.SESSION", null);
                        customTabsIntent.putExtras(session);
                    }
                    customTabsIntent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true);
                    customTabsIntent.putExtras(new Bundle());
                    AppHelper.openCustomTab(this, new CustomTabsIntent(customTabsIntent, null), Utils.parseUri(url, true),
                            (activity, uri) -> startActivity(new Intent("android.intent.action.VIEW", uri)));
                } catch (ActivityNotFoundException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public void onHomeCartClick() {
        pushFragment(new ShoppingCartFragment());
    }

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

        if (Preferences.getInstance().isLoggedIn(this)
                && Preferences.getInstance().getString(this, "customer_name", null) != null
                && Preferences.getInstance().getString(this, "customer_email", null) != null) {
            Chat.INSTANCE.providers().profileProvider().setVisitorInfo(
                    VisitorInfo.builder()
                            .withName(Preferences.getInstance().getString(this, "customer_name", null))
                            .withEmail(Preferences.getInstance().getString(this, "customer_email", null))
                            .build(),
                    null);

            MessagingConfiguration.Builder messagingConfigurationBuilder = MessagingActivity.builder();
            messagingConfigurationBuilder.withEngines(ChatEngine.engine());
            startActivityForResult(messagingConfigurationBuilder.intent(this, chatConfigurationBuilder.build()), 3);
        } else {
            Fragment fragment = chatFragment;
            if (fragment != null && fragment.K()) {
                return;
            }
            // ask for name and e-mail before starting the chat
            chatFragment = new StartChatDialogFragment();
            chatFragment.listener = (given0, given1) -> startChatMessaging(chatConfigurationBuilder, given0, given1);
            chatFragment.y0(true);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(chatFragment, StartChatDialogFragment.class.getSimpleName());
            ft.commit();
        }
    }

    @Override
    public void onProductPageSearchClick() {
        pushFragment(new SearchFragment());
    }

    @Override
    public void onProductPageShown() {
        setDrawerEnabled(TopBarUtils.hasMenuButton(AppConfig.getTopBarProductPage()));
        if (AppHelper.getSettings().getProductPage().isShowTabBar()) {
            setBottomNavEnabled(true);
            setTabBarVisibility(true, true);
        } else {
            setBottomNavEnabled(false);
            setTabBarVisibility(false, true);
        }
        updateTabSelection(BottomNavigationBar.Tab.NONE);
    }

    @Override
    public void onBrandsShown(long navDrawerId) {
        setDrawerEnabled(TopBarUtils.hasMenuButton(AppConfig.getTopBarCategoryPage()));
        setBottomNavEnabled(true);
        setTabBarVisibility(true, true);
        this.navDrawerId = navDrawerId;
        setNavSelection(navDrawerId);
        updateTabSelection(BottomNavigationBar.Tab.NONE);
    }

    public final void handleDeepLink(Uri deepLink) {
        ProductsOverviewFragment.PageType pageType = ProductsOverviewFragment.PageType.OVERVIEW;
        String categoryParameter = deepLink.getQueryParameter("category_id");
        BaseProductFragment productFragment = null;
        if (categoryParameter != null) {
            Long categoryId = Utils.toLong(deepLink.getQueryParameter("category_id"));
            if (categoryId != null) {
                Category category = Utils.findCategory(categoryId, AppHelper.getCategories());
                Bundle args = new Bundle();
                productsPreviewType = AppConfig.getPreviewType(AppConfig.getPreviewTypes()[0]);
                args.putSerializable("productsPreviewType", productsPreviewType);
                productsSortingType = category != null ? category.getSortingType() : null;
                args.putSerializable("productsSortingType", productsSortingType);
                productsLoadingType = ProductsOverviewFragment.LoadingType.BY_CATEGORY_ID;
                args.putSerializable("productsLoadingType", productsLoadingType);
                args.putSerializable("pageType", pageType);
                args.putLong("selectedNavDrawerId", -1L);
                args.putLong("selectedCategoryId", categoryId);
                AppHelper.clearFilterResults();
                Fragment fragment = new ProductsOverviewFragment();
                fragment.setArguments(args);
                pushFragment(fragment);
            }
        } else if (deepLink.getQueryParameter("brand_id") != null) {
            Long brandId = Utils.toLong(deepLink.getQueryParameter("brand_id"));
            if (brandId != null) {
                Bundle args = new Bundle();
                productsPreviewType = AppConfig.getPreviewType(AppConfig.getPreviewTypes()[0]);
                args.putSerializable("productsPreviewType", productsPreviewType);
                productsSortingType = SortingType.NEWEST;
                args.putSerializable("productsSortingType", productsSortingType);
                productsLoadingType = ProductsOverviewFragment.LoadingType.BY_BRAND_ID;
                args.putSerializable("productsLoadingType", productsLoadingType);
                args.putSerializable("pageType", pageType);
                args.putLong("selectedNavDrawerId", -1L);
                args.putLong("selectedBrandId", brandId);
                args.putBoolean("forceHideSortFilter", true);
                AppHelper.clearFilterResults();
                Fragment fragment = new ProductsOverviewFragment();
                fragment.setArguments(args);
                pushFragment(fragment);
            }
        } else {
            String url = deepLink.toString();
            if (q.a.a.b.a.d_2.k.b(url)) {
                Bundle productFragmentArgs = new Bundle();
                // product page variant depends on the configured layout
                switch (AppHelper.getSettings().getProductPage().getPageLayout().ordinal()) {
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
    public void onSpecificationsClick(ArrayList<ProductDetails.Specification> data) {
        Fragment fragment = new SpecificationsFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("specificationsList", data);
        fragment.setArguments(args);
        pushFragment(fragment);
    }

    @Override
    public void onRecentlyViewedClick(long[] productsIds) {
        Bundle args = new Bundle();
        productsPreviewType = AppConfig.getPreviewType(AppConfig.getPreviewTypes()[0]);
        args.putSerializable("productsPreviewType", productsPreviewType);
        productsSortingType = null;
        args.putSerializable("productsSortingType", null);
        productsLoadingType = ProductsOverviewFragment.LoadingType.BY_PRODUCTS_IDS_POST_SORTING;
        args.putSerializable("productsLoadingType", productsLoadingType);
        args.putSerializable("pageType", ProductsOverviewFragment.PageType.OVERVIEW);
        args.putLong("selectedNavDrawerId", -1L);
        args.putString("toolbarTitle", AppHelper.getString(R.string.recently_viewed).replace("\n", " "));
        args.putSerializable("productsIds", productsIds);
        args.putBoolean("forceHideSortFilter", true);
        AppHelper.clearFilterResults();
        Fragment fragment = new ProductsOverviewFragment();
        fragment.setArguments(args);
        pushFragment(fragment);
    }

    @Override
    public void onCloseSortFragment(EditAddressFragment.ActionAfter payload, ArrayList<Account.Address> addressBook) {
        int ordinal = payload.ordinal();
        if (ordinal != 0) {
            if (ordinal == 1) {
                FragmentManager fm = getSupportFragmentManager();
                if (fm.getBackStackEntryCount() > 0) {
                    fm.popBackStack(fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 2).getId(),
                            FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                pushFragment(OrderDetailsFragment2.newInstance(orderCustomerInfo, addressBook, purchaseOrderData,
                        appliedDiscountCode, userComments));
            }
        } else {
            onBackPressed();
        }
    }

    public boolean handleNavItemClick(long navDrawerId, NavigationItem item) {
        ProductsOverviewFragment.PageType pageType = ProductsOverviewFragment.PageType.OVERVIEW;

        if (Logger.getInstance().debug) {
            Log.d(LOG_TAG, "nav drawer item clicked, id=" + navDrawerId);
        }

        // checkpoint
        this.navDrawerId = navDrawerId;

        if (item.getType() != NavigationItem.Type.NONE) {
            if (item.getType() == NavigationItem.Type.CATEGORY) {
                Category category = Utils.findCategory(Utils.parseLong(item.getUrl(), -1L), AppHelper.getCategories());
                if (category != null && !category.getDisplayType().equals(Category.DisplayType.PRODUCTS.getId())
                        && category.getSubCategories() != null && !category.getSubCategories().isEmpty()
                        && AppConfig.getMenuType() != AppSettings.Navigation.MenuType.MENU_7
                        && AppConfig.getMenuType() != AppSettings.Navigation.MenuType.MENU_8) {
                    pushFragment(CategoriesFragment.newInstance(navDrawerId, category.getName(), category));
                } else { // PRODUCTS type or default
                    Bundle args = new Bundle();
                    productsPreviewType = AppConfig.getPreviewType(AppConfig.getPreviewTypes()[0]);
                    args.putSerializable("productsPreviewType", productsPreviewType);
                    productsSortingType = category != null ? category.getSortingType() : null;
                    args.putSerializable("productsSortingType", productsSortingType);
                    productsLoadingType = ProductsOverviewFragment.LoadingType.BY_CATEGORY_ID;
                    args.putSerializable("productsLoadingType", productsLoadingType);
                    args.putSerializable("pageType", pageType);
                    args.putLong("selectedNavDrawerId", navDrawerId);
                    args.putLong("selectedCategoryId", Utils.parseLong(item.getUrl(), -1L));
                    AppHelper.clearFilterResults();
                    Fragment fragment = new ProductsOverviewFragment();
                    fragment.setArguments(args);
                    pushFragment(fragment);
                }
            } else if (item.getType() == NavigationItem.Type.PAGE) {
                long pageId = Utils.parseLong(item.getUrl(), -1L);
                if (pageId != -1L) {
                    pushFragment(PageFragment.newInstance(pageId));
                }
            } else if (item.getType() == NavigationItem.Type.CUSTOM_URL) {
                if (!openUrl(item.getUrl())) {
                    Toast.makeText(this, AppHelper.getString(R.string.error_url_not_found), Toast.LENGTH_LONG).show();
                }
            } else if (item.getType() == NavigationItem.Type.BRAND) {
                Bundle args = new Bundle();
                productsPreviewType = AppConfig.getPreviewType(AppConfig.getPreviewTypes()[0]);
                args.putSerializable("productsPreviewType", productsPreviewType);
                productsSortingType = SortingType.NEWEST;
                args.putSerializable("productsSortingType", productsSortingType);
                productsLoadingType = ProductsOverviewFragment.LoadingType.BY_BRAND_ID;
                args.putSerializable("productsLoadingType", productsLoadingType);
                args.putSerializable("pageType", pageType);
                args.putLong("selectedNavDrawerId", navDrawerId);
                args.putLong("selectedBrandId", Utils.parseLong(item.getUrl(), -1L));
                args.putBoolean("forceHideSortFilter", true);
                AppHelper.clearFilterResults();
                Fragment fragment = new ProductsOverviewFragment();
                fragment.setArguments(args);
                pushFragment(fragment);
            } else if (item.getType() == NavigationItem.Type.UI_HOME) {
                replaceFragment(HomeFragment.newInstance(navDrawerId), true);
            } else if (item.getType() == NavigationItem.Type.UI_SETTINGS) {
                if (Preferences.getInstance().isLoggedIn(this)) {
                    pushFragment(ProfileFragment.newInstance(navDrawerId));
                } else {
                    pushFragment(SignInTabsFragment.newInstance(navDrawerId,
                            SignInTabsFragment.PostLoginAction.OPEN_MY_PROFILE, false));
                }
            } else if (item.getType() == NavigationItem.Type.UI_BRANDS) {
                Fragment fragment = new BrandsFragment();
                Bundle args = new Bundle();
                args.putLong("selectedNavDrawerId", navDrawerId);
                fragment.setArguments(args);
                pushFragment(fragment);
            }
        }
        return false;
    }

    @Override
    public void onPageSearchClick() {
        pushFragment(new SearchFragment());
    }

    @Override
    public void onEditAddressCancelled(EditAddressFragment.ActionAfter payload, ArrayList<Account.Address> addressBook) {
        onBackPressed();
    }

    @Override
    public void onCategoryClick(Category category) {
        Category selectedCategory = Utils.findCategory(category.getId(), AppHelper.getCategories());
        if (selectedCategory != null && !selectedCategory.getDisplayType().equals(Category.DisplayType.PRODUCTS.getId())
                && selectedCategory.getSubCategories() != null && !selectedCategory.getSubCategories().isEmpty()
                && AppConfig.getCategoryPageType() != AppSettings.CategoryPage.Type.CATEGORYPAGE_6) {
            pushFragment(CategoriesFragment.newInstance(-1L, selectedCategory.getName(), selectedCategory));
        } else { // PRODUCTS type or default
            Bundle args = new Bundle();
            productsPreviewType = AppConfig.getPreviewType(AppConfig.getPreviewTypes()[0]);
            args.putSerializable("productsPreviewType", productsPreviewType);
            productsSortingType = selectedCategory != null ? selectedCategory.getSortingType() : null;
            args.putSerializable("productsSortingType", productsSortingType);
            productsLoadingType = ProductsOverviewFragment.LoadingType.BY_CATEGORY_ID;
            args.putSerializable("productsLoadingType", productsLoadingType);
            args.putSerializable("pageType", ProductsOverviewFragment.PageType.OVERVIEW);
            args.putLong("selectedNavDrawerId", -1L);
            args.putLong("selectedCategoryId", category.getId());
            AppHelper.clearFilterResults();
            Fragment fragment = new ProductsOverviewFragment();
            fragment.setArguments(args);
            pushFragment(fragment);
        }
    }

    public final void updateTabSelection(BottomNavigationBar.Tab type) {
        BottomNavigationBar bar = bottomNavigationBar;
        for (BottomNavigationBar.Tab tab : bar.items.keySet()) {
            if (type == tab) {
                ImageView icon = bar.items.get(tab).icon;
                Context context = bar.context;
                icon.setColorFilter(AppHelper.getSettings().getLayout().getTabBarIconsActiveColorInt(context));
                continue;
            }
            bar.items.get(tab).icon.setColorFilter(AppConfig.getTabBarIconsColor(bar.context));
        }
        selectedTab = type;
    }

    @Override
    public void onCategoriesBannerClick(Banner banner) {
        if (banner != null) {
            handleBannerLink(banner);
        }
    }

    public final void setNavSelection(long itemId) {
        MenuController menu = menuController;
        if (menu != null) {
            if (itemId == -1L) {
                menu.selectedItemId = null;
                menu.selectedItemType = null;
                menu.refreshSelection();
            } else {
                menu.selectedItemId = itemId;
                menu.selectedItemType = null;
                menu.refreshSelection();
            }
        }
    }

    @Override
    public void onProfileBack() {
        onBackPressed();
    }

    @Override
    public void onChangeAddressClick(Account.Customer customer, ArrayList<Account.Address> addressBook) {
        pushFragment(AddAddressFragment.newInstance(customer, addressBook, AddAddressFragment.ActionAfter.NONE));
    }

    @Override
    public void onProductsBannerClick(Banner banner) {
        if (banner != null) {
            handleBannerLink(banner);
        }
    }

    public final void setNavSelectionType(NavigationItem.Type type) {
        MenuController menu = menuController;
        if (menu != null) {
            if (type == null) {
                menu.selectedItemId = null;
                menu.selectedItemType = null;
                menu.refreshSelection();
            } else {
                menu.selectedItemId = null;
                menu.selectedItemType = type;
                menu.refreshSelection();
            }
        }
    }

    @Override
    public void onOrdersBack() {
        onBackPressed();
    }

    @Override
    public void onOpenBrandClick(Brand brand) {
        Bundle args = new Bundle();
        productsPreviewType = AppConfig.getPreviewType(AppConfig.getPreviewTypes()[0]);
        args.putSerializable("productsPreviewType", productsPreviewType);
        productsSortingType = SortingType.NEWEST;
        args.putSerializable("productsSortingType", productsSortingType);
        productsLoadingType = ProductsOverviewFragment.LoadingType.BY_BRAND_ID;
        args.putSerializable("productsLoadingType", productsLoadingType);
        args.putSerializable("pageType", ProductsOverviewFragment.PageType.OVERVIEW);
        args.putLong("selectedNavDrawerId", -1L);
        args.putLong("selectedBrandId", brand.getId());
        args.putBoolean("forceHideSortFilter", true);
        AppHelper.clearFilterResults();
        Fragment fragment = new ProductsOverviewFragment();
        fragment.setArguments(args);
        pushFragment(fragment);
    }

    @Override
    public void onCategoriesCartClick() {
        pushFragment(new ShoppingCartFragment());
    }

    public final void replaceFragment(Fragment fragment, boolean clearStack) {
        if (!isFinishing() && !isDestroyed()) {
            FragmentManager fm = getSupportFragmentManager();
            if (clearStack && fm.getBackStackEntryCount() > 0) {
                fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            if (backStackListener != null) {
                fm.unregisterFragmentLifecycleCallbacks(backStackListener);
            } else {
                backStackListener = new FragmentManager.FragmentLifecycleCallbacks() {
                    @Override
                    public void a(FragmentManager fragmentManager, Fragment f, Bundle savedInstanceState) {
                        MenuController menu = MainActivity.this.menuController;
                        if (menu != null && menu.isDrawerOpen()) {
                            MainActivity.this.menuController.closeDrawer();
                        }
                    }
                };
            }
            fm.registerFragmentLifecycleCallbacks(backStackListener, false);
            FragmentTransaction transaction = fm.beginTransaction();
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

    @Override
    public void onCartHomeClick() {
        replaceFragment(HomeFragment.newInstance(-1L), true);
    }

    @Override
    public void onPhoneNumberRequired(Account account) {
        Dialog dialog = phoneDialog;
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        (phoneDialog = AppHelper.showDialog(this, null, AppHelper.getString(R.string.phone_number_required),
                AppHelper.getString(R.string.alert_dialog_close), (di, which) -> {},
                AppHelper.getString(R.string.alert_dialog_ok),
                (di, which) -> pushFragment(EditUserDetailsFragment.newInstance(account, true))))
                .requestWindowFeature(Window.FEATURE_NO_TITLE);
        phoneDialog.show();
    }

    public void pushFragment(Fragment fragment) {
        if (!isFinishing() && !isDestroyed()) {
            FragmentManager fm = getSupportFragmentManager();
            boolean isProductsOverview = fragment instanceof ProductsOverviewFragment;
            // a products overview replaces the products overview on top of the stack
            if (isProductsOverview) {
                int count = fm.getBackStackEntryCount();
                if (count != 0) {
                    int last = count - 1;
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
                if (--count > 0) {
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
                    public void a(FragmentManager fragmentManager, Fragment f, Bundle savedInstanceState) {
                        MenuController menu = MainActivity.this.menuController;
                        if (menu != null && menu.isDrawerOpen()) {
                            MainActivity.this.menuController.closeDrawer();
                        }
                    }
                };
            }
            fm.registerFragmentLifecycleCallbacks(backStackListener, false);
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.fragment_container, fragment, fragment.getClass().getCanonicalName());
            transaction.addToBackStack(fragment.getClass().getCanonicalName());
            transaction.commit();
        }
    }

    @Override
    public void onOrderDetailsBack() {
        onBackPressed();
    }

    @Override
    public void onChangePasswordShown() {
        setDrawerEnabled(false);
        setBottomNavEnabled(false);
        setTabBarVisibility(false, true);
    }

    /** @param force whether the visibility is remembered for when the keyboard hides */
    public final void setTabBarVisibility(boolean visible, boolean force) {
        boolean showNavBar;
        if (visible && AppConfig.getTabBarType() != AppSettings.Navigation.TabBarType.TABBAR_5) {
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

    @Override
    public void onPageMenuClick() {
        menuController.openDrawer();
    }

    @Override
    public void onPaymentBack() {
        onBackPressed();
    }

    @Override
    public void onSelectAddressClick(AddressesPickerFragment.AddressType addressType, String billingId, String deliveryId,
                                     PurchaseOrderData data, String appliedDiscountCode, String userComments) {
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

    public final void showRateBanner() {
        Dialog dialog = updateDialog;
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        Fragment fragment = rateFragment;
        if (fragment != null && fragment.K()) {
            return;
        }
        rateFragment = new RateAppDialog();
        rateFragment.listener = new RateDialogListener() {
            @Override
            public void onCloseClick() {
                Preferences.getInstance().putBoolean(MainActivity.this, "rate_banner_shown", true);
            }

            @Override
            public void onRateClick() {
                Preferences.getInstance().putBoolean(MainActivity.this, "rate_banner_shown", true);
                if (e_2.d_4.c(MainActivity.this) != 1) {
                    Activity activity = MainActivity.this;
                    Utils.openPlayStore(activity, activity.getPackageName());
                } else {
                    Toast.makeText(MainActivity.this, AppHelper.getString(R.string.error_google_play_services_missing),
                            Toast.LENGTH_SHORT).show();
                }
            }
        };
        rateFragment.y0(true);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(rateFragment, RateAppDialog.class.getSimpleName());
        ft.commit();
    }

    @Override
    public void onEditUserDetailsShown() {
        setDrawerEnabled(false);
        setBottomNavEnabled(false);
        setTabBarVisibility(false, true);
    }

    @Override
    public void onProductsCartClick() {
        pushFragment(new ShoppingCartFragment());
    }

    @Override
    public void onAddressesBack() {
        onBackPressed();
    }

    public final void checkOrdersForRating(final String customerId, final String customerIdentifier,
                                           final int ordersCount) {
        if (ApptonizeApplication.b.a() && customerId != null && customerIdentifier != null) {
            final ApiClient apiClient = AppHelper.getApiClient(false);
            ordersCall = apiClient.getOrders(customerId, customerIdentifier);
            ordersCall.enqueue(new Callback<ArrayList<OrderSummary>>() {
                @Override
                public void onResponse(Call<ArrayList<OrderSummary>> call, Response<ArrayList<OrderSummary>> response) {
                    if (call.isCanceled()) {
                        return;
                    }
                    if (Logger.getInstance().debug) {
                        Log.d(LOG_TAG, "UserManagementOrders onResponse, isSuccessful = " + response.isSuccessful());
                    }
                    if (response.isSuccessful()) {
                        ArrayList<OrderSummary> orders = response.body();
                        if (orders != null && !orders.isEmpty()) {
                            final q.b.a.q.b formatter = q.b.a.q.a.a("yyyy-MM-dd'T'HH:mm:ssZ");
                            // newest order first
                            Collections.sort(orders, Collections.reverseOrder((object1, object2) -> {
                                try {
                                    return formatter.f().b(object1.getDateAdd())
                                            .compareTo(formatter.f().b(object2.getDateAdd()));
                                } catch (UnsupportedOperationException | IllegalArgumentException
                                        | NullPointerException | ClassCastException e) {
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                    e.printStackTrace();
                                    return 0;
                                }
                            }));
                            if (orders.size() >= ordersCount) {
                                orderCall = apiClient.getOrder(orders.get(0).getId(), customerId, customerIdentifier);
                                orderCall.enqueue(new Callback<Order>() {
                                    @Override
                                    public void onResponse(Call<Order> call, Response<Order> response) {
                                        if (call.isCanceled()) {
                                            return;
                                        }
                                        if (Logger.getInstance().debug) {
                                            Log.d(LOG_TAG, "UserManagementOrder onResponse, isSuccessful = "
                                                    + response.isSuccessful());
                                        }
                                        if (response.isSuccessful()) {
                                            Order order = response.body();
                                            if (order != null && order.getPaymentStatus().trim()
                                                    .equalsIgnoreCase(Order.PaymentStatus.PAID.value())) {
                                                showRateBanner();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<Order> call, Throwable t) {
                                        if (call.isCanceled()) {
                                            return;
                                        }
                                        if (Logger.getInstance().error) {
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
                    if (Logger.getInstance().error) {
                        Log.e(LOG_TAG, "UserManagementOrders onFailure " + t.getMessage());
                    }
                }
            });
        }
    }

    @Override
    public void onProfileShown(long navDrawerId) {
        setDrawerEnabled(false);
        setBottomNavEnabled(true);
        setTabBarVisibility(true, true);
        this.navDrawerId = navDrawerId;
        setNavSelectionType(NavigationItem.Type.UI_SETTINGS);
        updateTabSelection(BottomNavigationBar.Tab.PROFILE);
    }

    @Override
    public void onShoppingCartOpened() {
        setDrawerEnabled(false);
        setBottomNavEnabled(true);
        setTabBarVisibility(true, true);
        updateTabSelection(BottomNavigationBar.Tab.SHOPPING_CART);
    }

    @Override
    public void onAddAddressBack() {
        onBackPressed();
    }

    @Override
    public void onSignedOut() {
        replaceFragment(SignInTabsFragment.newInstance(-1L, SignInTabsFragment.PostLoginAction.OPEN_MY_PROFILE, false),
                true);
    }

    @Override
    public void onProductPageCartClick() {
        pushFragment(new ShoppingCartFragment());
    }

    @Override
    public void onAddressesSaved() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack(fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 2).getId(),
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    @Override
    public void onReviewSummaryShowAllReviewsClick(long productId) {
        Fragment fragment = new ReviewsFragment();
        Bundle args = new Bundle();
        args.putLong("productId", productId);
        fragment.setArguments(args);
        pushFragment(fragment);
    }

    @Override
    public void onEditAddressBack() {
        onBackPressed();
    }

    @Override
    public void onCategoriesWishlistClick() {
        pushFragment(new WishlistFragment());
    }

    @Override
    public void onGuestAddressBack() {
        onBackPressed();
    }

    @Override
    public void onProductClick(long productId) {
        pushFragment(AppConfig.newProductFragment(productId));
    }

    @Override
    public void onAddressesShown() {
        setDrawerEnabled(false);
        setBottomNavEnabled(false);
        setTabBarVisibility(false, true);
    }

    @Override
    public void onOrdersHistoryClick() {
        pushFragment(new OrdersHistoryFragment());
    }

    @Override
    public void onAddAddressShown() {
        setDrawerEnabled(false);
        setBottomNavEnabled(false);
        setTabBarVisibility(false, true);
    }

    @Override
    public void onBrandClick(long productId) {
        pushFragment(AppConfig.newProductFragment(productId));
    }

    @Override
    public void onCartProductClick(long productId) {
        pushFragment(AppConfig.newProductFragment(productId));
    }

    @Override
    public void onEditClick(Account.Customer customer, Account.Address address, ArrayList<Account.Address> addresses) {
        pushFragment(EditAddressFragment.newInstance(customer, address, addresses, EditAddressFragment.ActionAfter.NONE,
                EditAddressFragment.Origin.ADDRESS_PICKER));
    }

    @Override
    public void onEditGuestAddressBack() {
        onBackPressed();
    }

    @Override
    public void onOrderDetailsClick(String orderId) {
        if (orderId != null) {
            Fragment fragment = new OrderDetailsFragment();
            Bundle args = new Bundle();
            args.putString("orderId", orderId);
            fragment.setArguments(args);
            pushFragment(fragment);
        }
    }

    @Override
    public void onAddressPickerBack() {
        onBackPressed();
    }

    @Override
    public void onPreviewTypeClick(ProductsAdapter.PreviewType previewType, ProductsOverviewFragment.PageType pageType) {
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

    @Override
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

    @Override
    public void onOrdersHistoryShown(long navDrawerId) {
        setDrawerEnabled(false);
        setBottomNavEnabled(true);
        setTabBarVisibility(true, true);
        this.navDrawerId = navDrawerId;
        setNavSelectionType(NavigationItem.Type.UI_SETTINGS);
        updateTabSelection(BottomNavigationBar.Tab.PROFILE);
    }

    @Override
    public void onUpdateExistingAddresses(Account account) {
        pushFragment(EditUserDetailsFragment.newInstance(account, false));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // hide the keyboard when touching outside the focused view
        if (event.getAction() == MotionEvent.ACTION_UP) {
            View currentFocus = getCurrentFocus();
            if (currentFocus != null) {
                boolean handled = super.dispatchTouchEvent(event);
                View newFocus = getCurrentFocus();
                if (newFocus == null) {
                    newFocus = currentFocus;
                }
                if (newFocus.equals(currentFocus)) {
                    Rect rect = new Rect();
                    int[] location = new int[2];
                    currentFocus.getLocationOnScreen(location);
                    int left = location[0];
                    int top = location[1];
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
                newFocus.clearFocus();
                return handled;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onBrandsSearchClick() {
        pushFragment(new SearchFragment());
    }

    @Override
    public void onCheckoutBack() {
        onBackPressed();
    }

    @Override
    public void onSaveBillingAddress(GuestAddressFragment.AddressType addressType, PurchaseOrderData data,
                                     String appliedDiscountCode, String userComments) {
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

    @Override
    public void onEditAddressShown() {
        setDrawerEnabled(false);
        setBottomNavEnabled(false);
        setTabBarVisibility(false, true);
    }

    @Override
    public void onProductsWishlistClick() {
        pushFragment(new WishlistFragment());
    }

    @Override
    public void onPaymentDetailsBack() {
        onBackPressed();
    }

    @Override
    public void onPaymentProcessingBack() {
        onBackPressed();
    }

    @Override
    public void onWishlistHomeClick() {
        replaceFragment(HomeFragment.newInstance(-1L), true);
    }

    @Override
    public void onPaymentConfirmationBack() {
        onBackPressed();
    }

    @Override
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

    @Override
    public void onProductPageWishlistClick() {
        pushFragment(new WishlistFragment());
    }

    @Override
    public void onHomePageLinkClick(Long pageId) {
        if (pageId != null) {
            pushFragment(PageFragment.newInstance(pageId));
        } else {
            Toast.makeText(this, "Page is not exist!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onGuestAddressShown() {
        setDrawerEnabled(false);
        setBottomNavEnabled(false);
        setTabBarVisibility(false, true);
    }

    @Override
    public void onBrandsBack() {
        onBackPressed();
    }

    @Override
    public void onEditGuestAddressShown() {
        setDrawerEnabled(false);
        setBottomNavEnabled(false);
        setTabBarVisibility(false, true);
    }

    @Override
    public void onAddressPickerShown() {
        setDrawerEnabled(false);
        setBottomNavEnabled(false);
        setTabBarVisibility(false, true);
    }

    @Override
    public void onWishlistProductClick(long productId) {
        pushFragment(AppConfig.newProductFragment(productId));
    }

    @Override
    public void onChangeOrderAddressClick(Account.Customer customer, Account.Address address,
                                          ArrayList<Account.Address> addresses, PurchaseOrderData data,
                                          String appliedDiscountCode, String userComments) {
        purchaseOrderData = data;
        this.appliedDiscountCode = appliedDiscountCode;
        this.userComments = userComments;
        pushFragment(EditAddressFragment.newInstance(customer, address, addresses,
                EditAddressFragment.ActionAfter.OPEN_ORDER_DETAILS, EditAddressFragment.Origin.ORDER_DETAILS));
    }

    @Override
    public void onGiftsProductClick(long productId) {
        pushFragment(AppConfig.newProductFragment(productId));
    }

    @Override
    public void onPageBack() {
        onBackPressed();
    }

    @Override
    public void onAddNewAddressClick(Account.Customer customer, ArrayList<Account.Address> addressBook) {
        pushFragment(AddAddressFragment.newInstance(customer, addressBook, AddAddressFragment.ActionAfter.NONE));
    }

    @Override
    public void onProductsOverviewLoaded(long navDrawerId, long categoryId, long brandId, String brandName,
                                         String searchInput, double[] searchPrice, long searchBrandId,
                                         long searchCategoryId) {
        setDrawerEnabled(TopBarUtils.hasMenuButton(AppHelper.getSettings().getNavigation().getTopBarOverviewPage()));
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

    @Override
    public void onWishlistCartClick() {
        pushFragment(new ShoppingCartFragment());
    }

    @Override
    public void onSpecificationsBack() {
        onBackPressed();
    }

    @Override
    public void onSearchShown() {
        boolean showTabBar;
        if (AppConfig.getTabBarType() != AppSettings.Navigation.TabBarType.TABBAR_1
                && AppConfig.getTabBarType() != AppSettings.Navigation.TabBarType.TABBAR_3
                && AppConfig.getTabBarType() != AppSettings.Navigation.TabBarType.TABBAR_4) {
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

    @Override
    public void onBrandsMenuClick() {
        menuController.openDrawer();
    }

    @Override
    public void onGiftsBack() {
        onBackPressed();
    }

    @Override
    public void onRequestPaymentResult(PaymentInfo.Payment.Status paymentStatus, long startReferral,
                                       String purchaseOrderId, String purchaseOrderIdentifier) {
        Preferences.getInstance().clearPaymentCheck(this);
        long leavingMinutes = TimeUnit.MILLISECONDS.toMinutes(new Date().getTime() - startReferral);
        if (paymentStatus.ordinal() != 1) {
            if (leavingMinutes < 5L) {
                if (paymentStatus == PaymentInfo.Payment.Status.CANCELLED) {
                    Toast.makeText(this, AppHelper.getString(R.string.payment_failed), Toast.LENGTH_SHORT).show();
                } else if (paymentStatus == PaymentInfo.Payment.Status.AWAITING) {
                    // should check later
                    Preferences.getInstance().putBoolean(this, "should_check_payment_later", true);
                    Preferences.getInstance().putLong(this, "payment_leaving_time", startReferral);
                    Preferences.getInstance().putString(this, "purchase_order_id", purchaseOrderId);
                    Preferences.getInstance().putString(this, "purchase_order_identifier", purchaseOrderIdentifier);
                }
                FragmentManager fm = getSupportFragmentManager();
                if (fm.getBackStackEntryCount() > 0) {
                    fm.popBackStack(fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getId(),
                            FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                if (paymentStatus == PaymentInfo.Payment.Status.AWAITING) {
                    pushFragment(new PaymentProcessingFragment());
                }
            } else {
                replaceFragment(HomeFragment.newInstance(-1L), true);
            }
        } else if (leavingMinutes < 5L) {
            // open payment confirmation
            replaceFragment(PaymentConfirmationFragment.newInstance(null), true);
        } else {
            new ShoppingCartStorage(this).clearCart();
            new ShoppingCartStorage(this).clearCheckout();
            replaceFragment(HomeFragment.newInstance(-1L), true);
        }
    }

    @Override
    public void onProductsBadgesChanged(int wishlistCount, int cartCount) {
        bottomNavigationBar.setBadgeCount(BottomNavigationBar.Tab.WISHLIST, wishlistCount);
        bottomNavigationBar.setBadgeCount(BottomNavigationBar.Tab.SHOPPING_CART, cartCount);
    }

    @Override
    public void onGiftsCartClick() {
        pushFragment(new ShoppingCartFragment());
    }

    @Override
    public void onGuestCheckoutClick() {
        GuestAddressFragment.AddressType addressType = GuestAddressFragment.AddressType.DELIVERY;
        Fragment fragment = new GuestAddressFragment();
        Bundle args = new Bundle();
        args.putSerializable("addressType", addressType);
        fragment.setArguments(args);
        pushFragment(fragment);
    }

    @Override
    public void onBrandLoaded(String brandName) {
        // set loaded brand checkpoint
        loadedBrandName = brandName;
    }

    @Override
    public void onProductPageBadgesChanged(int wishlistCount, int cartCount) {
        bottomNavigationBar.setBadgeCount(BottomNavigationBar.Tab.WISHLIST, wishlistCount);
        bottomNavigationBar.setBadgeCount(BottomNavigationBar.Tab.SHOPPING_CART, cartCount);
    }

    @Override
    public void onWishlistSearchClick() {
        pushFragment(new SearchFragment());
    }

    public final void handleIntentExtras(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                String value = intent.getExtras().getString(key);
                if (Logger.getInstance().debug) {
                    Log.d(LOG_TAG, "Intent Key: " + key + ", Value: " + value);
                }

                if (key.trim().equalsIgnoreCase("product_id")) {
                    Long productId = Utils.toLong(value);
                    if (productId != null) {
                        pushFragment(AppConfig.newProductFragment(productId));
                        break;
                    }
                } else if (key.trim().equalsIgnoreCase("category_id")) {
                    Long categoryId = Utils.toLong(value);
                    if (categoryId != null) {
                        Category category = Utils.findCategory(categoryId, AppHelper.getCategories());
                        Bundle args = new Bundle();
                        productsPreviewType = AppConfig.getPreviewType(AppConfig.getPreviewTypes()[0]);
                        args.putSerializable("productsPreviewType", productsPreviewType);
                        productsSortingType = category != null ? category.getSortingType() : null;
                        args.putSerializable("productsSortingType", productsSortingType);
                        productsLoadingType = ProductsOverviewFragment.LoadingType.BY_CATEGORY_ID;
                        args.putSerializable("productsLoadingType", productsLoadingType);
                        args.putSerializable("pageType", ProductsOverviewFragment.PageType.OVERVIEW);
                        args.putLong("selectedNavDrawerId", -1L);
                        args.putLong("selectedCategoryId", categoryId);
                        AppHelper.clearFilterResults();
                        Fragment fragment = new ProductsOverviewFragment();
                        fragment.setArguments(args);
                        pushFragment(fragment);
                        break;
                    }
                } else if (key.trim().equalsIgnoreCase("page_id")) {
                    Long pageId = Utils.toLong(value);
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

    @Override
    public void onPaymentDetailsShown() {
        setDrawerEnabled(false);
        setBottomNavEnabled(false);
        setTabBarVisibility(false, true);
    }

    @Override
    public void onSortByClick(ProductsAdapter.PreviewType previewType) {
        productsPreviewType = previewType;
        Intent sortByIntent = new Intent(this, SortByActivity.class);
        sortByIntent.putExtra("selectedSortingType", productsSortingType);
        startActivityForResult(sortByIntent, 2);
    }

    @Override
    public void onMobilePhoneNumberRequired(Account account) {
        Dialog dialog = phoneDialog;
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        (phoneDialog = AppHelper.showDialog(this, null, AppHelper.getString(R.string.mobile_phone_number_required),
                AppHelper.getString(R.string.alert_dialog_close), (di, which) -> {},
                AppHelper.getString(R.string.alert_dialog_ok),
                (di, which) -> pushFragment(EditUserDetailsFragment.newInstance(account, true))))
                .requestWindowFeature(Window.FEATURE_NO_TITLE);
        phoneDialog.show();
    }

    public final void setBottomNavEnabled(boolean enable) {
        FrameLayout container = bottomNavigationBarContainer;
        if (container != null) {
            setChildrenEnabled(enable, container);
        }
    }

    @Override
    public void onRelatedProductsClick(long[] productsIds) {
        Bundle args = new Bundle();
        productsPreviewType = AppConfig.getPreviewType(AppConfig.getPreviewTypes()[0]);
        args.putSerializable("productsPreviewType", productsPreviewType);
        productsSortingType = null;
        args.putSerializable("productsSortingType", null);
        productsLoadingType = ProductsOverviewFragment.LoadingType.BY_PRODUCTS_IDS;
        args.putSerializable("productsLoadingType", productsLoadingType);
        args.putSerializable("pageType", ProductsOverviewFragment.PageType.OVERVIEW);
        args.putLong("selectedNavDrawerId", -1L);
        args.putString("toolbarTitle", AppHelper.getString(R.string.related_products));
        args.putSerializable("productsIds", productsIds);
        args.putBoolean("forceHideSortFilter", true);
        AppHelper.clearFilterResults();
        Fragment fragment = new ProductsOverviewFragment();
        fragment.setArguments(args);
        pushFragment(fragment);
    }

    @Override
    public void onAddressBookShown(long navDrawerId) {
        setDrawerEnabled(false);
        setBottomNavEnabled(true);
        setTabBarVisibility(true, true);
        this.navDrawerId = navDrawerId;
        setNavSelectionType(NavigationItem.Type.UI_SETTINGS);
        updateTabSelection(BottomNavigationBar.Tab.PROFILE);
    }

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
        ProductsOverviewFragment.LoadingType bySearchInput = ProductsOverviewFragment.LoadingType.BY_SEARCH_INPUT;
        ProductsOverviewFragment.LoadingType byCategoryId = ProductsOverviewFragment.LoadingType.BY_CATEGORY_ID;
        ProductsOverviewFragment.PageType overviewPage = ProductsOverviewFragment.PageType.OVERVIEW;
        ProductsOverviewFragment.LoadingType byProductsIdsWithCategory =
                ProductsOverviewFragment.LoadingType.BY_PRODUCTS_IDS_WITH_CATEGORY;
        super.onActivityResult(requestCode, resultCode, data);

        if (data == null && requestCode != 3) {
            return;
        }

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1: // filter
                    if (productsLoadingType == byCategoryId || productsLoadingType == byProductsIdsWithCategory) {
                        long categoryId = data.getLongExtra("selectedCategoryId", -1L);
                        String categoryName = data.getStringExtra("selectedCategoryName");
                        long[] productsIds = AppHelper.getFilteredProductIds();
                        if (categoryId != -1L && categoryName != null && productsIds != null) {
                            Category category = Utils.findCategory(categoryId, AppHelper.getCategories());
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
                                AppHelper.getString(R.string.searched_for), searchInput));
                        Fragment fragment = new ProductsOverviewFragment();
                        fragment.setArguments(args);
                        pushFragment(fragment);
                    }
                    break;
                case 2: // sort by
                    SortingType tempSortingType = (SortingType) data.getSerializableExtra("selectedSortingType");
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
                            FilterCategory category = Utils.findFilterCategory(selectedCategoryId,
                                    AppHelper.getFilterData().getCategories());
                            args.putString("toolbarTitle", category == null ? "" : category.getName());
                            args.putSerializable("productsIds", AppHelper.getFilteredProductIds() == null
                                    ? new long[0] : AppHelper.getFilteredProductIds());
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
                                    AppHelper.getString(R.string.searched_for), searchInput));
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
                    Chat.INSTANCE.resetIdentity();
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        int count = getSupportFragmentManager().getBackStackEntryCount();
        MenuController menu = menuController;
        if (menu != null && menu.isDrawerOpen()) {
            menuController.closeDrawer();
        } else if (count != 0) {
            FragmentManager fm = getSupportFragmentManager();
            Fragment fragment = fm.findFragmentByTag(fm.getBackStackEntryAt(count - 1).getName());
            if (fragment instanceof AddressesPickerFragment) {
                if (fm.getBackStackEntryCount() > 0) {
                    fm.popBackStack(fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 2).getId(),
                            FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                Account.Customer customer = orderCustomerInfo;
                AddressesPickerFragment picker = (AddressesPickerFragment) fragment;
                AddressesPickerFragment.AddressType addressType = picker.addressType;
                int deliveryAddressIndex;
                int billingAddressIndex;
                // the picked address comes from the picker, the other one is looked up below
                if (addressType == AddressesPickerFragment.AddressType.DELIVERY) {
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
                    picker.addresses.get(deliveryAddressIndex).setDeliveryAddress(true);
                    picker.addresses.get(billingAddressIndex).setBillingAddress(true);
                }
                pushFragment(OrderDetailsFragment2.newInstance(customer, picker.addresses, purchaseOrderData,
                        appliedDiscountCode, userComments));
            } else {
                getSupportFragmentManager().popBackStack();
            }
        } else {
            if (backPressedOnce) {
                super.onBackPressed();
                return;
            }
            backPressedOnce = true;
            Toast.makeText(this, AppHelper.getString(R.string.click_back_to_exit), Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(() -> backPressedOnce = false, 2000L);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        if (savedInstanceState != null) {
            selectedTab = (BottomNavigationBar.Tab) savedInstanceState.getSerializable("currentSelectedTab");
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
            productsLoadingType = (ProductsOverviewFragment.LoadingType) savedInstanceState
                    .getSerializable("productOverviewLoadingType");
            productsPreviewType = (ProductsAdapter.PreviewType) savedInstanceState
                    .getSerializable("productOverviewPreviewType");
            productsSortingType = (SortingType) savedInstanceState.getSerializable("productOverviewSortingType");
            orderCustomerInfo = (Account.Customer) savedInstanceState.getParcelable("orderCustomerInfo");
            orderAddresses = savedInstanceState.getParcelableArrayList("orderAddresses");
            purchaseOrderData = (PurchaseOrderData) savedInstanceState.getParcelable("purchaseOrderData");
            appliedDiscountCode = savedInstanceState.getString("appliedDiscountCode");
            userComments = savedInstanceState.getString("userComments");
            productId = savedInstanceState.getLong("productId");
        }

        // get context
        Context context = getApplicationContext();

        // set views references
        parentLayout = (RelativeLayout) findViewById(R.id.parent_layout);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.fragment_coordinator_layout);
        FrameLayout fragmentContainer = (FrameLayout) findViewById(R.id.fragment_container);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        bottomNavigationBarShadow = findViewById(R.id.bottom_navigation_bar_shadow);
        bottomNavigationBarContainer = (FrameLayout) findViewById(R.id.bottom_navigation_bar_container);

        // set navigation menu
        MenuController.Config menuConfiguration = new MenuController.Config();
        menuConfiguration.activity = this;
        menuConfiguration.layoutInflater = LayoutInflater.from(this);
        menuConfiguration.context = context;
        menuConfiguration.menuListener = this;
        menuController = new MenuController(menuConfiguration);

        // set layout
        Context layoutContext = getApplicationContext();
        parentLayout.setBackgroundColor(AppConfig.getBackgroundColor(layoutContext));
        int statusBarType = AppConfig.getStatusBarType().ordinal();
        if (statusBarType != 0) {
            if (statusBarType == 1) {
                Utils.setStatusBarColor(this, ContextCompat.getColor(layoutContext, R.color.colorPrimaryDark));
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Utils.setLightStatusBar(this);
        } else {
            Utils.setStatusBarColor(this, ContextCompat.getColor(layoutContext, R.color.lollipopLightStatusBarColor));
        }

        // set bottom navigation bar menu
        BottomNavigationBar.Config tabBarConfiguration = new BottomNavigationBar.Config();
        tabBarConfiguration.container = (ViewGroup) findViewById(R.id.bottom_navigation_bar_container);
        tabBarConfiguration.layoutInflater = getLayoutInflater();
        tabBarConfiguration.context = getLayoutInflater().getContext();
        tabBarConfiguration.tabBarType = AppConfig.getTabBarType();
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
                    Utils.openWhatsapp(this, AppConfig.getWhatsappNumber());
                    break;
                case 6:
                    pushFragment(new ShoppingCartFragment());
                    break;
                case 7:
                    if (Preferences.getInstance().isLoggedIn(this)) {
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
        MenuController menu = menuController;
        switch (AppConfig.getMenuType().ordinal()) {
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
                menu.menuStack.clear();
                if (AppConfig.getMenuType() == AppSettings.Navigation.MenuType.MENU_10) {
                    // categories as top level, each with its own sub menu
                    List<Category> categories = AppHelper.getCategories();
                    ArrayList<Category> categoriesCopy = new ArrayList<>(categories.size());
                    for (Category category : categories) {
                        categoriesCopy.add((Category) category.clone());
                    }
                    ArrayList<MenuItem> menuItems = new ArrayList<>();
                    int position = 0;
                    for (Category category : categoriesCopy) {
                        if (category.getSubCategories() != null && !category.getSubCategories().isEmpty()) {
                            int childrenStart = position + 1;
                            ArrayList<MenuItem> children = new ArrayList<>();
                            int childPosition = childrenStart;
                            for (Category subCategory : category.getSubCategories()) {
                                children.add(new MenuItem(0, childPosition, subCategory.getName(),
                                        NavigationItem.Type.NONE.id(), String.valueOf(subCategory.getId()), null));
                                childPosition++;
                            }
                            List<MenuItem> subMenu = menu.buildSubMenu(1, childrenStart, children, true);
                            menuItems.add(new MenuItem(0, position, category.getName(),
                                    NavigationItem.Type.CATEGORY.id(), String.valueOf(category.getId()), subMenu));
                            int lastPosition = menu.countItems(subMenu) + position;
                            MenuItem categoryItem = new MenuItem(0, position = lastPosition + 1, category.getName(),
                                    NavigationItem.Type.CATEGORY.id(), String.valueOf(category.getId()), null);
                            ((ArrayList) subMenu).add(0, categoryItem);
                        } else {
                            menuItems.add(new MenuItem(0, position, category.getName(),
                                    NavigationItem.Type.CATEGORY.id(), String.valueOf(category.getId()), null));
                        }
                        position++;
                    }
                    menu.menuStack.push(menuItems);
                } else if (AppConfig.getMenuType() == AppSettings.Navigation.MenuType.MENU_11) {
                    ArrayList items = new ArrayList<>(menu.toMenuItems(AppHelper.getNavigationItems()));
                    items.add(0, new MenuAction(MenuAction.Type.CLOSE));
                    menu.menuStack.push(items);
                } else {
                    menu.menuStack.push(menu.toMenuItems(AppHelper.getNavigationItems()));
                }
                MenuAdapter primaryAdapter = new MenuAdapter(menu);
                MenuAdapter secondaryAdapter = new MenuAdapter(menu);
                menu.primaryList.setLayoutManager(new LinearLayoutManager(menu.context));
                menu.secondaryList.setLayoutManager(new LinearLayoutManager(menu.context));
                if (AppConfig.getMenuType() == AppSettings.Navigation.MenuType.MENU_4
                        || AppConfig.getMenuType() == AppSettings.Navigation.MenuType.MENU_5
                        || AppConfig.getMenuType() == AppSettings.Navigation.MenuType.MENU_6
                        || AppConfig.getMenuType() == AppSettings.Navigation.MenuType.MENU_7
                        || AppConfig.getMenuType() == AppSettings.Navigation.MenuType.MENU_8
                        || AppConfig.getMenuType() == AppSettings.Navigation.MenuType.MENU_9
                        || AppConfig.getMenuType() == AppSettings.Navigation.MenuType.MENU_10
                        || AppConfig.getMenuType() == AppSettings.Navigation.MenuType.MENU_11) {
                    DividerStyle primaryStyle = DividerStyle.DEFAULT;
                    float primarySize = primaryStyle.size;
                    DividerDecoration primaryDecoration = new DividerDecoration(menu.context, primaryStyle.color,
                            primarySize, primarySize);
                    primaryDecoration.drawCondition = new PrimaryDividerCondition(menu, primaryAdapter);
                    menu.primaryList.addItemDecoration(primaryDecoration);
                    DividerStyle secondaryStyle = DividerStyle.DEFAULT;
                    float secondarySize = secondaryStyle.size;
                    DividerDecoration secondaryDecoration = new DividerDecoration(menu.context, secondaryStyle.color,
                            secondarySize, secondarySize);
                    secondaryDecoration.drawCondition = new SecondaryDividerCondition(menu, secondaryAdapter);
                    menu.secondaryList.addItemDecoration(secondaryDecoration);
                }
                menu.primaryList.setAdapter(primaryAdapter);
                menu.secondaryList.setAdapter(secondaryAdapter);
                primaryAdapter.setItems(menu.menuStack.peek(), menu.selectedItemId, menu.selectedItemType);
                break;
            }
            case 2: {
                // the first two navigation items become tabs
                List<NavigationItem> navigationItems = menu.filterNavigationItems(AppHelper.getNavigationItems());
                ArrayList<NavigationItem> tabItems = (ArrayList<NavigationItem>) navigationItems;
                for (int i = 0; i < tabItems.size() && i < 2; i++) {
                    TabLayout tabLayout = menu.tabLayout;
                    TabLayout.Tab tab = tabLayout.newTab();
                    tab.setText(tabItems.get(i).getName());
                    tabLayout.addTab(tab);
                }
                AppHelper.setTabsTypeface(menu.tabLayout,
                        FontManager.getInstance().getTypeface(FontManager.Weight.EXTRA_BOLD, menu.context));
                if (menu.tabLayout.getTabCount() >= 1) {
                    menu.firstTabItems = menu.buildTabItems(0L, tabItems.get(0).getSubMenus(),
                            tabItems.subList(menu.tabLayout.getTabCount(), tabItems.size()));
                }
                if (menu.tabLayout.getTabCount() >= 2) {
                    menu.secondTabItems = menu.buildTabItems(menu.firstTabItems.size(), tabItems.get(1).getSubMenus(),
                            tabItems.subList(menu.tabLayout.getTabCount(), tabItems.size()));
                }
                TabMenuAdapter tabMenuAdapter = new TabMenuAdapter(menu.context, menu);
                menu.tabItemsList.setLayoutManager(new LinearLayoutManager(menu.context));
                menu.tabItemsList.setAdapter(tabMenuAdapter);
                tabMenuAdapter.setItems(menu.firstTabItems, menu.selectedItemId, menu.selectedItemType);
                menu.tabLayout.addOnTabSelectedListener(new MenuTabSelectedListener(menu, tabMenuAdapter));
                break;
            }
            default:
                break;
        }

        // set product keyboard listener
        m.a.a.a.d_2 keyboardWatcherListener = keyboardVisible -> {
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
        if ((getWindow().getAttributes().softInputMode & 0xf0 & 0x30) == 48) {
            throw new IllegalArgumentException("Parameter:activity window SoftInputMethod is SOFT_INPUT_ADJUST_NOTHING. In this case window will not be resized");
        }
        View activityRoot = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        m.a.a.a.c listenerWrapper = new m.a.a.a.c(activityRoot, keyboardWatcherListener);
        activityRoot.getViewTreeObserver().addOnGlobalLayoutListener(listenerWrapper);
        m.a.a.a.e_2 unregistrar = new m.a.a.a.e_2(this, listenerWrapper);
        getApplication().registerActivityLifecycleCallbacks(new m.a.a.a.b(this, unregistrar));

        l.a.a.b.a(this, 0);

        if (savedInstanceState == null) {
            // set open application checkpoint
            Preferences.getInstance().putLong(this, "app_opened_times",
                    Preferences.getInstance().getLong(this, "app_opened_times", 0L) + 1L);
            // replace first fragment
            replaceFragment(HomeFragment.newInstance(-1L), true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        hideProgress();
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

        handleIntentExtras(AppHelper.getNotificationIntent(true));
        handleIntentExtras(getIntent());

        // handle dynamic links
        Intent intent = getIntent();
        if (intent != null) {
            Task<PendingDynamicLinkData> dynamicLinkTask = FirebaseDynamicLinks.getInstance().getDynamicLink(intent);
            dynamicLinkTask.addOnSuccessListener(this, this::handleDynamicLinkSuccess);
            dynamicLinkTask.addOnFailureListener(this, MainActivity::logDynamicLinkFailure);
        }

        // clear intent extras
        Intent lastIntent = getIntent();
        if (lastIntent != null && lastIntent.getExtras() != null) {
            lastIntent.replaceExtras((Bundle) null);
        }

        // show release notification if needed
        if (AppConfig.getReleaseStatus() == AppSettings.Release.Status.BLOCK
                || AppConfig.getReleaseStatus() == AppSettings.Release.Status.WARN
                && !Preferences.getInstance().getBoolean(this, "update_warning_shown", false)
                && !Preferences.getInstance().getBoolean(this, "update_warning_ignored", false)) {
            AppSettings.Release.Status releaseStatus = AppConfig.getReleaseStatus();
            if (updateDialog == null || !updateDialog.isShowing()) {
                int ordinal = releaseStatus.ordinal();
                if (ordinal != 0) {
                    if (ordinal == 1) {
                        updateDialog = AppHelper.showDialog(this,
                                AppHelper.getString(R.string.release_notification_block_title),
                                AppHelper.getString(R.string.release_notification_block_text),
                                AppHelper.getString(R.string.alert_dialog_close), (dialog, which) -> finish(),
                                AppHelper.getString(R.string.action_update), this::onUpdateDialogUpdate);
                        updateDialog.setCancelable(false);
                        updateDialog.show();
                    }
                } else { // can skip until next release update is found
                    updateDialog = AppHelper.showOptionsDialog(this,
                            AppHelper.getString(R.string.release_notification_warning_title),
                            AppHelper.getString(R.string.release_notification_warning_text),
                            AppHelper.getString(R.string.action_remind_later), (dialog, which) -> {
                                Preferences.getInstance().putBoolean(this, "update_warning_shown", true);
                                Preferences.getInstance().putString(this, "update_warning_last_version", "4.37");
                            },
                            AppHelper.getString(R.string.action_ignore), (dialog, which) -> {
                                Preferences.getInstance().putBoolean(this, "update_warning_shown", true);
                                Preferences.getInstance().putBoolean(this, "update_warning_ignored", true);
                                Preferences.getInstance().putString(this, "update_warning_last_version", "4.37");
                            },
                            AppHelper.getString(R.string.action_download), this::onUpdateDialogDownload);
                    updateDialog.setCancelable(true);
                    updateDialog.show();
                }
            }
        }

        // check a pending payment if the user left for it recently
        if (TimeUnit.MILLISECONDS.toMinutes(new Date().getTime()
                - Preferences.getInstance().getLong(this, "payment_leaving_time", 0L)) < 5L
                && Preferences.getInstance().getBoolean(this, "should_check_payment_later", false)) {
            String purchaseOrderId = Preferences.getInstance().getString(this, "purchase_order_id", null);
            String purchaseOrderIdentifier = Preferences.getInstance().getString(this, "purchase_order_identifier", null);
            if (ApptonizeApplication.b.a()) {
                paymentCall = AppHelper.getApiClient(false).getPurchaseOrder(purchaseOrderId, purchaseOrderIdentifier);
                paymentCall.enqueue(new PurchaseOrderCallback(this));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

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

    @Override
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

    @Override
    public void onRequestPaymentFailed(String paymentUrl, long startReferral, String purchaseOrderId,
                                       String purchaseOrderIdentifier) {
        Preferences.getInstance().putBoolean(this, "should_check_payment_later", true);
        Preferences.getInstance().putLong(this, "payment_leaving_time", startReferral);
        Preferences.getInstance().putString(this, "purchase_order_id", purchaseOrderId);
        Preferences.getInstance().putString(this, "purchase_order_identifier", purchaseOrderIdentifier);
        Utils.openPaymentPage(this, paymentUrl);
    }

    @Override
    public void onAddAddressClosed(AddAddressFragment.ActionAfter actionAfter, ArrayList<Account.Address> addresses) {
        int ordinal = actionAfter.ordinal();
        if (ordinal != 0) {
            if (ordinal == 1) {
                FragmentManager fm = getSupportFragmentManager();
                if (fm.getBackStackEntryCount() > 0) {
                    fm.popBackStack(fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getId(),
                            FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                pushFragment(OrderDetailsFragment2.newInstance(orderCustomerInfo, addresses));
            }
        } else {
            onBackPressed();
        }
    }

    /** @param enabled whether the drawer can be opened */
    public final void setDrawerEnabled(boolean enabled) {
        MenuController menu = menuController;
        if (menu != null) {
            d.g.c.a drawer = menu.drawer;
            if (drawer != null) {
                drawer.a.p.setDrawerLockMode(!enabled ? 1 : 0);
            }
        }
    }

    @Override
    public void onOpenPageContentOrigin(String orderId) {
        Fragment fragment = new OrderDetailsFragment();
        Bundle args = new Bundle();
        args.putString("orderId", orderId);
        fragment.setArguments(args);
        pushFragment(fragment);
    }

    @Override
    public void onCheckoutDataLoaded(Account.Customer customer, ArrayList<Account.Address> addresses) {
        setDrawerEnabled(false);
        setBottomNavEnabled(false);
        setTabBarVisibility(false, true);
        orderCustomerInfo = customer;
        orderAddresses = addresses;
    }

    @Override
    public void onReviewsBack() {
        onBackPressed();
    }

    public final void hideProgress() {
        if (progressBar != null && progressBar.getVisibility() != View.GONE) {
            progressBar.setVisibility(View.GONE);
            coordinatorLayout.setVisibility(View.VISIBLE);
            bottomNavigationBarShadow.setVisibility(View.VISIBLE);
            bottomNavigationBarContainer.setVisibility(View.VISIBLE);
            setDrawerEnabled(true);
        }
    }

    @Override
    public void onChangePaymentMethodClick(double paymentAmount, String purchaseOrderId, String purchaseOrderIdentifier) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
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

    @Override
    public void onAddReview(long idProduct) {
        productId = idProduct;
        if (Preferences.getInstance().isLoggedIn(this)) {
            pushFragment(AddReviewFragment.newInstance(idProduct));
        } else { // should sign in first
            pushFragment(SignInTabsFragment.newInstance(-1L, SignInTabsFragment.PostLoginAction.OPEN_ADD_REVIEW, false));
        }
    }

    @Override
    public void onAddToCartWithMarketingObejctsClick(double addedProductPrice, ArrayList<Promotion.Gift> marketingObjects) {
        Fragment fragment = new GiftsFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("gifts", marketingObjects);
        args.putDouble("price", addedProductPrice);
        fragment.setArguments(args);
        pushFragment(fragment);
    }

    public void handleDynamicLinkSuccess(PendingDynamicLinkData data) {
        if (Logger.getInstance().debug) {
            Log.d(LOG_TAG, "getDynamicLink:onSuccess()");
        }

        // Handle the deep link.
        if (data != null && data.getLink() != null) {
            Uri deepLink = Utils.parseUri(data.getLink().toString(), true);
            if (deepLink != null) {
                handleDeepLink(deepLink);
            }
        }
    }

    @Override
    public void onPaymentProcessingShown() {
        setDrawerEnabled(false);
        setBottomNavEnabled(false);
        setTabBarVisibility(false, true);
    }

    @Override
    public void onAddReviewBack() {
        onBackPressed();
    }

    @Override
    public void onCartWishlistClick() {
        pushFragment(new WishlistFragment());
    }

    @Override
    public void onForgotPasswordBack() {
        onBackPressed();
    }

    @Override
    public void onChangePasswordBack() {
        onBackPressed();
    }

    @Override
    public void onPaymentConfirmationShown() {
        setDrawerEnabled(false);
        setBottomNavEnabled(false);
        setTabBarVisibility(false, true);
    }

    @Override
    public void onEditUserDetailsBack() {
        onBackPressed();
    }

    @Override
    public void onAddressItemClick(Account.Customer customer, Account.Address address,
                                   ArrayList<Account.Address> addresses) {
        pushFragment(EditAddressFragment.newInstance(customer, address, addresses, EditAddressFragment.ActionAfter.NONE,
                EditAddressFragment.Origin.PROFILE));
    }

    @Override
    public void onCartBadgesChanged(int wishlistCount, int cartCount) {
        bottomNavigationBar.setBadgeCount(BottomNavigationBar.Tab.WISHLIST, wishlistCount);
        bottomNavigationBar.setBadgeCount(BottomNavigationBar.Tab.SHOPPING_CART, cartCount);
    }

    @Override
    public void onEditGuestAddressClosed(EditGuestAddressFragment.ActionAfter actionAfter, Account.Address address) {
        int ordinal = actionAfter.ordinal();
        if (ordinal != 0) {
            if (ordinal == 1) {
                FragmentManager fm = getSupportFragmentManager();
                if (fm.getBackStackEntryCount() > 0) {
                    fm.popBackStack(fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 2).getId(),
                            FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                pushFragment(OrderDetailsFragment2.newInstance(Preferences.getInstance().getGuestCustomer(this),
                        Preferences.getInstance().getGuestAddresses(this), purchaseOrderData, appliedDiscountCode,
                        userComments));
            }
        } else {
            onBackPressed();
        }
    }

    @Override
    public void onRequestPaymentOut(String paymentUrl, long startReferral, String purchaseOrderId,
                                    String purchaseOrderIdentifier) {
        Preferences.getInstance().putBoolean(this, "should_check_payment_later", true);
        Preferences.getInstance().putLong(this, "payment_leaving_time", startReferral);
        Preferences.getInstance().putString(this, "purchase_order_id", purchaseOrderId);
        Preferences.getInstance().putString(this, "purchase_order_identifier", purchaseOrderIdentifier);
        Utils.openPaymentPage(this, paymentUrl);
    }

    @Override
    public void onProfileMenuClick() {
        menuController.openDrawer();
    }

    @Override
    public void onWishlistBadgesChanged(int wishlistCount, int cartCount) {
        bottomNavigationBar.setBadgeCount(BottomNavigationBar.Tab.WISHLIST, wishlistCount);
        bottomNavigationBar.setBadgeCount(BottomNavigationBar.Tab.SHOPPING_CART, cartCount);
    }

    @Override
    public void onOrdersMenuClick() {
        menuController.openDrawer();
    }

    @Override
    public void onAccountSettingsShown(long navDrawerId) {
        setDrawerEnabled(false);
        setBottomNavEnabled(true);
        setTabBarVisibility(true, true);
        this.navDrawerId = navDrawerId;
        setNavSelectionType(NavigationItem.Type.UI_SETTINGS);
        updateTabSelection(BottomNavigationBar.Tab.PROFILE);
    }

    @Override
    public void onPageWishlistClick() {
        pushFragment(new WishlistFragment());
    }

    @Override
    public void onContentLandingPageClick(ContentBlock landingPage) {
        ProductsOverviewFragment.PageType pageType = ProductsOverviewFragment.PageType.OVERVIEW;
        Bundle viewContentBlock = new Bundle();
        viewContentBlock.putString("content_block_name", landingPage.getName());
        viewContentBlock.putString("content_block_type", landingPage.getLinkTypeStr());
        viewContentBlock.putString("content_block_path", landingPage.getLinkUrl());
        Utils.logEvent(this, "view_content_block", viewContentBlock);

        if (landingPage.getLinkType() != ContentBlock.LinkType.NONE.id()) {
            if (landingPage.getLinkType() == ContentBlock.LinkType.CATEGORY.id()) {
                Category category = Utils.findCategory(Utils.parseLong(landingPage.getLinkUrl(), -1L),
                        AppHelper.getCategories());
                if (category != null && !category.getDisplayType().equals(Category.DisplayType.PRODUCTS.getId())
                        && category.getSubCategories() != null && !category.getSubCategories().isEmpty()) {
                    pushFragment(CategoriesFragment.newInstance(-1L, category.getName(), category));
                } else { // PRODUCTS type or default
                    Bundle args = new Bundle();
                    productsPreviewType = AppConfig.getPreviewType(AppConfig.getPreviewTypes()[0]);
                    args.putSerializable("productsPreviewType", productsPreviewType);
                    productsSortingType = category != null ? category.getSortingType() : null;
                    args.putSerializable("productsSortingType", productsSortingType);
                    productsLoadingType = ProductsOverviewFragment.LoadingType.BY_CATEGORY_ID;
                    args.putSerializable("productsLoadingType", productsLoadingType);
                    args.putSerializable("pageType", pageType);
                    args.putLong("selectedNavDrawerId", -1L);
                    args.putLong("selectedCategoryId", Utils.parseLong(landingPage.getLinkUrl(), -1L));
                    AppHelper.clearFilterResults();
                    Fragment fragment = new ProductsOverviewFragment();
                    fragment.setArguments(args);
                    pushFragment(fragment);
                }
            } else if (landingPage.getLinkType() == ContentBlock.LinkType.PRODUCT.id()) {
                long productId = Utils.parseLong(landingPage.getLinkUrl(), -1L);
                if (productId != -1L) {
                    pushFragment(AppConfig.newProductFragment(productId));
                }
            } else if (landingPage.getLinkType() == ContentBlock.LinkType.PAGE.id()) {
                long pageId = Utils.parseLong(landingPage.getLinkUrl(), -1L);
                if (pageId != -1L) {
                    pushFragment(PageFragment.newInstance(pageId));
                }
            } else if (landingPage.getLinkType() == ContentBlock.LinkType.CUSTOM_URL.id()) {
                if (!openUrl(landingPage.getLinkUrl())) {
                    Toast.makeText(this, AppHelper.getString(R.string.error_url_not_found), Toast.LENGTH_LONG).show();
                }
            } else if (landingPage.getLinkType() == ContentBlock.LinkType.BRAND.id()) {
                Bundle args = new Bundle();
                productsPreviewType = AppConfig.getPreviewType(AppConfig.getPreviewTypes()[0]);
                args.putSerializable("productsPreviewType", productsPreviewType);
                productsSortingType = SortingType.NEWEST;
                args.putSerializable("productsSortingType", productsSortingType);
                productsLoadingType = ProductsOverviewFragment.LoadingType.BY_BRAND_ID;
                args.putSerializable("productsLoadingType", productsLoadingType);
                args.putSerializable("pageType", pageType);
                args.putLong("selectedNavDrawerId", -1L);
                args.putLong("selectedBrandId", Utils.parseLong(landingPage.getLinkUrl(), -1L));
                args.putBoolean("forceHideSortFilter", true);
                AppHelper.clearFilterResults();
                Fragment fragment = new ProductsOverviewFragment();
                fragment.setArguments(args);
                pushFragment(fragment);
            }
        }
    }

    @Override
    public void onSpecificationsShown() {
        setDrawerEnabled(false);
        setBottomNavEnabled(false);
        setTabBarVisibility(false, true);
    }

    @Override
    public void onGiftsShown() {
        setDrawerEnabled(false);
        setBottomNavEnabled(false);
        setTabBarVisibility(false, true);
    }

    @Override
    public void onProductPageBannerClick(Banner banner) {
        if (banner != null) {
            handleBannerLink(banner);
        }
    }

    @Override
    public void onGiftsBadgesChanged(int wishlistCount, int cartCount) {
        bottomNavigationBar.setBadgeCount(BottomNavigationBar.Tab.WISHLIST, wishlistCount);
        bottomNavigationBar.setBadgeCount(BottomNavigationBar.Tab.SHOPPING_CART, cartCount);
    }

    @Override
    public void onAddReviewShown() {
        setDrawerEnabled(false);
        setBottomNavEnabled(false);
        setTabBarVisibility(false, true);
    }

    @Override
    public void onFilterBack() {
        onBackPressed();
    }

    @Override
    public void onOrderDetailsShown() {
        setDrawerEnabled(false);
        setBottomNavEnabled(false);
        setTabBarVisibility(false, true);
    }
}
