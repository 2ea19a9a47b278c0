/*
 * Marks a field with an int id that is kept at runtime, so reflection can read it.
 */
package com.obdera.chinaacc.jijiao.pad.loader;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface FieldId {

	int value();
}
