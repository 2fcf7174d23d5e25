/*
 * Shows the user's wishlist. It reads product ids newest first from the local wishlist table, then
 * fetches their details from the server in slices of up to 100 ids and lists them in a
 * RecyclerView. The lifecycle methods and the network callbacks share products, loadingOffset,
 * isLoading and isListFinished, and a null entry at the end of products stands for a loading row.
 * onCreateView() relies on the listener bound in onAttach() and fills productIds, which onResume()
 * needs before it starts the first load. Failures show a message with an indefinite retry
 * snackbar, and onSaveInstanceState() with onCreate() carries paging state across re-creation.
 */
package app.ui.screens;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.bumptech.glide.Glide;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import androidx.recyclerview.widget.DefaultItemAnimator;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.UUID;

import app.ui.adapter.WishlistAdapter;
import app.callbacks.WishlistCallbacks;
import app.callbacks.CartCallbacks;
import app.model.cart.CartItem;
import app.shopping.ui.decoration.DividerDecoration;
import app.shopping.ui.decoration.DividerStyle;
import app.cache.CacheManager;
import app.font.FontManager;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.EnterpriseDbHelper;
import app.util.LaunchFlags;
import app.util.ToolbarView;
import shop.model.ErrorResponse;
import shop.model.Product;

import nl.galnenia.galnenia.ApptonizeApplication;
import nl.galnenia.galnenia.R;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.apache.commons.lang3.ArrayUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WishlistFragment extends Fragment implements CartCallbacks, ToolbarView.ToolbarListener {

    public static final String TAG = WishlistFragment.class.getSimpleName();

    public ToolbarView toolbarView;
    public CoordinatorLayout coordinatorLayout;

    public RelativeLayout parentLayout;
    public TextView errorMessage;
    public ProgressBar progressBar;
    public RecyclerView recyclerView;

    public ArrayList<Product> products = new ArrayList<>();
    public WishlistAdapter wishlistAdapter;

    /**
     * Wishlist product ids, newest first. Each request sends a slice of this array starting at an
     * offset. onCreateView() replaces any restored value with a fresh read of the database.
     */
    public long[] productIds;

    /**
     * Set on each successful reply to the number of products held plus those in the response, and
     * saved with the instance state.
     */
    public int loadedListSize = 0;

    // Item offset in the list.
    public int loadingOffset = 0;

    // Loading is in process.
    public boolean isLoading = false;

    // The last page of list is loaded.
    public boolean isListFinished = false;

    /**
     * Carried across re-creation through the instance state Bundle.
     */
    public Product lastDeletedProduct = null;

    // Handling events.
    public WishlistCallbacks listener;

    /**
     * Each snackbar is kept in a field so onPause() can dismiss whichever one is showing.
     */
    public Snackbar pendingSnackbar;
    public Snackbar errorSnackbar;
    public Snackbar noConnectionSnackbar;
    public Snackbar retrySnackbar;

    /**
     * The most recently enqueued product request. onPause() cancels it, and the callbacks then
     * return without touching the views.
     */
    public Call<ArrayList<Product>> pendingCall;

    public Context context;
    /**
     * Created in onCreateView(). Its instance also serves as the lock around this fragment's
     * direct database reads.
     */
    public EnterpriseDbHelper databaseHelper;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This makes sure that the container activity has implemented
        // the callback interface.
        try {
            // requireContext() returns the host activity here, and that activity must implement
            // WishlistCallbacks. All navigation and toolbar events go through this listener.
            listener = (WishlistCallbacks) requireContext();
        } catch (ClassCastException e) {
            // The cast failure is recorded, then thrown again with a message naming the interface
            // the activity lacks.
            FirebaseCrashlytics.getInstance().recordException(e);
            throw new ClassCastException(
                    requireContext().toString() + " must implement " + WishlistCallbacks.class.getSimpleName() );
        }
    }

    /**
     * Restores the paging state saved in onSaveInstanceState(). After a restore, the list comes from CacheManager,
     * keyed by the saved UUID.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a re-created fragment has saved state. A fresh one starts with an empty list,
        // offset 0 and no loading flags set.
        if (savedInstanceState != null) {
            productIds = savedInstanceState.getLongArray("wishlistProductsIds");
            loadedListSize = savedInstanceState.getInt("loadedWishlistProductsListSize");
            String uuid = savedInstanceState.getString("loadedWishlistProducts-uuid");
            products = CacheManager.loadList(uuid, Product.CREATOR);
            loadingOffset = savedInstanceState.getInt("wishlistProductsLoadingOffset");
            isLoading = savedInstanceState.getBoolean("isWishlistProductsLoading");
            isListFinished = savedInstanceState.getBoolean("isWishlistProductsListFinished");
            lastDeletedProduct = savedInstanceState.getParcelable("lastDeletedProduct");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity is notified every time the view is created, not only on the first creation.
        listener.onScreenOpened();

        View view = inflater.inflate(R.layout.fragment_wishlist, container, false);
        // A new helper is made on each view creation. The synchronized blocks lock this instance,
        // so they only order reads made through this fragment.
        this.databaseHelper = new EnterpriseDbHelper(inflater.getContext());
        context = inflater.getContext();

        // Wishlist product ids, newest first.
        LinkedHashSet<Long> prodIdSet;
        synchronized (databaseHelper) {
            // A LinkedHashSet keeps the newest-first order of the query while dropping repeated
            // ids, so rows with ids 5, 3, 5 give 5, 3.
            prodIdSet = new LinkedHashSet<>();
            SQLiteDatabase readableDatabase = databaseHelper.getReadableDatabase();
            Cursor cursor = readableDatabase.query("products_wishlist_table", null, null, null, null, null,
                    String.format("%s DESC", "date_time_ms"));
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        prodIdSet.add(cursor.getLong(cursor.getColumnIndex("product_id")));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            readableDatabase.close();
        }
        // Unboxes the ids into the long[] that requests are sliced from.
        productIds = ArrayUtils.toPrimitive(prodIdSet.toArray(new Long[0]));

        ToolbarView.Builder toolbarBuilder = new ToolbarView.Builder();
        toolbarBuilder.container = view.findViewById(R.id.toolbar_container);
        toolbarBuilder.contentView = view.findViewById(R.id.wishlist_recyclerview);
        toolbarBuilder.inflater = inflater;
        toolbarBuilder.context = inflater.getContext();
        toolbarBuilder.type = AppSettings.getTopBarStyle();
        toolbarBuilder.mode = ToolbarView.ToolbarMode.COMMON;
        // Initial badge counts come straight from the database. refreshToolbarCounts() pushes
        // later values.
        toolbarBuilder.wishlistCount = databaseHelper.getWishlistCount();
        toolbarBuilder.cartCount = databaseHelper.getCartCount();
        toolbarBuilder.listener = this;
        toolbarView = new ToolbarView(toolbarBuilder);

        // Snackbars are anchored to the activity's coordinator layout, not to this fragment's
        // view.
        coordinatorLayout = requireActivity().findViewById(R.id.fragment_coordinator_layout);
        parentLayout = view.findViewById(R.id.parent_layout);
        errorMessage = view.findViewById(R.id.error_message);
        progressBar = view.findViewById(R.id.progress_bar);
        recyclerView = view.findViewById(R.id.wishlist_recyclerview);

        Context context = inflater.getContext();
        parentLayout.setBackgroundColor(AppSettings.getBackgroundColor(context));
        context = inflater.getContext();
        toolbarView.setTitle(AppUtils.getString(R.string.wishlist_title));
        // Besides the toolbar, this also reports the current counts to the activity through
        // updateRange().
        refreshToolbarCounts();
        errorMessage.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, context));

        // recycler view
        wishlistAdapter = new WishlistAdapter(context, products, this);
        // The adapter shares the products list, so insertions, removals and the null loading row
        // made on that list appear after each notify call.
        recyclerView.setAdapter(wishlistAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(
                new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.VERTICAL, false));
        DividerStyle dividerStyle = DividerStyle.DEFAULT;
        recyclerView.addItemDecoration(
                new DividerDecoration(context, dividerStyle.color, dividerStyle.size, dividerStyle.size));
        recyclerView.addOnScrollListener(new ProductsScrollListener(this, context));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Frees Glide's in-memory image cache once the list view is gone.
        Glide.get(requireContext()).clearMemory();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity reference taken in onAttach().
        listener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (pendingCall != null) {
            // With a request running and items shown, the last entry is the null loading row added
            // by loadProducts(). It is removed in a posted task so it runs after the posted insert
            // of that row.
            if (isLoading && !products.isEmpty()) {
                // Remove the loading placeholder at the end of the list.
                recyclerView.post(() -> {
                    products.remove(products.size() - 1);
                    wishlistAdapter.notifyItemRemoved(products.size());
                });
            }
            pendingCall.cancel();
            // Cleared here because the cancelled call's callbacks return early and would never
            // reset it.
            isLoading = false;
        }
        if (noConnectionSnackbar != null) {
            noConnectionSnackbar.dismiss();
        }
        if (errorSnackbar != null) {
            errorSnackbar.dismiss();
        }
        if (retrySnackbar != null) {
            retrySnackbar.dismiss();
        }
        if (pendingSnackbar != null) {
            pendingSnackbar.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // An empty id array means the local wishlist is empty, so no request is made.
        if (productIds.length == 0) {
            setEmptyState(true);
        } else {
            setEmptyState(false);
            // Only the first page is fetched here: nothing is loaded, the offset is 0 and no
            // request is running. A list restored from the cache is therefore not fetched again.
            if (!isLoading && !isListFinished && loadingOffset == 0 && productIds.length != 0 && products.isEmpty()) {
                // Requests up to 100 ids starting at index 0.
                loadProducts(context, productIds, loadingOffset, 100);
            }
        }
    }

    /**
     * The product list goes to CacheManager under a fresh UUID rather than into the Bundle. Only
     * the key is saved, and onCreate() reads the list back with that key.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putLongArray("wishlistProductsIds", productIds);
        outState.putInt("loadedWishlistProductsListSize", loadedListSize);
        // A new random key is made on every save, so each saved state points at its own cached
        // copy of the list.
        outState.putString("loadedWishlistProducts-uuid", UUID.randomUUID().toString());
        CacheManager.saveList(outState.getString("loadedWishlistProducts-uuid"), products);
        outState.putInt("wishlistProductsLoadingOffset", loadingOffset);
        outState.putBoolean("isWishlistProductsLoading", isLoading);
        outState.putBoolean("isWishlistProductsListFinished", isListFinished);
        outState.putParcelable("lastDeletedProduct", lastDeletedProduct);
    }

    // Toolbar events.
    @Override
    public void onWishlistClick() {}

    @Override
    public void onSearchClick() {
        listener.openSearch();
    }

    @Override
    public void onMenuClick() {
        listener.openMenu();
    }

    @Override
    public void onBackClick() {
        listener.goBack();
    }

    @Override
    public void onCartClick() {
        listener.openShoppingCart();
    }

    public void onOpenCartClicked(View view) {
        listener.openShoppingCart();
    }

    // CartCallbacks.
    public void openProduct(long productId) {
        listener.openProduct(productId);
    }

    /**
     * Fetches the products for productIds[offset, offset + limit) and appends them in wishlist
     * order. Without a connection it only shows a retry snackbar and returns, leaving isLoading
     * unchanged. Otherwise it marks loading, shows a loading row or the progress bar, and enqueues
     * the request. The callbacks then update the paging state, remove the loading indicator, and
     * either add the products or show an error.
     */
    public final void loadProducts(Context context, long[] productIds,
                              int offset, int limit) {
        if (!ApptonizeApplication.networkState.isConnected()) {
            Snackbar snackbar = AppUtils.makeSnackbar(coordinatorLayout,
                    AppUtils.getString(R.string.snackbar_no_connection), BaseTransientBottomBar.LENGTH_INDEFINITE);
            snackbar.setAction(AppUtils.getString(R.string.snackbar_retry), (view) -> loadProducts(context, productIds, offset, limit));
            noConnectionSnackbar = snackbar;
            snackbar.show();
            return;
        }
        isLoading = true;
        // When items are already shown, loading appears as a null row appended at the end. On an
        // empty list, the list and message are swapped for the progress bar instead.
        if (!products.isEmpty()) {
            recyclerView.post(() -> {
                int index = products.size();
                products.add(null);
                wishlistAdapter.notifyItemInserted(index);
            });
        } else if (progressBar != null && progressBar.getVisibility() != View.VISIBLE) {
            recyclerView.setVisibility(View.GONE);
            errorMessage.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
        JSONObject paramObject = new JSONObject();
        try {
            JSONArray ids = new JSONArray();
            // The slice stops at the end of the array. With 250 ids, offset 200 and limit 100,
            // only indices 200 to 249 are sent, as {"ids": [...]}.
            for (int i = 0; i < limit; i++){
                if (offset + i >= productIds.length) break;
                ids.put(productIds[offset + i]);
            }
            paramObject.put("ids", ids);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), paramObject.toString());
        // Stored in pendingCall so onPause() can cancel it.
        pendingCall = AppUtils.getApi(false).getProductsByIds(body);
        pendingCall.enqueue(new Callback<ArrayList<Product>>() {
            @Override
            public void onResponse(Call<ArrayList<Product>> call, Response<ArrayList<Product>> response) {
                // A cancelled call is ignored, so a request cancelled in onPause() never touches views
                // after the fragment has stopped.
                if (call.isCanceled()) return;
                LaunchFlags logSettings = LaunchFlags.getInstance();
                String message = "LoadingWishlistProducts onResponse, isSuccessful = " + response.isSuccessful();
                if (logSettings.debugEnabled) {
                    Log.d(TAG, message);
                }
                isLoading = false;
                // This removal is posted, so it runs after the posted insert of the loading row
                // and before the posted addProducts() below.
                if (!products.isEmpty()) {
                    // Remove the loading placeholder at the end of the list.
                    recyclerView.post(() -> {
                        products.remove(products.size() - 1);
                        wishlistAdapter.notifyItemRemoved(products.size());
                    });
                } else hideProgressBar(WishlistFragment.this);
                if (!response.isSuccessful()) {
                    // The server's error messages are passed on to showLoadError(), which joins
                    // them for display.
                    ErrorResponse errorResponse = AppUtils.parseError(response);
                    showLoadError(WishlistFragment.this, context, productIds, offset, limit,
                            errorResponse.getErrorMessage());
                } else if (response.body() != null) {
                    // Advances the loadingOffset field by the full limit, not by the number of ids
                    // actually sent. With 250 ids, offset 200 becomes 300, and 300 >= 250 marks
                    // the list finished.
                    isListFinished = (loadingOffset += limit) >= productIds.length;
                    loadedListSize = products.size() + response.body().size();
                    // Posted so the products are added after the posted removal of the loading
                    // row.
                    recyclerView.post(() -> {
                        addProducts(limit, offset, productIds, response);
                    });
                } else showLoadError(WishlistFragment.this, context, productIds, offset, limit, null);
            }

            @Override
            public void onFailure(Call<ArrayList<Product>> call, Throwable t) {
                if (call.isCanceled()) return;
                LaunchFlags logSettings = LaunchFlags.getInstance();
                String message = "LoadingWishlistProducts onFailure " + t.getMessage();
                if (logSettings.errorEnabled) {
                    Log.e(TAG, message);
                }
                isLoading = false;
                if (!products.isEmpty()) {
                    // Remove the loading placeholder at the end of the list.
                    recyclerView.post(() -> {
                        products.remove(products.size() - 1);
                        wishlistAdapter.notifyItemRemoved(products.size());
                    });
                } else hideProgressBar(WishlistFragment.this);
                // Any failure, including a network error, shows the generic message and offers a
                // retry of the same slice.
                showLoadError(WishlistFragment.this, context, productIds, offset, limit, null);
            }

            // Adds the loaded products in the order of the requested ids.
            public void addProducts(int limit, int offset, long[] productIds,
                                     Response<ArrayList<Product>> response) {
                // Walks the requested ids in order and picks each one from the response, so
                // wishlist order wins over server order. Ids 7, 3, 9 with a reply of 9, 7 give 7,
                // 9. Ids the server did not return are skipped.
                ArrayList<Product> tempList = new ArrayList<>();
                for (int i = 0; i < limit; i++) {
                    if (offset + i >= productIds.length) break;
                    long prodId = productIds[offset + i];
                    for (Product product : response.body()) {
                        if (prodId == product.getId()) {
                            tempList.add(product);
                            break;
                        }
                    }
                }
                products.addAll(tempList);
                wishlistAdapter.notifyDataSetChanged();
                // An empty list after the final page means none of the stored ids came back. The
                // local wishlist is then cleared and the counts refreshed to match.
                if (products.isEmpty() && isListFinished) {
                    setEmptyState(true);
                    databaseHelper.clearWishlist();
                    refreshToolbarCounts();
                }
            }
        });
    }

    public static void hideProgressBar(WishlistFragment fragment) {
        // Acts only while the progress bar is showing, and then brings the list back into view.
        if (fragment.progressBar != null && fragment.progressBar.getVisibility() != View.GONE) {
            fragment.progressBar.setVisibility(View.GONE);
            fragment.recyclerView.setVisibility(View.VISIBLE);
        }
    }

    public static void showLoadError(WishlistFragment fragment,
                                     Context context, long[] productIds,
                                     int offset, int limit, String[] messages) {
        // A null array gives the generic error text. Otherwise the messages are joined one per
        // line with a comma, so "A" and "B" become "A,\nB".
        String errorMessage = messages == null ?
                AppUtils.getString(R.string.error_loading_data_text) : TextUtils.join(",\n", messages);
        fragment.errorMessage.setText(errorMessage);
        fragment.recyclerView.setVisibility(View.GONE);
        fragment.errorMessage.setVisibility(View.VISIBLE);
        Snackbar snackbar = AppUtils.makeSnackbar(fragment.coordinatorLayout,
                AppUtils.getString(R.string.snackbar_request_cannot_be_processed), BaseTransientBottomBar.LENGTH_INDEFINITE);
        // Retry repeats the exact offset and limit that failed.
        snackbar.setAction(AppUtils.getString(R.string.snackbar_retry), (view) -> {
                    fragment.loadProducts(context, productIds, offset, limit);
                });
        // Stored so onPause() dismisses it.
        fragment.errorSnackbar = snackbar;
        snackbar.show();
    }

    public final void setEmptyState(boolean isEmpty) {
        if (isEmpty) {
            errorMessage.setText(AppUtils.getString(R.string.empty_wishlist));
            recyclerView.setVisibility(View.GONE);
            errorMessage.setVisibility(View.VISIBLE);
        } else {
            errorMessage.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    // Check if the product is in shopping cart.
    public boolean isInShoppingCart(long id) {
        // Tests whether at least one cart row has this product id, whatever its variant or
        // options. Only the first row is read, and it is built into a CartItem just to decide the
        // answer.
        boolean inCart;
        synchronized (databaseHelper) {
            CartItem cartItem = null;
            SQLiteDatabase readableDatabase = databaseHelper.getReadableDatabase();
            Cursor cursor = readableDatabase.query("products_shoppingcart_table", null,
                    String.format("%s = ?", "product_id"), new String[]{String.valueOf(id)}, null, null, null);
            if (cursor != null) {
                LaunchFlags logSettings = LaunchFlags.getInstance();
                String message = "isProductInShoppingCartAnyOptions: count=" + cursor.getCount();
                if (logSettings.debugEnabled) {
                    Log.d(EnterpriseDbHelper.TAG, message);
                }
                if (cursor.moveToFirst()) {
                    cartItem = new CartItem(cursor.getLong(cursor.getColumnIndex("product_id")),
                            cursor.getString(cursor.getColumnIndex("product_name")),
                            cursor.getString(cursor.getColumnIndex("product_brand")),
                            cursor.getDouble(cursor.getColumnIndex("product_price")),
                            cursor.getDouble(cursor.getColumnIndex("product_price_ex")),
                            cursor.getDouble(cursor.getColumnIndex("product_original_price")),
                            cursor.getDouble(cursor.getColumnIndex("product_original_price_ex")),
                            cursor.getString(cursor.getColumnIndex("product_image_url")),
                            cursor.getString(cursor.getColumnIndex("product_selected_variant_id")),
                            databaseHelper.parseList(cursor.getString(cursor.getColumnIndex("product_selected_options_ids"))),
                            databaseHelper.parseList(cursor.getString(cursor.getColumnIndex("product_selected_options_values"))),
                            cursor.getDouble(cursor.getColumnIndex("product_tax_rate")),
                            cursor.getInt(cursor.getColumnIndex("product_quantity")));
                }
                cursor.close();
            }
            readableDatabase.close();
            inCart = cartItem != null;
        }
        return inCart;
    }

    /**
     * Adds the product back to the database wishlist and into the list at index. It then clears
     * the empty state and refreshes the counts, so a list that was empty shows again.
     */
    public void insertProduct(Product product, int index, View parentView) {
        databaseHelper.addToWishlist(product);
        setEmptyState(false);
        products.add(index, product);
        wishlistAdapter.notifyItemInserted(index);
        refreshToolbarCounts();
    }

    /**
     * Reads both counts from the database and pushes them to the toolbar and to the activity
     * through updateRange().
     */
    public final void refreshToolbarCounts() {
        int cartItemsCount = databaseHelper.getCartCount();
        int wishlistItemsCount = databaseHelper.getWishlistCount();
        toolbarView.setWishlistCount(wishlistItemsCount);
        toolbarView.setCounts(wishlistItemsCount, cartItemsCount);
        listener.updateRange(wishlistItemsCount, cartItemsCount);
    }
}
