/*
 * A dialog asks for a name and an email address to start a chat. The button and the keyboard's
 * done action both run submitForm, which validates the inputs. It then passes the name and trimmed
 * email to chatListener, clears both fields and dismisses the dialog. chatListener is a public
 * field assigned from outside; when it is null, valid input is left in place and the dialog stays
 * open.
 */
package app.ui.screens;

import androidx.fragment.app.DialogFragment;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.callbacks.ChatStartListener;
import app.font.FontManager;
import app.ui.Strings;
import app.util.AppUtils;
import app.util.LaunchFlags;
import app.util.FilterUtils;
import nl.galnenia.galnenia.R;

public class StartChatDialogFragment extends DialogFragment {

    public static final String TAG = StartChatDialogFragment.class.getSimpleName();

    public TextView nameTitle;
    public EditText nameInput;
    public TextView emailTitle;
    public EditText emailInput;
    public Button startChatButton;

    public ChatStartListener chatListener;

    public StartChatDialogFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_start_chat, container, false);

        nameTitle =  view.findViewById(R.id.name_title);
        nameInput =  view.findViewById(R.id.name);
        emailTitle =  view.findViewById(R.id.email_title);
        emailInput =  view.findViewById(R.id.email);
        startChatButton =  view.findViewById(R.id.start_chat);

        Context ctx = inflater.getContext();

        FontManager.FontWeight semiBold = FontManager.FontWeight.SEMI_BOLD;
        FontManager.FontWeight regular = FontManager.FontWeight.REGULAR;

        nameTitle.setText(AppUtils.getString(R.string.name));
        emailTitle.setText(AppUtils.getString(R.string.email_address));
        startChatButton.setText(AppUtils.getString(R.string.start_chat));

        nameTitle.setTypeface(FontManager.getInstance().getTypeface(semiBold, ctx));
        nameInput.setTypeface(FontManager.getInstance().getTypeface(regular, ctx));
        emailTitle.setTypeface(FontManager.getInstance().getTypeface(semiBold, ctx));
        emailInput.setTypeface(FontManager.getInstance().getTypeface(regular, ctx));
        startChatButton.setTypeface(FontManager.getInstance().getTypeface(regular, ctx));

        emailInput.setOnEditorActionListener(this::onEditorAction);

        startChatButton.setOnClickListener(view1 -> submitForm());

        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The dialog window drops its title bar, leaving only the inflated layout with its own
        // field labels.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if(LaunchFlags.getInstance().debugLogging) Log.d(TAG, "Keyboard action done clicked!");
            submitForm();
        }
        // Returning false leaves the action unconsumed, so the editor's default handling still
        // runs after submitForm.
        return false;
    }

    public final void submitForm() {
        // Errors from a previous attempt are cleared first.
        nameInput.setError(null);
        emailInput.setError(null);

        View focusView = null;
        boolean cancel = false;

        // The checks run email validity, then email empty, then name empty, and each failing check
        // overwrites focusView, so focus lands on the last failing field. Example: an empty name
        // and the email abc set the invalid-email error on email, the required error on name, and
        // focus name.
        boolean validEmail = FilterUtils.isValidEmail(emailInput.getText().toString().trim());
        if (!validEmail) {
            emailInput.setError(AppUtils.getString(R.string.error_email_invalid));
            focusView = emailInput;
            cancel = true;
        }

        // An empty email replaces any invalid-email error set just above with the required-field
        // error.
        if (Strings.isEmptyField(emailInput)) {
            emailInput.setError(AppUtils.getString(R.string.error_field_required));
            focusView = emailInput;
            cancel = true;
        }

        if (Strings.isEmptyField(nameInput)) {
            nameInput.setError(AppUtils.getString(R.string.error_field_required));
            focusView = nameInput;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt submit and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            ChatStartListener chatListener = this.chatListener;
            if(chatListener != null) {
                // The name goes through Strings.getTextValue, while the email is trimmed here.
                chatListener.startChat(Strings.getTextValue(nameInput), emailInput.getText().toString().trim());

                nameInput.getText().clear();
                emailInput.getText().clear();

                // Dismissal happens only when a listener received the values.
                dismiss();
            }
        }
    }
}
