package app.shopping.ui.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The app's "please wait" dialog: a spinner with a title and a message while a request runs.
 */
public class LoadingDialog extends ProgressDialog {

    /**
     * Only the context is set here. The caller sets the title and the message.
     */
    public LoadingDialog(Context context) {
        super(context);
    }
}
