/*
 * A full-screen dialog that pages through image URLs with a ViewPager and dot indicator, opening
 * at a chosen position. newInstance packs the list and the position into arguments. onCreate reads
 * them back, from saved state when present, and onCreateView builds the adapter over that list.
 * Closing with the close button or the back key reports the page then shown to the listener, when
 * one is set, before dismissing. Glide's memory cache is cleared when the view is destroyed.
 */
package app.ui.screens;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import com.rd.PageIndicatorView;

import java.util.ArrayList;

import app.callbacks.ImageViewerListener;
import app.ui.adapter.ImagesViewerAdapter;
import app.util.AppSettings;
import app.util.FilterUtils;

import nl.galnenia.galnenia.R;

public class ImageViewerDialog extends DialogFragment {

    /**
     * The list given to the adapter. Arguments store it under "imagesUrls", while saved state uses
     * "imageUrls"; the two paths in onCreate read their own keys.
     */
    public ArrayList<String> imageUrls;
    public ImageViewerListener listener;

    public ImagesViewerAdapter imagesAdapter;
    public ViewPager viewPager;

    //Views
    public PageIndicatorView pageIndicator;
    public ImageButton closeButton;
    /**
     * The page to open at. It is assigned only in onCreate, so saved state keeps the page the
     * dialog opened at, not the last page viewed.
     */
    public int startPosition = 0;

    public static ImageViewerDialog newInstance(ArrayList<String> type, int position) {

        Bundle args = new Bundle();
        args.putStringArrayList("imagesUrls", type);
        args.putInt("viewpagerPosition", position);
        ImageViewerDialog frag = new ImageViewerDialog();
        frag.setArguments(args);
        return frag;
    }

    // Required empty public constructor
    public ImageViewerDialog() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Saved state takes precedence over arguments. A dialog created without newInstance and
        // without saved state fails here.
        if (savedInstanceState != null) {
            imageUrls = savedInstanceState.getStringArrayList("imageUrls");
            startPosition = savedInstanceState.getInt("viewpagerPosition");
        } else if (getArguments() != null) {
            Bundle args = getArguments();
            imageUrls = args.getStringArrayList("imagesUrls");
            startPosition = args.getInt("viewpagerPosition");
        } else {
            throw new IllegalArgumentException("getArguments() == null");
        }

        // No-title dialog style with the app theme. The style is set here, before the dialog is
        // built, because the dialog constructor below reads it.
        setStyle(STYLE_NO_TITLE, R.style.AppTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_dialog_images_viewer,
                container, false);

        //Initialize Views
        closeButton = view.findViewById(R.id.icon1);
        viewPager = view.findViewById(R.id.view_pager);
        pageIndicator = view.findViewById(R.id.view_pager_dots_indicator);

        Context context = inflater.getContext();

        //Set up Close Icon
        closeButton.setImageResource(FilterUtils.getCloseIcon());

        //Set up Page Indicator Color
        pageIndicator.setSelectedColor(AppSettings.getMainColor(context));

        //Set up Images Model View Pager
        imagesAdapter = new ImagesViewerAdapter(inflater.getContext(), imageUrls);
        viewPager.setAdapter(imagesAdapter);
        // Set after the adapter, since the pager has no pages before that. ViewPager clamps a
        // position past the list end to the last page.
        viewPager.setCurrentItem(startPosition);
        // Keeps one page on each side of the current one attached, so neighbouring images stay
        // loaded while swiping.
        viewPager.setOffscreenPageLimit(1);

        // Bound after the adapter is set, so the indicator sees the page count and the starting
        // page.
        pageIndicator.setViewPager(viewPager);

        // Reports the page being viewed before dismissing, matching what the back key does in
        // onCreateDialog.
        closeButton.setOnClickListener(v -> {

            if (listener != null) {
                listener.onImageSelected(viewPager.getCurrentItem());
            }

            dismiss();
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the memory cache of the app-wide Glide instance, not just the images this dialog
        // loaded.
        Glide.get(requireContext()).clearMemory();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putStringArrayList("imageUrls",
                imageUrls);
        outState.putInt("viewpagerPosition", startPosition);
    }

    @Override
    public void onStart() {
        // Show the dialog
        super.onStart();

        //Assign window flags to the dialog's window
        Dialog dialog = getDialog();
        // Window settings go here because the window exists once the dialog has started. The
        // layout is stretched to full screen over a transparent background.
        if (dialog != null && dialog.getWindow() != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(width, height);

            WindowManager.LayoutParams windowParams = dialog.getWindow().getAttributes();
            windowParams.dimAmount = 0.0f;
            // The dim flag is set with a dim amount of zero, so nothing behind the dialog is
            // darkened.
            windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            dialog.getWindow().setAttributes(windowParams);        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // An anonymous Dialog subclass that reports the current page on a back press. The
        // viewPager check covers a back press that comes before the view exists.
        Dialog dialog = new Dialog(requireContext(),
                getTheme()) {
            @Override
            public void onBackPressed() {

                if (listener != null && viewPager != null) {
                    listener.onImageSelected(viewPager.getCurrentItem());
                }
                super.onBackPressed();
            }
        };
        // hide to default title for Dialog
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }
}
