/*
 * Type annotation naming an ITemplate implementation class with no default, so every use must
 * supply one. It is kept at runtime and, being Inherited, is also reported for subclasses of an
 * annotated class.
 */
package org.telteria.jasmine2.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.telteria.jasmine2.template.ITemplate;

/**
 * 如果模板解析器不能确定，那么可以将数据发送给另一个控件，比如一个控件既可以使用XMLTemplateParser
 * 作为默认模板解析器，也可以使用其他控件使用的模板解析器。简单地说就是如果不能自行解析数据，则实现
 * ITemplate接口接收数据，并可将该数据发送至其他控件。
 */
@Target (ElementType.TYPE)
@Retention (RetentionPolicy.RUNTIME)
@Documented
@Inherited
public @interface WebControlTemplate {
    Class<? extends ITemplate> value ();
}
