/*
 * Type annotation naming the ITemplateParser class for a type; used bare, it yields
 * XMLTemplateParser. Runtime retention lets reflection read it, and Inherited makes subclasses of
 * an annotated class report it as well.
 */
package org.telteria.jasmine2.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.telteria.jasmine2.template.ITemplateParser;
import org.telteria.jasmine2.template.impl.XMLTemplateParser;

/**
 * 自定义模板解析器，如果自行处理，并不确定是否包含内容。可以使用TemplateCreator来发送
 * 模板创建请求至其他控件。
 */
@Target (ElementType.TYPE)
@Retention (RetentionPolicy.RUNTIME)
@Documented
@Inherited
public @interface TemplateParser {
    Class<? extends ITemplateParser> value () default XMLTemplateParser.class;
}
