package app.shopping.api;

import java.util.ArrayList;
import java.util.Map;

import shop.model.AppConfig;
import shop.model.CatalogData;
import shop.model.CategoryFilter;
import shop.model.CheckoutCart;
import shop.model.ContentBlock;
import shop.model.ContentBlock2;
import shop.model.Country;
import shop.model.Customer;
import shop.model.Customer2;
import shop.model.CustomerData;
import shop.model.CustomerResponse;
import shop.model.HomePage;
import shop.model.Message;
import shop.model.MenuItem2;
import shop.model.Order;
import shop.model.OrderSummary;
import shop.model.PageSettings;
import shop.model.PaymentRedirect;
import shop.model.PaymentResponse;
import shop.model.PaymentSummary;
import shop.model.Product;
import shop.model.Product2;
import shop.model.ProductFilter;
import shop.model.ProductReview;
import shop.model.PurchaseOrder;
import shop.model.PurchaseOrder2;
import shop.model.PurchaseOrderSummary;
import shop.model.PurchaseOrderSummary2;
import shop.model.PurchaseOrderView;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Retrofit endpoint paths here are relative, so they resolve against the base URL the Retrofit
 * instance is built with. Each method returns a Call that does nothing until it is executed or
 * enqueued.
 */
public interface ShopApi {

    /**
     * Returns the app configuration settings.
     */
    @GET("settings")
    @Headers("Accept: application/json")
    Call<AppConfig> getSettings(
        @Query("version") String version
    );

    /**
     * Returns the product filters for a category.
     */
    @GET("products/filters")
    @Headers("Accept: application/json")
    Call<CatalogData> getProductFilters(
        @Query("categoryid") long categoryId
    );

    /**
     * Returns product categories.
     */
    @GET("productcategories")
    @Headers("Accept: application/json")
    Call<ArrayList<CatalogData.Category>> getProductCategories();

    /**
     * Returns a product by its URL.
     */
    @GET("product")
    @Headers("Accept: application/json")
    Call<Product2> getProductByUrl(
        @Query("producturl") String productUrl
    );

    /**
     * Returns a product by its ID.
     */
    @GET("product")
    @Headers("Accept: application/json")
    Call<Product2> getProductById(
        @Query("id") long id
    );

    /**
     * Use this endpoint to get Menu.
     */
    @GET("menu")
    @Headers("Accept: application/json")
    Call<ArrayList<MenuItem2>> getMenu();

    /**
     * Returns the products of a category.
     */
    @GET("products")
    @Headers("Accept: application/json")
    Call<CategoryFilter> getProductsByCategory(
        @Query("categoryid") long categoryId,
        @Query("offset") int offset,
        @Query("quantity") int quantity,
        @Query("sorting") String sorting
    );

    /**
     * Use this endpoint to get brands products
     */
    @GET("products")
    @Headers("Accept: application/json")
    Call<CategoryFilter> getProductsByBrand(
        @Query("brandid") long brandId,
        @Query("offset") int offset,
        @Query("quantity") int quantity,
        @Query("sorting") String sorting
    );

    /**
     * Use this endpoint to search products.
     */
    @GET("products/search")
    @Headers("Accept: application/json")
    Call<CategoryFilter> searchProducts(
        @QueryMap Map<String, String> params
    );

    /**
     * Use this endpoint to autocomplete search box.
     */
    @GET("products/autocomplete")
    @Headers("Accept: application/json")
    Call<ArrayList<String>> autocompleteProducts(
        @Query("input") String input
    );

    /**
     * Use this endpoint to get user reviews for the product by ID.
     */
    @GET("product/reviews")
    @Headers("Accept: application/json")
    Call<ArrayList<ProductReview>> getProductReviews(
        @Query("productid") long productId
    );

    /**
     * Returns the stored product filter values.
     */
    @GET("productfiltervalues")
    @Headers("Accept: application/json")
    Call<ArrayList<ProductFilter>> getProductFilterValues();

    /**
     * Use this endpoint to register a new user.
     */
    @POST("usermanagement/register")
    @Headers({
        "Accept: application/json",
        "Content-Type: application/json"
    })
    Call<Customer> register(
        @Body RequestBody accountForm
    );

    /**
     * Use this endpoint to log the user in.
     */
    @POST("usermanagement/login")
    @Headers({
        "Accept: application/json",
        "Content-Type: application/json"
    })
    Call<CustomerData> login(
        @Body RequestBody userData
    );

    /**
     * Use this endpoint to display user Profile.
     */
    @GET("usermanagement/account")
    @Headers("Accept: application/json")
    Call<Customer2> getAccount(
        @Query("customerid") String customerId,
        @Query("customeridentifier") String customerIdentifier
    );

    /**
     * Use this endpoint to update user Profile.
     */
    @PUT("usermanagement/account")
    @Headers({
        "Accept: application/json",
        "Content-Type: application/json"
    })
    Call<CustomerResponse> updateAccount(
        @Body RequestBody accountForm
    );

    /**
     * Use this to request a new password for a user.
     */
    @POST("usermanagement/resetpassword")
    @Headers({
        "Accept: application/json",
        "Content-Type: application/json"
    })
    Call<Message> resetPassword(
        @Body RequestBody userName
    );

    /**
     * Use this endpoint to return the user's orders.
     */
    @GET("usermanagement/orders")
    @Headers("Accept: application/json")
    Call<ArrayList<OrderSummary>> getUserOrders(
        @Query("customerid") String customerId,
        @Query("customeridentifier") String customerIdentifier
    );

    /**
     * Use this endpoint to return details about single user Order.
     */
    @GET("usermanagement/order")
    @Headers("Accept: application/json")
    Call<Order> getUserOrder(
        @Query("id") String id,
        @Query("customerid") String customerId,
        @Query("customeridentifier") String customerIdentifier
    );

    /**
     * Use this endpoint to post a product review.
     */
    @POST("reviews/create")
    @Headers({
        "Accept: application/json",
        "Content-Type: application/json"
    })
    Call<Void> createReview(
        @Body RequestBody reviewData
    );

    /**
     * Use this endpoint to check the Shopping Cart.
     */
    @GET("shoppingcart/check")
    @Headers("Accept: application/json")
    Call<CheckoutCart> checkShoppingCart(
        @Query("id") String productIds
    );

    /**
     * Use this endpoint to create purchase order for the Shopping Cart.
     */
    @POST("purchaseorder/create")
    @Headers({
        "Accept: application/json",
        "Content-Type: application/json"
    })
    Call<PurchaseOrder> createPurchaseOrder(
        @Body RequestBody request
    );

    /**
     * Use this endpoint to list payment methods for a Purchase Order.
     */
    @GET("purchaseorder/paymentmethods")
    @Headers("Accept: application/json")
    Call<PaymentSummary> getPaymentMethods(
        @Query("purchaseorderid") String purchaseOrderId,
        @Query("purchaseorderidentifier") String purchaseOrderIdentifier
    );

    /**
     * Use this endpoint to set payment method for existing Purchase Order.
     */
    @PUT("purchaseorder/paymentmethod")
    @Headers({
        "Accept: application/json",
        "Content-Type: application/json"
    })
    Call<Object> setPaymentMethod(
        @Body RequestBody request
    );

    /**
     * Use this endpoint to set the delivery method of a Purchase Order.
     */
    @PUT("purchaseorder/deliverymethod")
    @Headers({
        "Accept: application/json",
        "Content-Type: application/json"
    })
    Call<PurchaseOrderSummary> setDeliveryMethod(
        @Body RequestBody request
    );

    /**
     * Use this endpoint to add discount code to purchase order.
     */
    @PUT("purchaseorder/discountcode")
    @Headers({
        "Accept: application/json",
        "Content-Type: application/json"
    })
    Call<PurchaseOrderView> applyDiscountCode(
        @Body RequestBody request
    );

    /**
     * Use this endpoint to remove previously added discount code from purchase order.
     */
    @PUT("purchaseorder/removediscountcode")
    @Headers({
        "Accept: application/json",
        "Content-Type: application/json"
    })
    Call<PurchaseOrderSummary2> removeDiscountCode(
        @Body RequestBody request
    );

    /**
     * Use this API call to update PurchaseOrder information.
     */
    @PUT("purchaseorder/update")
    @Headers({
        "Accept: application/json",
        "Content-Type: application/json"
    })
    Call<PurchaseOrder2> updatePurchaseOrder(
        @Body RequestBody request
    );

    /**
     * Use this endpoint to submit the Purchase Order.
     */
    @PUT("purchaseorder/submit")
    @Headers({
        "Accept: application/json",
        "Content-Type: application/json"
    })
    Call<PaymentRedirect> submitPurchaseOrder(
        @Body RequestBody request
    );

    /**
     * Use this endpoint to request status of payment transaction.
     */
    @GET("purchaseorder/paymentstatus")
    @Headers("Accept: application/json")
    Call<PaymentResponse> getPaymentStatus(
        @Query("purchaseorderid") String purchaseOrderId,
        @Query("purchaseorderidentifier") String purchaseOrderIdentifier
    );

    /**
     * Returns the content blocks.
     */
    @GET("contentblock")
    @Headers("Accept: application/json")
    Call<HomePage> getContentBlock();

    /**
     * Returns a page by its ID.
     */
    @GET("pages")
    @Headers("Accept: application/json")
    Call<ContentBlock2> getPage(
        @Query("id") long id
    );

    /**
     * Returns the custom content.
     */
    @GET("customcontent")
    @Headers("Accept: application/json")
    Call<PageSettings> getCustomContent();

    /**
     * Returns the brands.
     */
    @GET("brands")
    @Headers("Accept: application/json")
    Call<ArrayList<ContentBlock>> getBrands();

    /**
     * Return array of product information by its unique ids.
     */
    @POST("products/productbyids")
    @Headers({
        "Accept: application/json",
        "Content-Type: application/json"
    })
    Call<ArrayList<Product>> getProductsByIds(
        @Body RequestBody products
    );

    /**
     * Returns the countries.
     */
    @GET("country")
    @Headers("Accept: application/json")
    Call<ArrayList<Country>> getCountries();
}
