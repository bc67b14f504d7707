// Stand-in for the Bukkit API (not the real one): the data a conversation carries.
package org.bukkit.conversations;

import java.util.Map;

public class ConversationContext {
    private final Conversable forWhom;
    private final Map<Object, Object> sessionData;

    /** The session data is the map given here, not a copy. */
    public ConversationContext(Conversable forWhom, Map<Object, Object> initialSessionData) {
        this.forWhom = forWhom;
        this.sessionData = initialSessionData;
    }

    public Conversable getForWhom() {
        return forWhom;
    }

    public Map<Object, Object> getAllSessionData() {
        return sessionData;
    }

    public Object getSessionData(Object key) {
        return sessionData.get(key);
    }

    public void setSessionData(Object key, Object value) {
        sessionData.put(key, value);
    }
}
