/*
 * Holds a PDF document's settings: its name, page size (A4 unless set), margin and padding
 * strings, at most one running meta element per position, and an ordered list of fonts.
 */
package org.telteria.jasmine2.web.controls.pdf;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Page size, margins, running header/footer elements and fonts of a PDF document.
 */
public class DocumentInfo {
	private String name;
	private String size = "A4";
	private String margin;
	private String padding;
	/**
	 * Keyed by position in insertion order; replacing an element at a position already present
	 * keeps that position's original place in iteration.
	 */
	private Map<MetaElementPosition, DocumentMetaElement> metaElements = new LinkedHashMap<MetaElementPosition, DocumentMetaElement> ();
	private List<PDFFont> fonts = new ArrayList<PDFFont> ();

	public String getName () {
		return name;
	}

	public void setName (String name) {
		this.name = name;
	}

	public String getSize () {
		return size;
	}

	public void setSize (String size) {
		this.size = size;
	}

	public String getMargin () {
		return margin;
	}

	public void setMargin (String margin) {
		this.margin = margin;
	}

	public String getPadding () {
		return padding;
	}

	public void setPadding (String padding) {
		this.padding = padding;
	}

	/**
	 * An element replaces the one registered before at the same position.
	 */
	public void addMetaElement (DocumentMetaElement element) {
		metaElements.put (element.getPosition (), element);
	}

	public Map<MetaElementPosition, DocumentMetaElement> getMetaElements () {
		// Returns the live map, so changes a caller makes show up in this object.
		return metaElements;
	}

	public void addFont (PDFFont font) {
		fonts.add (font);
	}

	public List<PDFFont> getFonts () {
		// Also the live list; a font added twice appears twice.
		return fonts;
	}
}
