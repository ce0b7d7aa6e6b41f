// Stand-in for the maker's core library (not served by any registry): marks a field filled from a database sequence.
package br.com.ralronex.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A null field with this annotation gets the sequence's next value when its entity is persisted
 * (see br.com.ralronex.core.jpa.support.EloSequenceGenerator).
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface EloSequence {

    /**
     * The database sequence; empty means {@code S_<TABLE>_ID}, TABLE being the entity's table name
     * in upper case.
     */
    String sequenceName() default "";

    /**
     * Also fill the field when the entity is merged, as Spring Data's save does for entities whose
     * id is already set.
     */
    boolean applyOnMerge() default false;

}
