/*
 * Checks three text helpers against fixed input and output pairs: the parser of draw intervals,
 * the formatter of time left and the colour-code converter. Each is also given inputs it must
 * reject, clamp to zero or leave alone.
 */
package me.ncn.Rlottery;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** TimeUtil reads the draw interval and writes the time left; ColorUtil turns '&' codes into '§' codes. */
class UtilTest {

    @Test
    void parseToSecondsReadsUnitsAndRejectsTheRest() {
        assertEquals(3600, TimeUtil.parseToSeconds("1h"));
        assertEquals(1800, TimeUtil.parseToSeconds("30m"));
        assertEquals(45, TimeUtil.parseToSeconds("45s"));
        assertEquals(172800, TimeUtil.parseToSeconds("2d"));
        assertEquals(5400, TimeUtil.parseToSeconds("1h30m"));
        // The interval 1d 1h 1m 1s is 86400 + 3600 + 60 + 1 = 90061. Unit letters are read
        // regardless of case, and spaces around and between the parts are skipped.
        assertEquals(90061, TimeUtil.parseToSeconds(" 1D 1h 1M 1s "));
        // A bare number with no unit counts as seconds.
        assertEquals(90, TimeUtil.parseToSeconds("90"));
        // A string that fails anywhere gives 0 rather than a partial sum, even after a valid part
        // as in "1h soon". The input is also the failure message.
        for (String bad : new String[] {null, "", "  ", "soon", "1h soon", "h", "1x", "-5", "1.5h"}) {
            assertEquals(0, TimeUtil.parseToSeconds(bad), bad);
        }
    }

    @Test
    void formatDurationLeavesOutLeadingZeroUnits() {
        assertEquals("1h 2m 3s", TimeUtil.formatDuration(3_723_000));
        // 59,999 ms truncates to 59 seconds. Units above the largest non-zero one are dropped,
        // while zeros below it stay, as the next two cases show.
        assertEquals("59s", TimeUtil.formatDuration(59_999));
        assertEquals("1m 0s", TimeUtil.formatDuration(60_000));
        // 90,000,000 ms is 90,000 s, which is one day of 86,400 s plus 3,600 s, so it reads 1d 1h
        // 0m 0s.
        assertEquals("1d 1h 0m 0s", TimeUtil.formatDuration(90_000_000));
        assertEquals("0s", TimeUtil.formatDuration(999));
        assertEquals("0s", TimeUtil.formatDuration(0));
        // Values under one second and negative values both print 0s.
        assertEquals("0s", TimeUtil.formatDuration(-5_000));
    }

    @Test
    void colorizeTurnsCodesAndHexColours() {
        assertEquals("§aGreen §lbold§r", ColorUtil.colorize("&aGreen &Lbold&r"));
        // A &#RRGGBB colour becomes §x followed by each hex digit with its own § and in lower
        // case, just as &L above became §l.
        assertEquals("§x§2§5§f§f§8§1Rift §7x", ColorUtil.colorize("&#25FF81Rift &7x"));
        assertEquals("Tom & Jerry &z &# 100%&", ColorUtil.colorize("Tom & Jerry &z &# 100%&"));
        // Five hex digits followed by a G do not form a colour, so the text comes back untouched.
        assertEquals("&#12345G", ColorUtil.colorize("&#12345G"));
        assertEquals("", ColorUtil.colorize(null));
    }
}
