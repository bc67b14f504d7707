/*
 * Each public method picks one of the character's prompt lists and passes it to generate. Only
 * generateGreetWhenResumed does a further replacement, and it works on the joined text.
 */
package me.aida.gpttalk.manager;

import java.util.List;

import me.aida.gpttalk.GPTTalk;
import me.aida.gpttalk.setting.model.PluginCharacter;

/**
 * Builds the texts sent to the model from a character's prompt lines. Each line is followed by a
 * newline, and ${character-name} and ${character-role} become the character's name and role.
 */
public class PromptManager extends AbstractManager {

    public PromptManager(final GPTTalk plugin) {
        super(plugin);
    }

    public String generateTemplatePrompt(final PluginCharacter character) {
        return generate(character, character.getTemplatePrompt());
    }

    public String generateGreetPrompt(final PluginCharacter character) {
        return generate(character, character.getGreetPrompt());
    }

    /**
     * ${resume} becomes the summary stored at the end of the player's last session.
     */
    public String generateGreetWhenResumed(final PluginCharacter character, final String resume) {
        // ${resume} is replaced after generate has run, so a summary that itself contains
        // ${character-name} keeps that text as written.
        return generate(character, character.getGreetWhenResumedPrompt()).replace("${resume}", resume);
    }

    public String generateOngoingResumePrompt(final PluginCharacter character) {
        return generate(character, character.getOngoingResumeRequestPrompt());
    }

    public String generateResumeRequestPrompt(final PluginCharacter character) {
        return generate(character, character.getResumeRequestPrompt());
    }

    /**
     * Placeholders are replaced line by line before the newline is added. Example: lines "Hi
     * ${character-name}" and "Be a ${character-role}" with name Harry and role wizard give "Hi
     * Harry\nBe a wizard\n". An empty list gives an empty string.
     */
    private String generate(final PluginCharacter character, final List<String> lines) {
        final StringBuilder builder = new StringBuilder();
        for (final String line : lines) {
            builder.append(line
                    .replace("${character-name}", character.getCharacterName())
                    .replace("${character-role}", character.getCharacterRole())).append("\n");
        }
        return builder.toString();
    }
}
