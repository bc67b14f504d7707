// Stand-in for the Bukkit API (not the real one): text put before each conversation message.
package org.bukkit.conversations;

public interface ConversationPrefix {
    String getPrefix(ConversationContext context);
}
