// Stand-in for the Bukkit API (not the real one): told when a conversation ends.
package org.bukkit.conversations;

import java.util.EventListener;

public interface ConversationAbandonedListener extends EventListener {
    void conversationAbandoned(ConversationAbandonedEvent abandonedEvent);
}
