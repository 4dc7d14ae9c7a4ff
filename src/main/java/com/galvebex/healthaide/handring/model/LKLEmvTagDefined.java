/*
 * Marks a field with an integer tag that stays available at runtime, so reflection can read it;
 * the annotation may be placed only on fields.
 */
package com.galvebex.healthaide.handring.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface LKLEmvTagDefined {
	int tag();
}
