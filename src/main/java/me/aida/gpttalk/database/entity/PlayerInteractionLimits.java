package me.aida.gpttalk.database.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.UUID;

/**
 * Represents a player's limit on interacting with a character.
 *
 * @apiNote Firstinteraction, lastinteraction, interactionCount will be used for interaction limit checks.
 */
@DatabaseTable(tableName = "player_interaction_limits")
public class PlayerInteractionLimits {

    @DatabaseField(generatedId = true)
    private Long id;

    @DatabaseField(index = true)
    private UUID playerId;

    @DatabaseField
    private String characterId;

    @DatabaseField
    private Long firstInteraction;

    @DatabaseField
    private Long lastInteraction;

    @DatabaseField
    private Integer interactionCount;

    @DatabaseField
    private String interactionLimit;

    /**
     * Get the number of interactions the player has left with the character in the current time window.
     *
     * @return The number of remaining interactions
     */
    public int getRemainingInteractions() {
        // interactionLimit must be "<count> <frequency>", such as "3 daily". A missing second word
        // or a non-numeric count throws here.
        int limit = Integer.parseInt(interactionLimit.split(" ")[0]);
        String frequency = interactionLimit.split(" ")[1];

        if (isWithinTimeWindow(frequency)) {
            // For example, a limit of 3 and an interactionCount of 1 inside the window gives 2.
            // Expects firstInteraction and interactionCount to be set.
            return limit - interactionCount;
        } else {
            // Resets only the in-memory count. firstInteraction is left unchanged until
            // recordInteraction starts a new window.
            interactionCount = 0;
            return limit;
        }
    }

    /**
     * Check if the current time is within the time window of the limits designated frequency.
     *
     * @param frequency - The frequency of the interaction limit check.
     * @return True if the current time is within the time window.
     */
    private boolean isWithinTimeWindow(String frequency) {
        long currentTime = System.currentTimeMillis();
        // An unrecognised frequency keeps the window at 0, so only the exact millisecond of
        // firstInteraction counts as inside it.
        long timeWindow = 0;

        switch (frequency) {
            case "daily":
                timeWindow = 24 * 60 * 60 * 1000;
                break;
            case "weekly":
                timeWindow = 7 * 24 * 60 * 60 * 1000;
                break;
            case "monthly":
                // The L keeps this in long. 2,592,000,000 ms would exceed Integer.MAX_VALUE as
                // int, while the daily (86,400,000) and weekly (604,800,000) values fit.
                timeWindow = 30L * 24 * 60 * 60 * 1000;
                break;
        }

        // The boundary is inclusive: exactly timeWindow ms after firstInteraction is still inside.
        return (currentTime - firstInteraction) <= timeWindow;
    }

    /**
     * Record an interaction with the character.
     */
    public void recordInteraction() {
        long currentTime = System.currentTimeMillis();
        // The first interaction, or the first one after the window expires, opens a new window
        // starting now.
        if (firstInteraction == null || !isWithinTimeWindow(interactionLimit.split(" ")[1])) {
            firstInteraction = currentTime;
            interactionCount = 0;
        }
        lastInteraction = currentTime;
        // Runs after a possible reset, so a new window begins at a count of 1.
        interactionCount++;
    }


    /* Getters and Setters */

    public Long getId() {
        return id;
    }

    public UUID getPlayerId() {
        return playerId;
    }

    public String getCharacterId() {
        return characterId;
    }

    public Long getFirstInteraction() {
        return firstInteraction;
    }

    public Long getLastInteraction() {
        return lastInteraction;
    }

    public Integer getInteractionCount() {
        return interactionCount;
    }

    public String getInteractionLimit() {
        return interactionLimit;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setPlayerId(UUID playerId) {
        this.playerId = playerId;
    }

    public void setCharacterId(String characterId) {
        this.characterId = characterId;
    }

    public void setFirstInteraction(Long firstInteraction) {
        this.firstInteraction = firstInteraction;
    }

    public void setLastInteraction(Long lastInteraction) {
        this.lastInteraction = lastInteraction;
    }

    public void setInteractionCount(Integer interactionCount) {
        this.interactionCount = interactionCount;
    }

    public void setInteractionLimit(String interactionLimit) {
        this.interactionLimit = interactionLimit;
    }
}
