/*
 * Handles /gpttalk create. It takes a character id plus a name of one or more words and rejects
 * ids the CharacterManager already knows. It also refuses once the character folder holds three
 * entries. After that it asks the manager to create the character asynchronously and, on success,
 * calls editNewFile and reports back.
 */
package me.aida.gpttalk.command.subcommand;

import java.io.File;
import java.util.Collections;
import java.util.List;

import me.aida.gpttalk.GPTTalk;
import me.aida.gpttalk.setting.LangConfig;
import me.aida.gpttalk.util.ChatUtils;

import org.bukkit.command.CommandSender;

public class CreateCharacterSubcommand extends AbstractSubcommand {

    public CreateCharacterSubcommand(GPTTalk plugin) {
        super(plugin);
        setPermission("gpttalk.command.create");
    }

    @Override
    public void handle(CommandSender sender, String[] args) {
        // Both an id and at least one name word are required; the console flag is left at the base
        // default.
        if (args.length < 2) {
            ChatUtils.tellError(sender, "Usage: /gpttalk create <id> <name/name lastname>");
            return;
        }

        String id = args[0];
        // Cuts the id and its following space off the joined arguments, for example ["bob",
        // "John", "Smith"] joins to "bob John Smith" and substring(4) gives "John Smith".
        String name = String.join(" ", args).substring(args[0].length() + 1);

        // Check if character id already exists
        if (plugin.getCharacterManager().getCharacterMap().containsKey(id)) {
            ChatUtils.tellError(sender, LangConfig.get("character-id-exists"));
            return;
        }

        // Check character limit
        File characterFolder = new File(plugin.getDataFolder(), "character");
        // listFiles returns null when the character folder is missing or not a directory, which is
        // reported as no characters found.
        File[] characterFiles = characterFolder.listFiles();
        if (characterFiles == null) {
            ChatUtils.tellError(sender, LangConfig.get("characters-not-found"));
            return;
        }

        // Every entry in the folder counts toward the limit, so with three present, for example, a
        // fourth create is refused.
        if (characterFiles.length >= 3) {
            ChatUtils.tellError(sender, LangConfig.get("character-limit"));
            return;
        }

        // Call the createCharacter method of CharacterManager class
        plugin.getCharacterManager().createCharacter(id, name).thenAccept(created -> {
            // Runs when the future from createCharacter completes; a false result stops here, so
            // editNewFile and the success message happen only after a successful creation.
            if (!created) {
                ChatUtils.tellError(sender, LangConfig.get("character-creation-fail"));
                return;
            }

            // edit new file
            plugin.getCharacterManager().editNewFile(id, name);

            // Send success message
            ChatUtils.tell(sender, LangConfig.get("character-created").replace("${id}", id));
        });
    }

    @Override
    public List<String> getTabCompletion(CommandSender sender, String[] args) {
        // Suggests the id placeholder for the first argument and the name placeholder for every
        // later one.
        if (args.length == 0 || args.length == 1) {
            return Collections.singletonList("<id>");
        }
        return Collections.singletonList("<name/name lastname>");
    }
}
