// Stand-in for the attachment-picker SDK (not served here): puts the picker fragment into an activity.
package zendesk.belvedere;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class BelvedereUi {

    private static final String FRAGMENT_TAG = "belvedere_image_stream";

    /** The activity's picker fragment, added (under its tag) when it has none yet. */
    public static ImageStream install(AppCompatActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment existing = fm.findFragmentByTag(FRAGMENT_TAG);
        if (existing instanceof ImageStream) return (ImageStream) existing;
        ImageStream stream = new ImageStream();
        fm.beginTransaction().add(stream, FRAGMENT_TAG).commitNowAllowingStateLoss();
        return stream;
    }
}
