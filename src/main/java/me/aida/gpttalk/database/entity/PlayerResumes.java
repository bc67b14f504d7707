/*
 * Maps rows of the player_resumes table through ORMLite: each row holds a resume string for one
 * player UUID and one character id, with creation and expiry timestamps. The class holds no logic;
 * ORMLite reads and fills the fields itself.
 */
package me.aida.gpttalk.database.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.UUID;

@DatabaseTable(tableName = "player_resumes")
public class PlayerResumes {

    /**
     * ORMLite assigns this id when the row is created, so a new object keeps 0 until then.
     */
    @DatabaseField(generatedId = true)
    private long id;

    /**
     * This and characterId are indexed so lookups by player and character avoid full table scans.
     */
    @DatabaseField(index = true)
    private UUID playerUUID;

    @DatabaseField(index = true)
    private String characterId;

    @DatabaseField
    private String resume;

    @DatabaseField
    private long createdAt;

    /**
     * Kept as a plain long; nothing here checks it against the current time, so callers decide
     * when a row has expired.
     */
    @DatabaseField
    private long expiresAt;

    /* Getters */
    public long getId() {
        return id;
    }
    public UUID getPlayerUUID() {
        return playerUUID;
    }
    public String getCharacterId() {
        return characterId;
    }
    public String getResume() {
        return resume;
    }
    public long getCreatedAt() {
        return createdAt;
    }
    public long getExpiresAt() {
        return expiresAt;
    }


    /* Setters */
    public void setId(long id) {
        this.id = id;
    }
    public void setPlayerUUID(UUID playerUUID) {
        this.playerUUID = playerUUID;
    }
    public void setCharacterId(String characterId) {
        this.characterId = characterId;
    }
    public void setResume(String resume) {
        this.resume = resume;
    }
    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }
    public void setExpiresAt(long expiresAt) {
        this.expiresAt = expiresAt;
    }
}
