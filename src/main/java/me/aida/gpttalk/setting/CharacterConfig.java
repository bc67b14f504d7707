/*
 * Loads up to three character definitions from .yml files in the plugin's character folder and
 * registers each one as a PluginCharacter with the plugin's character manager. The constructor
 * calls load at once, so the character manager must exist before this object is built. On first
 * run, when the folder has to be created, save copies the bundled sample character into it before
 * the folder is listed.
 */
package me.aida.gpttalk.setting;

import java.io.File;
import java.util.LinkedList;

import me.aida.gpttalk.GPTTalk;
import me.aida.gpttalk.lib.dyml.Yaml;
import me.aida.gpttalk.setting.model.PluginCharacter;
import me.aida.gpttalk.util.ConsoleUtils;

public class CharacterConfig extends AbstractConfig {
    public CharacterConfig(GPTTalk plugin) {
        super(plugin);
        load();
    }

    @Override
    public void load() {
        File characterFolder = new File(plugin.getDataFolder(), "character");
        // mkdirs returns true only when it created the folder, so the bundled sample is copied
        // just that once and is not restored if it is later deleted.
        if (characterFolder.mkdirs()) {
            save();
        }

        // listFiles gives null only when the path is not a readable directory; an empty folder
        // yields an empty array, so nothing is logged and nothing loads.
        File[] characterFiles = characterFolder.listFiles();
        if (characterFiles == null) {
            ConsoleUtils.log("&cThere's no character files to load. Create one first.");
            return;
        }

        int loadedCount = 0;

        // The order of listFiles is not defined, so with more than three valid files, which three
        // load can vary.
        for (File file : characterFiles) {
            // load at most 3 characters
            if (loadedCount == 3) {
                break;
            }
            // The inherited yaml field is replaced for every entry, including non-.yml ones, so
            // after the loop it refers to the last entry listed.
            yaml = new Yaml(file);
            if (file.isFile() && file.getName().endsWith(".yml")) {
                ConsoleUtils.log("&aLoading character file: " + file.getName());
                try {
                    yaml.load();
                    // Any exception while reading this file skips its character without counting
                    // it toward the limit of three, and the loop moves on to the next file.
                    PluginCharacter pluginCharacter = new PluginCharacter();
                    pluginCharacter.setCharacterId(yaml.get("character-id").getValue().asString());
                    pluginCharacter.setCharacterName(yaml.get("character-name").getValue().asString());
                    pluginCharacter.setCharacterRole(yaml.get("character-role").getValue().asString());
                    pluginCharacter.setCharacterPrefix(yaml.get("character-prefix").getValue().asString());
                    pluginCharacter.setRankGroupPlaceholder(yaml.get("rank-group-placeholder").getValue().asString());
                    pluginCharacter.setPlayerPlaceholderFormat(yaml.get("player-format").getValue().asString());
                    pluginCharacter.setResumeTokens(yaml.get("resume-tokens").getValue().asInt());

                    LinkedList<String> templatePrompt = new LinkedList<>();
                    // Each child section's value becomes one list entry, in the order the sections
                    // are returned.
                    yaml.get("template-prompt").getChildSections().forEach(section -> templatePrompt.add(section.getValue().asString()));
                    pluginCharacter.setTemplatePrompt(templatePrompt);

                    LinkedList<String> greetPrompt = new LinkedList<>();
                    yaml.get("greet-prompt").getChildSections().forEach(section -> greetPrompt.add(section.getValue().asString()));
                    pluginCharacter.setGreetPrompt(greetPrompt);

                    LinkedList<String> greetOnResume = new LinkedList<>();
                    yaml.get("greet-when-resumed-prompt").getChildSections().forEach(section -> greetOnResume.add(section.getValue().asString()));
                    pluginCharacter.setGreetWhenResumedPrompt(greetOnResume);

                    LinkedList<String> ongoingResumeRequest = new LinkedList<>();
                    yaml.get("ongoing-resume-request-prompt").getChildSections().forEach(section -> ongoingResumeRequest.add(section.getValue().asString()));
                    pluginCharacter.setOngoingResumeRequestPrompt(ongoingResumeRequest);

                    LinkedList<String> resumeRequest = new LinkedList<>();
                    yaml.get("final-resume-request-prompt").getChildSections().forEach(section -> resumeRequest.add(section.getValue().asString()));
                    pluginCharacter.setResumeRequestPrompt(resumeRequest);

                    plugin.getCharacterManager().addCharacter(pluginCharacter);
                    loadedCount++;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void save() {
        plugin.saveResource("character/harrypotter.yml", false);
    }
}
