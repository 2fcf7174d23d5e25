/*
 * Declares a Retrofit GET to the relative path "json" that sends fields and lang as query
 * parameters and parses the reply into a GeoLocation.
 */
package app.shopping.api;

import shop.model.GeoLocation;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

public interface JsonApi {

    @GET("json")
    @Headers("Accept: application/json")
    Call<GeoLocation> fetchJson(@Query("fields") String fields, @Query("lang") String lang);
}
