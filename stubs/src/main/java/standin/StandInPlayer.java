// Stand-in for a player of a Bukkit server (not a real client): what it receives is printed as
// "[name] text", action bars as "[name action bar] text".
package standin;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Location;
import org.bukkit.conversations.Conversation;
import org.bukkit.entity.Player;

final class StandInPlayer implements Player {
    private final StandInServer server;
    private final String name;
    private final boolean op;
    private final UUID uniqueId;
    private volatile Location location;
    private volatile boolean online = true;
    private volatile Conversation conversation;

    StandInPlayer(StandInServer server, String name, boolean op) {
        this.server = server;
        this.name = name;
        this.op = op;
        this.location = new Location(server.world("world"), 0, 0, 0);
        // The same name gets the same id on every start, as on a server in offline mode.
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    /** Operators hold every permission, other players none. */
    @Override
    public boolean hasPermission(String permission) {
        return op;
    }

    @Override
    public void sendMessage(String message) {
        server.print("[" + name + "] " + message);
    }

    @Override
    public void sendRawMessage(String message) {
        sendMessage(message);
    }

    @Override
    public Spigot spigot() {
        return new Spigot() {
            @Override
            public void sendMessage(ChatMessageType position, BaseComponent... components) {
                String where = position == ChatMessageType.ACTION_BAR ? " action bar" : "";
                server.print("[" + name + where + "] " + BaseComponent.toLegacyText(components));
            }
        };
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    void setOnline(boolean online) {
        this.online = online;
    }

    @Override
    public Location getLocation() {
        return location;
    }

    void setLocation(Location location) {
        this.location = location;
    }

    @Override
    public boolean isConversing() {
        return conversation != null;
    }

    @Override
    public void acceptConversationInput(String input) {
        Conversation current = conversation;
        if (current != null) {
            current.acceptInput(input);
        }
    }

    @Override
    public synchronized boolean beginConversation(Conversation newConversation) {
        if (conversation != null) {
            return false;
        }
        conversation = newConversation;
        newConversation.outputNextPrompt();
        return true;
    }

    @Override
    public synchronized void abandonConversation(Conversation old) {
        if (conversation == old) {
            conversation = null;
        }
    }
}
