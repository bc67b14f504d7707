/*
 * Handles /gpttalk npc for players only. It attaches a GPTTalkTrait bound to a character id onto
 * an existing Citizens NPC found by numeric id. It first checks that Citizens is installed, that
 * both arguments are given and that the character is loaded.
 */
package me.aida.gpttalk.command.subcommand;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.aida.gpttalk.GPTTalk;
import me.aida.gpttalk.integration.GPTTalkTrait;
import me.aida.gpttalk.setting.LangConfig;
import me.aida.gpttalk.util.ChatUtils;

import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.npc.NPC;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;

public class NPCSubcommand extends AbstractSubcommand {

    public NPCSubcommand(GPTTalk plugin) {
        super(plugin);
        setPermission("gpttalk.command.npc");
        // Explicitly keeps the console out, matching the base default.
        setIsConsoleAllowed(false);
    }

    @Override
    public void handle(CommandSender sender, String[] args) {
        // Check if Citizens is installed in Bukkit plugin list
        if (Bukkit.getPluginManager().getPlugin("Citizens") == null) {
            ChatUtils.tellError(sender, "Citizens plugin is not installed.");
            return;
        }

        // Needs both ids; arguments beyond the second are ignored.
        if (args.length < 2) {
            ChatUtils.tellError(sender, "Usage: /gpttalk npc <npcId> <characterId>");
            return;
        }

        String npcId = args[0];
        String characterId = args[1];

        // Check if character exists
        if (!this.plugin.getCharacterManager().getCharacterMap().containsKey(characterId)) {
            ChatUtils.tellError(sender, LangConfig.get("character-not-found"));
            return;
        }

        NPC npc;
        try {
            // Non-numeric ids such as "abc" are turned into null, so they get the same
            // does-not-exist message as an unknown number.
            npc = CitizensAPI.getNPCRegistry().getById(Integer.parseInt(npcId));
        } catch (NumberFormatException e) {
            npc = null;
        }
        if (npc == null) {
            ChatUtils.tellError(sender, "NPC " + npcId + " does not exist.");
            return;
        }
        // The trait stores only the character id; the sender gets the localized message with both
        // ids filled in.
        npc.addTrait(new GPTTalkTrait(characterId));

        ChatUtils.tell(sender, LangConfig.get("citizens-trait-added")
                .replace("${npcId}", npcId)
                .replace("${characterId}", characterId));

    }

    @Override
    public List<String> getTabCompletion(CommandSender sender, String[] args) {
        // First argument shows the NPC id placeholder, second lists loaded character ids, and
        // anything later gets no suggestions.
        if (args.length == 0 || args.length == 1) {
            return Collections.singletonList("<npcId>");
        } else if (args.length == 2) {
            return new ArrayList<>(this.plugin.getCharacterManager().getCharacterMap().keySet());
        }
        return new ArrayList<>();
    }
}
