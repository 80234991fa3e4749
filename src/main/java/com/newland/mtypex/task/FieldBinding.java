package com.newland.mtypex.task;

import com.newland.mtypex.serializer.Serializer;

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
    String name() default "";

    String description() default "";

    int index() default 0;

    // The default value is a single zero byte.
    byte[] defaultValue() default {0};

    int maxLength();

    // A value of -1 means no minimum is set; a minimum equal to maxLength makes the field fixed.
    int minLength() default -1;

    // A value of -1 means the field is not of fixed length.
    int fixedLength() default -1;

    // The padding byte is used together with alignment to fill the field out to its width.
    byte padding() default 0;

    Alignment alignment() default Alignment.NONE;

    Class<? extends Serializer> serializer();
}
