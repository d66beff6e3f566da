package org.telteria.jasmine2.web.controls.pdf;

/**
 * A font that a PDF document loads: url is a file path, a path in the web application (starting
 * with '/') or a class path resource.
 */
public class PDFFont {
	private String name;
	private String url;
	/**
	 * Both flags default to false; name and url stay null until set.
	 */
	private boolean cache;
	private boolean embedded;

	public String getName () {
		return name;
	}

	public void setName (String name) {
		this.name = name;
	}

	public String getUrl () {
		return url;
	}

	public void setUrl (String url) {
		this.url = url;
	}

	public boolean isCache () {
		return cache;
	}

	public void setCache (boolean cache) {
		this.cache = cache;
	}

	public boolean isEmbedded () {
		return embedded;
	}

	public void setEmbedded (boolean embedded) {
		this.embedded = embedded;
	}
}
