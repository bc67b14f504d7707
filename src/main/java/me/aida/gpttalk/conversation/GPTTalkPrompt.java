/*
 * Implements a character prompt whose chat history lives in the session under conversation,
 * converted to a ChatMessage list with Jackson on each read. acceptInputAsync checks and counts
 * the player's interaction limit and sometimes condenses the history into a summary. It then
 * appends the player's line through acceptInput and returns a fresh prompt. processPrompt and the
 * resume methods send that history for a completion; the resume methods first append a summary
 * request, which stays in the stored history.
 */
package me.aida.gpttalk.conversation;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import me.aida.gpttalk.GPTTalk;
import me.aida.gpttalk.database.entity.PlayerInteractionLimits;
import com.theokanning.openai.completion.chat.ChatMessage;
import com.theokanning.openai.completion.chat.ChatMessageRole;
import me.aida.gpttalk.setting.LangConfig;
import me.aida.gpttalk.setting.model.PluginCharacter;
import me.aida.gpttalk.util.ConsoleUtils;
import me.aida.gpttalk.util.GPTUtils;

import org.bukkit.conversations.ConversationContext;
import org.bukkit.conversations.Prompt;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GPTTalkPrompt implements GPTPrompt {

    private final GPTTalk plugin;
    private final PluginCharacter character;
    /**
     * A finalized prompt makes the conversation stop; isFirst holds off history condensing until
     * the player has sent one line.
     */
    private Boolean isFinalized = false;
    private Boolean isFirst = true;

    public GPTTalkPrompt(GPTTalk plugin, PluginCharacter character) {
        this.plugin = plugin;
        this.character = character;
    }

    public GPTTalkPrompt(GPTTalk plugin, PluginCharacter character, Boolean isFinalized, Boolean isFirst) {
        this.plugin = plugin;
        this.character = character;
        this.isFinalized = isFinalized;
        this.isFirst = isFirst;
    }

    @NotNull
    @Override
    public String getPromptText(@NotNull ConversationContext context) {
        return "";
    }

    @Override
    public boolean blocksForInput(@NotNull ConversationContext context) {
        return true;
    }

    @Nullable
    @Override
    public Prompt acceptInput(@NotNull ConversationContext context, @Nullable String input) {
        // convertValue builds a new list, and storing it back replaces the session entry.
        List<ChatMessage> list = new ObjectMapper().convertValue(context.getSessionData("conversation"), new TypeReference<ArrayList<ChatMessage>>() {});
        if (this.isFirst) {
            this.isFirst = false;
        }

        String characterName = (String) context.getSessionData("characterName");
        // For input hello with character Bob the stored user message is "hello. Bob: ", leaving
        // the line open for the character's reply.
        list.add(new ChatMessage(ChatMessageRole.USER.value(), input + ". " + characterName + ": "));

        context.setSessionData("conversation", list);
        // isFirst is false by this point whatever it was on entry, so every prompt returned here
        // is past its first turn.
        return new GPTTalkPrompt(this.plugin, this.character, false, isFirst);
    }

    @Override
    public CompletableFuture<Prompt> acceptInputAsync(@NotNull ConversationContext context, @Nullable String input) {
        // Runs on the default async pool, so the blocking completion calls below stay off the
        // caller's thread.
        return CompletableFuture.supplyAsync( () -> {
            String userId = (String) context.getSessionData("userId");
            PlayerInteractionLimits playerInteractionLimits = this.plugin.getPlayerManager().getPlayerLimit(UUID.fromString(userId), this.character.getCharacterId());
            // A player with no limit record gets default limits, which are then read back.
            if (playerInteractionLimits == null) {
                this.plugin.getPlayerManager().setDefaultLimits(UUID.fromString(userId), this.character.getCharacterId());
                playerInteractionLimits = this.plugin.getPlayerManager().getPlayerLimit(UUID.fromString(userId), this.character.getCharacterId());
            }
            // The check uses the count from before this input is counted. At zero or less the chat
            // is summarized, saved and detached here. The finalized prompt returned then makes the
            // conversation abandon itself.
            if (playerInteractionLimits.getRemainingInteractions() <= 0) {
                String characterId = (String) context.getSessionData("characterId");
                String resume = requestResumeSync(context);
                this.plugin.getPlayerManager().savePlayerSession(UUID.fromString(userId), characterId, resume);
                this.plugin.getPlayerManager().removePlayerConversation(UUID.fromString(userId));
                context.getForWhom().sendRawMessage(ConsoleUtils.colorify(LangConfig.get("limits-reached")));
                return new GPTTalkPrompt(this.plugin, this.character, true, false);
            }
            // Condensing runs when the remaining count is a multiple of 5, such as 10 or 5 but not
            // 7, and never for the first prompt. The completion for an appended summary request
            // then replaces the whole history as a single system message.
            if (!isFirst && (playerInteractionLimits.getRemainingInteractions() % 5 == 0)) {
                String ongoingResume = this.plugin.getPromptManager().generateOngoingResumePrompt(this.character);
                List<ChatMessage> messageList = new ObjectMapper().convertValue(context.getSessionData("conversation"), new TypeReference<ArrayList<ChatMessage>>() {});
                messageList.add(new ChatMessage(ChatMessageRole.USER.value(), ongoingResume));
                context.setSessionData("conversation", messageList);
                String iaCompletion = GPTUtils.getChatCompletionResponse(plugin, context, false);
                messageList = new ArrayList<>();
                messageList.add(new ChatMessage(ChatMessageRole.SYSTEM.value(), iaCompletion));
                context.setSessionData("conversation", messageList);
            }


            // The usage increase is not waited on; a failure is only printed and the input is
            // still accepted.
            this.plugin.getPlayerManager().increaseLimitUsage(UUID.fromString(userId), this.character.getCharacterId()).exceptionally(ex -> {
                ex.printStackTrace();
                return null;
            });
            return acceptInput(context, input);
        });
    }

    @Override
    public boolean isFinalized() {
        return this.isFinalized;
    }

    @Override
    public CompletableFuture<String> processPrompt(@NotNull ConversationContext context) {
        return CompletableFuture.supplyAsync(() -> GPTUtils.getChatCompletionResponse(plugin, context, false));
    }

    @Override
    public CompletableFuture<String> requestResume(@NotNull ConversationContext context) {
        return CompletableFuture.supplyAsync(() -> requestResumeSync(context));
    }

    @Override
    public String requestResumeSync(@NotNull ConversationContext context) {
        List<ChatMessage> messageList = new ObjectMapper().convertValue(context.getSessionData("conversation"), new TypeReference<ArrayList<ChatMessage>>() {});
        String requestResume = this.plugin.getPromptManager().generateResumeRequestPrompt(this.character);
        messageList.add(new ChatMessage(ChatMessageRole.USER.value(), requestResume));
        context.setSessionData("conversation", messageList);
        return GPTUtils.getChatCompletionResponse(plugin, context, true);
    }
}
