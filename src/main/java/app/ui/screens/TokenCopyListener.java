/*
 * Touch listener that lets a profile screen copy device identifiers to the clipboard. A double tap
 * copies the Firebase instance id at once, while a long press fetches the messaging token
 * asynchronously and copies it when it arrives. Each copy is followed by a short toast. Every
 * touch event is handed to a GestureDetector built in the constructor.
 */
package app.ui.screens;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import app.util.FilterUtils;

import nl.galnenia.galnenia.R;

public class TokenCopyListener implements View.OnTouchListener {

    public final ProfileFragment host;
    public final Context context;
    /**
     * Created in the constructor, so onTouch can always forward to it.
     */
    public GestureDetector gestureDetector;

    public TokenCopyListener(ProfileFragment host, Context context) {
        this.host = host;
        this.context = context;

        gestureDetector = new GestureDetector(
                TokenCopyListener.this.context,
                new GestureDetector.SimpleOnGestureListener() {

                    // GestureDetector calls this for each event of the second tap (down, moves,
                    // up), so the copy and toast can run more than once per double tap.
                    @Override
                    public boolean onDoubleTapEvent(MotionEvent event) {
                        FilterUtils.copyToClipboard(TokenCopyListener.this.host.requireContext(),
                        FirebaseInstanceId.getInstance().getId());

                        Toast.makeText(TokenCopyListener.this.host.requireContext(),
                                R.string.fiid_copied,
                                Toast.LENGTH_SHORT).show();

                        return super.onDoubleTapEvent(event);
                    }

                    @Override
                    public void onLongPress(MotionEvent event) {
                        super.onLongPress(event);

                        // Get Firebase Cloud Messaging Token.
                        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(TokenCopyListener.this.host.requireActivity(),
                                instanceIdResult -> {
                                    String fcmToken = instanceIdResult.getToken();

                                    FilterUtils.copyToClipboard(TokenCopyListener.this.host.requireContext(), fcmToken);

                                    Toast.makeText(TokenCopyListener.this.host.requireContext(), R.string.fcm_copied,
                                            Toast.LENGTH_SHORT).show();
                                });
                    }
                });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        this.gestureDetector.onTouchEvent(event);
        // Consuming every event keeps the view receiving the rest of each gesture, which the
        // detector needs to recognise taps and long presses.
        return true;
    }

}
