/*
 * Holds one character's settings as read by CharacterConfig: identity text, placeholders, a resume
 * token count and five lists of prompt lines. It is a plain mutable holder with no validation, so
 * each field stays null until its setter is called.
 */
package me.aida.gpttalk.setting.model;

import java.util.LinkedList;

public class PluginCharacter {
    /**
     * GPTUtils looks characters up in the character manager by this id, which it takes from the
     * conversation's session data.
     */
    private String characterId;
    private String characterName;
    private String characterRole;
    private String characterPrefix;

    private String rankGroupPlaceholder;
    private String playerPlaceholderFormat;
    /**
     * GPTUtils uses this as the max token count instead of the configured default when a resume is
     * requested.
     */
    private Integer resumeTokens;

    /**
     * Each prompt list holds one string per child of its YAML section, in section order.
     */
    private LinkedList<String> templatePrompt;
    private LinkedList<String> greetPrompt;
    private LinkedList<String> greetWhenResumedPrompt;
    private LinkedList<String> ongoingResumeRequestPrompt;
    /**
     * Filled from the final-resume-request-prompt key, not from a key of its own name.
     */
    private LinkedList<String> resumeRequestPrompt;

    public PluginCharacter() {
    }

    // Getter methods

    public String getCharacterId() {
        return characterId;
    }

    public String getCharacterName() {
        return characterName;
    }

    public String getCharacterRole() {
        return characterRole;
    }

    public String getCharacterPrefix() {
        return characterPrefix;
    }

    public String getRankGroupPlaceholder() {
        return rankGroupPlaceholder;
    }

    public String getPlayerPlaceholderFormat() {
        return playerPlaceholderFormat;
    }

    /**
     * Null if it was never set; GPTUtils passes it straight to maxTokens.
     */
    public Integer getResumeTokens() {
        return resumeTokens;
    }

    /**
     * Getters return the stored list itself, so changes a caller makes show up in this character.
     */
    public LinkedList<String> getTemplatePrompt() {
        return templatePrompt;
    }

    public LinkedList<String> getGreetPrompt() {
        return greetPrompt;
    }

    public LinkedList<String> getGreetWhenResumedPrompt() {
        return greetWhenResumedPrompt;
    }

    public LinkedList<String> getOngoingResumeRequestPrompt() {
        return ongoingResumeRequestPrompt;
    }

    public LinkedList<String> getResumeRequestPrompt() {
        return resumeRequestPrompt;
    }

    // Setter methods

    public void setCharacterId(String characterId) {
        this.characterId = characterId;
    }

    public void setCharacterName(String characterName) {
        this.characterName = characterName;
    }

    public void setCharacterRole(String characterRole) {
        this.characterRole = characterRole;
    }

    public void setCharacterPrefix(String characterPrefix) {
        this.characterPrefix = characterPrefix;
    }

    public void setRankGroupPlaceholder(String rankGroupPlaceholder) {
        this.rankGroupPlaceholder = rankGroupPlaceholder;
    }

    public void setPlayerPlaceholderFormat(String playerPlaceholderFormat) {
        this.playerPlaceholderFormat = playerPlaceholderFormat;
    }

    public void setResumeTokens(Integer resumeTokens) {
        this.resumeTokens = resumeTokens;
    }

    /**
     * Setters keep the list passed in rather than a copy; CharacterConfig builds a fresh list for
     * each one.
     */
    public void setTemplatePrompt(LinkedList<String> templatePrompt) {
        this.templatePrompt = templatePrompt;
    }

    public void setGreetPrompt(LinkedList<String> greetPrompt) {
        this.greetPrompt = greetPrompt;
    }

    public void setGreetWhenResumedPrompt(LinkedList<String> greetWhenResumedPrompt) {
        this.greetWhenResumedPrompt = greetWhenResumedPrompt;
    }

    public void setOngoingResumeRequestPrompt(LinkedList<String> ongoingResumeRequestPrompt) {
        this.ongoingResumeRequestPrompt = ongoingResumeRequestPrompt;
    }

    public void setResumeRequestPrompt(LinkedList<String> resumeRequestPrompt) {
        this.resumeRequestPrompt = resumeRequestPrompt;
    }
}
