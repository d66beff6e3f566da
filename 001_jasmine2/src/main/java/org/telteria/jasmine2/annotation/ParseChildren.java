/*
 * Runtime type annotation with one boolean that defaults to true, so a bare @ParseChildren reads
 * as true.
 */
package org.telteria.jasmine2.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target (ElementType.TYPE)
@Retention (RetentionPolicy.RUNTIME)
@Documented
@Inherited
public @interface ParseChildren {
    boolean value () default true;
}
