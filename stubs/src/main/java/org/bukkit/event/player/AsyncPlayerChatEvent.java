// Stand-in for the Bukkit API (not the real one): a player's chat line before it is delivered.
package org.bukkit.event.player;

import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class AsyncPlayerChatEvent extends PlayerEvent implements Cancellable {
    private boolean cancel;
    private final Set<Player> recipients;

    /**
     * Holds no message or format, unlike Bukkit's event, which carries the line.
     */
    public AsyncPlayerChatEvent(Player who, Set<Player> players) {
        super(who);
        this.recipients = players;
    }

    /** The players who will receive the line; handlers may remove some. */
    public Set<Player> getRecipients() {
        return recipients;
    }

    @Override
    public boolean isCancelled() {
        return cancel;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancel = cancel;
    }
}
