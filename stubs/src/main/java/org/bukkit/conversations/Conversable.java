// Stand-in for the Bukkit API (not the real one): something that can hold a conversation.
package org.bukkit.conversations;

public interface Conversable {
    boolean isConversing();

    /** Hands a line of chat to the current conversation. */
    void acceptConversationInput(String input);

    /** Starts the conversation and shows its first prompt; false while another one runs. */
    boolean beginConversation(Conversation conversation);

    /** Forgets the conversation if it is the current one. */
    void abandonConversation(Conversation conversation);

    void sendRawMessage(String message);
}
