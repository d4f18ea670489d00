/*
 * Runtime field annotation, read through reflection, whose two required strings pair a column of
 * the referenced table with a column of this table.
 */
package cn.com.selmelin.android.tools.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Finder {
    /**
     * 外键对应表的主键（一般为 id,也可以是非主键字段），
     * 此字段在多对多中为中间表中记录外键对应表的主键或引用的代码
     */
    String targetColumn();

    /**
     * 当前表对应外键字段的值
     */
    String valueColumn();

}
