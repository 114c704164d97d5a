package com.leo.baseui.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Binds a holder field to the view whose resource name is value (see BaseHolder). Only type "id"
 * is bound.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ResourceName {

    String value();

    String type() default "id";

    boolean ignore() default false;
}
