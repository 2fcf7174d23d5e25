/*
 * Fetches one content page by id through the app's Retrofit API service and shows its title in the
 * toolbar and its HTML in a WebView. A progress bar shows while loading, and snackbars offer a
 * retry when offline or on error. The host activity must implement PageHost, which receives back
 * and start-shopping clicks, and it must hold the coordinator layout that the snackbars attach to.
 * onResume starts a request each time and onPause cancels it and dismisses any snackbar, so the
 * response callbacks drop canceled calls. showContent and showError are static helpers that switch
 * the fragment's views between the loading, content and error states.
 */
package app.ui.screens;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.callbacks.PageHost;
import app.font.FontManager;
import app.ui.Strings;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.LaunchFlags;
import app.util.FilterUtils;
import nl.galnenia.galnenia.ApptonizeApplication;
import nl.galnenia.galnenia.R;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import shop.model.ContentBlock2;
import shop.model.ErrorResponse;

public class PageFragment extends Fragment {

    public static final String TAG = PageFragment.class.getSimpleName();

    public Context context;
    public CoordinatorLayout coordinatorLayout;
    public View toolbar;
    public ImageButton backButton;
    public TextView toolbarTitle;
    public TextView actionTitle;
    public NestedScrollView scrollView;
    public WebView webView;
    public FrameLayout startShoppingContainer;
    public Button startShoppingButton;
    public ProgressBar progressBar;
    public PageHost host;
    public Snackbar noConnectionSnackbar;
    public Snackbar retrySnackbar;
    /**
     * Holds the latest request only; each loadPage call replaces it, and onPause cancels whatever
     * it holds.
     */
    public Call<ContentBlock2> pageCall;

    public long pageId;
    /**
     * Set on a successful response and kept across saved state; onResume still starts a new
     * request whether or not it is set.
     */
    public ContentBlock2 loadedPage;

    public PageFragment() {
        // Required empty public constructor
    }

    public static PageFragment newInstance(long pageId) {
        PageFragment pageFragment = new PageFragment();
        Bundle args = new Bundle();
        args.putLong("pageId", pageId);
        pageFragment.setArguments(args);

        return pageFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // On a host that is not a PageHost the exception is recorded in Crashlytics and
            // rethrown naming the interface.
            host = (PageHost) requireContext();
        } catch (ClassCastException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            throw new ClassCastException(requireContext().toString() + " must implement " + PageHost.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(savedInstanceState != null) {
            // Restore value of members from saved state
            pageId = savedInstanceState.getLong("pageId");
            loadedPage = savedInstanceState.getParcelable("loadedPage");
        } else {
            Bundle args = getArguments();

            if (args == null) {
                throw new IllegalArgumentException("getArguments() == null");
            }

            pageId = args.getLong("pageId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Lets the host set up its toolbar before this layout is inflated.
        host.prepareToolbar();

        View view = inflater.inflate(R.layout.fragment_page, container, false);

        context = inflater.getContext();
        // The coordinator layout is taken from the activity, not this view, so snackbars attach to
        // the host's layout.
        coordinatorLayout = requireActivity().findViewById(R.id.fragment_coordinator_layout);
        toolbar = view.findViewById(R.id.toolbar);
        backButton = view.findViewById(R.id.icon1);
        toolbarTitle = view.findViewById(R.id.toolbar_title);
        actionTitle = view.findViewById(R.id.action_title);
        scrollView = view.findViewById(R.id.scroll_view);
        webView = view.findViewById(R.id.web_view);
        startShoppingContainer = view.findViewById(R.id.start_shopping_container);
        startShoppingButton = view.findViewById(R.id.start_shopping);
        progressBar = view.findViewById(R.id.progress_bar);

        backButton.setImageResource(FilterUtils.getCloseIcon());

        initToolbar(inflater);

        // The start-shopping footer shows only on the messages page; getPageIdMessages2 is checked
        // for null first because comparing it with the long pageId unboxes it, which would throw
        // on null.
        if(AppSettings.isShowMessagesPage2()
                && AppSettings.getPageIdMessages2() != null
                && AppSettings.getPageIdMessages2() == pageId) {
            // Bottom padding equals the footer's layout-param height while the footer is shown,
            // and the standard vertical margin otherwise.
            scrollView.setPadding(scrollView.getPaddingLeft(),
                    scrollView.getPaddingTop(),
                    scrollView.getPaddingRight(),
                    startShoppingContainer.getLayoutParams().height);
            startShoppingContainer.setVisibility(View.VISIBLE);
        } else {
            scrollView.setPadding(scrollView.getPaddingLeft(),
                    scrollView.getPaddingTop(),
                    scrollView.getPaddingRight(),
                    (int) getResources().getDimension(R.dimen.activity_vertical_margin));
            startShoppingContainer.setVisibility(View.GONE);
        }

        backButton.setOnClickListener(view1 -> host.onBackClick());
        startShoppingButton.setOnClickListener(v -> host.onStartShoppingClick());

        return view;
    }

    private void initToolbar(LayoutInflater inflater) {
        Context context = inflater.getContext();

        // The title stays blank until a page arrives, and the close-button label is set while its
        // view is hidden.
        toolbarTitle.setText("");

        actionTitle.setText(AppUtils.getString(R.string.toolbar_close_button));
        startShoppingButton.setText(AppUtils.getString(R.string.messages_page_button));

        actionTitle.setVisibility(View.GONE);

        toolbarTitle.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.BOLD, context));
        actionTitle.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.SEMI_BOLD, context));
        startShoppingButton.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontWeight.REGULAR, context));
    }

    @Override
    public void onDetach() {
        super.onDetach();

        host = null;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Canceling here makes the callbacks of the running request return early, so no view is
        // touched after the pause.
        if(pageCall != null)
            pageCall.cancel();

        if(noConnectionSnackbar != null)
            noConnectionSnackbar.dismiss();
        if(retrySnackbar != null)
            retrySnackbar.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();

        Context ctx = context;

        // Runs on every resume, including the first, so each return to the screen refetches the
        // page.
        loadPage(ctx, pageId);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putLong("pageId", pageId);
        outState.putParcelable("loadedPage", loadedPage);
    }

    public final void loadPage(final Context context, final long pageId) {
        // When offline no request is made; the indefinite snackbar's retry calls this method again
        // with the same context and id, which checks the connection once more.
        if (!ApptonizeApplication.networkStatus.isOnline()) {
            Snackbar snackbar = AppUtils.makeSnackbar(
                    coordinatorLayout,
                    AppUtils.getString(R.string.snackbar_no_connection),
                    Snackbar.LENGTH_INDEFINITE);

            snackbar.setAction(AppUtils.getString(R.string.snackbar_retry),
                    (view) -> loadPage(context, pageId));

            noConnectionSnackbar = snackbar;
            noConnectionSnackbar.show();
        } else {
            // Switches to the loading state unless the progress bar is already showing;
            // showContent reverses exactly these three visibility changes.
            if (progressBar != null && progressBar.getVisibility() != View.VISIBLE) {
                toolbar.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }

            pageCall = AppUtils.getApiService(false).getPage(pageId);
            pageCall.enqueue(new Callback<ContentBlock2>() {
                @Override
                public void onResponse(Call<ContentBlock2> call, Response<ContentBlock2> response) {
                    // A canceled call is ignored, since onPause cancels it on leaving the screen.
                    if(call.isCanceled())
                        return;

                    if(LaunchFlags.getInstance().debugLogging) Log.d(TAG, Strings.appendResponse(response, Strings.startMessage("Page onResponse, isSuccessful = ")));

                    // The loading state ends before the outcome is checked, so showError below
                    // starts from the content state and then hides the toolbar and WebView again.
                    showContent(PageFragment.this);

                    if (!response.isSuccessful()) {
                        // Parse error
                        ErrorResponse error = AppUtils.parseError(response);
                        showError(PageFragment.this, context, pageId, error.getErrorMessage());
                        return;
                    }

                    ContentBlock2 page = response.body();

                    if (page == null) {
                        showError(PageFragment.this, context, pageId, null);
                        return;
                    }

                    loadedPage = page;

                    // The body is loaded with no base URL, as UTF-8 HTML built by
                    // getContentFormatted for this context.
                    toolbarTitle.setText(page.getTitle().trim());
                    webView.loadDataWithBaseURL(null, page.getContentFormatted(context), "text/html", "UTF-8", null);
                }

                @Override
                public void onFailure(Call<ContentBlock2> call, Throwable t) {
                    if(call.isCanceled())
                        return;

                    if(LaunchFlags.getInstance().errorLogging) Log.e(TAG, Strings.appendThrowable(t, Strings.startMessage("Page onFailure ")));

                    showContent(PageFragment.this);
                    showError(PageFragment.this, context, pageId, null);
                }
            });
        }
    }

    public static void showContent(PageFragment pageFragment) {
        // Acts only while the progress bar is not already gone, so a second call changes nothing.
        if (pageFragment.progressBar != null && pageFragment.progressBar.getVisibility() != View.GONE) {
            pageFragment.progressBar.setVisibility(View.GONE);
            pageFragment.toolbar.setVisibility(View.VISIBLE);
            pageFragment.webView.setVisibility(View.VISIBLE);
        }
    }

    public static void showError(final PageFragment pageFragment, final Context ctx, final long pageId, String[] errorStrings) {
        // Server messages are joined one per line, e.g. messages A and B become A, a comma, a line
        // break, then B; a null array falls back to the generic loading-error text.
        String errorMessage = errorStrings == null
                ? AppUtils.getString(R.string.error_loading_data_text)
                : TextUtils.join(",\n", errorStrings);

        Toast.makeText(ctx, errorMessage, Toast.LENGTH_LONG).show();

        // The toolbar and WebView stay hidden until a retry succeeds; the retry action calls
        // loadPage on the same fragment with the original context and id.
        pageFragment.toolbar.setVisibility(View.GONE);
        pageFragment.webView.setVisibility(View.GONE);

        Snackbar snackbar = AppUtils.makeSnackbar(
                pageFragment.coordinatorLayout,
                AppUtils.getString(R.string.snackbar_request_cannot_be_processed),
                Snackbar.LENGTH_INDEFINITE);

        snackbar.setAction(AppUtils.getString(R.string.snackbar_retry), (view) -> pageFragment.loadPage(ctx, pageId));

        // Kept so onPause can dismiss it.
        pageFragment.retrySnackbar = snackbar;
        pageFragment.retrySnackbar.show();
    }
}
