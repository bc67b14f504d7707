/*
 * Keeps loaded characters in a concurrent map keyed by character id, and creates new character
 * files on disk. A new character is made in two steps. First, createCharacter copies a bundled
 * template YAML into the data folder's character directory under the new id. Then editNewFile
 * loads that same file and overwrites its id, name, role and prefix keys. The map is not tied to
 * the files: a character is visible to getCharacter only once addCharacter is called.
 */
package me.aida.gpttalk.manager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import me.aida.gpttalk.GPTTalk;
import me.aida.gpttalk.lib.dyml.Yaml;
import me.aida.gpttalk.setting.model.PluginCharacter;
import me.aida.gpttalk.util.ConsoleUtils;

public class CharacterManager extends AbstractManager {
    
    private final ConcurrentHashMap<String, PluginCharacter> characterMap = new ConcurrentHashMap<>();
    
    public CharacterManager(final GPTTalk plugin) {
        super(plugin);
    }
    
    public PluginCharacter getCharacter(final String characterId) {
        return characterMap.get(characterId);
    }
    
    /**
     * A character whose id is already present replaces the earlier entry, and the log line still
     * reports it as loaded.
     */
    public void addCharacter(final PluginCharacter character) {
        characterMap.put(character.getCharacterId(), character);
        ConsoleUtils.log("&aLoaded character: " + character.getCharacterName());
    }
    
    public void removeCharacter(final String characterId) {
        characterMap.remove(characterId);
    }
    
    public CompletableFuture<Boolean> createCharacter(final String id, final String name) {
        return CompletableFuture.supplyAsync(() -> {
            final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            int nRead;
            final byte[] data = new byte[1024];
            // The template is read fully into memory in 1 KB chunks; a missing resource or read
            // error completes the future with false.
            try (InputStream inputStream = plugin.getResource("character/harrypotter.yml")) {
                if (inputStream == null) {
                    throw new FileNotFoundException("YAML file not found");
                }
                while ((nRead = inputStream.read(data, 0, data.length)) != -1) {
                    buffer.write(data, 0, nRead);
                }
                buffer.flush();
            } catch (final IOException e) {
                e.printStackTrace();
                return false;
            }
            
            final byte[] fileBuffer = buffer.toByteArray();
            // The character directory must already exist, or opening the stream fails and the
            // future completes with false; an existing file with this id is overwritten.
            File outFile = new File(
                    plugin.getDataFolder() + File.separator + "character" + File.separator +
                            id + ".yml");
            try (FileOutputStream fileOutputStream = new FileOutputStream(outFile)) {
                fileOutputStream.write(fileBuffer);
            } catch (final IOException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        });
    }
    
    /**
     * Must run after createCharacter has written the file for this id; any load or save failure is
     * printed and swallowed, so callers get no signal.
     */
    public void editNewFile(final String id, final String name) {
        Yaml yaml =
                new Yaml(plugin.getDataFolder() + File.separator + "character" + File.separator +
                        id + ".yml");
        try {
            yaml.load();
            yaml.get("character-id").setValues(id);
            yaml.get("character-name").setValues(name);
            yaml.get("character-role").setValues(name);
            yaml.get("character-prefix").setValues(name + ":");
            yaml.save();
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }
    
    public ConcurrentHashMap<String, PluginCharacter> getCharacterMap() {
        return characterMap;
    }
}
