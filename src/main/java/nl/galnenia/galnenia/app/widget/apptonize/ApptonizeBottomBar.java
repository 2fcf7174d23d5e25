package nl.galnenia.galnenia.app.widget.apptonize;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The row of the bottom tab bar: the tabs side by side, each given its share by its weight.
 */
public class ApptonizeBottomBar extends LinearLayout {

    public ApptonizeBottomBar(Context context) {
        this(context, null);
    }

    public ApptonizeBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set after super, so any orientation given in the layout is overridden.
        setOrientation(HORIZONTAL);
    }
}
