package org.telteria.jasmine2.javac;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.telteria.jasmine2.parser.TaglibDirective;

/**
 * Per-page directives collected while parsing: content type, superclass, buffering, imports and
 * taglib prefixes.
 */
public class JasminePageInfo {
	private String contentType;
	private String superClassName;
	private boolean autoFlush;
	private int buffSize;
	private List<String> importPackages = new ArrayList<String> ();
	private Map<String, Object> uris = new HashMap<String, Object> ();
	private String resourceName;

	public String getContentType () {
		return contentType;
	}

	public void setContentType (String contentType) {
		this.contentType = contentType;
	}

	public String getSuperClassName () {
		return superClassName;
	}

	public void setSuperClassName (String superClassName) {
		this.superClassName = superClassName;
	}

	public boolean isAutoFlush () {
		return autoFlush;
	}

	public void setAutoFlush (boolean autoFlush) {
		this.autoFlush = autoFlush;
	}

	public int getBuffSize () {
		return buffSize;
	}

	public void setBuffSize (int buffSize) {
		this.buffSize = buffSize;
	}

	public String getResourceName () {
		return resourceName;
	}

	public void setResourceName (String resourceName) {
		this.resourceName = resourceName;
	}

	public List getImportPackages () {
		return importPackages;
	}

	public void addImportPackages (String ip) {
		importPackages.add (ip);
	}

	/**
	 * A named taglib goes into a per-prefix map keyed by name, where an unnamed one declared
	 * before it stays under the null name; an unnamed one is stored directly under the prefix,
	 * replacing any map there.
	 */
	public void addUri (String prefix, TaglibDirective taglib) {
		String name = taglib.getName ();
		if (name != null) {
			Object tmp = uris.get (prefix);
			Map map;
			if (!(tmp instanceof Map)) {
				map = new HashMap ();
				if (tmp != null) map.put (null, tmp);
				uris.put (prefix, map);
			} else {
				map = (Map) tmp;
			}
			map.put (name, taglib);
		} else {
			uris.put (prefix, taglib);
		}
	}

	/**
	 * Returns the taglib stored under the prefix itself, ignoring name, when the prefix holds no
	 * map, and the unnamed one in the map when no taglib has the name.
	 */
	public TaglibDirective getTaglib (String prefix, String name) {
		Object value = uris.get (prefix);
		if (value instanceof Map) {
			Map map = (Map) value;
			return (TaglibDirective) (map.containsKey (name) ? map.get (name) : map.get (null));
		} else {
			return (TaglibDirective) uris.get (prefix);
		}
	}
}
