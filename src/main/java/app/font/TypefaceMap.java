package app.font;

import android.graphics.Typeface;

import java.util.EnumMap;
import java.util.Map;

import app.util.AppUtils;
import shop.model.AppConfig;

/**
 * The loaded typefaces by font slot and weight, and the family name the settings give each slot.
 */
public class TypefaceMap {

    /**
     * EnumMap is not thread-safe; every access goes through the synchronized get and put.
     */
    private static final Map<FontManager.FontSlot, Map<FontManager.FontWeight, Typeface>> typefaces =
            new EnumMap<>(FontManager.FontSlot.class);

    /** The layout's font, second font or third font; null when the settings name none. */
    public static String familyName(FontManager.FontSlot slot) {
        AppConfig.Style layout = AppUtils.getSettings().getLayout();
        switch (slot) {
            case SECOND:
                return layout.getSecondFont();
            case THIRD:
                return layout.getThirdFont();
            // FIRST reads the layout's first font.
            default:
                return layout.getFont();
        }
    }

    public static synchronized Typeface get(FontManager.FontSlot slot, FontManager.FontWeight weight) {
        Map<FontManager.FontWeight, Typeface> weights = typefaces.get(slot);
        return weights == null ? null : weights.get(weight);
    }

    public static synchronized void put(FontManager.FontSlot slot, FontManager.FontWeight weight, Typeface typeface) {
        Map<FontManager.FontWeight, Typeface> weights = typefaces.get(slot);
        // A slot's inner map is created on its first put.
        if (weights == null) {
            weights = new EnumMap<>(FontManager.FontWeight.class);
            typefaces.put(slot, weights);
        }
        // A later typeface for the same slot and weight replaces the earlier one.
        weights.put(weight, typeface);
    }
}
