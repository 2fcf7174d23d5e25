package app.callbacks;

/**
 * Told which page the image viewer showed when it closed.
 */
public interface ImageViewerListener {

    /**
     * Gets the page index shown when the viewer closed.
     */
    void onImageSelected(int position);
}
