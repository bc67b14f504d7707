/*
 * Deletes a player's expired stored resume rows, but only while that player is online. compute
 * opens a connection source, builds a DAO for the entity, and counts the player's rows whose
 * expiry time is before now. It runs a delete with the same filter only when that count is
 * positive. Errors are logged to the console and printed rather than thrown.
 */
package me.aida.gpttalk.workload.task;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.util.UUID;

import me.aida.gpttalk.GPTTalk;
import me.aida.gpttalk.database.DataStorage;
import me.aida.gpttalk.database.entity.PlayerResumes;
import me.aida.gpttalk.util.ConsoleUtils;
import me.aida.gpttalk.workload.Workload;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class StorageAutoDeleteTask implements Workload {
    private final GPTTalk plugin;
    private final UUID playerId;

    public StorageAutoDeleteTask(GPTTalk plugin, UUID playerId) {
        this.plugin = plugin;
        this.playerId = playerId;
    }

    @Override
    public void compute() {
        Player player = Bukkit.getPlayer(playerId);
        // Unknown or offline players are skipped, so their expired rows stay until a later run
        // while they are online.
        if (player == null || !player.isOnline()) {
            return;
        }
        // The try-with-resources closes the connection source after the count and delete,
        // including on failure.
        try (ConnectionSource source = DataStorage.getConnectionSource()) {
            Dao<PlayerResumes, Long> playerStorageDao = DaoManager.createDao(source, PlayerResumes.class);
            QueryBuilder<PlayerResumes, Long> queryBuilder = playerStorageDao.queryBuilder();
            queryBuilder.where().eq("playerUUID", playerId).and().lt("expiresAt", System.currentTimeMillis());
            long count = playerStorageDao.countOf(queryBuilder.setCountOf(true).prepare());
            if (count > 0) {
                DeleteBuilder<PlayerResumes, Long> deleteBuilder = playerStorageDao.deleteBuilder();
                // The clock is read again here, so rows that expire between the count and the
                // delete are also removed.
                deleteBuilder.where().eq("playerUUID", playerId).and().lt("expiresAt", System.currentTimeMillis());
                PreparedDelete<PlayerResumes> preparedDelete = deleteBuilder.prepare();
                playerStorageDao.delete(preparedDelete);
            }
        } catch (Exception e) {
            // Catching Exception keeps a database failure from propagating out of compute to its
            // caller.
            ConsoleUtils.log("&cFailed to delete player storage: " + e.getMessage());
            e.printStackTrace();
        }
    }
}
