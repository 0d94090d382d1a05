// Stand-in for ActiveAndroid's @Column: marks a Model field stored in the column of that name.
package com.external.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
	/**
	 * Required here; ActiveAndroid defaults it to the field's name.
	 */
	String name();
}
