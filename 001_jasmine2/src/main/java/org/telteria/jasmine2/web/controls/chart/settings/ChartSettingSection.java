/*
 * Models a nested XML element of the chart settings: a name, XML attributes in props, and child
 * attributes and child sections, each list kept in insertion order and rendered recursively by
 * toString. The add methods either append, or with merge set reuse an existing child of the same
 * name. select and selectSingle walk a path of names separated by dots or slashes, one section
 * level per segment. ChartSetting and its subclasses build their default trees through these
 * methods.
 */
package org.telteria.jasmine2.web.controls.chart.settings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ChartSettingSection implements ISettingItem {
	private String name;
	protected Collection<ChartSettingSection>  sections   = new ArrayList<ChartSettingSection>  ();
	protected Collection<ChartSettingAttribute> attributes = new ArrayList<ChartSettingAttribute> ();
	protected Map<String, String>               props      = new HashMap<String, String> ();

	public ChartSettingSection () {}

	public ChartSettingSection (String name) {
		this.name = name;
	}

	public void setName (String name) {
		// Only this setter trims; names given to the constructor are kept as passed.
		this.name = name.trim ();
	}

	@Override
	public String getName () {
		return name;
	}

	public void setProperty (String name, String value) {
		this.props.put (name, value);
	}

	/**
	 * Returns this parent, while addSection(String) returns the new child; chained calls depend on
	 * which overload is used.
	 */
	public ChartSettingSection addSection (ChartSettingSection section) {
		this.sections.add (section);
		return this;
	}

	public ChartSettingSection addSection (String name) {
		ChartSettingSection section = new ChartSettingSection (name);
		addSection (section);
		return section;
	}

	public ChartSettingSection addSection (String name, boolean merge) {
		if (!merge) {
			return addSection (name);
		} else {
			// Returns the first child section whose name equals the given one. A child with a null
			// name throws NullPointerException here.
			for (ChartSettingSection section : sections) {
				if (section.getName ().equals (name)) {
					return section;
				}
			}
			return addSection (name);
		}
	}

	public Collection<ChartSettingSection> getSections () {
		return sections;
	}

	public Iterator<ChartSettingSection> iterateSections () {
		return sections.iterator ();
	}

	public ChartSettingSection addAttribute (ChartSettingAttribute attribute) {
		this.attributes.add (attribute);
		return this;
	}

	/**
	 * On a name match, the value and CDATA flag are copied into the existing object, which keeps
	 * its own props, and the passed attribute is dropped. Updating in place keeps references held
	 * elsewhere, such as the fields of ChartSetting, in effect.
	 */
	public ChartSettingSection addAttribute (ChartSettingAttribute attribute, boolean merge) {
		if (!merge) {
			return addAttribute (attribute);
		} else {
			for (ChartSettingAttribute csa : attributes) {
				if (csa.getName ().equals (attribute.getName ())) {
					csa.setValue (attribute.getValue ());
					csa.setXmlCddata (attribute.isXmlCddata ());
					return this;
				}
			}
			return addAttribute (attribute);
		}
	}

	public ChartSettingSection addAttribute (String name, String value) {
		return addAttribute (new ChartSettingAttribute (name, value));
	}

	public ChartSettingSection addAttribute (String name, String value, boolean merge) {
		return addAttribute (new ChartSettingAttribute (name, value), merge);
	}

	public Collection<ChartSettingAttribute> getAttributes () {
		return attributes;
	}

	public Iterator<ChartSettingAttribute> iterateAttributes () {
		return attributes.iterator ();
	}

	public List<ISettingItem> select (String path) {
		// Only a dot after position 0 triggers conversion, so "legend.values" becomes
		// "legend/values" while ".legend" stays as it is.
		if (path.indexOf ('.') > 0) {
			path = path.replace ('.', '/');
		}
		// With one segment, matching sections are collected first and then matching attributes; no
		// match gives an empty list.
		if (path.indexOf ('/') < 0) {
			List<ISettingItem> data = new ArrayList<ISettingItem> ();
			for (ChartSettingSection css : sections) {
				if (css.getName ().equals (path)) {
					data.add (css);
				}
			}
			for (ChartSettingAttribute csa : attributes) {
				if (csa.getName ().equals (path)) {
					data.add (csa);
				}
			}
			return data;
		} else {
			// Splits at the first slash and descends only into the first section with that name.
			int  pos     = path.indexOf ('/');
			String       current = path.substring (0, pos);
			String       next    = path.substring (pos + 1);
			ChartSettingSection css = null;
			for (ChartSettingSection s : sections) {
				if (s.getName ().equals (current)) {
					css = s;
					break;
				}
			}
			if (css != null) {
				return css.select (next);
			}
		}
		// A multi-segment path whose first segment matches no section yields null, not an empty
		// list.
		return null;
	}

	public ISettingItem selectSingle (String path) {
		return selectSingle (path, 0);
	}

	/**
	 * index counts matches across sections and then attributes. With two "x" sections and one "x"
	 * attribute, index 2 returns the attribute. The index applies only to the last segment, since
	 * earlier segments take the first match.
	 */
	public ISettingItem selectSingle (String path, int index) {
		if (path.indexOf ('.') > 0) {
			path = path.replace ('.', '/');
		}
		if (path.indexOf ('/') < 0) {
			int index0 = 0;
			for (ChartSettingSection css : sections) {
				if (css.getName ().equals (path)) {
					if (index0 == index) {
						return css;
					} else {
						index0++;
					}
				}
			}
			for (ChartSettingAttribute csa : attributes) {
				if (csa.getName ().equals (path)) {
					if (index0 == index) {
						return csa;
					} else {
						index0++;
					}
				}
			}
		} else {
			// Strips a single leading slash, so "/legend/values" is walked like "legend/values".
			if (path.charAt (0) == '/') {
				path = path.substring (1);
			}
			int  pos     = path.indexOf ('/');
			String       current = path.substring (0, pos);
			String       next    = path.substring (pos + 1);
			ChartSettingSection css = null;
			for (ChartSettingSection s : sections) {
				if (s.getName ().equals (current)) {
					css = s;
					break;
				}
			}
			if (css != null) {
				return css.selectSingle (next, index);
			}
		}
		return null;
	}

	@Override
	public String toString () {
		StringBuilder builder = new StringBuilder ();
		builder.append ('<').append (this.name);
		// Props become XML attributes in HashMap order.
		for (String key : props.keySet ()) {
			builder.append (' ').append (key)
				.append ("=\"").append (props.get (key)).append ('"');
		}
		builder.append ('>');
		for (ChartSettingAttribute attribute : attributes) {
			builder.append (attribute);
		}
		for (ChartSettingSection section : sections) {
			builder.append (section);
		}
		builder.append ("</").append (name).append ('>');
		return builder.toString ();
	}

	public static ChartSettingSection parse (Element element) {
		ChartSettingSection section = new ChartSettingSection ();
		section.name = element.getNodeName ();
		NamedNodeMap map = element.getAttributes ();
		Node node;
		for (int i = 0; i < map.getLength (); i++) {
			node = map.item (i);
			if (node.getNodeType () == Node.ELEMENT_NODE) {
				getElementType ((Element) node);
			}
		}
		return null;
	}

	/**
	 * Returns 0 when the element has exactly one child that is text or CDATA, and -1 when that one
	 * child is of another kind. It returns 1 for any other child count, including zero.
	 */
	private static int getElementType (Element e) {
		NodeList list = e.getChildNodes ();
		if (list.getLength () == 1) {
			Node node = list.item (0);
			short nodeType = node.getNodeType ();
			if (nodeType == Node.CDATA_SECTION_NODE || nodeType == Node.TEXT_NODE) {
				return 0;
			}
		} else {
			return 1;
		}

		return -1;
	}
}
