package app.obbefen.maktab.lib;

import java.util.regex.Pattern;

/**
 * Helpers for Arabic text.
 */
public class ArabicUtilities {
    /** The harakat (U+064B–U+0652) and the superscript alef (U+0670): "بِسْمِ" without them is "بسم". */
    public static final Pattern DIACRITICS_PATTERN = Pattern.compile("[\u064B-\u0652\u0670]");
}
