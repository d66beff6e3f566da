/*
 * Type annotation naming an ITemplateCreator implementation class with no default. It is kept at
 * runtime, and with Inherited, subclasses of an annotated class report it too.
 */
package org.telteria.jasmine2.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.telteria.jasmine2.template.ITemplateCreator;

/**
 * 自定义模板创建器，如果不确定，则可能需要转发模板请求到其他控件
 */
@Target (ElementType.TYPE)
@Retention (RetentionPolicy.RUNTIME)
@Documented
@Inherited
public @interface TemplateCreator {
    Class<? extends ITemplateCreator> value ();
}
