package n.a.a.b.d.listeners;

import java.util.ArrayList;

/**
 * Interface for handling String events.
 */
public interface StringListListener {

    /**
     * An image of the list was tapped.
     *
     * @param imageUrls the urls of the images.
     * @param position  the position of the tapped image.
     */
    void onImageClick(ArrayList<String> imageUrls, int position);
}
