// Stand-in for the Bukkit API (not the real one): why and where a conversation ended.
package org.bukkit.conversations;

import java.util.EventObject;

public class ConversationAbandonedEvent extends EventObject {
    private final ConversationCanceller canceller;

    public ConversationAbandonedEvent(Conversation conversation) {
        this(conversation, null);
    }

    public ConversationAbandonedEvent(Conversation conversation, ConversationCanceller canceller) {
        super(conversation);
        this.canceller = canceller;
    }

    public ConversationCanceller getCanceller() {
        return canceller;
    }

    public ConversationContext getContext() {
        return ((Conversation) getSource()).getContext();
    }
}
