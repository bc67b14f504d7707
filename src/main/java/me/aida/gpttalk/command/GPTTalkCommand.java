/*
 * Root /gpttalk command that dispatches by its first argument to one of three subcommands held in
 * a name-to-handler map. execute checks the general permission, then whether a console may run the
 * chosen subcommand, then the subcommand's own permission. It then strips the first argument and
 * calls the handler. tabComplete offers the map keys for the first argument and defers to the
 * chosen subcommand after that. Exceptions thrown by a handler are reported to the sender and
 * printed rather than passed to the server.
 */
package me.aida.gpttalk.command;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.aida.gpttalk.GPTTalk;
import me.aida.gpttalk.command.subcommand.AbstractSubcommand;
import me.aida.gpttalk.command.subcommand.CreateCharacterSubcommand;
import me.aida.gpttalk.command.subcommand.DeleteCharacterSubcommand;
import me.aida.gpttalk.command.subcommand.NPCSubcommand;
import me.aida.gpttalk.setting.LangConfig;
import me.aida.gpttalk.util.ChatUtils;
import me.aida.gpttalk.util.CompletionUtils;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.defaults.BukkitCommand;
import org.jetbrains.annotations.NotNull;

public class GPTTalkCommand extends BukkitCommand {

    private final GPTTalk plugin;
    /**
     * Keys are the exact, case-sensitive words typed after /gpttalk, such as "npc", "create" and
     * "delete".
     */
    private final Map<String, AbstractSubcommand> subcommandMap;

    public GPTTalkCommand(GPTTalk plugin) {
        super(
                "gpttalk",
                "Main command for GPTTalk",
                "/gpttalk help",
                new ArrayList<>()
        );
        this.plugin = plugin;
        this.subcommandMap = new HashMap<>();
        // General permission checked before any subcommand; each subcommand adds its own node on
        // top.
        setPermission("gpttalk.command");
        registerSubCommands();
    }

    private void registerSubCommands() {
        subcommandMap.put("npc", new NPCSubcommand(this.plugin));
        subcommandMap.put("create", new CreateCharacterSubcommand(this.plugin));
        subcommandMap.put("delete", new DeleteCharacterSubcommand(this.plugin));
    }

    /**
     * Returns false for every rejected call and true once a handler was called, even if the
     * handler then threw.
     */
    @Override
    public boolean execute(@NotNull CommandSender sender, @NotNull String commandLabel, @NotNull String[] args) {
        // Check if the player has general permission
        if (!sender.hasPermission(this.getPermission())) {
            ChatUtils.tellError(sender, LangConfig.get("command-no-perms"));
            return false;
        }

        // A bare /gpttalk has no subcommand to look up, so only the usage line is sent.
        if (args.length == 0) {
            ChatUtils.tellError(sender, "Usage: /gpttalk <subcommand> [args...]");
            return false;
        }

        String command = args[0];
        // Unknown words, including different letter case such as "NPC", are rejected here before
        // any handler is touched.
        if (!this.subcommandMap.containsKey(command)) {
            ChatUtils.tellError(sender, LangConfig.get("command-unknown"));
            return false;
        }

        try {
            AbstractSubcommand subCommand = this.subcommandMap.get(command);

            // Check if it's console and if it's allowed
            if(sender instanceof ConsoleCommandSender && !subCommand.getIsConsoleAllowed()) {
                ChatUtils.tellError(sender, LangConfig.get("command-no-console"));
                return false;
            }

            // Check if the player has specific permission
            if (!sender.hasPermission(subCommand.getPermission())) {
                ChatUtils.tellError(sender, LangConfig.get("command-no-perms"));
                return false;
            }

            // Drops the subcommand name, for example ["create", "bob", "John"] becomes ["bob",
            // "John"], so handlers see only their own arguments.
            String[] newArgs = new String[args.length - 1];
            System.arraycopy(args, 1, newArgs, 0, args.length - 1);

            subCommand.handle(sender, newArgs);
        } catch (Exception e) {
            // Catches exceptions from the handler so the sender gets a generic error message and
            // the stack trace goes to the console.
            ChatUtils.tellError(sender, LangConfig.get("command-something-went-wrong"));
            e.printStackTrace();
        }

        return true;
    }

    @NotNull
    @Override
    public List<String> tabComplete(@NotNull CommandSender sender, @NotNull String alias, @NotNull String[] args) throws IllegalArgumentException {
        // While the first word is still being typed, the choices are the subcommand names.
        if (args.length == 0 || args.length == 1) {
            return CompletionUtils.getCompletion(new ArrayList<>(this.subcommandMap.keySet()), args);
        }

        String subCommand = args[0];
        if (!this.subcommandMap.containsKey(subCommand)) {
            return new ArrayList<>();
        }

        // For "/gpttalk npc 5" the args ["npc", "5"] become ["5"] for the subcommand, while the
        // full args go to CompletionUtils together with the subcommand's suggestions.
        String[] newArgs = new String[args.length - 1];
        System.arraycopy(args, 1, newArgs, 0, args.length - 1);

        return CompletionUtils.getCompletion(this.subcommandMap.get(subCommand).getTabCompletion(sender, newArgs), args);
    }
}
