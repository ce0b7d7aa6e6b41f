/*
 * Retained at runtime, so code can find the marked fields of a class by reflection and read each
 * label.
 */
package br.com.ralronex.tributos.domain.camposdinamicos;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a fixed field of a cadastro that dynamic-field validations may depend on. The field name
 * is what a validation refers to; label is the text shown for it.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface DynamicValidation {

    String label();
}
