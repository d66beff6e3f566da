/*
 * Sets JVM_Version at class load from java.specification.version when it has the form
 * digit-dot-digits, such as 1.8; otherwise, as for 11 or a missing property, it is 1.5.
 */
package org.telteria.jasmine2.javac;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JasmineContext {
	public static String JVM_Version;
	private static Pattern p_java_version = Pattern.compile ( "^(\\d\\.\\d+)(.*)$" );
	static {
		String s = System.getProperty ( "java.specification.version" );
		if ( s != null ) {
			Matcher m = p_java_version.matcher ( s );
			if ( m.matches () ) {
				JVM_Version = m.group ( 1 );
			} else {
				JVM_Version = "1.5";
			}
		} else {
			JVM_Version = "1.5";
		}
	}
}
