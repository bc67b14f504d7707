// Stand-in for the Bukkit API (not the real one): why and where a conversation ended.
package org.bukkit.conversations;

import java.util.EventObject;

public class ConversationAbandonedEvent extends EventObject {
    public ConversationAbandonedEvent(Conversation conversation) {
        super(conversation);
    }

    public ConversationAbandonedEvent(Conversation conversation, ConversationCanceller canceller) {
        // The canceller is dropped, while Bukkit's event keeps it.
        super(conversation);
    }

    public ConversationContext getContext() {
        return ((Conversation) getSource()).getContext();
    }
}
