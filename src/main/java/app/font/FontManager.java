package app.font;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import shop.model.AppConfig;

/**
 * Hands out the typefaces of the three font slots (the layout's first, second and third font) by
 * weight: the one loaded from the font provider, or a system fallback while none is loaded.
 * An instance made with an activity and a listener drives the provider requests of one slot
 * (SettingsLoadCallback); getInstance() is the shared one the screens read from.
 */
public class FontManager {

    /**
     * Weights from 600 upward count as bold when no loaded typeface exists (see getSlotTypeface).
     */
    public enum FontWeight {
        LIGHT(300), REGULAR(400), MEDIUM(500), SEMI_BOLD(600), BOLD(700), EXTRA_BOLD(800);

        /** The weight asked of the font provider. */
        public final Integer value;

        FontWeight(Integer value) {
            this.value = value;
        }
    }

    public enum FontSlot {
        FIRST, SECOND, THIRD
    }

    /**
     * The shared instance has no context and no listener. It only reads TypefaceMap, so it can
     * never take provider results.
     */
    private static FontManager instance;

    public final Context context;
    public final FontRequestState.Listener listener;
    /** The family names the provider is asked for; other names are not requested. */
    public final List<String> supportedFamilies = new ArrayList<>();
    public FontRequestState requestState;
    /**
     * Set back to true by FontRequestState once all six weights of the slot have answered.
     */
    public boolean finished = true;
    /**
     * Must be set, along with requestState, before the first answer arrives: the last answer quits
     * this handler's looper.
     */
    public Handler handler;

    public FontManager(Context context, FontRequestState.Listener listener) {
        this.context = context;
        this.listener = listener;
        for (AppConfig.Style.FontFamily family : AppConfig.Style.FontFamily.values()) {
            supportedFamilies.add(family.familyName());
        }
    }

    public static synchronized FontManager getInstance() {
        if (instance == null) {
            instance = new FontManager(null, null);
        }
        return instance;
    }

    public Typeface getTypeface(FontWeight weight, Context context) {
        return getSlotTypeface(weight, context, FontSlot.FIRST);
    }

    public Typeface getSlotTypeface(FontWeight weight, Context context, FontSlot slot) {
        // TypefaceMap is static, so what a requesting instance loaded is served by the shared
        // instance too.
        Typeface typeface = TypefaceMap.get(slot, weight);
        // With no loaded typeface, SEMI_BOLD, BOLD and EXTRA_BOLD fall back to the system bold,
        // and LIGHT, REGULAR and MEDIUM to normal.
        return typeface != null ? typeface
                : Typeface.create(Typeface.DEFAULT, weight.value >= 600 ? Typeface.BOLD : Typeface.NORMAL);
    }

    // Other names callers use for the two above.
    public Typeface getFont(FontWeight weight, Context context) {
        return getTypeface(weight, context);
    }

    public Typeface getFontTypeface(FontWeight weight, Context context) {
        return getTypeface(weight, context);
    }

    public Typeface getTypeface(FontWeight weight, Context context, FontSlot slot) {
        return getSlotTypeface(weight, context, slot);
    }

    public Typeface getTypefaceForSlot(FontWeight weight, Context context, FontSlot slot) {
        return getSlotTypeface(weight, context, slot);
    }
}
