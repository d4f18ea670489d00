package cn.com.selmelin.android.tools.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 指定成员属性对应的表字段
 * @ClassName: Column
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
	/** 表字段名 **/
	String column() default "";
	/** 表字段默认值 **/
	String defaultValue() default "";
}
