package org.telteria.jasmine2.javac.configuration;

/**
 * Maps a tag attribute to a control property; type 1 is a list binding, 0 a single one.
 */
public class BindingProperty {
	private int type;
	private String attribute;
	private String property;

	/**
	 * type is meant to be 0 or 1; any other value is stored as given.
	 */
	public BindingProperty (int type, String attribute, String property) {
		this.type = type;
		this.attribute = attribute;
		this.property = property;
	}

	public int getType () {
		return type;
	}

	public String getAttribute () {
		return attribute;
	}

	public String getProperty () {
		return property;
	}
}
