// Stand-in for the Citizens API (not the real one): the NPCs by id.
package net.citizensnpcs.api.npc;

public interface NPCRegistry {
    /** The NPC with this id, or null. */
    NPC getById(int id);
}
