package cn.com.selmelin.android.tools.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @ClassName: Foreign
 * @Description: 处理外键关系的注解 (多对多关系 若需要额外的关系标识字段 可以在单个bean中通过@Column 注解实现)
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Foreign {
    /**
     * 需要管理的类名(仅在多对多关系中使用)
     */
    String foreign();

    /**
     * 多对多时使用，为了区分同一中间表中两个外检列
     */
    String column() default "";

}
