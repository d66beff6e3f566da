/*
 * Runtime annotation for method parameters that carries a required name, a default string (empty
 * unless set), a serialize flag (off unless set) and an IConverter class, DefaultConverter unless
 * given.
 */
package org.telteria.jasmine2.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.telteria.util.DefaultConverter;
import org.telteria.util.IConverter;

@Target (ElementType.PARAMETER)
@Retention (RetentionPolicy.RUNTIME)
@Documented
@Inherited
public @interface AjaxParameter {
    String name ();

    String defaultValue () default "";

    boolean serialize () default false;

    Class<? extends IConverter> converter () default DefaultConverter.class;
}
