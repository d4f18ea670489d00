/*
 * Runtime method annotation whose value lets InterruptThread.execute(int, ...) pick the background
 * method by number; the default is Integer.MAX_VALUE.
 */
package cn.com.selmelin.android.tools.thread;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用于标示后台线程中的执行方法
 *
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ExecuteId {
    int value() default Integer.MAX_VALUE;
}
