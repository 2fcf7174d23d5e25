package nl.galnenia.galnenia.app.widget.apptonize;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRatingBar;

/**
 * The star rating of reviews (five stars, in whole steps); tells a listener when the rating changes
 * (setOnRatingChangeListener, the name the screens use for setOnRatingBarChangeListener).
 */
public class ApptonizeRatingBar extends AppCompatRatingBar {

    public ApptonizeRatingBar(Context context) {
        this(context, null);
    }

    public ApptonizeRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // android:numStars and android:stepSize in the layout win. These defaults apply only when
        // the attribute is absent.
        if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "numStars") == null) setNumStars(5);
        if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "stepSize") == null) setStepSize(1f);
    }

    public void setOnRatingChangeListener(OnRatingBarChangeListener listener) {
        setOnRatingBarChangeListener(listener);
    }
}
