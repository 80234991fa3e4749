/*
 * A type annotation, kept at runtime, that binds a task to its command code bytes and its success
 * response class. Its intermediate result class defaults to ContinuedResult itself.
 */
package com.newland.mtypex.task;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 描述：指令与结果类型的绑定定义
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface TaskBinding {
    byte[] code();
    Class<? extends SuccessResult> responseClass();
    Class<? extends ContinuedResult> resultClass() default ContinuedResult.class;
}
