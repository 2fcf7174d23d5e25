// Stand-in for the attachment-picker SDK (not served here): the (empty) picker fragment.
package zendesk.belvedere;

import androidx.fragment.app.Fragment;

/**
 * Empty here; Belvedere's ImageStream shows the picker and reports picks.
 */
public class ImageStream extends Fragment {
}
