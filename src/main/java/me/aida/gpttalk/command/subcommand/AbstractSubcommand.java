/*
 * Base for /gpttalk subcommands: each holds the plugin plus a console flag and permission node
 * that GPTTalkCommand checks before calling handle with the arguments that follow the subcommand
 * name.
 */
package me.aida.gpttalk.command.subcommand;

import java.util.List;

import me.aida.gpttalk.GPTTalk;

import org.bukkit.command.CommandSender;

public abstract class AbstractSubcommand {

    protected final GPTTalk plugin;
    /**
     * Console use stays refused unless a subclass sets this to true; permission stays null until
     * setPermission is called.
     */
    private Boolean isConsoleAllowed = false;
    private String permission;
    public AbstractSubcommand(GPTTalk plugin) {
        this.plugin = plugin;
    }

    public abstract void handle(CommandSender sender, String[] args);

    public abstract List<String> getTabCompletion(CommandSender sender, String[] args);

    public Boolean getIsConsoleAllowed() {
        return isConsoleAllowed;
    }

    public void setIsConsoleAllowed(Boolean isConsoleAllowed) {
        this.isConsoleAllowed = isConsoleAllowed;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public String getPermission() {
        return this.permission;
    }
}
