package app.font;

import android.graphics.Typeface;

import androidx.core.provider.FontsContractCompat;

/**
 * The font provider's answer for one weight of a slot's family; a failed request counts as an
 * answer too, so the slot still finishes (the fallback typeface is then used).
 */
public class TypefaceCallback extends FontsContractCompat.FontRequestCallback {

    public final FontManager manager;
    public final FontManager.FontWeight weight;

    public TypefaceCallback(FontManager manager, FontManager.FontWeight weight) {
        this.manager = manager;
        this.weight = weight;
    }

    @Override
    public void onTypefaceRetrieved(Typeface typeface) {
        // The manager's requestState must be set before the request is made, or this throws.
        manager.requestState.onResult(weight, typeface);
    }

    @Override
    public void onTypefaceRequestFailed(int reason) {
        // The reason is dropped. No typeface is stored, so the weight keeps its system fallback,
        // but the answer still counts.
        manager.requestState.onResult(weight, null);
    }
}
