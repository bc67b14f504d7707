package me.aida.gpttalk.database;

import com.j256.ormlite.jdbc.JdbcConnectionSource;

import me.aida.gpttalk.GPTTalk;

/**
 * Utility class to handle the database connection.
 */
public final class DataStorage {
    /**
     * Shared by every caller; reassigned on each initConnectionSource call.
     */
    private static JdbcConnectionSource connectionSource;

    /**
     * Initializes the connection source to the database.
     *
     * @param plugin - The plugin instance to get the data folder.
     * @throws Exception - If the connection source cannot be established.
     */
    public static void initConnectionSource(GPTTalk plugin) throws Exception {
        // The SQLite file is database.db inside the plugin's data folder. This must run before
        // getConnectionSource, which returns null until then.
        // Callers close the source after each use while other threads may still be using its one
        // connection, so closing it leaves that connection open.
        connectionSource = new JdbcConnectionSource("jdbc:sqlite:" + plugin.getDataFolder() + "/database.db") {
            @Override
            public void close() {
            }
        };
    }

    /**
     * Gets the connection source to the database.
     *
     * @return The connection source.
     */
    public static JdbcConnectionSource getConnectionSource() {
        return connectionSource;
    }

}
