package cn.com.selmelin.android.tools.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 指定类对应的表名
 * @ClassName: Table
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
	/** 表名 **/
	String name() default "";
	/** 在创建完表之后执行的SQL **/
	String execAfterTableCreated() default "";
}
