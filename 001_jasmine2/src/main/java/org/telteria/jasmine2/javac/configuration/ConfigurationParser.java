/*
 * Reads every META-INF/jasmine.component.xml visible to a class loader into a static registry of
 * control configurations. The registry is keyed first by the uri of each jasmine-controls element
 * and then by the trimmed, upper-cased control name. The DOM builder is built once in the static
 * block and shared. The parse calls are synchronized on the class while they fill the registry,
 * and getControl reads it. Elements with the same uri from several files merge into one inner map,
 * where a later control of the same name replaces the earlier one.
 */
package org.telteria.jasmine2.javac.configuration;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ConfigurationParser {
	private static DocumentBuilder builder;
	private static final Logger logger = Logger.getLogger ( ConfigurationParser.class );
	/**
	 * Maps a uri to a map of upper-cased control name to ControlConfiguration.
	 */
	private static Map controls = new HashMap ();

	static {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance ();
		// do not resolve external entities or DTDs
		try {
			dbf.setFeature ("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature ("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature ("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch ( ParserConfigurationException ex ) {
			logger.warn ( ex.getMessage (), ex );
		}
		dbf.setXIncludeAware (false);
		dbf.setExpandEntityReferences (false);
		try {
			// If this fails, builder stays null and every later parse of a URL throws IOException.
			builder = dbf.newDocumentBuilder ();
		} catch ( ParserConfigurationException ex ) {
			logger.fatal ( ex.getMessage (), ex );
		}
	}

	public synchronized static void parse () throws IOException, SAXException {
	    ClassLoader loader = ConfigurationParser.class.getClassLoader ();
	    parse (loader);
	}

	public synchronized static void parse (ClassLoader loader) throws IOException, SAXException {
	    Enumeration e = loader.getResources ("META-INF/jasmine.component.xml");
	    while (e.hasMoreElements ()) {
	        URL url = (URL) e.nextElement ();
	        parse (url);
	    }
	}

	/**
	 * Lookup normalises the name as parsing does, so ' button ' finds a control declared as
	 * Button; an unknown uri gives null.
	 */
	public static ControlConfiguration getControl (String uri, String name) {
		Map map = (Map) controls.get (uri);
		if (map == null) {
			return null;
		}
		return (ControlConfiguration) map.get ( name.trim ().toUpperCase () );
	}

	private static void parse (URL url) throws IOException, SAXException {
		if (builder == null) {
			throw new IOException ("Can't parse configuration");
		}
		InputStream in = url.openStream ();
		try {
			Document doc = builder.parse (in);
			Element root = doc.getDocumentElement ();
			/* get controls */
			NodeList container = root.getElementsByTagName ("jasmine-controls");
			// getElementsByTagName matches descendants at any depth, not just children of the
			// root.
			for (int j = 0; j < container.getLength(); j++) {
				Element e = (Element) container.item (j);
				String uri = e.getAttribute ("uri");
				Map map = (Map) controls.get (uri);
				if (map == null) {
					map = new HashMap ();
					controls.put (uri, map);
				}
				NodeList list = e.getElementsByTagName ("control");
				for (int i = 0; i < list.getLength (); i ++) {
					Element ex = (Element) list.item (i);
					parse (ex, map);
				}
			}
		} finally {
			if ( in != null ) in.close ();
		}
	}

	private static void parse (Element e, Map map) {
		ControlConfiguration cc = new ControlConfiguration ();
		cc.name = e.getAttribute ("name");
		cc.className = e.getAttribute ("class");
		String template = e.getAttribute ("template");
		if (template != null) {
			try {
				// Boolean.valueOf yields true only for 'true' ignoring case, and false for
				// anything else, without throwing.
				cc.template = Boolean.valueOf ( template );
			} catch (Exception ex) {
			}
		}
		/* event handler */
		NodeList list = e.getElementsByTagName ("support-events");
		if (list != null && list.getLength () > 0) {
			// Only the first support-events element is read, and the last event marked is-default
			// wins.
			Element events = (Element) list.item (0);
			list = events.getElementsByTagName ("event");
			for (int i = 0; i < list.getLength (); i ++) {
				Element event = (Element) list.item (i);
				String name = event.getAttribute ("name");
				String s_is_default = event.getAttribute ("is-default");
				cc.addEvent (name);
				if (s_is_default != null && s_is_default.equalsIgnoreCase ("true")) {
					cc.defaultEvent = name;
				}
			}
		}
		/* binding properties */
		list = e.getElementsByTagName ("binding-properties");
		if (list != null && list.getLength () > 0) {
			Element mapping = (Element) list.item (0);
			list = mapping.getElementsByTagName ("map");
			for (int i = 0; i < list.getLength (); i ++) {
				Element m = (Element) list.item (i);
				String attribute = m.getAttribute ("attribute");
				String property = m.getAttribute ("property");
				String s_type = m.getAttribute ("binding-type");
				int type;
				// 1: list binding, 0: single binding
				if (s_type != null && s_type.equalsIgnoreCase ("list")) {
					type = 1;
				} else {
					type = 0;
				}
				cc.addMapping (attribute, property, type);
			}
		}
		// The name is normalised the same way getControl does it.
		map.put ( cc.name.trim ().toUpperCase (), cc );
	}

}
