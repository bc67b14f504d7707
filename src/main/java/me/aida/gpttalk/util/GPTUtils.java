/*
 * Produces one OpenAI reply for a Bukkit conversation and keeps the running message history in the
 * conversation's session data under "conversation". The first call builds a system prompt from the
 * character's templates plus any saved resume and adds a user greeting; later calls reuse the
 * stored list. Config.OPENAI_MODE chooses either a chat completion request over the message list
 * or a plain completion over a flattened transcript, and the reply is appended and stored back for
 * the next call.
 */
package me.aida.gpttalk.util;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import me.aida.gpttalk.GPTTalk;
import com.theokanning.openai.completion.CompletionChoice;
import com.theokanning.openai.completion.CompletionRequest;
import com.theokanning.openai.completion.chat.ChatCompletionChoice;
import com.theokanning.openai.completion.chat.ChatCompletionRequest;
import com.theokanning.openai.completion.chat.ChatMessage;
import com.theokanning.openai.completion.chat.ChatMessageRole;
import me.aida.gpttalk.setting.Config;
import me.aida.gpttalk.setting.model.PluginCharacter;

import org.bukkit.conversations.ConversationContext;

/**
 * Utility class for interacting with OpenAI.
 * Responsible for retrieving chat completion responses from OpenAI.
 * Should not be instantiated.
 * This class is final, it should not be extended.
 */
public final class GPTUtils {
    public static String getChatCompletionResponse(GPTTalk plugin,
                                                   ConversationContext context,
                                                   boolean isResume) {
        // The session must already hold userId, userName, characterId and characterName, and
        // userId must parse as a UUID.
        String playerId = (String) context.getSessionData("userId");
        String playerName = (String) context.getSessionData("userName");

        String characterId = (String) context.getSessionData("characterId");
        String characterName = (String) context.getSessionData("characterName");

        PluginCharacter character = plugin.getCharacterManager().getCharacter(characterId);
        // An unknown character id returns an empty reply and sends no request.
        if (character == null) {
            return "";
        }

        String initialMessage = plugin.getPromptManager().generateTemplatePrompt(character);
        List<ChatMessage> conversation;

        if (!context.getAllSessionData().containsKey("conversation")) {
            String resume = plugin.getPlayerManager().retrievePlayerSession(UUID.fromString(playerId), characterId);
            conversation = new ArrayList<>();
            // A non-empty saved resume puts the resumed greeting ahead of the normal greeting in
            // the system prompt.
            if (!resume.isEmpty()) {
                initialMessage += plugin.getPromptManager().generateGreetWhenResumed(character, resume);
            }
            initialMessage += plugin.getPromptManager().generateGreetPrompt(character);
            conversation.add(new ChatMessage(ChatMessageRole.SYSTEM.value(), initialMessage));
            // A fixed user line gives the model a turn to answer, so the first reply is the
            // character's greeting.
            conversation.add(new ChatMessage(ChatMessageRole.USER.value(), "Hey!"));
            context.setSessionData("conversation", conversation);
        } else {
            // Jackson maps the stored session value to a typed list of ChatMessage.
            conversation = new ObjectMapper().convertValue(context.getSessionData("conversation"), new TypeReference<ArrayList<ChatMessage>>() {
            });
        }

        if (Config.OPENAI_MODE.equals("chat")) {

            // The stop sequence ends generation where the model would start another turn under the
            // character's name; max tokens come from the character's resume tokens when isResume
            // is set.
            ChatCompletionRequest completionRequest =
                    ChatCompletionRequest.builder()
                            .messages(conversation)
                            .stop(Arrays.asList(characterName + ":"))
                            .model(Config.OPENAI_MODEL_ID)
                            .frequencyPenalty(0.0)
                            .maxTokens(isResume ? character.getResumeTokens() : Config.OPENAI_MAX_TOKENS)
                            .temperature(Config.OPENAI_TEMPERATURE)
                            .presencePenalty(0.0)
                            .topP(1.0)
                            .build();

            // Only the first choice is used.
            String response = plugin.getOpenAiService().createChatCompletion(completionRequest)
                    .getChoices().get(0).getMessage().getContent();

            // Storing the list back after appending the reply keeps the history for the next call.
            conversation.add(new ChatMessage(ChatMessageRole.ASSISTANT.value(), response));
            context.setSessionData("conversation", conversation);

            return response;
        } else if (Config.OPENAI_MODE.equals("completion")) {

            StringBuilder sb = new StringBuilder();

            // flatten the conversation into a "Name:message" transcript
            for (int i = 0; i < conversation.size(); i++) {
                ChatMessage message = conversation.get(i);
                // Example: system "S", user "Hey!" and assistant "Hi", with names Harry and Steve,
                // give "S\nSteve:Hey!\nHarry:Hi\n" plus the trailing "Harry:"; the first message
                // is written without a name.
                if (i == 0) {
                    sb.append(message.getContent()).append("\n");
                } else {
                    // Assistant and system messages after the first are labelled with the
                    // character's name, and all others with the player's name.
                    sb.append(message.getRole().equals("assistant") || message.getRole().equals("system") ? characterName + ":" : playerName + ":")
                            .append(message.getContent()).append("\n");
                }
            }

            // Ending on the character's label makes the model continue as that character.
            sb.append(characterName).append(":");

            CompletionRequest completionRequest =
                    CompletionRequest.builder()
                            .prompt(sb.toString())
                            .stop(Arrays.asList(characterName + ":"))
                            .model(Config.OPENAI_MODEL_ID)
                            .frequencyPenalty(0.0)
                            .maxTokens(isResume ? character.getResumeTokens() : Config.OPENAI_MAX_TOKENS)
                            .temperature(Config.OPENAI_TEMPERATURE)
                            .presencePenalty(0.0)
                            .topP(1.0)
                            .build();

            String response = plugin.getOpenAiService().createCompletion(completionRequest)
                    .getChoices().get(0).getText();

            conversation.add(new ChatMessage(ChatMessageRole.ASSISTANT.value(), response));
            context.setSessionData("conversation", conversation);

            return response;
        }

        // Any other mode returns an empty reply, although a new conversation has already been
        // stored by then.
        return "";
    }
}
