/*
 * Detects once, at class load, whether Paper and Spigot classes are on the classpath and caches
 * the results in two flags.
 */
package me.ncn.Rlottery;

public final class ServerPlatform {
    private static final boolean paper;
    private static final boolean spigot;

    static {
        // Each flag depends on the presence of one marker class. The checks are independent, so
        // both can be true on the same server.
        boolean isPaper = false;
        try {
            Class.forName("io.papermc.paper.event.player.AsyncChatEvent");
            isPaper = true;
        } catch (ClassNotFoundException ignored) {}
        paper = isPaper;

        boolean isSpigot = false;
        try {
            Class.forName("org.spigotmc.SpigotConfig");
            isSpigot = true;
        } catch (ClassNotFoundException ignored) {}
        spigot = isSpigot;
    }

    private ServerPlatform() {}

    public static boolean isPaper() {
        return paper;
    }

    public static boolean isSpigot() {
        return spigot;
    }
}
