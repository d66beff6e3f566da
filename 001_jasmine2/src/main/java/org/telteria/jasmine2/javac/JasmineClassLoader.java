/*
 * Loads page classes by name and instantiates them as Page objects. Names under the
 * jasmine.autogen package are loaded from the output directory through one URLClassLoader per
 * class. These loaders sit in static maps shared by all instances, together with the class file's
 * timestamp at its last load. A newer class file makes a fresh loader replace the cached one, so
 * recompiled pages are picked up. Other names go to the loader that loaded this class.
 */
package org.telteria.jasmine2.javac;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.telteria.jasmine2.web.controls.Page;

public class JasmineClassLoader {
	private File dir;
	private ClassLoader loader;
	/**
	 * Class name to the class file's lastModified value, recorded after its last successful load.
	 */
	private static final Map<String, Long> map = new ConcurrentHashMap<String, Long> ();
	private static final Map<String, ClassLoader> loaders = new ConcurrentHashMap<String, ClassLoader> ();

	public JasmineClassLoader (File outdir) throws IOException {
		dir = outdir;
		loader = getClass ().getClassLoader ();
	}

	public Page load (String className) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
		Class clazz;
		boolean resolve = className.startsWith ("jasmine.autogen");
		if (resolve) {
			clazz = loadGeneratedClass (className);
		} else {
			clazz = loader.loadClass ( className );
		}
		if ( clazz != null ) {
			if ( Page.class.isAssignableFrom ( clazz ) ) {
				// The class needs an accessible no-argument constructor; a class that is not a
				// Page is reported by ClassCastException and not instantiated.
				return (Page) clazz.newInstance ();
			} else {
				throw new ClassCastException ( className );
			}
		} else {
			throw new ClassNotFoundException ( className );
		}
	}

	private Class loadGeneratedClass (String className) throws ClassNotFoundException {
		ClassLoader loader = loaders.get (className);
		long lastModify;
		boolean modified = false;
		String path = className.replace ('.', '/');
		File file = new File (dir, path + ".class");

		if (loader != null) {
			// A loader is cached before its class loads, so a load that failed or is still
			// running has no timestamp yet; the class is then loaded afresh.
			Long last = map.get (className);
			lastModify = last == null ? -1 : last.longValue ();
			// Example: recorded 1000 and file now at 2000, so modified is true and a new loader is
			// built below.
			modified = (lastModify < file.lastModified ());
		}

		if (loader == null || modified) {
			try {
				// The parent is this instance's own loader, so generated classes resolve Page and
				// other framework classes through it.
				loader = new URLClassLoader (new URL[] { dir.toURI ().toURL () }, this.loader);
				synchronized (loaders) {
					loaders.put (className, loader);
				}
			} catch (Exception ex) {
				throw new ClassNotFoundException (className);
			}
		}

		Class c = loader.loadClass (className);
		map.put (className, file.lastModified ());
		return c;
	}

	/**
	 * Dropping the cached loader makes the next load of that class build a new one.
	 */
	public void removeLoader (String className) {
		synchronized (loaders) {
			if (loaders.containsKey (className)) {
				loaders.remove (className);
			}
		}
	}
}
