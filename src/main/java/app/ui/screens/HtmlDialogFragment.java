/*
 * Bottom sheet that renders an HTML string in a WebView under a fixed title and a close label. The
 * string comes from newInstance's arguments or from the saved state, is kept in htmlText and is
 * loaded into the WebView each time the view is created. Closing is delegated to an optional
 * listener.
 */
package app.ui.screens;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import app.callbacks.CloseListener;
import app.util.AppUtils;
import app.font.FontManager;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import nl.galnenia.galnenia.R;

public class HtmlDialogFragment extends BottomSheetDialogFragment
{
    /**
     * Set in onCreate before onCreateView reads it; it is null if newInstance was given null.
     */
    public String htmlText;

    public TextView titleView;
    public TextView closeTitle;
    public WebView webView;
    /**
     * Assigned by the host after construction and not saved with the instance state, so after
     * recreation it stays null until the host sets it again.
     */
    public CloseListener closeListener;

    /**
     * The HTML travels in the arguments so it survives recreation. onCreate throws if the arguments are
     * missing.
     */
    public static HtmlDialogFragment newInstance(String htmlText)
    {
        HtmlDialogFragment myFragment = new HtmlDialogFragment();

        Bundle args = new Bundle();
        args.putString("htmlText", htmlText);
        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved copy written by onSaveInstanceState takes precedence over the arguments.
        if (savedInstanceState != null)
        {
            htmlText = savedInstanceState.getString("htmlText");
        }
        else if (getArguments() != null)
        {
            htmlText = getArguments().getString("htmlText");
        }
        else
            throw new IllegalArgumentException("getArguments() == null");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.fragment_dialog_description_webview, container, false);

        titleView = root.findViewById(R.id.title);
        closeTitle = root.findViewById(R.id.close_title);
        webView = root.findViewById(R.id.description_web_view);

        final Context validatedContext = inflater.getContext();
        final FontManager.FontWeight currentFontWeight = FontManager.FontWeight.MEDIUM;

        closeTitle.setText(AppUtils.getString(R.string.toolbar_close_button));
        titleView.setText(AppUtils.getString(R.string.description));

        titleView.setTypeface(FontManager.getInstance().getTypeface(currentFontWeight, validatedContext));
        closeTitle.setTypeface(FontManager.getInstance().getTypeface(currentFontWeight, validatedContext));

        // A null base URL makes the WebView use about:blank, so relative links and resource paths
        // in the HTML have nothing to resolve against.
        webView.loadDataWithBaseURL(null, htmlText, "text/html", "UTF-8", null);

        // Tapping the close label only notifies the listener; the fragment never dismisses itself,
        // so without a listener the tap does nothing.
        closeTitle.setOnClickListener(v -> {
            if (closeListener != null)
                closeListener.onClose();
        });

        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("htmlText", htmlText);
    }
}
