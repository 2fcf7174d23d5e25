/*
 * ShopServer is started once for the class and stopped after it, so its settings JSON and state
 * carry over between the tests. Before each test the key is reset to the server's own key. The
 * first test changes the settings, fetches them and checks the headers and mapping, then logs in.
 * The second checks the error messages of a refused password (400) and of a wrong key (401).
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import app.shopping.api.ApiConfig;
import nl.galnenia.galnenia.AppRunner;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import retrofit2.Response;
import shop.model.AppConfig;
import shop.model.CustomerData;
import stubs.server.ShopServer;

/**
 * The app's API client against the stand-in: it sends the key as Basic auth and the API-hash
 * header (the stand-in refuses a wrong hash with 401, so an accepted request proves it), reads the
 * settings into AppConfig, and turns a refusal's error body into the messages the app shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    @BeforeClass
    public static void server() throws Exception {
        AppRunner.startServer();
    }

    @AfterClass
    public static void stop() {
        ShopServer.stop();
    }

    /**
     * This must run before every test: refusalsGiveTheServersMessages overwrites the key with a
     * wrong one, and without the reset a later test would get 401.
     */
    @Before
    public void typedKey() {
        // What the demo-key dialog sets (SplashActivity.launchMainActivityWithChosenBaseUrl).
        ApiConfig.apiKey[0] = ShopServer.apiKey();
    }

    @Test
    public void sendsKeyAndHashAndReadsTheSettings() throws Exception {
        // This edits the server's shared settings object in place, so later tests in this class
        // also see product_page_3 and menu_4.
        ShopServer.settings().getAsJsonObject("productpage").addProperty("pagelayout", "product_page_3");
        ShopServer.settings().getAsJsonObject("navigation").addProperty("menu", "menu_4");
        Response<AppConfig> settings = AppUtils.createApiService(false).getSettings("4.37").execute();

        assertTrue(settings.isSuccessful());
        Request sent = settings.raw().request();
        // The key is the Basic username with an empty password; a key "abc" gives the header
        // "Basic YWJjOg==".
        assertEquals("Basic " + Base64.getEncoder().encodeToString((ShopServer.apiKey() + ":").getBytes(StandardCharsets.UTF_8)),
                sent.header("Authorization"));
        assertNotNull(sent.header("Apptonize-api-hash"));
        AppConfig config = settings.body();
        assertEquals(AppConfig.ProductPageStyle.ProductPageLayout.PRODUCT_PAGE_3, config.getProductPage().getPageLayout());
        assertEquals(AppConfig.NavigationConfig.MenuStyle.MENU_4, config.getNavigation().getMenu());

        // A POST: the hash covers the body too.
        Response<CustomerData> login = login("secret123");
        assertTrue(login.isSuccessful());
        assertEquals("7001", login.body().getCustomerId());
    }

    @Test
    public void refusalsGiveTheServersMessages() throws Exception {
        Response<CustomerData> login = login("wrong-password");
        assertEquals(400, login.code());
        // A 400 is read with parseErrorResponse, and the 401 below with fetchApiResult; both give
        // the server's messages as an array.
        assertArrayEquals(new String[] {"The email address or password is incorrect"}, AppUtils.parseErrorResponse(login).getErrorMessage());

        ApiConfig.apiKey[0] = "not-the-key";
        Response<AppConfig> settings = AppUtils.createApiService(false).getSettings("4.37").execute();
        assertEquals(401, settings.code());
        assertArrayEquals(new String[] {"Invalid API key"}, AppUtils.fetchApiResult(settings).getErrorMessage());
    }

    /** The request LoginFragment.login sends. */
    private static Response<CustomerData> login(String password) throws Exception {
        // The password is placed into the JSON unescaped, so test passwords must contain no quote
        // or backslash.
        String json = "{\"email\":\"jane@example.com\",\"password\":\"" + password + "\"}";
        return AppUtils.getApiService(false).login(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)).execute();
    }
}
