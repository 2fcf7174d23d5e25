// Stand-in for the attachment-picker SDK (not served here): files for attachments in the app's
// cache folder.
package zendesk.belvedere;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class Belvedere {

    private static Belvedere instance;

    private final Context context;

    private Belvedere(Context context) {
        this.context = context;
    }

    public static synchronized Belvedere from(Context context) {
        if (instance == null) instance = new Belvedere(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        return instance;
    }

    /** A file named fileName in the folder directory of the app's attachment cache; null when the folder cannot be made. */
    public MediaResult getFile(String directory, String fileName) {
        File folder = new File(new File(context.getCacheDir(), "belvedere-data"), directory);
        if (!folder.isDirectory() && !folder.mkdirs()) return null;
        File file = new File(folder, fileName);
        return new MediaResult(Uri.fromFile(file));
    }
}
