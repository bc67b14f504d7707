/*
 * Handles a player's conversation ending. It reads the player, character id and character name
 * from the session and asks the current prompt for a summary in the background. Once that summary
 * arrives it is saved against the player and character. Meanwhile the player's conversation is
 * detached and the player is told which character they stopped talking to.
 */
package me.aida.gpttalk.conversation;

import java.util.UUID;

import me.aida.gpttalk.setting.LangConfig;
import me.aida.gpttalk.util.ConsoleUtils;

import org.bukkit.conversations.ConversationAbandonedEvent;
import org.bukkit.conversations.ConversationAbandonedListener;
import org.bukkit.conversations.ConversationContext;
import org.jetbrains.annotations.NotNull;

public class GPTAbandonedListener implements ConversationAbandonedListener {

    private final GPTConversation conversation;

    public GPTAbandonedListener(@NotNull GPTConversation conversation) {
        this.conversation = conversation;
    }

    @Override
    public void conversationAbandoned(@NotNull ConversationAbandonedEvent event) {
        ConversationContext context = event.getContext();
        String userId = (String) context.getSessionData("userId");
        String characterId = (String) context.getSessionData("characterId");
        String characterName = (String) context.getSessionData("characterName");

        ((GPTPrompt) this.conversation.getCurrentPrompt()).requestResume(event.getContext())
                .thenAcceptAsync(resume -> this.conversation.getPlugin().getPlayerManager().savePlayerSession(UUID.fromString(userId), characterId, resume));
        this.conversation.getPlugin().getPlayerManager().removePlayerConversation(UUID.fromString(userId));

        event.getContext().getForWhom().sendRawMessage(
                ConsoleUtils.colorify(LangConfig.get("convo-abandoned").replace("${character}", characterName))
        );
    }

}
