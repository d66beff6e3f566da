/*
 * Shared constants giving classpath-style locations of the framework's bundled client resources:
 * script files, default style sheets and two images. As interface fields they are implicitly
 * public, static and final, so controls can reference them directly by name, or by implementing
 * the interface. Each value is a slash-separated path under the same resource root, with a
 * separate folder for each kind of resource.
 */
package org.telteria.jasmine2.web.controls;

public interface InternalJS {
	/**
	 * Script locations, all under the scripts folder of the resource root; the constant names are
	 * used as they stand elsewhere in the framework.
	 */
	String ON_CLICK_JS           = "org/telteria/jasmine2/resource/scripts/EventHandlers.js";
	String PAGGING_JS            = "org/telteria/jasmine2/resource/scripts/pagging.js";
	String CALENDAR_JS           = "org/telteria/jasmine2/resource/scripts/Calendar.js";
	String CALENDAR2_JS          = "org/telteria/jasmine2/resource/scripts/Calendar2.js";
	String CELL_EDITOR_JS        = "org/telteria/jasmine2/resource/scripts/CellEditor.js";
	String EVENT_JS              = "org/telteria/jasmine2/resource/scripts/Event.js";
	String GECKO_DOM_JS          = "org/telteria/jasmine2/resource/scripts/GeckoDOM.js";
	String HASH_MAP_JS           = "org/telteria/jasmine2/resource/scripts/HashMap.js";
	String LOGGER_JS             = "org/telteria/jasmine2/resource/scripts/logger.js";
	String MASK_JS               = "org/telteria/jasmine2/resource/scripts/Mask.js";
	String MATRIX_JS             = "org/telteria/jasmine2/resource/scripts/Matrix.js";
	String POPUP_TREE_JS         = "org/telteria/jasmine2/resource/scripts/PopupTree.js";
	String SHOW_ERROR_JS         = "org/telteria/jasmine2/resource/scripts/ShowError.js";
	String STACK_JS              = "org/telteria/jasmine2/resource/scripts/Stack.js";
	String STATE_MATRIX_JS       = "org/telteria/jasmine2/resource/scripts/StateMatrix.js";
	String TREE_JS               = "org/telteria/jasmine2/resource/scripts/Tree.js";
	String UTIL_JS               = "org/telteria/jasmine2/resource/scripts/util.js";
	String COMOBBOX_JS           = "org/telteria/jasmine2/resource/scripts/ComboBox.js";
	String JASMINE_AJAX_JS       = "org/telteria/jasmine2/resource/scripts/jasmine-ajax.js";
	String BASE64_JS             = "org/telteria/jasmine2/resource/scripts/base64.js";
	String SPRINTF_JS            = "org/telteria/jasmine2/resource/scripts/sprintf.js";
	String REFLECT_JS            = "org/telteria/jasmine2/resource/scripts/jasmine-reflect.js";

	/**
	 * Default style sheet locations, under the css folder.
	 */
	String PAGGING_DEFAULT_CSS   = "org/telteria/jasmine2/resource/css/pagging.css";
	String COMBOBOX_DEFAULT_CSS  = "org/telteria/jasmine2/resource/css/combobox.css";
	String CALENDAR_CSS          = "org/telteria/jasmine2/resource/css/calendar.css";

	/**
	 * Image locations, under the images folder; the two entries differ only by the hover suffix.
	 */
	String DOWN_GIF              = "org/telteria/jasmine2/resource/images/down.gif";
	String DOWN_HOVER_GIF        = "org/telteria/jasmine2/resource/images/down_hover.gif";
}
