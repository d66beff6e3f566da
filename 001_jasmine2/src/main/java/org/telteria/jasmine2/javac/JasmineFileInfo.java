/*
 * Maps a page path to the generated class's package, class name, source file and class file under
 * the jasmine/autogen package. The constructor derives every name once, and the getters only read
 * those names or join them with the two directories.
 */
package org.telteria.jasmine2.javac;

import java.io.File;

public class JasmineFileInfo {
	public static final int TYPE_PAGE            = 0x00;
	public static final int TYPE_USER_CONTROL    = 0x01;

	private String orignalPath;
	private String packageName;
	private String packagePath;
	private String fileName;
	private String className;
	private int    type     = TYPE_PAGE;

	private File   srcdir;
	private File   outdir;

	private static final char[] ESCAPE = new char[] {
		'~', '`', '!', '@', '#', '%', '^', '&', '(', ')',
		'-', '+', '=', '|', '{', '}', '[', ']', ':', ';',
		  '\'', '"', '<', ',', '>', '?' };

	private static final String defaultPackagePath = "jasmine/autogen";

	public JasmineFileInfo (String path, File srcdir, File outdir) {
		orignalPath = path;
		int index;
		// One leading slash and then one leading platform separator are removed; an empty path
		// makes charAt throw.
		if (path.charAt (0) == '/' ) {
			path = path.substring (1);
		}
		if (path.charAt (0) == File.separatorChar) {
			path = path.substring (1);
		}
		index = path.lastIndexOf ('/');
		packagePath = defaultPackagePath;
		if (index != -1) {
			packagePath += "/" + path.substring (0, index);
			fileName = path.substring (index + 1);
		} else {
			fileName = path;
		}

		// characters not allowed in java identifiers are replaced by $XX hex codes
		for (char escape : ESCAPE) {
			if (packagePath.indexOf (escape) >= 0) {
				// Example: '-' becomes $2D, so a-b.jsc turns into a$2Db.jsc.
				packagePath = packagePath.replace (String.valueOf (escape), String.format ("$%02X", (int) escape));
			}
			if (fileName.indexOf (escape) >= 0) {
				fileName = fileName.replace (String.valueOf (escape), String.format ("$%02X", (int) escape));
			}
		}
		// The extension is folded into the class name: /shop/a-b.jsc ends as
		// jasmine.autogen.shop.a$2Db_jsc, and a .jscx file is typed as a user control. A name with
		// no dot makes pos -1 and the second substring throw.
		int pos = fileName.lastIndexOf ('.');
		String ext = fileName.substring (pos + 1);
		fileName = fileName.substring (0, pos);
		fileName += ("_" + ext);
		if ("jscx".equals (ext)) {
			type = TYPE_USER_CONTROL;
		}
		packageName = packagePath.replace ('/', '.');
		className = packageName + "." + fileName;
		this.srcdir = srcdir;
		this.outdir = outdir;
	}

	/**
	 * Creates the package directories under the source directory, the folder that getSrcFile
	 * places its file in.
	 */
	public void createPackageDir () {
		File packagedir = new File (srcdir, packagePath);
		if (!packagedir.exists ()) {
			packagedir.mkdirs ();
		}
	}

	public String getPackagePath () {
		return packagePath;
	}

	public String getPackageName () {
		return packageName;
	}

	public String getClassName () {
		return className;
	}

	public String getFileName () {
		return fileName;
	}

	public String getOrignalPath () {
		return orignalPath;
	}

	public int getType () {
		return type;
	}

	/**
	 * Both file paths come from className, so they match the package directory and the class name
	 * that JasmineClassLoader looks up under the output directory.
	 */
	public File getSrcFile () {
		return new File (srcdir, className.replace ('.', '/') + ".java");
	}

	public File getClassFile () {
		return new File (outdir, className.replace ('.', '/') + ".class");
	}

	public File getSourceDir () {
		return srcdir;
	}

	public File getClassDir () {
		return outdir;
	}

	@Override
	public String toString () {
		return orignalPath;
	}
}
