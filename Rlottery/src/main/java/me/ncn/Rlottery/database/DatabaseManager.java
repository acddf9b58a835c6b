package me.ncn.Rlottery.database;

import java.io.File;

import me.ncn.Rlottery.Main;

/**
 * Opens the plugin's SQLite database when it is created and closes it on plugin disable.
 */
public class DatabaseManager {

    private final SQLiteDatabase database;

    public DatabaseManager(Main plugin) {
        this.database = new SQLiteDatabase(plugin, new File(plugin.getDataFolder(), "database.db"));
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    /**
     * Lets the saves already queued finish before the connection is closed.
     */
    public void close() {
        database.close();
    }
}
