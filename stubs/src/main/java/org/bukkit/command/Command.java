// Stand-in for the Bukkit API (not the real one): a command with its name and permission.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

public abstract class Command {
    private final String name;
    private String permission;

    protected Command(String name, String description, String usageMessage, List<String> aliases) {
        // Description, usage and aliases are dropped here, while Bukkit's Command keeps them.
        this.name = name;
    }

    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        return new ArrayList<>();
    }

    public String getName() {
        return name;
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }
}
