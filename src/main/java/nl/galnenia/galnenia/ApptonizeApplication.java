package nl.galnenia.galnenia;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.firebase.FirebaseApp;

import app.shopping.api.ApiConfig;
import app.util.AppUtils;

/**
 * The application: a static handle on itself and one network-state check, which the code reads
 * under several names (all the same object).
 *
 * The settings read at start: the Java system properties shop.baseUrl (the shop backend's base
 * URL, ApiConfig.baseUrl) and shop.geoIpUrl (the geo-IP JSON service's base URL), each applied
 * only when set.
 */
public class ApptonizeApplication extends Application {

    public static ApptonizeApplication instance;

    public static final NetworkMonitor NetworkState = new NetworkMonitor();
    /**
     * Every one of these names holds the same object as NetworkState. A check through any name
     * gives the same answer.
     */
    public static final NetworkMonitor networkState = NetworkState, networkMonitor = NetworkState, NetworkStatus = NetworkState,
            connectivity = NetworkState, connectionMonitor = NetworkState, connectionChecker = NetworkState,
            networkStatus = NetworkState, b = NetworkState;

    @Override
    public void onCreate() {
        super.onCreate();
        // This is set before anything else runs, because NetworkMonitor.isConnected reads the
        // system service through it. Calling isConnected before onCreate would fail on a null
        // instance.
        instance = this;
        FirebaseApp.initializeApp(this);
        AppUtils.setBaseUrl(ApiConfig.baseUrl[0]);
        // The default argument keeps the current geoIpUrl when the property is not set.
        AppUtils.geoIpUrl = System.getProperty("shop.geoIpUrl", AppUtils.geoIpUrl);
    }

    /** Whether the device has a connected network, from the ConnectivityManager. */
    public static class NetworkMonitor {

        public boolean isConnected() {
            ConnectivityManager manager = (ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing manager, or no active network, counts as not connected.
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            return info != null && info.isConnected();
        }

        public boolean isOnline() {
            return isConnected();
        }

        public boolean a() {
            return isConnected();
        }
    }
}
