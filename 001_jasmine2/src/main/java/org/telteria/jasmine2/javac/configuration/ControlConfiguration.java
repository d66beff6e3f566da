package org.telteria.jasmine2.javac.configuration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Describes one control from the component file: its class, events, default event and
 * attribute-to-property bindings.
 */
public class ControlConfiguration implements Serializable {
	String name;
	String className;
	String defaultEvent;
	
	boolean template;
	List<String> supportedEvents = new ArrayList<String> ();
	
	List<BindingProperty> bindProperties = new ArrayList<BindingProperty> ();

	/**
	 * Getter for property 'name'.
	 *
	 * @return Value for property 'name'.
	 */
	public String getName () {
		return name;
	}

	/**
	 * Setter for property 'name'.
	 *
	 * @param name Value to set for property 'name'.
	 */
	public void setName (String name) {
		this.name = name;
	}

	/**
	 * Getter for property 'className'.
	 *
	 * @return Value for property 'className'.
	 */
	public String getClassName () {
		return className;
	}

	/**
	 * Setter for property 'className'.
	 *
	 * @param className Value to set for property 'className'.
	 */
	public void setClassName (String className) {
		this.className = className;
	}

	/**
	 * Getter for property 'template'.
	 *
	 * @return Value for property 'template'.
	 */
	public boolean isTemplate () {
		return template;
	}

	/**
	 * Setter for property 'template'.
	 *
	 * @param template Value to set for property 'template'.
	 */
	public void setTemplate (boolean template) {
		this.template = template;
	}

	/**
	 * Getter for property 'supportedEvents'.
	 *
	 * @return Value for property 'supportedEvents'.
	 */
	public List getSupportedEvents () {
		return supportedEvents;
	}

	/**
	 * Setter for property 'supportedEvents'.
	 *
	 * @param supportedEvents Value to set for property 'supportedEvents'.
	 */
	public void setSupportedEvents (List<String> supportedEvents) {
		this.supportedEvents = supportedEvents;
	}

	/**
	 * Getter for property 'bindProperties'.
	 *
	 * @return Value for property 'bindProperties'.
	 */
	public List getBindProperties () {
		return bindProperties;
	}

	/**
	 * Setter for property 'bindProperties'.
	 *
	 * @param bindProperties Value to set for property 'bindProperties'.
	 */
	public void setBindProperties (List<BindingProperty> bindProperties) {
		this.bindProperties = bindProperties;
	}

	/**
	 * Getter for property 'defaultEvent'.
	 *
	 * @return Value for property 'defaultEvent'.
	 */
	public String getDefaultEvent () {
		return defaultEvent;
	}

	/**
	 * Setter for property 'defaultEvent'.
	 *
	 * @param defaultEvent Value to set for property 'defaultEvent'.
	 */
	public void setDefaultEvent (String defaultEvent) {
		this.defaultEvent = defaultEvent;
	}

	/**
	 * Duplicates are not checked; the same event can be listed twice.
	 */
	public void addEvent (String event) {
		supportedEvents.add ( event );
	}
	
	public void addMapping (String attribute, String property, int type) {
		BindingProperty bp = new BindingProperty (type, attribute, property);
		bindProperties.add ( bp );
	}
	
	/**
	 * Returns the first binding whose attribute matches, or null; a binding with a null attribute
	 * throws.
	 */
	public BindingProperty getBingMapByAttribute (String attribute) {
		for (BindingProperty bp : bindProperties) {
			if (bp.getAttribute ().equals ( attribute )) {
				return bp;
			}
		}
		return null;
	}
	
	/**
	 * Returns the first binding whose property matches, or null.
	 */
	public BindingProperty getBingMapByProperty (String property) {
		for (BindingProperty bp : bindProperties) {
			if (bp.getProperty ().equals ( property )) {
				return bp;
			}
		}
		return null;
	}

	/**
	 * template and defaultEvent are left out, so two configurations differing only in those are
	 * equal.
	 */
	@Override
	public boolean equals (Object o) {
		if ( this == o ) return true;
		if ( !(o instanceof ControlConfiguration) ) return false;

		ControlConfiguration that = (ControlConfiguration) o;

		if ( bindProperties != null ? !bindProperties.equals ( that.bindProperties ) : that.bindProperties != null )
			return false;
		if ( className != null ? !className.equals ( that.className ) : that.className != null ) return false;
		if ( name != null ? !name.equals ( that.name ) : that.name != null ) return false;
		if ( supportedEvents != null ? !supportedEvents.equals ( that.supportedEvents ) : that.supportedEvents != null )
			return false;

		return true;
	}

	@Override
	public int hashCode () {
		// Uses the same fields as equals to keep equal objects hashing alike.
		int result = name != null ? name.hashCode () : 0;
		result = 31 * result + (className != null ? className.hashCode () : 0);
		result = 31 * result + (supportedEvents != null ? supportedEvents.hashCode () : 0);
		result = 31 * result + (bindProperties != null ? bindProperties.hashCode () : 0);
		return result;
	}
}
