package me.ncn.Rlottery;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the '&' colour codes used in the config files into the '§' codes the game shows.
 */
public final class ColorUtil {

    private static final char SECTION = '\u00A7';
    private static final Pattern HEX_PATTERN = Pattern.compile("&#([0-9a-fA-F]{6})");
    private static final String CODES = "0123456789abcdefklmnorx";

    private ColorUtil() {
    }

    /**
     * Hex colours are converted first, so "&#25FF81" becomes "§x§2§5§f§f§8§1" before the plain
     * codes are handled; "&a" then becomes "§a". An '&' not followed by a known code stays as it
     * is. A null text gives an empty string.
     */
    public static String colorize(String text) {
        if (text == null) return "";

        Matcher matcher = HEX_PATTERN.matcher(text);
        StringBuilder hexed = new StringBuilder(text.length() + 32);
        while (matcher.find()) {
            StringBuilder replacement = new StringBuilder(14);
            replacement.append(SECTION).append('x');
            for (char c : matcher.group(1).toLowerCase().toCharArray()) {
                replacement.append(SECTION).append(c);
            }
            matcher.appendReplacement(hexed, Matcher.quoteReplacement(replacement.toString()));
        }
        matcher.appendTail(hexed);

        char[] chars = hexed.toString().toCharArray();
        for (int i = 0; i < chars.length - 1; i++) {
            // Codes are lower-cased, so "&A" and "&a" give the same "§a".
            if (chars[i] == '&' && CODES.indexOf(Character.toLowerCase(chars[i + 1])) >= 0) {
                chars[i] = SECTION;
                chars[i + 1] = Character.toLowerCase(chars[i + 1]);
            }
        }
        return new String(chars);
    }
}
