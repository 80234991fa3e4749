/*
 * Used by RetrofitCreator.buildBody: value becomes the XML element name, written exactly as given.
 */
package com.talnevel.baselib.network.api.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The request field a parameter of a parameter-builder method fills.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface Param {
    String value();
}
