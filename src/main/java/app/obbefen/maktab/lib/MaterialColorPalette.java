/*
 * Picks tint colours from three fixed tables, one per shade, each holding the same sixteen hues in
 * the same order. Both public methods go through shades, which turns the shade name into its
 * table. getColor then takes a random index, and getShadeColor always takes the teal one.
 */
package app.obbefen.maktab.lib;

import java.util.Random;

/**
 * Colours of the Material palette, as ARGB ints, for tinting list icons.
 */
public class MaterialColorPalette {
    // One row per hue: red, pink, purple, deep purple, indigo, blue, light blue, cyan, teal,
    // green, light green, amber, orange, deep orange, brown, blue grey.
    private static final int[] SHADE_100 = { 0xFFFFCDD2, 0xFFF8BBD0, 0xFFE1BEE7, 0xFFD1C4E9,
            0xFFC5CAE9, 0xFFBBDEFB, 0xFFB3E5FC, 0xFFB2EBF2, 0xFFB2DFDB, 0xFFC8E6C9, 0xFFDCEDC8,
            0xFFFFECB3, 0xFFFFE0B2, 0xFFFFCCBC, 0xFFD7CCC8, 0xFFCFD8DC };
    private static final int[] SHADE_200 = { 0xFFEF9A9A, 0xFFF48FB1, 0xFFCE93D8, 0xFFB39DDB,
            0xFF9FA8DA, 0xFF90CAF9, 0xFF81D4FA, 0xFF80DEEA, 0xFF80CBC4, 0xFFA5D6A7, 0xFFC5E1A5,
            0xFFFFE082, 0xFFFFCC80, 0xFFFFAB91, 0xFFBCAAA4, 0xFFB0BEC5 };
    private static final int[] SHADE_300 = { 0xFFE57373, 0xFFF06292, 0xFFBA68C8, 0xFF9575CD,
            0xFF7986CB, 0xFF64B5F6, 0xFF4FC3F7, 0xFF4DD0E1, 0xFF4DB6AC, 0xFF81C784, 0xFFAED581,
            0xFFFFD54F, 0xFFFFB74D, 0xFFFF8A65, 0xFFA1887F, 0xFF90A4AE };
    /** The app's steady hue, teal. */
    private static final int STEADY_HUE = 8;
    /**
     * One generator is shared by every call, so each getColor call is an independent draw, and the
     * same hue can come up twice in a row.
     */
    private static final Random random = new Random();

    /** A random hue at the shade named ("100", "200" or "300"). */
    public static int getColor(String shade) {
        int[] shades = shades(shade);
        // nextInt(16) returns 0 to 15, so every hue of the shade is equally likely.
        return shades[random.nextInt(shades.length)];
    }

    /** The app's one steady hue at the shade named ("100", "200" or "300"). */
    public static int getShadeColor(String shade) {
        // Index 8 is the ninth entry, teal in the hue order above; for "200" that is 0xFF80CBC4.
        return shades(shade)[STEADY_HUE];
    }

    private static int[] shades(String shade) {
        // This is a switch on a String, so a null shade throws NullPointerException, and any other
        // unknown name, such as "500", reaches the IllegalArgumentException below.
        switch (shade) {
            case "100":
                return SHADE_100;
            case "200":
                return SHADE_200;
            case "300":
                return SHADE_300;
            default:
                throw new IllegalArgumentException("No such shade: " + shade);
        }
    }
}
