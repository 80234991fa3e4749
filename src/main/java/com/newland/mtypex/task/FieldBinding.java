package com.newland.mtypex.task;

import com.newland.mtypex.converter.FieldConverter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 描述：指令字段绑定定义
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface FieldBinding {
    String name();

    int index() default 0;

    // The default value is a single zero byte.
    byte[] defaultValue() default {0};

    int width();

    // A value of -1 means no explicit offset is set.
    int offset() default -1;

    // The padding byte is used together with alignment to fill the field out to its width.
    byte padding() default 0;

    Alignment alignment() default Alignment.NONE;

    Class<? extends FieldConverter> converterClass();
}
