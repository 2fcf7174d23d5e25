/*
 * Declares one callback that receives an Activity and the Uri to act on.
 */
package app.shopping.deeplink;

import android.app.Activity;
import android.net.Uri;

public interface DeepLinkHandler {

    void handle(Activity activity, Uri uri);
}
