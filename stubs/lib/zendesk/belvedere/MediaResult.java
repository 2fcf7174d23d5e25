// Stand-in for the attachment-picker SDK (not served here): the uri of a file.
package zendesk.belvedere;

import android.net.Uri;

public class MediaResult {
    private final Uri uri;

    public MediaResult(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }
}
