/*
 * Reads config.yml into public static fields that other code reads directly, such as the console
 * prefix and the OpenAI request settings. updateAndLoad copies the bundled file when none exists,
 * passes it to ConfigUpdater, and then loads it.
 */
package me.aida.gpttalk.setting;

import java.io.IOException;
import java.util.List;

import me.aida.gpttalk.GPTTalk;
import me.aida.gpttalk.lib.configupdater.ConfigUpdater;
import me.aida.gpttalk.util.ConsoleUtils;

/**
 * Class representing the plugin configuration.
 * This class is responsible for loading and saving the configuration.
 */
public class Config extends AbstractConfig {
    public static Boolean ENABLE = false;
    public static String PLUGIN_PREFIX;
    /**
     * Name of the lang file without its extension; the one-argument LangConfig constructor reads
     * it, so load must run first.
     */
    public static String LANG_FILE;

    // OpenAI API Key
    public static String OPENAI_API_KEY;

    // OpenAI API Parameters
    public static Double OPENAI_TEMPERATURE;
    public static Integer OPENAI_MAX_TOKENS;

    /**
     * GPTUtils compares this to "chat" or "completion" to choose the request type.
     */
    public static String OPENAI_MODE;
    public static String OPENAI_MODEL_ID;

    public static List<String> COMMAND_EXCLUSION;

    public static Boolean DEBUG_MODE;

    public Config(GPTTalk plugin) {
        super(plugin, "/config.yml");
    }

    public void updateAndLoad() throws IOException {
        if (!yaml.file.exists()) {
            save();
        }
        ConfigUpdater.update(plugin, "config.yml", yaml.getFile());
        load();
    }

    @Override
    public void load() {
        try {
            yaml.load();

            PLUGIN_PREFIX = yaml.get("prefix").asString();
            LANG_FILE = yaml.get("lang").asString();

            OPENAI_API_KEY = yaml.get("openai", "api-key").asString();

            OPENAI_TEMPERATURE = yaml.get("openai", "temperature").asDouble();
            OPENAI_MAX_TOKENS = yaml.get("openai", "max-tokens").asInt();

            OPENAI_MODE = yaml.get("openai", "chat-mode").asString();
            OPENAI_MODEL_ID = yaml.get("openai", "model").asString();

            COMMAND_EXCLUSION = yaml.get("command-exclusion").asStringList();

            DEBUG_MODE = yaml.get("development", "debug").asBoolean();
        } catch (Exception e) {
            // Fields assigned before the failing key keep their new values, and the rest keep
            // whatever they held before.
            ConsoleUtils.log("&cFailed to load config.yml");
            e.printStackTrace();
        }
    }

    @Override
    public void save() {
        // Passing false to Bukkit's saveResource keeps an existing file in place.
        plugin.saveResource("config.yml", false);
    }
}
