/*
 * Handles /gpttalk delete, which consoles may also run. It drops the character from the
 * CharacterManager and then deletes the matching file from the character folder. The file is
 * deleted only when its canonical path lies inside that folder.
 */
package me.aida.gpttalk.command.subcommand;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.aida.gpttalk.GPTTalk;
import me.aida.gpttalk.setting.LangConfig;
import me.aida.gpttalk.util.ChatUtils;

import org.bukkit.command.CommandSender;

public class DeleteCharacterSubcommand extends AbstractSubcommand {

    public DeleteCharacterSubcommand(GPTTalk plugin) {
        super(plugin);
        setPermission("gpttalk.command.delete");
        setIsConsoleAllowed(true);
    }

    @Override
    public void handle(CommandSender sender, String[] args) {
        // Only the first argument is used as the id; any extra arguments are ignored.
        if (args.length < 1) {
            ChatUtils.tellError(sender, "Usage: /gpttalk delete <characterId>");
            return;
        }

        String characterId = args[0];
        // The character is dropped from the manager first; the file step below only decides which
        // message is sent.
        this.plugin.getCharacterManager().removeCharacter(characterId);

        // Delete character file
        File file = new File(this.plugin.getDataFolder() + File.separator + "character" + File.separator + characterId + ".yml");
        // The containment check runs first and short-circuits, so delete is never attempted on a
        // path outside the character folder.
        if (isInsideCharacterFolder(file) && file.delete()) {
            ChatUtils.tell(sender, LangConfig.get("character-deleted").replace("${id}", characterId));
        } else {
            ChatUtils.tell(sender, LangConfig.get("character-delete-fail").replace("${id}", characterId));
        }
    }

    /**
     * Compares canonical paths by name elements, so "../config" resolving to <dataFolder>/config
     * fails, and a sibling folder like "character2" does not count as inside; any IOException
     * counts as outside.
     */
    private boolean isInsideCharacterFolder(File file) {
        try {
            File folder = new File(this.plugin.getDataFolder(), "character").getCanonicalFile();
            return file.getCanonicalFile().toPath().startsWith(folder.toPath());
        } catch (IOException e) {
            return false;
        }
    }


    @Override
    public List<String> getTabCompletion(CommandSender sender, String[] args) {
        // Suggests every loaded character id.
        return new ArrayList<>(
                this.plugin
                        .getCharacterManager()
                        .getCharacterMap()
                        .keySet()
        );
    }
}
