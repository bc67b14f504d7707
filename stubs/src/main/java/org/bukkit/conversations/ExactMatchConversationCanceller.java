// Stand-in for the Bukkit API (not the real one): ends a conversation on one exact input.
package org.bukkit.conversations;

public class ExactMatchConversationCanceller implements ConversationCanceller {
    private final String escapeSequence;

    public ExactMatchConversationCanceller(String escapeSequence) {
        this.escapeSequence = escapeSequence;
    }

    @Override
    public boolean cancelBasedOnInput(ConversationContext context, String input) {
        return escapeSequence.equals(input);
    }
}
