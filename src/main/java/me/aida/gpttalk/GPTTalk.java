/*
 * Bukkit plugin entry point that loads settings in onLoad and wires everything else up in
 * onEnable. onLoad reads the config and language file and builds the OpenAI client. onEnable
 * refuses to start unless that load succeeded. It then opens the database, creates tables, builds
 * the four managers, loads characters, registers the command, listeners and Citizens trait, and
 * starts workloads. The managers and the OpenAI client live in fields and reach other components
 * through the getters on this plugin instance.
 */
package me.aida.gpttalk;

import com.j256.ormlite.logger.Level;
import com.j256.ormlite.logger.Logger;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;

import me.aida.gpttalk.command.GPTTalkCommand;
import me.aida.gpttalk.database.DataStorage;
import me.aida.gpttalk.database.entity.PlayerInteractionLimits;
import me.aida.gpttalk.database.entity.PlayerResumes;
import me.aida.gpttalk.integration.GPTTalkTrait;
import com.theokanning.openai.service.OpenAiService;
import me.aida.gpttalk.listener.ExcludedCommandListener;
import me.aida.gpttalk.listener.PlayerInConvoListener;
import me.aida.gpttalk.listener.PlayerJoinListener;
import me.aida.gpttalk.listener.PlayerQuitListener;
import me.aida.gpttalk.manager.CharacterManager;
import me.aida.gpttalk.manager.PlayerManager;
import me.aida.gpttalk.manager.PromptManager;
import me.aida.gpttalk.manager.WorkloadManager;
import me.aida.gpttalk.setting.CharacterConfig;
import me.aida.gpttalk.setting.Config;
import me.aida.gpttalk.setting.LangConfig;
import me.aida.gpttalk.util.ConsoleUtils;

import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.trait.TraitInfo;

import org.bukkit.command.CommandMap;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Main plugin class; its fields stay null until onLoad and onEnable fill them, so the getters
 * return null if called before those phases finish.
 */
public class GPTTalk extends JavaPlugin {
    private Config pluginConfig;
    /**
     * Built in onLoad from the configured API key and replaceable later through setOpenAiService.
     */
    private OpenAiService openAiService;
    private CharacterManager characterManager;
    private PromptManager promptManager;
    private PlayerManager playerManager;
    private WorkloadManager workloadManager;

    @Override
    public void onLoad() {
        // The Config object is created before updateAndLoad so the static settings it fills, such
        // as LANG_FILE and OPENAI_API_KEY, are ready for the steps below.
        this.pluginConfig = new Config(this);

        // Update and load config
        try {
            this.pluginConfig.updateAndLoad();
            // Config.ENABLE is set true only on this success path; onEnable reads it to decide
            // whether to start at all.
            Config.ENABLE = true;
        } catch (IOException e) {
            ConsoleUtils.log("&cFailed to load config: " + e.getMessage());
            e.printStackTrace();
            // Returning here skips the language file, the OpenAI client and the log level setup,
            // since all of them depend on values from the config.
            return;
        }

        // The path comes from the configured language name, for example LANG_FILE "english" gives
        // <dataFolder>/lang/english.yml.
        File langFile = new File(this.getDataFolder(), "/lang/" + Config.LANG_FILE + ".yml");
        // When that file is absent, a LangConfig built with "english" is saved and loaded;
        // otherwise the existing file is only loaded.
        if (!langFile.exists()) new LangConfig(this, "english").saveAndLoad();
        else new LangConfig(this).load();

        this.openAiService = new OpenAiService(Config.OPENAI_API_KEY);

        // ORMLite's own logging shows INFO messages only in debug mode and is switched off
        // otherwise.
        Logger.setGlobalLogLevel(Config.DEBUG_MODE ? Level.INFO : Level.OFF);
    }

    @Override
    public void onEnable() {

        // Stops startup when onLoad failed, disabling the plugin before any database or listener
        // work begins.
        if(!Config.ENABLE) {
            ConsoleUtils.log("&cPlugin is disabled due to some error.");
            this.getServer().getPluginManager().disablePlugin(this);
            return;
        }

        ConsoleUtils.log("&aInitializing database...");
        // Initialize database
        if(!initDatabase()) {
            ConsoleUtils.log("&cFailed to initialize database.");
            this.getServer().getPluginManager().disablePlugin(this);
            return;
        }

        // Initialize tables
        if(!initTables()) {
            ConsoleUtils.log("&cFailed to initialize tables.");
            this.getServer().getPluginManager().disablePlugin(this);
            return;
        }

        ConsoleUtils.log("&aLoading managers...");
        // Loading managers
        this.characterManager = new CharacterManager(this);
        this.promptManager = new PromptManager(this);
        this.playerManager = new PlayerManager(this);
        this.workloadManager = new WorkloadManager(this);

        ConsoleUtils.log("&aLoading characters...");
        // Load character config
        new CharacterConfig(this);

        ConsoleUtils.log("&aLoading commands and listeners...");
        // Loading commands and creating event listeners
        registerCommands();
        this.getServer().getPluginManager().registerEvents(new PlayerInConvoListener(this), this);
        this.getServer().getPluginManager().registerEvents(new PlayerQuitListener(this), this);
        this.getServer().getPluginManager().registerEvents(new PlayerJoinListener(this), this);
        this.getServer().getPluginManager().registerEvents(new ExcludedCommandListener(this), this);

        // Loading workloads
        workloadManager.startWorkloads();

        // Registers GPTTalkTrait with the Citizens trait factory so NPCs can carry it, as the npc
        // subcommand does.
        CitizensAPI.getTraitFactory().registerTrait(TraitInfo.create(GPTTalkTrait.class));

        ConsoleUtils.log("&aPlugin enabled.");
    }

    /**
     * Reads the server's commandMap field by reflection so the command is registered at runtime;
     * "gpttalk" is the fallback prefix passed to CommandMap.register.
     */
    private void registerCommands() {
        Field commandMapField = null;
        CommandMap commandMap = null;
        try {
            commandMapField = this.getServer().getClass().getDeclaredField("commandMap");
            commandMapField.setAccessible(true);
            commandMap = (CommandMap) commandMapField.get(this.getServer());
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
        commandMap.register("gpttalk", new GPTTalkCommand(this));
    }
    @Override
    public void onDisable() {

    }

    /**
     * Returns false instead of throwing so onEnable can log the failure and disable the plugin.
     */
    private boolean initDatabase() {
        try {
            DataStorage.initConnectionSource(this);
        } catch (Exception e) {
            ConsoleUtils.log("&cFailed to initialize database.");
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Creates the PlayerResumes and PlayerInteractionLimits tables only when they do not exist
     * yet, so existing rows are kept across restarts; any exception turns into a false result.
     */
    private boolean initTables() {
        try {
            try (ConnectionSource source = DataStorage.getConnectionSource()) {
                TableUtils.createTableIfNotExists(source, PlayerResumes.class);
                TableUtils.createTableIfNotExists(source, PlayerInteractionLimits.class);
            }
        } catch (Exception e) {
            ConsoleUtils.log("&cFailed to initialize database.");
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public Config getPluginConfig() {
        return pluginConfig;
    }

    public OpenAiService getOpenAiService() {
        return openAiService;
    }

    public CharacterManager getCharacterManager() {
        return characterManager;
    }

    public PromptManager getPromptManager() {
        return promptManager;
    }

    public PlayerManager getPlayerManager() {
        return playerManager;
    }

    public WorkloadManager getWorkloadManager() {
        return workloadManager;
    }

    /**
     * Lets the OpenAI client built in onLoad be swapped for another instance later.
     */
    public void setOpenAiService(OpenAiService openAiService) {
        this.openAiService = openAiService;
    }
}
