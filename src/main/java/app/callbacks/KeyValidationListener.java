package app.callbacks;

/**
 * Host of the demo-key dialog: start again against the base URL and key chosen, or leave the app.
 */
public interface KeyValidationListener {

    /**
     * Both values come from the dialog's choice.
     */
    void launchMainActivityWithChosenBaseUrl(String baseUrl, String apiKey);

    void exitApp();
}
