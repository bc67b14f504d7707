// Stand-in for the Citizens API (not the real one): a trait class and its name.
package net.citizensnpcs.api.trait;

public final class TraitInfo {
    private final Class<? extends Trait> traitClass;

    private TraitInfo(Class<? extends Trait> traitClass) {
        this.traitClass = traitClass;
    }

    /** The class must carry @TraitName and have a no-argument constructor. */
    public static TraitInfo create(Class<? extends Trait> traitClass) {
        return new TraitInfo(traitClass);
    }

    public Class<? extends Trait> getTraitClass() {
        return traitClass;
    }

    public String getTraitName() {
        return traitClass.getAnnotation(TraitName.class).value();
    }
}
