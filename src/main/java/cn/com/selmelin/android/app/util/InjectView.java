/*
 * Marks a field to be filled with the view whose id is given; RUNTIME retention is required
 * because InjectTool reads it by reflection. Zero means unset; value takes precedence over id.
 */
package cn.com.selmelin.android.app.util;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用于View注入<br>
 * value属性与id属性只保留其一，两者都设置时以value为准<br>
 * <br>
 * 使用方法：<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;在需要注入的属性前增加注解@InjectView(R.id.xxxx)<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;在InjectActivity子类中，setContentView时自动注入<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;其他情况调用{@link InjectTool#doInjectWork(android.view.View, Object, Class)
 * }<br>
 * 
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(value = { ElementType.FIELD })
public @interface InjectView {

	// Alternative to value, read only when value is 0.
	int id() default 0;

	/**
	 * 注入View的id
	 */
	int value() default 0;
}
