// Stand-in for the Ada framework ORM (com.rennera.ada): marks an entity field stored as a table column.
package com.rennera.ada.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface TableField {

	/** Column type: 1 = boolean (INTEGER 0/1), 7 = String (TEXT). */
	int datatype();

	/** Column name. */
	String name();

	/** Whether the column is NOT NULL. */
	boolean required();
}
