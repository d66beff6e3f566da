package org.telteria.jasmine2.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.telteria.jasmine2.ajax.RequestMethod;
import org.telteria.util.DefaultConverter;
import org.telteria.util.IConverter;

/**
 * Runtime retention is required because AjaxManagerControl finds these methods by reflection with
 * isAnnotationPresent. The member defaults apply whenever the annotation is written without
 * arguments.
 */
@Target (ElementType.METHOD)
@Retention (RetentionPolicy.RUNTIME)
@Documented
@Inherited
public @interface AjaxMethod {
    /*
    * used to make method support normal http request
    * */
    boolean support () default true;

    /*
    * response content type
    * */
    String contentType () default "text/plain;charset=UTF-8";

    /*
    * request input charset
    * */
    String charset () default "utf-8";

    /*
    * output converter
    * */
    Class<? extends IConverter> converter () default DefaultConverter.class;

    /*request method*/
    RequestMethod method () default RequestMethod.GET;
    
    /*remove cache*/
    boolean noCache () default true;
}
