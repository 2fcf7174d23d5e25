// Stand-in for the dynamic-links SDK (not served here): a "short" link, which here is the long
// link itself (no link service shortens it), and its preview page.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public interface ShortDynamicLink {

    @interface Suffix {
        int UNGUESSABLE = 1;
    }

    Uri getShortLink();

    Uri getPreviewLink();
}
