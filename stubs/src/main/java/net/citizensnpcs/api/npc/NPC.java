// Stand-in for the Citizens API (not the real one): a non-player character.
package net.citizensnpcs.api.npc;

import net.citizensnpcs.api.trait.Trait;

import org.bukkit.entity.Entity;

public interface NPC {
    int getId();

    /** Attaches the trait, replacing one of the same name. */
    void addTrait(Trait trait);

    Entity getEntity();
}
