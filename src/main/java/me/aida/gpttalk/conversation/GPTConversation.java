/*
 * Runs a chat with a generated character on top of the Bukkit conversation, replacing its input
 * and output steps with asynchronous ones. Player input passes the cancellers, then goes to the
 * current GPTPrompt's acceptInputAsync. When that finishes, the returned prompt becomes current
 * and outputNextPrompt fetches the reply and sends it in chunks. A finalized or missing prompt
 * makes outputNextPrompt abandon the conversation. The abandoned flag is read from future
 * callbacks, so abandon, acceptInput and those callbacks take this object's lock and stop once it
 * is set.
 */
package me.aida.gpttalk.conversation;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import me.aida.gpttalk.GPTTalk;
import me.aida.gpttalk.setting.LangConfig;
import me.aida.gpttalk.util.ConsoleUtils;

import org.bukkit.conversations.Conversable;
import org.bukkit.conversations.Conversation;
import org.bukkit.conversations.ConversationAbandonedEvent;
import org.bukkit.conversations.ConversationAbandonedListener;
import org.bukkit.conversations.ConversationCanceller;
import org.bukkit.conversations.ConversationContext;
import org.bukkit.conversations.ConversationPrefix;
import org.bukkit.conversations.Prompt;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GPTConversation extends Conversation {

    /**
     * Kept so begin can start from it; abandoned is set only by abandon and cleared by begin.
     */
    private final Prompt firstPrompt;
    private boolean abandoned;
    private final GPTTalk plugin;

    public GPTConversation(
            @Nullable Plugin plugin,
            @NotNull Conversable forWhom,
            @Nullable Prompt firstPrompt,
            @NotNull Map<Object, Object> initialSessionData) {
        super(plugin, forWhom, firstPrompt, initialSessionData);
        this.firstPrompt = firstPrompt;
        this.abandoned = false;
        this.plugin = (GPTTalk) plugin;
        // The prefix is read from the initial session map on every call, so each chunk sent by
        // outputNextPrompt starts with the character's prefix.
        this.prefix = new ConversationPrefix() {
            @Override
            @NotNull
            public String getPrefix(@NotNull ConversationContext context) {
                return (String) initialSessionData.get("characterPrefix");
            }
        };
        forWhom.sendRawMessage(ConsoleUtils.colorify(LangConfig.get("now-talking-to").replace("${character}", (String) initialSessionData.get("characterName"))));
    }

    public Prompt getCurrentPrompt() {
        return this.currentPrompt;
    }

    public void addConversationCanceller(@NotNull ConversationCanceller canceller) {
        cancellers.add(canceller);
    }

    public void begin() {
        // Calling begin while a prompt is already set does nothing, so a running conversation is
        // not restarted.
        if (this.currentPrompt == null) {
            this.abandoned = false;
            this.currentPrompt = this.firstPrompt;
            this.context.getForWhom().beginConversation(this);
        }
    }

    @NotNull
    public ConversationState getState() {
        // The prompt is checked first, so STARTED is reported whenever a prompt is set, whatever
        // the flag says.
        if (this.currentPrompt != null) {
            return ConversationState.STARTED;
        }

        if (this.abandoned) {
            return ConversationState.ABANDONED;
        }

        return ConversationState.UNSTARTED;
    }

    @Override
    public synchronized void abandon(@NotNull ConversationAbandonedEvent details) {
        // The flag makes abandon run once, though both the canceller path in acceptInput and the
        // finalized path in outputNextPrompt can reach it; the listeners save a summary each time
        // they run.
        if (!this.abandoned) {
            this.abandoned = true;
            this.context.getForWhom().abandonConversation(this);
            for (ConversationAbandonedListener listener : abandonedListeners)
                listener.conversationAbandoned(details);
        }
    }

    @Override
    public synchronized void acceptInput(@NotNull String input) {
        // Input is dropped when there is no prompt or the prompt is finalized, for example after
        // the interaction limit was reached.
        if (this.currentPrompt != null && !((GPTPrompt) this.currentPrompt).isFinalized()) {

            final AtomicBoolean cancelled = new AtomicBoolean(false);

            // With echo on, the player's line is shown after the convo-you text. The literal word
            // cancel is not echoed; it marks the reply as cancelled so no typing notice is shown
            // for it.
            if (this.localEchoEnabled) {
                if (!input.equals("cancel")) {
                    this.context.getForWhom().sendRawMessage(
                            ConsoleUtils.colorify(LangConfig.get("convo-you") + input));
                } else {
                    cancelled.set(true);
                }
            }

            // Check for conversation cancellers
            for (ConversationCanceller canceller : cancellers) {
                if (canceller.cancelBasedOnInput(context, input)) {
                    this.abandon(new ConversationAbandonedEvent(this, canceller));
                    return;
                }
            }

            ((GPTPrompt) this.currentPrompt).acceptInputAsync(this.context, input)
                    .thenAccept(prompt -> {
                // This callback runs on the thread that completed the future, so it holds the lock
                // of abandon and acceptInput, and does nothing once the conversation is abandoned.
                synchronized (this) {
                    if (this.abandoned)
                        return;
                    // A finalized prompt gets no typing notice; outputNextPrompt then abandons
                    // instead of asking for a reply.
                    if (!((GPTPrompt) prompt).isFinalized() && !cancelled.get()) {
                        this.context.getForWhom().sendRawMessage(
                                ConsoleUtils.colorify(LangConfig.get("character-typing")
                                        .replace("${character}", (String) this.context.getSessionData("characterName")))
                        );
                    }
                    this.currentPrompt = prompt;
                    outputNextPrompt();
                }
            }).exceptionally(ex -> {
                ex.printStackTrace();
                this.context.getForWhom().sendRawMessage(ConsoleUtils.colorify(LangConfig.get("command-something-went-wrong")));
                return null;
            });
        }
    }

    public synchronized void outputNextPrompt() {
        if (this.currentPrompt != null && !((GPTPrompt) this.currentPrompt).isFinalized()) {
            ((GPTPrompt) this.currentPrompt).processPrompt(this.context).thenAccept(reply -> {

                // The reply is split on single spaces and sent in chunks of 50 words, each with
                // the prefix and a trailing space. For example, 120 words go out as 50, 50 and 20.
                // An empty reply still sends one line holding the prefix and a space.
                String[] splitted = reply.split(" ");
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < splitted.length; i++) {
                    builder.append(splitted[i]).append(" ");
                    // Send the current chunk every 50 words or at the last word
                    if ((i + 1) % 50 == 0 || i == (splitted.length -1)) {
                        synchronized (this) {
                            // Checked before each chunk, so abandoning mid-reply stops the
                            // remaining chunks.
                            if (this.abandoned)
                                return;
                            this.context.getForWhom().sendRawMessage(ConsoleUtils.colorify(this.prefix.getPrefix(this.context) + builder.toString()));
                        }
                        builder = new StringBuilder();
                    }
                }

            }).exceptionally(ex -> {
                ex.printStackTrace();
                this.context.getForWhom().sendRawMessage(ConsoleUtils.colorify(LangConfig.get("command-something-went-wrong")));
                return null;
            });
        } else {
            abandon(new ConversationAbandonedEvent(this));
        }
    }

    public boolean isAbandoned() {
        return this.abandoned;
    }

    public GPTTalk getPlugin() {
        return plugin;
    }
}
