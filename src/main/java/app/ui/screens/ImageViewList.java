/*
 * Lists a ProductsOverviewFragment's view1 to view5 in that order, read once at construction, so
 * any view still null then is stored as a null entry.
 */
package app.ui.screens;

import android.widget.ImageView;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class ImageViewList extends ArrayList<ImageView>
{
    public final ProductsOverviewFragment parent;

    public ImageViewList(ProductsOverviewFragment parent)
    {
        this.parent = parent;
        add(parent.view1);
        add(parent.view2);
        add(parent.view3);
        add(parent.view4);
        add(parent.view5);
    }
}
