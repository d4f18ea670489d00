/*
 * Runtime-retained field annotation carrying one required string value, readable through
 * reflection.
 */
package cn.com.selmelin.android.tools.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Check {
	String value();
}
