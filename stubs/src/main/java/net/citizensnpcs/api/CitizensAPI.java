// Stand-in for the Citizens API (not the real one): access to the NPCs and the trait registry.
package net.citizensnpcs.api;

import net.citizensnpcs.api.npc.NPCRegistry;
import net.citizensnpcs.api.trait.TraitFactory;

public final class CitizensAPI {
    private static NPCRegistry registry;
    private static TraitFactory traitFactory;

    private CitizensAPI() {
    }

    /** Set by the Citizens stand-in when it loads. */
    public static void setImplementation(NPCRegistry npcRegistry, TraitFactory factory) {
        registry = npcRegistry;
        traitFactory = factory;
    }

    public static NPCRegistry getNPCRegistry() {
        return registry;
    }

    public static TraitFactory getTraitFactory() {
        return traitFactory;
    }
}
