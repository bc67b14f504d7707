// Stand-in for the Citizens API (not the real one): a trait field saved with its NPC.
package net.citizensnpcs.api.persistence;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Persist {
    /** The key it is saved under; the field's name when empty. */
    String value() default "";
}
