// Stand-in for the Bukkit API (not the real one): one step of a conversation.
package org.bukkit.conversations;

public interface Prompt {
    String getPromptText(ConversationContext context);

    boolean blocksForInput(ConversationContext context);

    /** The next prompt, or null to end the conversation. */
    Prompt acceptInput(ConversationContext context, String input);
}
