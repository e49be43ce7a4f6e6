/*
 * Marks a method with a name that reflection can read at run time, since retention is RUNTIME; it
 * is "defaultDataSource" when none is given.
 */
package com.zaxxer.hikari.spring.boot.ds.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
@Documented
@Inherited
public @interface SwitchRepository {
    String value() default "defaultDataSource";
}
