package me.aida.gpttalk.integration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import me.aida.gpttalk.GPTTalk;
import me.aida.gpttalk.conversation.GPTConversation;
import me.aida.gpttalk.conversation.GPTNPCAbandonedListener;
import me.aida.gpttalk.conversation.GPTTalkPrompt;
import me.aida.gpttalk.database.entity.PlayerInteractionLimits;
import me.aida.gpttalk.setting.Config;
import me.aida.gpttalk.setting.LangConfig;
import me.aida.gpttalk.setting.model.PluginCharacter;
import me.aida.gpttalk.util.ChatUtils;
import me.aida.gpttalk.util.ConsoleUtils;
import me.aida.gpttalk.util.XActionBar;
import me.clip.placeholderapi.PlaceholderAPI;

import net.citizensnpcs.api.event.NPCRightClickEvent;
import net.citizensnpcs.api.persistence.Persist;
import net.citizensnpcs.api.trait.Trait;
import net.citizensnpcs.api.trait.TraitName;

import org.bukkit.conversations.ExactMatchConversationCanceller;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.player.PlayerMoveEvent;

/**
 * GPTTalkTrait is a custom trait to hold the characterId for the NPC.
 */
@TraitName("gpttalk")
public class GPTTalkTrait extends Trait {
    /**
     * Looked up statically because the no-arg constructor receives no plugin instance.
     */
    private GPTTalk plugin = GPTTalk.getPlugin(GPTTalk.class);

    /**
     * Saved with the NPC's data, so the character link survives restarts. talkingToMe is not
     * persisted.
     */
    @Persist("characterId")
    private String characterId;
    /**
     * Holds at most one player. onNPCClick treats a size of 1 as busy.
     */
    private final List<UUID> talkingToMe = new ArrayList<>();

    /**
     * Constructor for the GPTTalkTrait.
     */
    public GPTTalkTrait() {
        // characterId stays null until Citizens loads the persisted value.
        super("gpttalk");
    }

    /**
     * Constructor for the GPTTalkTrait with a characterId.
     *
     * @param characterId - The characterId of the character.
     */
    public GPTTalkTrait(String characterId) {
        super("gpttalk");
        this.characterId = characterId;
    }

    /**
     * GPTNPCAbandonedListener calls this when a conversation with the NPC ends, to remove the user
     * from the list.
     * @param uuid - The UUID of the player
     */
    public void removeUser(UUID uuid) {
        this.talkingToMe.remove(uuid);
    }

    /**
     * A listener that listens for NPC right-click events.
     *
     * @param event - The NPCRightClickEvent
     */
    @EventHandler
    public void onNPCClick(NPCRightClickEvent event) {
        // Check if the event's NPC is the same as the one this trait is attached to.
        if (event.getNPC() != this.getNPC()) {
            return;
        }

        Player player = event.getClicker();
        PluginCharacter character = plugin.getCharacterManager().getCharacter(this.characterId);

        // Check if the NPC is already in a conversation; a character that is gone gets the not-found
        // message below.
        if (this.talkingToMe.size() == 1 && character != null) {
            ChatUtils.tellError(player, LangConfig.get("character-busy").replace("${character}", character.getCharacterName()));
            return;
        }

        // Check if the player is on a cooldown
        if (plugin.getPlayerManager().hasPlayerCooldown(player.getUniqueId())) {
            long current = System.currentTimeMillis();
            long cooldown = plugin.getPlayerManager().getPlayerCooldown(player.getUniqueId());
            // Milliseconds left. Dividing by 1000 truncates, so 2,500 ms shows as "2".
            long remaining = cooldown - current;
            ChatUtils.tellError(player, LangConfig.get("cooldown-message").replace("${time}", String.valueOf(remaining / 1000)));
            return;
        }

        // Check if the character exists
        if (character == null) {
            ChatUtils.tellError(player, LangConfig.get("character-not-found"));
            return;
        }

        // Check if the player has permission to talk to the character
        if (!player.hasPermission("gpttalk.talk." + character.getCharacterId())) {
            // The permission node is gpttalk.talk.<characterId>.
            ChatUtils.tellError(player, LangConfig.get("character-no-perms"));
            return;
        }

        // Check if the player is already in a conversation
        if (player.isConversing()) {
            XActionBar.sendActionBar(player,
                    ConsoleUtils.colorify(LangConfig.get("already-in-convo")));
            return;
        }

        // In completion mode the prefix is used as is, otherwise a space is appended to it.
        HashMap<Object, Object> initial = new HashMap<>();
        initial.put("plugin", "gpttalk");
        initial.put("userId", player.getUniqueId().toString());
        initial.put("characterName", character.getCharacterName());
        initial.put("characterId", character.getCharacterId());
        // Produces the expanded placeholder format, a space, the player name and a colon, e.g.
        // "[VIP] Steve:".
        initial.put("userName", PlaceholderAPI.setPlaceholders(player, character.getPlayerPlaceholderFormat()) + " " + player.getName() + ":");
        if(Config.OPENAI_MODE.equals("completion")) {
            initial.put("characterPrefix",  character.getCharacterPrefix());
        } else {
            initial.put("characterPrefix", character.getCharacterPrefix() + " ");
        }

        // The callback runs when the future completes, which may be on another thread than this
        // click event.
        this.plugin.getPlayerManager().hasLimits(player.getUniqueId(), character.getCharacterId()).thenAccept(result -> {
            if (result) {
                PlayerInteractionLimits playerInteractionLimits = this.plugin.getPlayerManager().getPlayerLimit(player.getUniqueId(), character.getCharacterId());
                // A player marked as having limits but with no row found gets no conversation and
                // no message.
                if (playerInteractionLimits == null) {
                    return;
                }
                // This only reads the remaining count. It does not call recordInteraction.
                if (playerInteractionLimits.getRemainingInteractions() <= 0) {
                    ChatUtils.tellError(player, LangConfig.get("limits-reached"));
                    return;
                }
                this.conversationStart(player, character, initial);
            } else {
                // On first contact, default limits are created and the conversation starts without
                // checking them.
                this.plugin.getPlayerManager().setDefaultLimits(player.getUniqueId(), character.getCharacterId());
                this.conversationStart(player, character, initial);
            }
        });
    }

    /**
     * A listener that listens for player movement events and checks if the player is too far away from
     * the NPC. If the player is too far away, the conversation is abandoned.
     *
     * @param event - PlayerMoveEvent
     */
    @EventHandler
    public void playerDistanceCheck(PlayerMoveEvent event) {
        // If the player is talking to the NPC and the distance is greater than 10 blocks, abandon the conversation.
        // A despawned NPC or one in another world is too far away as well.
        if (this.talkingToMe.contains(event.getPlayer().getUniqueId()) && (this.npc.getEntity() == null
                || !this.npc.getEntity().getLocation().getWorld().equals(event.getPlayer().getLocation().getWorld())
                || this.npc.getEntity().getLocation().distance(event.getPlayer().getLocation()) > 10)) {
            // Triggers on every move while the player is more than 10 blocks from the NPC entity,
            // so the message can repeat until the conversation ends.
            XActionBar.sendActionBar(event.getPlayer(),
                    ConsoleUtils.colorify(LangConfig.get("too-far-away")));
            GPTConversation conversation = this.plugin.getPlayerManager().getPlayerConversation(event.getPlayer().getUniqueId());
            // Guards against the conversation having already been removed from the player manager.
            if (conversation != null) conversation.abandon();
        }
    }

    /**
     * Starts a conversation between the player and the NPC.
     *
     * @param player    - The player to start the conversation with.
     * @param character - The character to start the conversation with.
     * @param initial   - The initial data for the conversation.
     */
    private void conversationStart(Player player, PluginCharacter character, HashMap<Object, Object> initial) {
        // Added before begin so the NPC already reads as busy to other clickers.
        this.talkingToMe.add(player.getUniqueId());
        GPTConversation conversation = new GPTConversation(this.plugin,
                player,
                new GPTTalkPrompt(plugin, character),
                initial);
        // Typing exactly "cancel" ends the conversation.
        conversation.addConversationCanceller(new ExactMatchConversationCanceller("cancel"));
        // The listener receives this trait so removeUser can free the busy slot when the
        // conversation is abandoned.
        conversation.addConversationAbandonedListener(new GPTNPCAbandonedListener(conversation, this));
        conversation.begin();
        // playerDistanceCheck finds the conversation through this registration in order to abandon
        // it.
        this.plugin.getPlayerManager().addPlayerConversation(player.getUniqueId(), conversation);
    }

    /**
     * Gets the characterId of the character.
     *
     * @return The characterId of the character.
     */
    public String getCharacterId() {
        return this.characterId;
    }
}
