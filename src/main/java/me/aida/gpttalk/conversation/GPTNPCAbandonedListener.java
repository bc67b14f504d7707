/*
 * Handles the end of a conversation with a character tied to an NPC trait. It saves a background
 * summary of the chat for the player and character. It also releases the player from the trait,
 * puts them on a cooldown and detaches their conversation before telling them it ended.
 */
package me.aida.gpttalk.conversation;

import java.util.UUID;

import me.aida.gpttalk.GPTTalk;
import me.aida.gpttalk.integration.GPTTalkTrait;
import me.aida.gpttalk.setting.LangConfig;
import me.aida.gpttalk.util.ConsoleUtils;

import org.bukkit.conversations.ConversationAbandonedEvent;
import org.bukkit.conversations.ConversationAbandonedListener;
import org.bukkit.conversations.ConversationContext;
import org.jetbrains.annotations.NotNull;

public class GPTNPCAbandonedListener implements ConversationAbandonedListener {

    private final GPTConversation conversation;
    private final GPTTalkTrait trait;

    public GPTNPCAbandonedListener(@NotNull GPTConversation conversation, @NotNull GPTTalkTrait trait) {
        this.conversation = conversation;
        this.trait = trait;
    }

    @Override
    public void conversationAbandoned(@NotNull ConversationAbandonedEvent event) {
        ConversationContext context = event.getContext();
        String userId = (String) context.getSessionData("userId");
        String characterId = (String) context.getSessionData("characterId");
        String characterName = (String) context.getSessionData("characterName");

        ((GPTPrompt) this.conversation.getCurrentPrompt()).requestResume(event.getContext())
                .thenAcceptAsync(resume -> this.conversation.getPlugin().getPlayerManager().savePlayerSession(UUID.fromString(userId), characterId, resume));

        trait.removeUser(UUID.fromString(userId));
        // The cooldown ends 30 seconds from now in epoch milliseconds: the current time plus 30 *
        // 1000 = 30000 ms.
        GPTTalk.getPlugin(GPTTalk.class).getPlayerManager().addPlayerCooldown(UUID.fromString(userId), (System.currentTimeMillis() + 30 * 1000));
        this.conversation.getPlugin().getPlayerManager().removePlayerConversation(UUID.fromString(userId));

        event.getContext().getForWhom().sendRawMessage(
                ConsoleUtils.colorify(LangConfig.get("convo-abandoned").replace("${character}", characterName))
        );
    }

}
