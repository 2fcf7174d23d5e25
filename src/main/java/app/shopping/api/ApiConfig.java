/*
 * Holds the service endpoint settings as one-element string arrays. apiUrl joins baseUrl, "api/"
 * and apiVersion when the class initializes.
 */
package app.shopping.api;

public class ApiConfig {
    public static final String[] baseUrl = {"https://api.shop.example/"};
    public static final String[] apiVersion = {"1.7"};
    public static final String[] apiUrl = {baseUrl[0] + "api/" + apiVersion[0] + "/"};
    public static final String[] apiKey = {"YOUR_API_KEY"};
    public static final String[] placeholder = {""};
}
