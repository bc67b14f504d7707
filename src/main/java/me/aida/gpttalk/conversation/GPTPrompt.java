/*
 * Extends the Bukkit prompt with asynchronous steps: turning input into a next prompt, fetching a
 * reply, and fetching a summary as a future or blocking. It also adds a flag that marks a prompt
 * as finished.
 */
package me.aida.gpttalk.conversation;

import java.util.concurrent.CompletableFuture;

import org.bukkit.conversations.ConversationContext;
import org.bukkit.conversations.Prompt;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GPTPrompt extends Prompt {

    boolean isFinalized();
    CompletableFuture<String> processPrompt(@NotNull ConversationContext context);
    CompletableFuture<String> requestResume(@NotNull ConversationContext context);
    String requestResumeSync(@NotNull ConversationContext context);
    CompletableFuture<Prompt> acceptInputAsync(@NotNull ConversationContext context, @Nullable String input);

}
