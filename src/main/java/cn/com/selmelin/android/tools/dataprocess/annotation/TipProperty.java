package cn.com.selmelin.android.tools.dataprocess.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 输入提示标注
 */
@Documented //文档化
@Retention(RetentionPolicy.RUNTIME) //@Retention注解:设置此注解的保存方式，RUNTIME:注解不仅被保存到class文件中，jvm加载class文件之后，仍然存在；
@Target(ElementType.FIELD) //@Target注解是设置此注解可以在属性上面，类上面还是方法上面，其中ElementType.FIELD表示可以在属性上面。
public @interface TipProperty {
	/**
	 * 对应屏幕上的控件ID
	 */
	int fieldCNId() default 0;//默认该字段是0
	
	/**
	 *字段中文名,提示用
	 */
	String fieldCN() default "";//默认该字段是空字符串

	/**
	 * @return 正则表达式
	 */
	String value() default "";
}
