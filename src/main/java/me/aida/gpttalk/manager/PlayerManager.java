/*
 * Tracks per-player state in two places: in-memory maps for active conversations and cooldown
 * expiry times, and ORMLite database rows for saved conversation resumes and per-character
 * interaction limits. Each database method opens its own connection source from DataStorage,
 * builds a DAO, and looks up the row matching the player and character id. The source is closed
 * when the method is done. Failures are printed and turned into neutral results (empty string,
 * false, null or no change) rather than thrown. Methods returning CompletableFutures run on the
 * common pool; the rest block the calling thread.
 */
package me.aida.gpttalk.manager;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import me.aida.gpttalk.GPTTalk;
import me.aida.gpttalk.conversation.GPTConversation;
import me.aida.gpttalk.database.DataStorage;
import me.aida.gpttalk.database.entity.PlayerInteractionLimits;
import me.aida.gpttalk.database.entity.PlayerResumes;
import me.aida.gpttalk.setting.model.PluginCharacter;
import me.aida.gpttalk.util.ConsoleUtils;

import org.jetbrains.annotations.Nullable;

public class PlayerManager extends AbstractManager {
    
    /**
     * One active conversation per player; adding another replaces the previous one.
     */
    private final ConcurrentHashMap<UUID, GPTConversation> playerConversations =
            new ConcurrentHashMap<>();
    
    /**
     * Values are absolute expiry times in milliseconds; WorkloadManager removes entries once
     * System.currentTimeMillis reaches them.
     */
    private final ConcurrentHashMap<UUID, Long> playerCooldown = new ConcurrentHashMap<>();
    
    public PlayerManager(final GPTTalk plugin) {
        super(plugin);
    }
    
    public void addPlayerCooldown(final UUID player, final long cooldown) {
        playerCooldown.put(player, cooldown);
    }
    
    public boolean hasPlayerCooldown(final UUID player) {
        return playerCooldown.containsKey(player);
    }
    
    public void removePlayerCooldown(final UUID player) {
        playerCooldown.remove(player);
    }
    
    /**
     * Unboxing throws NullPointerException when the player has no entry, so check
     * hasPlayerCooldown first; the cleanup task may still remove the entry between the two calls.
     */
    public long getPlayerCooldown(final UUID player) {
        return playerCooldown.get(player);
    }
    
    public void addPlayerConversation(final UUID player, final GPTConversation conversation) {
        playerConversations.put(player, conversation);
    }
    
    public boolean hasPlayerConversation(final UUID player) {
        return playerConversations.containsKey(player);
    }
    
    public void removePlayerConversation(final UUID player) {
        playerConversations.remove(player);
    }
    
    public GPTConversation getPlayerConversation(final UUID player) {
        return playerConversations.get(player);
    }
    
    /**
     * Returns an empty string both when no resume row exists and when the query fails, so callers
     * cannot tell the two apart.
     */
    private String getPlayerSession(final UUID playerId, final String characterId) {
        try (final ConnectionSource source = DataStorage.getConnectionSource()) {
            final Dao<PlayerResumes, Long> playerStorageDao =
                    DaoManager.createDao(source, PlayerResumes.class);
            final PlayerResumes playerResumes = playerStorageDao.queryBuilder().where()
                    .eq("playerUUID", playerId).and().eq("characterId", characterId).queryForFirst();
            if (playerResumes == null) {
                return "";
            }
            return playerResumes.getResume();
        } catch (Exception e) {
            ConsoleUtils.log("&cFailed to retrieve player session: " + e.getMessage());
            e.printStackTrace();
        }
        return "";
    }
    
    public String retrievePlayerSession(final UUID playerId, final String characterId) {
        return getPlayerSession(playerId, characterId);
    }
    
    /**
     * Runs the lookup asynchronously; the future completes false when no row exists and also when
     * the database call fails.
     */
    public CompletableFuture<Boolean> hasLimits(final UUID playerId, final String characterId) {
        return CompletableFuture.supplyAsync(() -> {
            try (final ConnectionSource source = DataStorage.getConnectionSource()) {
                final Dao<PlayerInteractionLimits, Long> limits =
                        DaoManager.createDao(source, PlayerInteractionLimits.class);
                final PlayerInteractionLimits playerInteractionLimits = limits.queryBuilder()
                        .where().eq("playerId", playerId).and().eq("characterId", characterId)
                        .queryForFirst();
                return playerInteractionLimits != null;
            } catch (final Exception e) {
                e.printStackTrace();
            }
            return false;
        });
    }
    
    /**
     * Blocking counterpart of hasLimits that returns the row itself; null means either no row or a
     * failed query.
     */
    @Nullable
    public PlayerInteractionLimits getPlayerLimit(final UUID playerId, final String characterId) {
        try (final ConnectionSource source = DataStorage.getConnectionSource()) {
            final Dao<PlayerInteractionLimits, Long> limits =
                    DaoManager.createDao(source, PlayerInteractionLimits.class);
            return limits.queryBuilder().where().eq("playerId", playerId).and()
                    .eq("characterId", characterId).queryForFirst();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        
        return null;
    }
    
    /**
     * Does nothing when the player has no limits row for this character; otherwise
     * recordInteraction changes the row and update writes it back.
     */
    public CompletableFuture<Void> increaseLimitUsage(final UUID uuid, final String characterId) {
        return CompletableFuture.runAsync(() -> {
            try (final ConnectionSource source = DataStorage.getConnectionSource()) {
                final Dao<PlayerInteractionLimits, Long> limits =
                        DaoManager.createDao(source, PlayerInteractionLimits.class);
                final PlayerInteractionLimits playerInteractionLimits = limits.queryBuilder()
                        .where().eq("playerId", uuid).and().eq("characterId", characterId)
                        .queryForFirst();
                if (playerInteractionLimits == null) {
                    return;
                }
                
                playerInteractionLimits.recordInteraction();
                limits.update(playerInteractionLimits);
            } catch (final Exception e) {
                e.printStackTrace();
            }
        });
    }
    
    public void setDefaultLimits(final UUID playerId, final String characterId) {
        try (final ConnectionSource source = DataStorage.getConnectionSource()) {
            final Dao<PlayerInteractionLimits, Long> limits =
                    DaoManager.createDao(source, PlayerInteractionLimits.class);
            PlayerInteractionLimits playerInteractionLimits = limits.queryBuilder().where()
                    .eq("playerId", playerId).and().eq("characterId", characterId).queryForFirst();
            final PluginCharacter character =
                    plugin.getCharacterManager().getCharacter(characterId);
            // Nothing is written unless the character is loaded in CharacterManager; the limits
            // lookup above still runs first.
            if (character == null) {
                return;
            }
            // A new row starts with first interaction 0; an existing row keeps its
            // first-interaction value while its last-interaction time, count and limit are reset.
            if (playerInteractionLimits == null) {
                playerInteractionLimits = new PlayerInteractionLimits();
                playerInteractionLimits.setPlayerId(playerId);
                playerInteractionLimits.setCharacterId(characterId);
                playerInteractionLimits.setFirstInteraction(0L);
            }
            
            playerInteractionLimits.setLastInteraction(0L);
            playerInteractionLimits.setInteractionCount(0);
            playerInteractionLimits.setInteractionLimit("10 daily");
            limits.createOrUpdate(playerInteractionLimits);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * New rows get a creation time and an expiry three days later; an existing row only has its
     * resume text replaced, so its expiry is not extended.
     */
    public void savePlayerSession(final UUID playerId, final String characterId,
                                  final String session) {
        try (final ConnectionSource source = DataStorage.getConnectionSource()) {
            final Dao<PlayerResumes, Long> playerStorageDao =
                    DaoManager.createDao(source, PlayerResumes.class);
            PlayerResumes playerResumes = playerStorageDao.queryBuilder().where()
                    .eq("playerUUID", playerId).and().eq("characterId", characterId).queryForFirst();
            final Long requestedAt = System.currentTimeMillis();
            if (playerResumes == null) {
                playerResumes = new PlayerResumes();
                playerResumes.setPlayerUUID(playerId);
                playerResumes.setCharacterId(characterId);
                playerResumes.setResume(session);
                playerResumes.setCreatedAt(requestedAt);
                final PluginCharacter character =
                        plugin.getCharacterManager().getCharacter(characterId);
                // If the character is not loaded, the new row is dropped and nothing is saved.
                if (character == null) {
                    return;
                }
                final String limit = "3 days";
                final long limitTime = parseTimeLimit(limit, requestedAt);
                playerResumes.setExpiresAt(limitTime);
                playerStorageDao.createOrUpdate(playerResumes);
                return;
            }
            playerResumes.setResume(session);
            playerStorageDao.update(playerResumes);
        } catch (Exception e) {
            ConsoleUtils.log("&cFailed to save player session: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    // Parses limits like "3 days" into an absolute timestamp; unknown units yield 0.
    private static long parseTimeLimit(final String limit, final Long current) {
        // Example: "3 days" splits into "3" and "days", giving current plus 3 × 86,400,000 =
        // 259,200,000 ms. A string without a space throws ArrayIndexOutOfBoundsException, and a
        // non-numeric count throws NumberFormatException; both propagate to the caller.
        long limitTime = 0;
        switch (limit.split(" ")[1]) {
            case "days", "day" :
                // Long.parseLong makes the product a long from the start, so large counts do not
                // overflow int arithmetic.
                limitTime = current + (Long.parseLong(limit.split(" ")[0]) * 60 * 60 * 24 * 1000L);
                break;
            case "week", "weeks" :
                limitTime =
                        current + (Long.parseLong(limit.split(" ")[0]) * 60 * 60 * 24 * 7 * 1000L);
                break;
            // A month is counted as a fixed 30 days, 2,592,000,000 ms each.
            case "month", "months" :
                limitTime =
                        current + (Long.parseLong(limit.split(" ")[0]) * 60 * 60 * 24 * 30 * 1000L);
                break;
        }
        return limitTime;
    }
    
    /**
     * Returns the live map, not a copy; changes made through it affect this manager directly.
     */
    public ConcurrentHashMap<UUID, GPTConversation> getPlayerConversations() {
        return playerConversations;
    }
    
    /**
     * Live map that the WorkloadManager cleanup task iterates and prunes.
     */
    public ConcurrentHashMap<UUID, Long> getPlayerCooldown() {
        return playerCooldown;
    }
}
