// Stand-in for the Bukkit API (not the real one): a run of prompts answered by chat input.
package org.bukkit.conversations;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.Plugin;

public class Conversation {
    private final Prompt firstPrompt;
    protected Prompt currentPrompt;
    protected ConversationContext context;
    protected boolean localEchoEnabled = true;
    protected ConversationPrefix prefix = context -> "";
    protected List<ConversationCanceller> cancellers = new ArrayList<>();
    protected List<ConversationAbandonedListener> abandonedListeners = new ArrayList<>();

    public Conversation(Plugin plugin, Conversable forWhom, Prompt firstPrompt, Map<Object, Object> initialSessionData) {
        // The plugin is ignored here, while Bukkit's Conversation keeps it in its context.
        this.firstPrompt = firstPrompt;
        this.context = new ConversationContext(forWhom, initialSessionData);
    }

    public ConversationContext getContext() {
        return context;
    }

    public void addConversationAbandonedListener(ConversationAbandonedListener listener) {
        abandonedListeners.add(listener);
    }

    public void begin() {
        if (currentPrompt == null) {
            currentPrompt = firstPrompt;
            context.getForWhom().beginConversation(this);
        }
    }

    /** Echoes the input, checks the cancellers, then moves to the prompt the input leads to. */
    public void acceptInput(String input) {
        if (currentPrompt == null) {
            return;
        }
        if (localEchoEnabled) {
            context.getForWhom().sendRawMessage(prefix.getPrefix(context) + input);
        }
        for (ConversationCanceller canceller : cancellers) {
            if (canceller.cancelBasedOnInput(context, input)) {
                abandon(new ConversationAbandonedEvent(this, canceller));
                return;
            }
        }
        currentPrompt = currentPrompt.acceptInput(context, input);
        outputNextPrompt();
    }

    /** Shows the current prompt; a null prompt ends the conversation. */
    public void outputNextPrompt() {
        if (currentPrompt == null) {
            abandon(new ConversationAbandonedEvent(this));
            return;
        }
        context.getForWhom().sendRawMessage(prefix.getPrefix(context) + currentPrompt.getPromptText(context));
        if (!currentPrompt.blocksForInput(context)) {
            currentPrompt = currentPrompt.acceptInput(context, null);
            outputNextPrompt();
        }
    }

    public void abandon() {
        abandon(new ConversationAbandonedEvent(this));
    }

    public synchronized void abandon(ConversationAbandonedEvent details) {
        // No flag guards this, so each call tells the listeners again, while Bukkit's Conversation
        // tells them only on the first abandon.
        currentPrompt = null;
        context.getForWhom().abandonConversation(this);
        for (ConversationAbandonedListener listener : abandonedListeners) {
            listener.conversationAbandoned(details);
        }
    }

    public enum ConversationState {
        UNSTARTED, STARTED, ABANDONED
    }
}
