// Stand-in for the Bukkit API (not the real one): the registry of the server's commands.
package org.bukkit.command;

import java.util.List;

public interface CommandMap {
    /** Registers the command under its name and under fallbackPrefix:name. */
    boolean register(String fallbackPrefix, Command command);

    /** Runs a command line (without the slash); false when no command has that label. */
    boolean dispatch(CommandSender sender, String commandLine);

    List<String> tabComplete(CommandSender sender, String commandLine);
}
