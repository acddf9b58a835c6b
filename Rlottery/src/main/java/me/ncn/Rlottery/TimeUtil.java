package me.ncn.Rlottery;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads draw intervals such as "1h30m" and writes remaining times such as "1h 2m 3s".
 */
public final class TimeUtil {

    private static final Pattern PART_PATTERN = Pattern.compile("(\\d+)\\s*([dhms])");
    private static final Pattern FULL_PATTERN = Pattern.compile("(\\s*\\d+\\s*[dhms])+\\s*");

    private TimeUtil() {
    }

    /**
     * "1h" gives 3600, "1h30m" gives 5400, "2d" gives 172800 and a bare number such as "90" is
     * taken as seconds. Units are matched ignoring case and may be separated by spaces. Null, empty
     * or unparsable text gives 0, which callers treat as "no timed draws".
     */
    public static long parseToSeconds(String text) {
        if (text == null) return 0;
        String input = text.trim().toLowerCase();
        if (input.isEmpty()) return 0;

        try {
            if (input.chars().allMatch(Character::isDigit)) {
                return Long.parseLong(input);
            }
            if (!FULL_PATTERN.matcher(input).matches()) return 0;

            long total = 0;
            Matcher matcher = PART_PATTERN.matcher(input);
            while (matcher.find()) {
                long value = Long.parseLong(matcher.group(1));
                switch (matcher.group(2)) {
                    case "d" -> total += value * 86400L;
                    case "h" -> total += value * 3600L;
                    case "m" -> total += value * 60L;
                    default -> total += value;
                }
            }
            return total;
        } catch (NumberFormatException e) {
            // Digits too many for a long are treated like any other unparsable text.
            return 0;
        }
    }

    /**
     * Whole seconds only; leading zero units are left out, so 3723000 gives "1h 2m 3s", 59000
     * gives "59s" and 90000000 gives "1d 1h 0m 0s". Zero or less gives "0s".
     */
    public static String formatDuration(long millis) {
        if (millis <= 0) return "0s";

        long totalSeconds = millis / 1000;
        long days = totalSeconds / 86400;
        long hours = (totalSeconds % 86400) / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;

        StringBuilder sb = new StringBuilder();
        if (days > 0) sb.append(days).append("d ");
        if (days > 0 || hours > 0) sb.append(hours).append("h ");
        if (days > 0 || hours > 0 || minutes > 0) sb.append(minutes).append("m ");
        sb.append(seconds).append('s');
        return sb.toString();
    }
}
