/*
 * Loads one lang file's entries into a static map that all instances share, and the static get
 * method reads message text from that map.
 */
package me.aida.gpttalk.setting;

import java.util.HashMap;
import java.util.Map;

import me.aida.gpttalk.GPTTalk;
import me.aida.gpttalk.util.ConsoleUtils;

public class LangConfig extends AbstractConfig {
    private static final Map<String, String> lang = new HashMap<>();

    public LangConfig(GPTTalk plugin) {
        super(plugin, "/lang/" + Config.LANG_FILE + ".yml");
    }

    public LangConfig(GPTTalk plugin, String langFile) {
        super(plugin, "/lang/" + langFile + ".yml");
    }

    public static String get(String key) {
        // An unknown key returns a visible error message rather than null.
        if (!lang.containsKey(key)) {
            return "&cKey " + key + " not found in lang file.";
        }
        return lang.get(key);
    }

    @Override
    public void load() {
        try {
            yaml.load();
            // Entries are added to the shared map without clearing it, so a later load overwrites
            // matching keys and keeps all the others.
            yaml.getAll().forEach(section -> lang.put(section.getKeyAt(0), section.getValue().asString()));
        } catch (Exception e) {
            ConsoleUtils.log("Failed to load lang file.");
            e.printStackTrace();
        }
    }

    @Override
    public void save() {
        plugin.saveResource("lang/english.yml", false);
    }

    public void saveAndLoad() {
        save();
        load();
    }
}
