// Stand-in for the Bukkit API (not the real one): decides from input whether a conversation ends.
package org.bukkit.conversations;

public interface ConversationCanceller {
    boolean cancelBasedOnInput(ConversationContext context, String input);
}
