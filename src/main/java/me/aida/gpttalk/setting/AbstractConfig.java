package me.aida.gpttalk.setting;

import me.aida.gpttalk.GPTTalk;
import me.aida.gpttalk.lib.dyml.Yaml;

/**
 * Abstract class representing the configuration abstraction.
 * This class is responsible for loading and saving the configuration.
 */
public abstract class AbstractConfig {
    protected final GPTTalk plugin;
    protected Yaml yaml;

    public AbstractConfig(GPTTalk plugin, String filePath) {
        this.plugin = plugin;
        // The path is built by joining strings, so filePath must begin with a separator, as in
        // "/config.yml".
        this.yaml = new Yaml(plugin.getDataFolder() + filePath);
    }

    public AbstractConfig(GPTTalk plugin) {
        this.plugin = plugin;
        // Here yaml stays null, so a subclass using this constructor must assign it before
        // anything reads it.
        this.yaml = null;
    }

    /**
     * Loads the configuration from a file.
     */
    public abstract void load();

    /**
     * Saves the configuration to a file.
     */
    public abstract void save();
}
