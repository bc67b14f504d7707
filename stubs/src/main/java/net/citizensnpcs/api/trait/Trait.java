// Stand-in for the Citizens API (not the real one): behaviour attached to an NPC; it also
// receives events while attached.
package net.citizensnpcs.api.trait;

import net.citizensnpcs.api.npc.NPC;

import org.bukkit.event.Listener;

public abstract class Trait implements Listener {
    private final String name;
    protected NPC npc;

    protected Trait(String name) {
        this.name = name;
    }

    public final String getName() {
        return name;
    }

    public final NPC getNPC() {
        return npc;
    }

    public void linkToNPC(NPC npc) {
        this.npc = npc;
    }
}
