// Stand-in for the Citizens API (not the real one): the registry of trait classes.
package net.citizensnpcs.api.trait;

public interface TraitFactory {
    /** Lets saved traits of this name be restored. */
    void registerTrait(TraitInfo info);
}
