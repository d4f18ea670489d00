package cn.com.selmelin.android.tools.dataprocess.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import cn.com.selmelin.android.tools.dataprocess.IValidation;
import cn.com.selmelin.android.tools.dataprocess.IValue;

/**
 * 字段与界面控件的绑定及校验规则（DataTool使用）
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FieldProperty {
	/**
	 * 对应屏幕上的控件ID
	 */
	int mapToViewId();

	/**
	 * 是否必填
	 */
	boolean required() default false;

	/**
	 * 正则表达式，非空值须匹配
	 */
	String dataExpression() default "";

	/**
	 * 正则表达式不匹配时的提示
	 */
	String dataExpressionTip() default "";

	/**
	 * 校验类，IValidation.class表示无
	 */
	Class<? extends IValidation> validationClass() default IValidation.class;

	/**
	 * 取值/设值类，IValue.class表示按普通文本处理
	 */
	Class<? extends IValue> valueConstructClass() default IValue.class;
}
