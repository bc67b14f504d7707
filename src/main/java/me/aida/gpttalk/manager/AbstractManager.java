/*
 * Base type that gives each manager a shared reference to the plugin instance.
 */
package me.aida.gpttalk.manager;

import me.aida.gpttalk.GPTTalk;

public abstract class AbstractManager {

    protected final GPTTalk plugin;

    public AbstractManager(final GPTTalk plugin) {
        this.plugin = plugin;
    }
}
