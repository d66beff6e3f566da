/*
 * Supplies a compile classpath both as one string and as a set of URLs.
 */
package org.telteria.jasmine2.javac;

import java.io.IOException;
import java.net.URL;
import java.util.Set;

public interface IClasspathBuilder {
	String getClasspath () throws IOException;
	Set<URL> getClasspathUrls () throws IOException;
}
